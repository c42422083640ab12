/*
 * Holds the resource IDs a keyboard theme add-on supplies: its theme style, sound, dynamic
 * background, font path and one style reference per keyboard component. The constructor reads all
 * component styles from the theme once, then recycles the TypedArray. After that, the getters only
 * return the stored values. A component style the theme does not define is stored as 0.
 */
package com.lorvidor.android.keyboard.addons.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StyleRes;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.addons.AddOnImpl;
import com.lorvidor.android.keyboard.utils.AdditionalAttrs;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;

public class KeyboardThemeAddOn extends AddOnImpl {
    @StyleRes
    private final int mThemeResId;
    private final int mSoundResId;
    private final int mDynamicBackgroundResId;
    private final CharSequence mFontPath;

    private int mSuggestionWordResId;
    private int mSuggestionStripViewResId;
    private int mMoreKeysKeyboardViewResId;
    private int mMoreKeysKeyboardResId;
    private int mInputViewResId;
    private int mKeyboardResId;
    private int mKeyboardViewResId;
    private int mMainKeyboardViewResId;
    private int mMoreKeysKeyboardViewForActionResId;
    private int mSettingPaletteViewResId;

    public KeyboardThemeAddOn(Context askContext, Context packageContext, CharSequence prefId, CharSequence name, @StyleRes int themeResId, int soundResId, int dynamicBackgroundResId, CharSequence fontPath, boolean isHidden, CharSequence description, int sortIndex) {
        super(askContext, packageContext, prefId, name, description, isHidden, sortIndex);
        mThemeResId = themeResId;
        // The local KeyboardTheme attribute array goes through the add-on's resource mapping
        // before the lookup in the add-on package. The local R.styleable indexes below are then
        // used to read the resulting TypedArray.
        TypedArray themeTypedArray = packageContext.obtainStyledAttributes(
                themeResId,
                getResourceMapping().getRemoteStyleableArrayFromLocal(
                        R.styleable.KeyboardTheme));
        // Every lookup passes 0 as its default, so a field is 0 whenever the theme leaves that
        // style unset.
        mInputViewResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_inputViewStyle, 0);
        // Suggestion strip view layout
        mSuggestionStripViewResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_suggestionStripViewStyle, 0);
        // More keys keyboard
        mMoreKeysKeyboardViewResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_moreKeysKeyboardViewStyle, 0);
        mMoreKeysKeyboardResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_moreKeysKeyboardStyle, 0);
        // Suggestion word view style
        mSuggestionWordResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_suggestionWordStyle, 0);
        // Keyboard settings.
        mKeyboardResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_keyboardStyle, 0/* default resId*/);
        mKeyboardViewResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_keyboardViewStyle, 0/* defaultResId*/);
        mMainKeyboardViewResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_mainKeyboardViewStyle, 0/* default resId*/);
        // More keys keyboard for actions
        mMoreKeysKeyboardViewForActionResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_moreKeysKeyboardViewForActionStyle, 0/* default resId*/);

        // The settings palette style is read only if the attribute exists for this package.
        // Otherwise the field keeps its Java default of 0, the same as an unset attribute.
        if (ThemeTypedArrayUtils.isAttrExist(packageContext, AdditionalAttrs.SETTING_PALETTES_VIEW_STYLE)) {
            mSettingPaletteViewResId = themeTypedArray.getResourceId(R.styleable.KeyboardTheme_svPreSettingPalettesViewStyle, 0/* default resId*/);
        }
        // Must stay after the last getResourceId, because reading a recycled TypedArray throws.
        themeTypedArray.recycle();

        // Sound, background and font values are stored as passed in, without checks.
        mSoundResId = soundResId;
        mDynamicBackgroundResId = dynamicBackgroundResId;
        mFontPath = fontPath;
    }


    public int getThemeResId() {
        return mThemeResId;
    }

    public int getSuggestionWordResId() {
        return mSuggestionWordResId;
    }

    public int getSuggestionStripViewResId() {
        return mSuggestionStripViewResId;
    }

    public int getMoreKeysKeyboardViewResId() {
        return mMoreKeysKeyboardViewResId;
    }

    public int getMoreKeysKeyboardResId() {
        return mMoreKeysKeyboardResId;
    }

    public int getInputViewResId() {
        return mInputViewResId;
    }

    public int getKeyboardResId() {
        return mKeyboardResId;
    }

    public int getKeyboardViewResId() {
        return mKeyboardViewResId;
    }

    public int getMainKeyboardViewResId() {
        return mMainKeyboardViewResId;
    }

    public int getSoundResId() {
        return mSoundResId;
    }

    public int getDynamicBackgroundResId() {
        return mDynamicBackgroundResId;
    }

    public CharSequence getFontPath() {
        return mFontPath;
    }

    public int getSettingPaletteViewResId() {
        // Returns 0 when the theme package lacks the palette attribute or does not set it.
        return mSettingPaletteViewResId;
    }

    @Override
    public String toString() {
        // Lists the theme and component style IDs only. Sound, background, font and palette values
        // are left out.
        return "KeyboardThemeAddOn{" +
                "mThemeResId=" + mThemeResId +
                ", mSuggestionWordResId=" + mSuggestionWordResId +
                ", mSuggestionStripViewResId=" + mSuggestionStripViewResId +
                ", mMoreKeysKeyboardViewResId=" + mMoreKeysKeyboardViewResId +
                ", mMoreKeysKeyboardResId=" + mMoreKeysKeyboardResId +
                ", mInputViewResId=" + mInputViewResId +
                ", mKeyboardResId=" + mKeyboardResId +
                ", mKeyboardViewResId=" + mKeyboardViewResId +
                ", mMainKeyboardViewResId=" + mMainKeyboardViewResId +
                ", mMoreKeysKeyboardViewForActionResId=" + mMoreKeysKeyboardViewForActionResId +
                '}';
    }
}
