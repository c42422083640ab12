/*
 * Sends analytics events to Firebase Analytics and the Facebook app-events logger, sets user
 * properties on both, passes exceptions to Crashlytics and decides whether personalized handling
 * applies. Both onEvent overloads and shouldPersonalized query GDPRHelper on every call. onEvent
 * sends nothing when the stored status is NON_PERSONALIZED, whereas setUserProperties and
 * onException send without checking consent.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class AnalysisHelper {
    public static final String EEA_LIST_CODE = "AT,BE,BG,CY,CZ,DK,EE,FI,FR,DE,GR,HR,HU,IE,IS,IT,LI,LV,LT,LU,MT,NL,NO,PL,PT,RO,SK,SI,ES,SE,CH,GB";

    public static void onEvent(Context context, String event, Bundle params) {
        if (GDPRHelper.getGDPRConsentStatus(context) == ConsentStatus.NON_PERSONALIZED) {
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(event, params);
    }

    public static void onEvent(Context context, String event) {
        // The cast selects the String overload; a bare null would match both it and the Bundle
        // overload and fail to compile.
        onEvent(context, event, (String) null);
    }

    public static void onEvent(Context context, String event, String key) {
        if (GDPRHelper.getGDPRConsentStatus(context) == ConsentStatus.NON_PERSONALIZED) {
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        if (key != null) {
            // Firebase gets the key itself as the parameter name, with Utils.getDate() as its
            // value, while Facebook below gets the key under "name". For example, onEvent(ctx,
            // "X", "Blue") sends Blue=getDate() to Firebase and name=Blue to Facebook.
            bundle.putString("" + key, Utils.getDate());
        }
        firebaseAnalytics.logEvent(event, bundle);

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        if (key == null) {
            logger.logEvent(event);
        } else {
            Bundle facebookParams = new Bundle();
            facebookParams.putString("name", key);
            logger.logEvent(event, facebookParams);
        }
    }

    public static void setUserProperties(Context context, String key, String value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            // A failure here is swallowed, so the Firebase property below is still set.
            AppEventsLogger.updateUserProperties(bundle, null);
        } catch (Exception ignored) {
        }

        // Firebase
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty(key, value);
    }

    public static void onException(Exception e) {
        Crashlytics.logException(e);
    }

    /**
     * For EEA, the result is true unless consent is NON_PERSONALIZED, and NON_EEA returns true.
     * Any other status falls to the locale check, where country FR gives false and US gives true.
     */
    public static boolean shouldPersonalized(Context context) {
        ConsentInfoStatus infoStatus = GDPRHelper.getConsentInfoStatus(context);
        ConsentStatus consentStatus = GDPRHelper.getGDPRConsentStatus(context);
        if (infoStatus == ConsentInfoStatus.EEA) {
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                return false;
            } else {
                return true;
            }
        } else {
            if (infoStatus == ConsentInfoStatus.NON_EEA) {
                return true;
            } else {
                // Consent region unknown: fall back to the device locale's country
                if (!EEA_LIST_CODE.contains(Locale.getDefault().getCountry())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
