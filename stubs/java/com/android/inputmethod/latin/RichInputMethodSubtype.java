// Stand-in for the keyboard engine's RichInputMethodSubtype: a subtype with its parsed locale.
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

import java.util.Locale;

public final class RichInputMethodSubtype {
    private final Locale mLocale;

    public RichInputMethodSubtype(InputMethodSubtype subtype) {
        mLocale = SubtypeLocaleUtils.constructLocaleFromString(subtype.getLocale());
    }

    public Locale getLocale() {
        return mLocale;
    }
}
