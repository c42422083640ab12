// Stand-in for the keyboard engine's CorrectionSettingsFragment: the "correction" preference screen
// (res/xml/prefs_screen_correction.xml). Auto-correction and next-word suggestions.
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.renrafen.sticker.lib.R;

public final class CorrectionSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_correction);
    }
}
