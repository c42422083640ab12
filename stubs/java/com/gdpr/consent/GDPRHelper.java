// Stand-in for com.gdpr.consent.GDPRHelper (consent library not served by any registry): a small
// consent store. The region (EEA or not) comes from the SIM, network or locale country; the user's
// choice comes from a plain dialog. Both are kept in SharedPreferences.
package com.gdpr.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class GDPRHelper {
    private static final String PREFS = "gdpr_consent";
    private static final String KEY_CONSENT_STATUS = "consent_status";
    private static final String KEY_CONSENT_INFO_STATUS = "consent_info_status";
    /** EU members, the other EEA states, and the UK and Switzerland, as ISO 3166 country codes. */
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK",
            "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO",
            "SE", "SI", "SK", "IS", "LI", "NO", "GB", "CH");

    private GDPRHelper() {
    }

    public interface ConsentDialogListener {
        void onConsentStatusChanged(ConsentStatus status);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentStatus getGDPRConsentStatus(Context context) {
        return ConsentStatus.valueOf(prefs(context).getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public static ConsentInfoStatus getConsentInfoStatus(Context context) {
        return ConsentInfoStatus.valueOf(prefs(context).getString(KEY_CONSENT_INFO_STATUS,
                ConsentInfoStatus.UNKNOWN.name()));
    }

    /**
     * Answers on the main looper with the stored region, or, when none is stored or update is true,
     * with the region worked out again from the device country. Fails when no country is known.
     */
    public static void requestConsentInfo(Activity activity, boolean update, ConsentInfoUpdateListener listener) {
        Context context = activity.getApplicationContext();
        ConsentInfoStatus status = getConsentInfoStatus(context);
        if (update || status == ConsentInfoStatus.UNKNOWN) {
            String country = deviceCountry(context);
            if (!TextUtils.isEmpty(country)) {
                status = EEA_COUNTRIES.contains(country) ? ConsentInfoStatus.EEA : ConsentInfoStatus.NON_EEA;
                prefs(context).edit().putString(KEY_CONSENT_INFO_STATUS, status.name()).apply();
            }
        }
        final ConsentInfoStatus answer = status;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == ConsentInfoStatus.UNKNOWN) {
                listener.onRequestFail();
            } else {
                listener.onRequestSuccess(answer);
            }
        });
    }

    private static String deviceCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? null : country.toUpperCase(Locale.US);
    }

    /**
     * Asks whether ads and analytics may be personalized. The choice is stored and handed to the
     * listener; the dialog cannot be dismissed without a choice. colorHex tints the two buttons.
     */
    public static void showConsentDialog(Activity activity, String colorHex, ConsentDialogListener listener) {
        DialogInterface.OnClickListener onChoice = (dialog, which) -> {
            ConsentStatus status = which == DialogInterface.BUTTON_POSITIVE
                    ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
            prefs(activity).edit().putString(KEY_CONSENT_STATUS, status.name()).apply();
            listener.onConsentStatusChanged(status);
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Your data, your choice")
                .setMessage("We and our partners use device data to show ads and to measure how the app "
                        + "is used. Personalized ads fit your interests; non-personalized ads use less "
                        + "data and turn analytics off. You can change this later in the settings.")
                .setPositiveButton("Personalized", onChoice)
                .setNegativeButton("Non-personalized", onChoice)
                .setCancelable(false)
                .show();
        int color = Color.parseColor(colorHex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }
}
