package com.lorvidor.android.keyboard.addons.theme;

/**
 * Colours of the keyboard's panels, read from the enabled theme's SettingPalettesView style by
 * whoever builds the panel. The alphas and contentBackgroundColor are not in the style, so they
 * keep these defaults: full for what is on, dimmed but visible for what is off, and the dark
 * translucent fill of the clipboard's option box.
 */
public class SettingPalettesViewParam {
    public int backgroundColor;
    public int contentColor;
    public int contentDisabledColor;
    public int contentPressedColor;
    public int contentBackgroundColor = 0xB3000000;
    public int darkNormalBackgroundColor;
    public int lightNormalBackgroundColor;
    public float normalAlpha = 1.0f;
    public float disabledAlpha = 0.4f;
    public float tabDisableAlpha = 0.5f;
}
