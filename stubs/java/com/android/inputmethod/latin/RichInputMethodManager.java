// Stand-in for the keyboard engine's RichInputMethodManager: this input method's info and current
// subtype, from the system's input method manager. Only the members the app uses.
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;

import java.util.List;
import java.util.Locale;

public final class RichInputMethodManager {
    private static RichInputMethodManager sInstance;
    private final Context mContext;
    private final InputMethodManager mImm;
    private InputMethodInfo mInputMethodInfoOfThisIme;

    private RichInputMethodManager(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Creates the instance once and hands the user's input styles to the system. */
    public static void init(Context context) {
        if (sInstance != null) {
            return;
        }
        sInstance = new RichInputMethodManager(context);
        sInstance.refreshAdditionalSubtypes();
    }

    public static RichInputMethodManager getInstance() {
        return sInstance;
    }

    /** This package's entry in the system list, else read from the manifest's input method service. */
    public InputMethodInfo getInputMethodInfoOfThisIme() {
        if (mInputMethodInfoOfThisIme != null) {
            return mInputMethodInfoOfThisIme;
        }
        for (InputMethodInfo imi : mImm.getInputMethodList()) {
            if (imi.getPackageName().equals(mContext.getPackageName())) {
                return mInputMethodInfoOfThisIme = imi;
            }
        }
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(mContext.getPackageName()),
                PackageManager.GET_META_DATA);
        try {
            return mInputMethodInfoOfThisIme = new InputMethodInfo(mContext, services.get(0));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read this input method's subtypes", e);
        }
    }

    /**
     * The system's current subtype when it is this keyboard's; otherwise the subtype of this
     * keyboard matching the device language, or its first subtype.
     */
    public RichInputMethodSubtype getCurrentSubtype() {
        InputMethodInfo imi = getInputMethodInfoOfThisIme();
        InputMethodSubtype current = mImm.getCurrentInputMethodSubtype();
        for (int i = 0; i < imi.getSubtypeCount(); i++) {
            if (imi.getSubtypeAt(i).equals(current)) {
                return new RichInputMethodSubtype(current);
            }
        }
        Locale system = Locale.getDefault();
        InputMethodSubtype best = imi.getSubtypeAt(0);
        for (int i = imi.getSubtypeCount() - 1; i >= 0; i--) {
            String locale = imi.getSubtypeAt(i).getLocale();
            if (locale.equals(system.toString())
                    || (locale.equals(system.getLanguage()) && !best.getLocale().equals(system.toString()))) {
                best = imi.getSubtypeAt(i);
            }
        }
        return new RichInputMethodSubtype(best);
    }

    /** Hands the input styles stored by Settings.writeCurrentSubtypes to the system. */
    public void refreshAdditionalSubtypes() {
        InputMethodSubtype[] subtypes = AdditionalSubtypeUtils.createAdditionalSubtypesArray(
                Settings.readCurrentSubtypes(PreferenceManager.getDefaultSharedPreferences(mContext),
                        mContext.getResources()));
        mImm.setAdditionalInputMethodSubtypes(getInputMethodInfoOfThisIme().getId(), subtypes);
    }
}
