// Stand-in for the keyboard engine's GestureSettingsFragment: the "gesture" preference screen
// (res/xml/prefs_screen_gesture.xml). Gesture typing.
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.renrafen.sticker.lib.R;

public final class GestureSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_gesture);
    }
}
