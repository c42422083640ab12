/*
 * Shows the keyboard's about screen: a toolbar with an up arrow, the installed version name, and
 * rows for email, terms of service, feedback, sharing and data-protection consent. onCreate wires
 * every row and the consent switch to the single onClick, which dispatches on view id, starts the
 * matching action, then logs a named analytics event. The consent switch is read from GDPRHelper
 * at creation and rewritten in the consent dialog's callback, which also turns Firebase Analytics
 * collection on or off. refreshDataCollectUI relies on switchCompat being assigned first, so it
 * runs after the switch lookup.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Utils;

public class KeyboardAboutActivity extends KeyboardBaseActivity implements View.OnClickListener {

    /**
     * Opened in an external viewer by the about_service row.
     */
    private final static String SERVICE_URL = "http://www.keyboardapp.example/privacy/tac.html";

    /**
     * Kept as a field so the consent dialog callback can update it after onCreate returns;
     * refreshDataCollectUI also uses it as its guard.
     */
    private SwitchCompat switchCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_about_app);
        Toolbar titleRel = findViewById(R.id.title_rel);
        setSupportActionBar(titleRel);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null, so the title and up arrow are set only when an
        // action bar exists.
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_about);
        }
        titleRel.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.about_email).setOnClickListener(this);
        findViewById(R.id.about_service).setOnClickListener(this);
        findViewById(R.id.gdpr_parent).setOnClickListener(this);
        findViewById(R.id.feedback_settings).setOnClickListener(this);
        findViewById(R.id.share_settings).setOnClickListener(this);

        TextView aboutVersion = findViewById(R.id.about_version);
        switchCompat = findViewById(R.id.gdpr_switch);
        ConsentStatus gdprConsentStatus = GDPRHelper.getGDPRConsentStatus(getApplicationContext());
        // Any status other than NON_PERSONALIZED, including UNKNOWN, shows as checked; while
        // UNKNOWN, refreshDataCollectUI hides the row anyway.
        switchCompat.setChecked(gdprConsentStatus != ConsentStatus.NON_PERSONALIZED);
        // The switch and its parent row share one handler, so tapping either opens the same
        // consent dialog.
        switchCompat.setOnClickListener(this);
        refreshDataCollectUI();
        // If the package lookup fails, the exception is only logged and the version text keeps
        // whatever the layout supplies.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            aboutVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.share_settings) {
            shareToMore();
            AnalysisHelper.onEvent(this, "SettingShareClick");
        } else if (id == R.id.feedback_settings) {
            Utils.feedbackForUs(this);
            AnalysisHelper.onEvent(this, "SettingFeedbackClick");
        } else if (id == R.id.about_email) {
            sendEmail();
            AnalysisHelper.onEvent(this, "SettingAboutEmailClick");
        } else if (id == R.id.about_service) {
            openService(SERVICE_URL);
            AnalysisHelper.onEvent(this, "SettingTermOfServiceClick");
        } else if ((id == R.id.gdpr_switch || id == R.id.gdpr_parent)) {
            // The lambda runs with the user's choice from the dialog and applies it to both
            // analytics collection and the switch.
            GDPRHelper.showConsentDialog(KeyboardAboutActivity.this, "#53D41E", consentStatus -> {
                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(getApplicationContext());
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    instance.setAnalyticsCollectionEnabled(false);
                } else {
                    instance.setAnalyticsCollectionEnabled(true);
                }
                // Sets the switch from the chosen status rather than from the tap, so a click on
                // the switch itself ends with it matching the choice just made.
                switchCompat.setChecked(consentStatus != ConsentStatus.NON_PERSONALIZED);
            });
            AnalysisHelper.onEvent(this, "SettingDataProtectionClick");
        }
    }

    // The data protection row is hidden while the consent status is still unknown.
    public void refreshDataCollectUI() {
        ConsentStatus consentStatus = GDPRHelper.getGDPRConsentStatus(getApplicationContext());
        // A null switchCompat means onCreate has not yet reached the switch lookup, so the
        // visibility updates are skipped.
        if (switchCompat != null) {
            findViewById(R.id.gdpr_parent).setVisibility(consentStatus == ConsentStatus.UNKNOWN ? View.GONE : View.VISIBLE);
            findViewById(R.id.gdpr_divider).setVisibility(consentStatus == ConsentStatus.UNKNOWN ? View.GONE : View.VISIBLE);
        }
    }

    private void openService(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // If no app handles the view intent, startActivity throws and the catch only logs it,
            // so the tap does nothing visible.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to email apps; EXTRA_EMAIL takes a
            // String array even for a single recipient.
            intent.setType("message/rfc822");
            String emailAddress = getString(R.string.melons_email_address);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            startActivity(Intent.createChooser(intent, "Send Email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void shareToMore() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.melons_share));
            // The share summary string is used as a format pattern with the app name as its only
            // argument.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.melons_share_summary), getString(R.string.keyboard_app_name)));
            startActivity(Intent.createChooser(intent, getString(R.string.melons_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
