/*
 * Base for secondary settings pages that adds a back button to SettingPageBaseView's listener
 * setup. setOnActionListener runs the base method first, then tints and colors the back button
 * from mSettingPaletteViewParam and sends its clicks to the listener's onBackClick. Subclasses
 * supply loadingData; setHeight only stores a value, and refreshData is an empty hook.
 */
package com.lorvidor.android.keyboard.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Utils;

public abstract class SettingPageSecondaryView extends SettingPageBaseView {
    protected int height;

    public SettingPageSecondaryView(Context context) {
        super(context);
    }

    public SettingPageSecondaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageSecondaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setSupportImageTintList is marked as restricted to the support library, hence the lint
     * suppression.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setOnActionListener(LatinIME latinIME, SettingPageActionListener settingPageActionListener) {
        super.setOnActionListener(latinIME, settingPageActionListener);

        final AppCompatImageView back = findViewById(R.id.setting_page_back);
        // The tint list is built from contentColor together with contentDisabledColor, so the icon
        // color follows the page palette.
        back.setSupportImageTintList(Utils.createColorStateList(mSettingPaletteViewParam.contentColor, mSettingPaletteViewParam.contentDisabledColor));
        back.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
        back.setOnClickListener((View v) -> {
            // The listener is called before the event is logged, and the event is logged on every
            // back click.
            settingPageActionListener.onBackClick();
            AnalysisHelper.onEvent(SettingPageSecondaryView.this.getContext(), "KeyboardSettingBackClick");
        });
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Empty by default; a subclass can override it to reload its content.
     */
    public void refreshData() {
    }
}
