// Stand-in for the keyboard engine's AppearanceSettingsFragment: the "appearance" preference screen
// (res/xml/prefs_screen_appearance.xml). The keyboard's top row.
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.renrafen.sticker.lib.R;

public final class AppearanceSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_appearance);
    }
}
