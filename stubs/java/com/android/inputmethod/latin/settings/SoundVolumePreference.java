// Part of the keyboard engine stand-in's settings: the key-click volume preference.
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/** Key-click volume in percent (0..100), stored as an int. */
public final class SoundVolumePreference extends DialogPreference {
    private SeekBar mSeekBar;

    public SoundVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(100);
        mSeekBar.setProgress(getPersistedInt(30));
        return mSeekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && callChangeListener(mSeekBar.getProgress())) {
            persistInt(mSeekBar.getProgress());
        }
    }
}
