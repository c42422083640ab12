/*
 * Settings home page: it inflates a list of setting rows and sends every row tap through one
 * onClick. Depending on the row, that handler opens a sub-screen, opens the store page, clears the
 * cache or opens the system user dictionary, and then logs an analytics event. onViewCreated wires
 * the rows and a scroll listener. It also casts the host activity to OnActivityChangeListener so
 * that scrolling can hide the keyboard and floating button owned by that activity.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DataCleanManager;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.Utils;

public class MineFragment extends ToolbarBaseFragment implements View.OnClickListener {
    /**
     * Intent extra key under which startSettingTweaksActivity passes one of the SETTING_* values
     * below; in this class only SETTING_SCREEN_PREFERENCES is sent.
     */
    public static final String FLAG = "SETTING_PAGE";
    public static final int SETTING_DISPLAY = 5;
    public static final int SETTING_DATA = 6;
    public static final int SETTING_SCREEN_PREFERENCES = 7;
    public static final int SETTING_SCREEN_APPEARANCE = 8;
    public static final int SETTING_SCREEN_GESTURE = 9;
    public static final int SETTING_SCREEN_CORRECTION = 10;
    public static final int SETTING_ADVANCED = 11;
    public static final int SETTING_CUSTOM_INPUT_STYLE = 12;

    private static final String TAG = MineFragment.class.getSimpleName();

    /**
     * Host activity, set in onViewCreated; the scroll listener calls it, so it must be set before
     * any scroll event arrives.
     */
    private OnActivityChangeListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_mine, container, false);
    }

    @Override
    public void onClick(View view) {
        // A tap that arrives after the fragment is detached has no activity to start anything
        // from, so it is dropped; the branches below rely on getActivity() being non-null.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.language_settings) {
            // When preClickCheck returns false the tap is ignored entirely, including its
            // analytics event; the rating, about and cache rows skip this check.
            if (!Utils.preClickCheck(getActivity())) {
                return;
            }
            Intent intent = new Intent(activity, LanguageManageActivity.class);
            startActivity(intent);
            analysis("SettingLanguageClick");
        } else if (id == R.id.rating_settings) {
            startMarketActivity(getActivity());
            analysis("SettingRatingClick");
        } else if (id == R.id.about_settings) {
            Intent about = new Intent(activity, KeyboardAboutActivity.class);
            startActivity(about);
            analysis("SettingAboutClick");
        } else if (id == R.id.cache_settings) {
            try {
                // The size is read before clearing so the toast reports what was freed, as that
                // size followed by the prompt string; reading it afterwards would report the
                // emptied cache.
                String size = DataCleanManager.getCacheSize(getActivity());
                DataCleanManager.clearAllCache(getActivity());
                Toast.makeText(getActivity(), size + getString(R.string.cache_clean_prompt),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                // If measuring or clearing throws, the user still gets a toast, with a fixed "0
                // Kb" amount.
                Toast.makeText(getActivity(), "0 Kb" + getString(R.string.cache_clean_prompt),
                        Toast.LENGTH_SHORT).show();
            }
            analysis("SettingClearCacheClick");
        } else if (id == R.id.keyboard_dictionary_settings) {
            if (!Utils.preClickCheck(getActivity())) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_USER_DICTIONARY_SETTINGS);
            // Not every device has a user dictionary screen.
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.e(TAG, "No user dictionary settings screen", ex);
            }
            analysis("SettingPersonalDictClick");
        } else if (id == R.id.settings) {
            if (!Utils.preClickCheck(getActivity())) {
                return;
            }
            startSettingTweaksActivity(activity, SETTING_SCREEN_PREFERENCES);
            analysis("MimeSettings");
        }
    }

    /**
     * Sends an event only while attached, since AnalysisHelper is given the activity as its
     * context.
     */
    private void analysis(String event) {
        if (getActivity() != null) {
            AnalysisHelper.onEvent(getActivity(), event);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException unless the host activity implements OnActivityChangeListener.
        listener = (OnActivityChangeListener)getActivity();
        view.findViewById(R.id.language_settings).setOnClickListener(this);
        view.findViewById(R.id.rating_settings).setOnClickListener(this);
        view.findViewById(R.id.about_settings).setOnClickListener(this);
        view.findViewById(R.id.keyboard_dictionary_settings).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.cache_settings).setOnClickListener(this);

        NestedScrollView nestedScrollView = view.findViewById(R.id.setting_scroll);
        // Any scroll, in either direction and of any distance, hides the soft keyboard if the host
        // reports it shown, and always hides the floating button.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)(v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (listener.isKeyboardShown()) {
                listener.hideKeyboard();
            }
            listener.hideFloatButton();
        });
    }

    private void startSettingTweaksActivity(Activity activity, int flag) {
        Intent intent = new Intent(activity, SettingTweaksActivity.class);
        intent.putExtra(FLAG, flag);
        startActivity(intent);
    }

    private void startMarketActivity(@NonNull Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG,"Could not launch Store search!", ex);
        }
    }

    public void hideSubs() {

    }
}
