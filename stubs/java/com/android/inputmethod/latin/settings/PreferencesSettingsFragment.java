// Stand-in for the keyboard engine's PreferencesSettingsFragment: the "preferences" preference screen
// (res/xml/prefs_screen_preferences.xml). Vibration and key-click sound.
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.renrafen.sticker.lib.R;

public final class PreferencesSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_preferences);
    }
}
