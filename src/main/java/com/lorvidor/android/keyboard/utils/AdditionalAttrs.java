/*
 * Only public static final constants and no methods: six string keys and THEME_KEY_TYPEFACE, whose
 * value 0x4 is a single bit, so it can be combined with other flags and tested with bitwise AND.
 */
package com.lorvidor.android.keyboard.utils;

public class AdditionalAttrs {
    public static final String KEY_PREVIEW_WIDTH = "viPreKeyPreviewWidth";

    public static final String KEY_SPACEBAR_INDICATOR_COLOR = "viPreSpacebarIndicatorColor";

    public static final String SETTING_PALETTES_VIEW_STYLE = "svPreSettingPalettesViewStyle";

    public static final String SHIFT_KEY_CAPS = "viPreIconShiftKeyCaps";
    public static final String STICKER_KEY_ICON = "viPreIconStickerKey";

    public static final String SINGLE_MORE_KEYS_KEYBOARD_WIDTH = "viPreSingleMoreKeysKeyboardWidth";

    public static final int THEME_KEY_TYPEFACE = 0x00000004;
}
