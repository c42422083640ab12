/*
 * Builds a file provider authority by appending ".fileprovider" to the running app's package name.
 */
package com.android.inputmethod.dictionarypack;

import android.content.Context;

public class DictionaryPackConstantsBase {
    public static final String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
