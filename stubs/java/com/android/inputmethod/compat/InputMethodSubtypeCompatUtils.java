// Stand-in for the keyboard engine's InputMethodSubtypeCompatUtils. Only the member the app uses.
package com.android.inputmethod.compat;

import android.view.inputmethod.InputMethodSubtype;

public final class InputMethodSubtypeCompatUtils {
    private InputMethodSubtypeCompatUtils() {
    }

    /** True when the subtype types ASCII (flag or the "AsciiCapable" extra value). */
    public static boolean isAsciiCapable(InputMethodSubtype subtype) {
        return subtype.isAsciiCapable() || subtype.containsExtraValueKey("AsciiCapable");
    }
}
