package com.lorvidor.android.keyboard.ui;

import android.support.v4.app.Fragment;

import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;

/**
 * Common base of the app's screen fragments (store pages, local add-on pages and the toolbar
 * tabs), all hosted by support-library activities.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Opens the host's try-keyboard field, so a choice just made (font, sound, effect) can be
     * tried at once. Hosts without that field are left alone.
     */
    protected void showTryKeyboard() {
        if (getActivity() instanceof OnActivityChangeListener) {
            ((OnActivityChangeListener) getActivity()).showKeyboard();
        }
    }
}
