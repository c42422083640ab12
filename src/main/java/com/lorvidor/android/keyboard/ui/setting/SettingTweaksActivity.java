/*
 * Hosts one settings page, chosen by the integer "SETTING_PAGE" extra, inside a single fragment
 * container under a toolbar. onCreate reads the page number, wires the show-keyboard button and
 * then calls createRootFragmentInstance. That method returns the matching fragment and may retitle
 * the bar or hide the button, and its result replaces the container's content. The custom input
 * styles preference opens a new instance of this activity on its own page rather than pushing a
 * fragment.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.AppearanceSettingsFragment;
import com.android.inputmethod.latin.settings.CorrectionSettingsFragment;
import com.android.inputmethod.latin.settings.CustomInputStyleSettingsFragment;
import com.android.inputmethod.latin.settings.GestureSettingsFragment;
import com.android.inputmethod.latin.settings.PreferencesSettingsFragment;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Utils;

public class SettingTweaksActivity extends KeyboardBaseActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Page number read from the launching intent; it also selects which analytics event the
     * show-keyboard button logs.
     */
    private int flag;
    /**
     * Looked up lazily on the first show-keyboard tap and reused after that.
     */
    private InputMethodManager mInputMethodManager;

    private int getContainerId() {
        return R.id.main_ui_content;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melons_keyboard_setting_tweaks);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        SettingTweaksActivity mActivity = SettingTweaksActivity.this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_settings);
        }

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        Intent i = getIntent();
        Bundle b = i.getExtras();
        // Must be set before createRootFragmentInstance runs; Bundle.getInt yields 0 when the key
        // is absent.
        flag = b.getInt("SETTING_PAGE");

        findViewById(R.id.show_keyboard).setOnClickListener(v -> {
            // Utils.preClickCheck can veto the tap, in which case nothing is shown or logged.
            if (!Utils.preClickCheck(mActivity)) {
                return;
            }

            if (mInputMethodManager == null) {
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            View mView = getCurrentFocus();

            if (mView != null) {
                // SHOW_FORCED requests the keyboard for the focused view; with no focused view
                // nothing is shown, but the event is still logged.
                mInputMethodManager.showSoftInput(mView, InputMethodManager.SHOW_FORCED);
            }

            if (flag == SettingsFragment.SETTING_DISPLAY) {
                AnalysisHelper.onEvent(mActivity, "ShowKeyboardDisplay");
            } else if (flag == SettingsFragment.SETTING_EFFECT) {
                AnalysisHelper.onEvent(mActivity, "ShowKeyboardEffect");
            }
        });

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Chosen after setContentView, so the cases that hide the show_keyboard button can find
        // it.
        final Fragment topFragment = createRootFragmentInstance();
        fragmentManager.beginTransaction().replace(getContainerId(), topFragment).commit();
    }

    @NonNull
    protected Fragment createRootFragmentInstance() {
        switch (flag) {

            // Some pages also retitle the bar, overriding the settings title set in onCreate.
            case SettingsFragment.SETTING_SCREEN_PREFERENCES:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(R.string.melons_keyboard);
                }
                return new PreferencesSettingsFragment();

            case SettingsFragment.SETTING_SCREEN_APPEARANCE:
                return new AppearanceSettingsFragment();

            case SettingsFragment.SETTING_SCREEN_GESTURE:
                return new GestureSettingsFragment();

            case SettingsFragment.SETTING_SCREEN_CORRECTION:
                findViewById(R.id.show_keyboard).setVisibility(View.GONE);
                return new CorrectionSettingsFragment();

            case SettingsFragment.SETTING_ADVANCED:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(R.string.settings_screen_advanced);
                }
                return new AdvancedSettingsFragment();

            case SettingsFragment.SETTING_CUSTOM_INPUT_STYLE:
                return new CustomInputStyleSettingsFragment();

            // Any page number not listed above opens the general settings list, with the keyboard
            // button hidden.
            default:
                findViewById(R.id.show_keyboard).setVisibility(View.GONE);
                return new SettingsFragment();
        }
    }

    public static void setActivityTitle(Fragment fragment, CharSequence title) {
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With exactly one back-stack entry the activity closes at once instead of popping that
        // entry; otherwise the default behavior pops an entry or finishes.
        if (count == 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles set through setTitle go to the toolbar's action bar, and only when one is
        // installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override public boolean onPreferenceStartFragment(PreferenceFragment caller,
            Preference pref) {
        // Only the custom input styles key is intercepted, by starting another instance of this
        // activity; false is returned for every key.
        if ("custom_input_styles".equals(pref.getKey())) {
            startSettingTweaksActivity(this, SettingsFragment.SETTING_CUSTOM_INPUT_STYLE);
        }
        return false;
    }

    /**
     * page is the page number put into "SETTING_PAGE".
     */
    private void startSettingTweaksActivity(Activity mActivity, int page) {
        Intent settingsIntent = new Intent(mActivity, SettingTweaksActivity.class);
        settingsIntent.putExtra("SETTING_PAGE", page);
        startActivity(settingsIntent);
    }
}
