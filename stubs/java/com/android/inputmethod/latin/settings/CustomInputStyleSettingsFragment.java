// Stand-in for the keyboard engine's CustomInputStyleSettingsFragment: lists the user's input
// styles (language and keyboard layout, as stored by Settings.writeCurrentSubtypes); tapping one
// opens the language screen where they are chosen.
package com.android.inputmethod.latin.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.lorvidor.android.keyboard.ui.setting.LanguageManageActivity;

import java.util.Map;

public final class CustomInputStyleSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(screen);
        Map<String, String> styles = AdditionalSubtypeUtils.getLayoutMap(Settings.readCurrentSubtypes(
                PreferenceManager.getDefaultSharedPreferences(getActivity()), getResources()));
        for (Map.Entry<String, String> style : styles.entrySet()) {
            Preference pref = new Preference(getActivity());
            pref.setTitle(SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(style.getKey()));
            pref.setSummary(style.getValue().toUpperCase());
            // Tapping an entry only opens the language screen; the engine's fragment instead edits
            // or removes a style in a dialog and offers an action to add one.
            pref.setIntent(new Intent(getActivity(), LanguageManageActivity.class));
            screen.addPreference(pref);
        }
    }
}
