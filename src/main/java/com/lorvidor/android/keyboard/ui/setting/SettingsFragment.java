/*
 * Shows the keyboard's settings page. The view is inflated from a layout, four entries get this
 * fragment as their click listener, and each click opens SettingTweaksActivity with an int extra
 * naming the screen to show. When the view is created, the fragment also asks the consent helper
 * for the user's region. Inside the EEA, with no choice recorded, it shows a consent dialog whose
 * answer turns analytics collection off or on. Helpers for sharing and for opening the store page
 * build intents and catch any launch failure.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;

/**
 * In this fragment will control all user's Setting's options
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SettingsFragment";

    /**
     * Extra key under which startSettingTweaksActivity passes one of the SETTING_ constants below
     * to the activity it opens.
     */
    public static final String FLAG = "SETTING_PAGE";

    public static final int SETTING_DISPLAY = 5;
    public static final int SETTING_EFFECT = 6;
    public static final int SETTING_SCREEN_PREFERENCES = 7;
    public static final int SETTING_SCREEN_APPEARANCE = 8;
    public static final int SETTING_SCREEN_GESTURE = 9;
    public static final int SETTING_SCREEN_CORRECTION = 10;
    public static final int SETTING_ADVANCED = 11;
    public static final int SETTING_CUSTOM_INPUT_STYLE = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_settings,
                container, false);
    }

    @Override
    public void onClick(View v) {
        // A click that arrives while the fragment is detached has no activity to start from, so it
        // is dropped.
        FragmentActivity activity = getActivity();
        if (activity != null) {

            int id = v.getId();

            // Each entry id maps to one screen constant; for example, screen_gesture sends 9. An
            // id not listed here does nothing.
            if (id == R.id.screen_preferences) {
                startSettingTweaksActivity(activity, SETTING_SCREEN_PREFERENCES);

            } else if (id == R.id.screen_gesture) {
                startSettingTweaksActivity(activity, SETTING_SCREEN_GESTURE);


            } else if (id == R.id.screen_correction) {
                startSettingTweaksActivity(activity, SETTING_SCREEN_CORRECTION);

            } else if (id == R.id.screen_advanced) {
                startSettingTweaksActivity(activity, SETTING_ADVANCED);
            }
        }
    }

    /**
     * Sends the named event only while attached, because the analytics helper is given the
     * activity as its context.
     */
    private void analysis(String event) {
        if (getActivity() != null) {
            AnalysisHelper.onEvent(getActivity(), event);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // request consent info for update
            GDPRHelper.requestConsentInfo(getActivity(), true,
                    new ConsentInfoUpdateListener() {
                        @Override
                        public void onRequestSuccess(ConsentInfoStatus consentInfoStatus) {
                            // The consent reply can arrive after the user has left, so a missing
                            // or finishing activity ends the callback before any dialog is shown.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older
                            // devices rely on the finishing check alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                                    getActivity().isDestroyed()) {
                                return;
                            }

                            // Outside the EEA nothing happens. Inside it, the dialog appears only
                            // while the stored status is UNKNOWN, so a user who already answered
                            // is not asked again.
                            if (consentInfoStatus == ConsentInfoStatus.EEA) {
                                // if in EEA region, load consent dialog if status is unknown
                                if (GDPRHelper.getGDPRConsentStatus(getActivity()) == ConsentStatus.UNKNOWN) {
                                    GDPRHelper.showConsentDialog(getActivity(), "#53D41E", consentStatus -> {
                                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
                                        // Choosing non-personalized turns analytics collection
                                        // off; any other answer turns it on.
                                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                            analytics.setAnalyticsCollectionEnabled(false);

                                        } else {
                                            analytics.setAnalyticsCollectionEnabled(true);
                                        }
                                    });
                                }
                            }
                        }

                        // A failed request is ignored, leaving the consent state and the analytics
                        // setting as they were.
                        @Override
                        public void onRequestFail() {
                        }
                    });
        }

        // Only these four entries are routed to onClick, and each must exist in the inflated
        // layout, since findViewById's result is used without a check.
        view.findViewById(R.id.screen_preferences).setOnClickListener(this);
        view.findViewById(R.id.screen_gesture).setOnClickListener(this);
        view.findViewById(R.id.screen_correction).setOnClickListener(this);
        view.findViewById(R.id.screen_advanced).setOnClickListener(this);
    }

    private void startSettingTweaksActivity(Activity context, int flag) {
        Intent intent = new Intent(context, SettingTweaksActivity.class);
        // The chosen screen constant travels as an int extra keyed by FLAG.
        intent.putExtra(FLAG, flag);
        startActivity(intent);
    }

    private void shareToMore() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.melons_share));
            // The summary string is a format pattern filled with the app name, and the chooser
            // lets the user pick any app that accepts plain text.
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    String.format(getString(R.string.melons_share_summary),
                            getString(R.string.keyboard_app_name)));
            startActivity(Intent.createChooser(intent, getString(R.string.melons_share)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startMarketActivity(@NonNull Context context) {
        try {
            Intent marketFeedback = new Intent(Intent.ACTION_VIEW);
            marketFeedback.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // NEW_TASK is required when startActivity is called on a Context that is not an
            // Activity.
            marketFeedback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketFeedback);
        } catch (Exception e) {
            // If no app can handle the market URI, the exception is logged instead of crashing.
            Logger.e(TAG, "Could not launch Store search!", e);
        }
    }
}
