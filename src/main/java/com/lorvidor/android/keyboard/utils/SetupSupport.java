package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public class SetupSupport {
    /**
     * Checks whether this keyboard was set as default IME by the user.
     *
     * @return {@code true} if this input method is the default,
     * {@code false} otherwise.
     */
    public static boolean isThisKeyboardSetAsDefaultIME(Context context, InputMethodManager imm) {
        final String packageName = context.getPackageName();
        // Only the first input method found in this package is compared with the default.
        final InputMethodInfo thisImi = getInputMethodInfoOf(packageName, imm);
        final String defaultImeId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // A missing default setting gives false, because equals on a null argument returns false.
        return thisImi != null && thisImi.getId().equals(defaultImeId);
    }

    /**
     * Finds and returns the InputMethodInfo of the specified input method.
     *
     * @param packageName The input method package name to find.
     * @param imm         The InputMethodManager to search.
     * @return The limited information about the input method found in IMS.
     */
    private static InputMethodInfo getInputMethodInfoOf(String packageName, InputMethodManager imm) {
        // Searches every installed input method, enabled or not.
        for (final InputMethodInfo imi : imm.getInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return imi;
            }
        }
        return null;
    }

    /**
     * Checks whether any input method hosted in this package is enabled hence usable.
     *
     * @return {@code true} if there is any input method enabled in the
     * system, {@code false} otherwise.
     */
    public static boolean isThisKeyboardEnabled(Context context, InputMethodManager imm) {
        final String packageName = context.getPackageName();
        // True when the input method is enabled, even if it is not the default.
        for (final InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the package of the default IME provides the keyboard main activity action.
     */
    public static boolean isThisKeyboardFamilyDefault(Context context, InputMethodManager imm) {
        final InputMethodInfo thisImi = getInputMethodInfoOf(context.getPackageName(), imm);
        final String defaultImeId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        // This check also guards the substring call below against a null or empty id.
        if (thisImi == null || TextUtils.isEmpty(defaultImeId)) {
            return false;
        }

        // The default id has the form "package/class", and the part before the slash is the
        // package. The id must contain a slash.
        final String defaultImePkg = defaultImeId.substring(0, defaultImeId.indexOf("/"));
        final Intent intentImeDefault = new Intent("com.lorvidor.android.keyboard.ui.keyboardMain");
        intentImeDefault.setPackage(defaultImePkg);
        // True when the default input method's package has an activity for this action, so another
        // keyboard from the same family also counts. MATCH_DEFAULT_ONLY limits the match to
        // activities in the default category.
        return (intentImeDefault.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) != null);
    }
}
