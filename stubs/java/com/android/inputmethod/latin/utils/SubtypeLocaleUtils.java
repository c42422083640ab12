// Stand-in for the keyboard engine's SubtypeLocaleUtils: locale names of subtypes.
package com.android.inputmethod.latin.utils;

import java.util.Locale;

public final class SubtypeLocaleUtils {
    private SubtypeLocaleUtils() {
    }

    /** "pt_BR" -> Locale("pt", "BR"). */
    public static Locale constructLocaleFromString(String localeString) {
        String[] parts = localeString.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0])
                : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    /** The locale's name in the device language, first letter capitalised, e.g. "German". */
    public static String getSubtypeLocaleDisplayNameInSystemLocale(String localeString) {
        Locale system = Locale.getDefault();
        String name = constructLocaleFromString(localeString).getDisplayName(system);
        return name.isEmpty() ? localeString : name.substring(0, 1).toUpperCase(system) + name.substring(1);
    }
}
