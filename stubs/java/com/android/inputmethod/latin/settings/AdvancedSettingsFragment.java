// Stand-in for the keyboard engine's AdvancedSettingsFragment: the "advanced" preference screen
// (res/xml/prefs_screen_advanced.xml): key-click volume (SoundVolumePreference) and the custom input styles page.
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.renrafen.sticker.lib.R;

public final class AdvancedSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_advanced);
    }
}
