// Stand-in for the keyboard engine's AudioAndHapticFeedbackManager: key-click sound (the sound
// chosen in the app, or a theme's) and vibration on key press, as the preferences say.
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.renrafen.sticker.lib.R;

public final class AudioAndHapticFeedbackManager {
    private static final String SYSTEM_SOUND = "default_system_sound";
    private static AudioAndHapticFeedbackManager sInstance;
    private final Context mContext;
    private final AudioManager mAudioManager;
    private final Vibrator mVibrator;
    private SoundPool mSoundPool;
    private int mSoundId;

    private AudioAndHapticFeedbackManager(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        setAudioFeedbackSound();
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new AudioAndHapticFeedbackManager(context);
        }
    }

    public static AudioAndHapticFeedbackManager getInstance() {
        init(KiwiApplication.getContext());
        return sInstance;
    }

    /** Loads the key-click sound now stored (name and package) in the app's preferences. */
    public void setAudioFeedbackSound() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        String pkg = SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(mContext, mContext.getPackageName());
        // A theme app's sound is stored by its package, the name left at the last built-in one.
        String name = pkg.equals(mContext.getPackageName()) ? SharedPrefsUtil.getKeyboardSoundName(mContext, SYSTEM_SOUND) : pkg;
        int resId;
        Context soundContext = mContext;
        switch (name) {
            case SYSTEM_SOUND: return;
            case "Typewriter": resId = R.raw.type_writer; break;
            case "Piano": resId = R.raw.piano; break;
            case "OS X": resId = R.raw.ios; break;
            case "Water": resId = R.raw.water_drop; break;
            default:
                try {
                    soundContext = mContext.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
                } catch (Exception e) {
                    return;
                }
                resId = soundContext.getResources().getIdentifier("keyboard_theme_sound", "raw", pkg);
                if (resId == 0) {
                    return;
                }
        }
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mSoundId = mSoundPool.load(soundContext, resId, 1);
    }

    /** Plays the click and vibrates for a key press, when those settings are on. */
    public void performHapticAndAudioFeedback(int code, View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (Settings.readVibrationEnabled(prefs, mContext.getResources())) {
            if (!view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING) && mVibrator != null) {
                mVibrator.vibrate(20);
            }
        }
        if (!Settings.readSoundEnabled(prefs, mContext.getResources())) {
            return;
        }
        float volume = Settings.readSoundVolume(prefs, mContext.getResources());
        if (mSoundPool != null) {
            mSoundPool.play(mSoundId, volume, volume, 1, 0, 1f);
        } else {
            int effect = code == LatinIME.CODE_DELETE ? AudioManager.FX_KEYPRESS_DELETE
                    : code == ' ' ? AudioManager.FX_KEYPRESS_SPACEBAR
                    : code == '\n' ? AudioManager.FX_KEYPRESS_RETURN : AudioManager.FX_KEYPRESS_STANDARD;
            mAudioManager.playSoundEffect(effect, volume);
        }
    }
}
