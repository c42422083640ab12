/*
 * Hosts the keyboard's setting grid, its sub-pages and the height resize view in one FrameLayout.
 * The constructor builds a SettingPalettesViewParam, taking colors from the enabled theme add-on
 * when it supplies a setting palette style and from fixed resources otherwise, then shares it with
 * each page it creates. The container is the grid's and sub-pages' SettingPageActionListener.
 * onItemClick either acts at once (key codes sent to LatinIME, or an activity started) and
 * returns, or inflates a sub-page, hides the grid and slides the sub-page in. onBackClick reverses
 * that swap, and stopSettingPageView drops both page references and all children.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.OnKeyboardHeightChangeListener;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;
import com.lorvidor.android.keyboard.ui.setting.LanguageManageActivity;
import com.lorvidor.android.keyboard.ui.setting.SettingTweaksActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.MelonsKeyCodes;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.ResizeView;

public class SettingPageViewContainer extends FrameLayout implements SettingPageActionListener {

    private SettingPageView mSettingPageView;
    private SettingPageSecondaryView mSettingPageSecondaryView;
    /**
     * This one palette object is passed to the grid and to each sub-page created later.
     */
    private SettingPalettesViewParam mSettingPalettesViewParam;

    /**
     * Delegates with a defStyleAttr of 0.
     */
    public SettingPageViewContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPageViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        KeyboardThemeAddOn enabledAddOn = KiwiApplication.getKeyboardThemeFactory(context)
                .getEnabledAddOn();
        KeyboardThemeAddOn fallbackTheme = KiwiApplication.getKeyboardThemeFactory(getContext())
                .getFallbackTheme();

        // A non-zero style id means the theme supplies its own palette colors.
        boolean hasSettingPalettesView = enabledAddOn.getSettingPaletteViewResId() != 0;

        mSettingPalettesViewParam = new SettingPalettesViewParam();
        mSettingPalettesViewParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        mSettingPalettesViewParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);
        if(hasSettingPalettesView) {
            // The theme's attribute ids live in its own package, so the local SettingPalettesView
            // attributes are mapped to the theme's ids before reading.
            final int[] settingPalettesViewAttrs = enabledAddOn.getResourceMapping().getRemoteStyleableArrayFromLocal(
                    R.styleable.SettingPalettesView);

            // Colors are read from the theme's style, passing the fallback theme's style and 0 to
            // ThemeTypedArrayUtils.getColor.
            final TypedArray typedArray =  enabledAddOn.getPackageContext().obtainStyledAttributes(enabledAddOn.getSettingPaletteViewResId(), settingPalettesViewAttrs);
            final TypedArray defStyle = fallbackTheme.getPackageContext()
                    .obtainStyledAttributes(fallbackTheme.getSettingPaletteViewResId(), R.styleable.SettingPalettesView);

            mSettingPalettesViewParam.backgroundColor = ThemeTypedArrayUtils
                    .getColor(typedArray, defStyle, R.styleable.SettingPalettesView_backgroundColor, 0);
            mSettingPalettesViewParam.contentColor = ThemeTypedArrayUtils
                    .getColor(typedArray, defStyle, R.styleable.SettingPalettesView_contentColor, 0);

            // Both arrays are recycled once the two colors are read.
            typedArray.recycle();
            defStyle.recycle();
        }else{
            // Without a theme palette, the page uses a light translucent background with black
            // content.
            mSettingPalettesViewParam.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            mSettingPalettesViewParam.contentColor = context.getResources().getColor(android.R.color.black);
        }
        // The content color's RGB is kept and its alpha is forced to 0x7f, about half opacity;
        // black 0xff000000 becomes 0x7f000000. Because & binds tighter than |, the mask applies
        // before the alpha is added.
        mSettingPalettesViewParam.contentDisabledColor = (mSettingPalettesViewParam.contentColor & 0xffffff | 0x7f000000);
        // Pressed content uses the same half-alpha color as disabled content.
        mSettingPalettesViewParam.contentPressedColor = (mSettingPalettesViewParam.contentColor & 0xffffff | 0x7f000000);
    }

    /**
     * removeAllViews clears any earlier grid, resize view or open sub-page before a fresh grid is
     * inflated.
     */
    public void showSettingPageView(LatinIME latinIme) {
        removeAllViews();
        mSettingPageView = (SettingPageView) LayoutInflater.from(getContext())
                .inflate(R.layout.setting_page_root_layout, this, false);
        addView(mSettingPageView);
        mSettingPageView.setSettingPaletteViewParam(mSettingPalettesViewParam);
        mSettingPageView.setOnActionListener(latinIme, this);
    }

    /**
     * The resize view is added over the existing children, pinned to the bottom, and nothing is
     * removed first.
     */
    public void showKeyboardHeightResizeView(OnKeyboardHeightChangeListener onKeyboardHeightChangeListener, int maxKeyboardHeight) {
        ResizeView resizeView = (ResizeView) LayoutInflater.from(getContext())
                .inflate(R.layout.keyboard_resize_popup_layout, this, false);
        addView(resizeView);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) resizeView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        resizeView.setLayoutParams(layoutParams);
        resizeView.setOnKeyboardHeightChangeListener(onKeyboardHeightChangeListener);
        resizeView.loadView(maxKeyboardHeight);
    }

    /**
     * Only an open sub-page is refreshed; with none, this does nothing.
     */
    public void refreshSettingPageView() {
        if (mSettingPageSecondaryView != null) {
            mSettingPageSecondaryView.refreshData();
        }
    }

    @Override
    public void onBackClick() {
        if (mSettingPageView != null) {
            Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_top_to_bottom);
            mSettingPageView.setAnimation(inAnimation);
            inAnimation.start();
            mSettingPageView.setVisibility(VISIBLE);
        }

        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_out_top_to_bottom);
        mSettingPageSecondaryView.setAnimation(outAnimation);
        outAnimation.start();
        removeView(mSettingPageSecondaryView);
    }

    @Override
    public void onItemClick(LatinIME latinIME, int id) {
        switch (id) {
            case MelonsKeyCodes.ID_SELECTOR: // utility selector
                mSettingPageSecondaryView = (SettingPageSelectorView) LayoutInflater.from(getContext())
                        .inflate(R.layout.setting_page_selector_utility_layout, this, false);
                // Only the selector page is told the container's current height.
                mSettingPageSecondaryView.setHeight(getHeight());
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingSelectorClick");
                break;
            case MelonsKeyCodes.ID_EMOJI: // emoji
                mSettingPageSecondaryView = (SettingPageEmojiView) LayoutInflater.from(getContext())
                        .inflate(R.layout.setting_page_emoji_root_layout, this, false);
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingEmojiClick");
                break;
            case MelonsKeyCodes.ID_CLIPBOARD: // clipboard
                mSettingPageSecondaryView =  (SettingPageClipboardView) LayoutInflater.from(getContext())
                        .inflate(R.layout.setting_page_clipboard_layout, this, false);
                AnalysisHelper.onEvent(latinIME, "PageKeyboardClipboard");
                break;
            case MelonsKeyCodes.ID_FONT: // font
                mSettingPageSecondaryView = (SettingPageCoolFontView) LayoutInflater.from(getContext())
                        .inflate(R.layout.setting_page_font_root_layout, this, false);
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingFontClick");
                break;
            case MelonsKeyCodes.ID_THEME: // theme
                mSettingPageSecondaryView = (SettingPageThemeView) LayoutInflater.from(getContext())
                        .inflate(R.layout.setting_page_theme_root_layout, this, false);
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingThemeClick");
                break;
            case MelonsKeyCodes.ID_KEYBOARD_HEIGHT: // key height
                // Key height, text size and voice are handled by passing key codes to
                // LatinIME.onCodeInput rather than by opening a page.
                latinIME.onCodeInput(-14, -1, -1, false);
                latinIME.onCodeInput(-18, -1, -1, false);
                AnalysisHelper.onEvent(latinIME, "KeyboardAdjustKeyHeight");
                return;
            case MelonsKeyCodes.ID_TEXT_SIZE: // key size
                latinIME.onCodeInput(-14, -1, -1, false);
                latinIME.onCodeInput(-19, -1, -1, false);
                AnalysisHelper.onEvent(latinIME, "KeyboardAdjustKeySize");
                return;
            case MelonsKeyCodes.ID_FEEDBACK: // feedback
                Utils.feedbackForUs(latinIME);
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingFeedbackClick");
                return;
            case MelonsKeyCodes.ID_SETTING: // settings
                // The settings screen opens with SETTING_PAGE set to 7. NEW_TASK is needed because
                // the keyboard's context is not an activity.
                Intent intent = new Intent(latinIME, SettingTweaksActivity.class);
                intent.putExtra("SETTING_PAGE", 7);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                latinIME.startActivity(intent);
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingSettingClick");
                return;
            case MelonsKeyCodes.ID_VOICE: // speech
                latinIME.onCodeInput(-7, -1, -1, false);
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingSpeechClick");
                return;
            case MelonsKeyCodes.ID_LANGUAGE: // language
                Intent i = new Intent(latinIME, LanguageManageActivity.class);
                latinIME.startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                AnalysisHelper.onEvent(latinIME, "KeyboardSettingLanguageClick");
                return;
            default:
                break;
        }

        // The grid is hidden, not removed, so onBackClick can show it again without rebuilding.
        if (mSettingPageView != null) {
            Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_out_bottom_to_top);
            mSettingPageView.setAnimation(outAnimation);
            outAnimation.start();
            mSettingPageView.setVisibility(GONE);
        }
        // The sub-page is attached first and then given the palette and this container as its
        // listener, which lets it call onBackClick.
        if (mSettingPageSecondaryView != null) {
            Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_bottom_to_top);
            mSettingPageSecondaryView.setAnimation(inAnimation);
            inAnimation.start();
            addView(mSettingPageSecondaryView);
            mSettingPageSecondaryView.setSettingPaletteViewParam(mSettingPalettesViewParam);
            mSettingPageSecondaryView.setOnActionListener(latinIME, this);
        }

    }

    /**
     * Clearing both references makes refreshSettingPageView do nothing until a new page is shown.
     */
    public void stopSettingPageView() {
        mSettingPageView = null;
        mSettingPageSecondaryView =null;
        removeAllViews();
    }
}
