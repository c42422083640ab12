package com.android.inputmethod.dictionarypack;

import android.content.Context;

/**
 * Constants shared between the dictionary downloader and the keyboard.
 */
public class DictionaryPackConstants extends DictionaryPackConstantsBase {
    /**
     * Action of the broadcast sent when a new dictionary is available, e.g.
     * "com.example.newdict" for the package "com.example".
     */
    public static String getNewDictionaryIntentAction(Context context) {
        return context.getPackageName() + ".newdict";
    }
}
