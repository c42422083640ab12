// Stand-in for the keyboard engine's settings reader (com.android.inputmethod.latin.settings.Settings).
// Only the members the app uses.
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Vibrator;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.renrafen.sticker.lib.R;

public final class Settings {
    private Settings() {
    }

    /** The stored vibrate setting; unset, it is on when the device can vibrate. */
    public static boolean readVibrationEnabled(SharedPreferences prefs, Resources res) {
        Vibrator vibrator = (Vibrator) KiwiApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        boolean hasVibrator = vibrator != null && vibrator.hasVibrator();
        return hasVibrator && prefs.getBoolean(res.getString(R.string.settings_key_vibrate_on_key_press_duration), true);
    }

    public static boolean readSoundEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(res.getString(R.string.settings_key_sound_on), false);
    }

    /** Key-click volume 0..1, stored in percent (30 when unset). */
    public static float readSoundVolume(SharedPreferences prefs, Resources res) {
        return prefs.getInt(res.getString(R.string.settings_key_sound_size), 30) / 100f;
    }

    /** The user's input styles, "locale:layout" joined by ';' (see AdditionalSubtypeUtils). */
    public static String readCurrentSubtypes(SharedPreferences prefs, Resources res) {
        return prefs.getString(res.getString(R.string.settings_key_current_subtypes), "");
    }

    public static void writeCurrentSubtypes(SharedPreferences prefs, String prefSubtypes) {
        prefs.edit().putString(KiwiApplication.getContext().getString(R.string.settings_key_current_subtypes),
                prefSubtypes).apply();
        if (RichInputMethodManager.getInstance() != null) {
            RichInputMethodManager.getInstance().refreshAdditionalSubtypes();
        }
    }
}
