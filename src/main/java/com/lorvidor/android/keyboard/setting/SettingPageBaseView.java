/*
 * Base for settings-page views: a LinearLayout that keeps the input method service, an action
 * listener and a colour palette for subclasses. setOnActionListener stores the service and
 * listener and then calls loadingData. The palette must be set before that call, because
 * subclasses such as the clipboard page read its colours while loading.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;

public abstract class SettingPageBaseView extends LinearLayout {
    protected static final String TAG = "SettingPageBaseView";
    protected boolean isDark;
    protected LatinIME mLatinIme;

    protected SettingPageActionListener settingPageActionListener;
    protected SettingPalettesViewParam mSettingPaletteViewParam;

    public SettingPageBaseView(Context context) {
        super(context);
    }

    public SettingPageBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSettingPaletteViewParam(SettingPalettesViewParam settingPalettesViewParam) {
        mSettingPaletteViewParam = settingPalettesViewParam;
    }

    public void setOnActionListener(LatinIME latinIME, SettingPageActionListener listener) {
        Context context = getContext();
        mLatinIme = latinIME;
        this.settingPageActionListener = listener;
        // Runs on every call, after both fields are stored, so subclasses can rely on them inside
        // loadingData.
        loadingData(context);
    }

    /**
     * Subclasses fill their content here; it may run several times on the same view.
     */
    protected abstract void loadingData(Context context);
}
