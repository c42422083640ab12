// Stand-in for the keyboard engine's AdditionalSubtypeUtils: user-added input styles (a locale
// with a keyboard layout) and their preference form "locale:layout;locale:layout".
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.renrafen.sticker.lib.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdditionalSubtypeUtils {
    private static final String LOCALE_AND_LAYOUT_SEPARATOR = ":";
    private static final String PREF_SUBTYPE_SEPARATOR = ";";

    private AdditionalSubtypeUtils() {
    }

    /**
     * Every subtype is named with R.string.app_name in this stub, whereas the engine looks up a
     * name for each locale and layout pair.
     */
    public static InputMethodSubtype createAsciiEmojiCapableAdditionalSubtype(String localeString, String keyboardLayoutSetName) {
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeNameResId(R.string.app_name)
                .setSubtypeLocale(localeString)
                .setSubtypeMode("keyboard")
                .setSubtypeExtraValue("KeyboardLayoutSet=" + keyboardLayoutSetName
                        + ",AsciiCapable,EmojiCapable,isAdditionalSubtype")
                .setIsAsciiCapable(true)
                .setSubtypeId((localeString + LOCALE_AND_LAYOUT_SEPARATOR + keyboardLayoutSetName).hashCode())
                .build();
    }

    public static String createPrefSubtypes(InputMethodSubtype[] subtypes) {
        StringBuilder sb = new StringBuilder();
        for (InputMethodSubtype subtype : subtypes) {
            if (sb.length() > 0) {
                sb.append(PREF_SUBTYPE_SEPARATOR);
            }
            sb.append(subtype.getLocale()).append(LOCALE_AND_LAYOUT_SEPARATOR)
                    .append(subtype.getExtraValueOf("KeyboardLayoutSet"));
        }
        return sb.toString();
    }

    /** locale -> layout name of each stored input style. */
    public static Map<String, String> getLayoutMap(String prefSubtypes) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(prefSubtypes)) {
            return map;
        }
        for (String prefSubtype : prefSubtypes.split(PREF_SUBTYPE_SEPARATOR)) {
            String[] elems = prefSubtype.split(LOCALE_AND_LAYOUT_SEPARATOR);
            if (elems.length == 2) {
                map.put(elems[0], elems[1]);
            }
        }
        return map;
    }

    public static InputMethodSubtype[] createAdditionalSubtypesArray(String prefSubtypes) {
        Map<String, String> map = getLayoutMap(prefSubtypes);
        InputMethodSubtype[] subtypes = new InputMethodSubtype[map.size()];
        int i = 0;
        for (Map.Entry<String, String> e : map.entrySet()) {
            subtypes[i++] = createAsciiEmojiCapableAdditionalSubtype(e.getKey(), e.getValue());
        }
        return subtypes;
    }
}
