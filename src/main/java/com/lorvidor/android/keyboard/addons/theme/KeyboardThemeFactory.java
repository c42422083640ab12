package com.lorvidor.android.keyboard.addons.theme;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;

/**
 * The keyboard themes: the built-in ones of R.xml.keyboard_themes and those of installed theme
 * apps. A theme app declares a receiver for ACTION with a meta-data entry META_DATA pointing at an
 * XML like the built-in one:
 *
 * <pre>{@code
 * <KeyboardThemes>
 *     <KeyboardTheme id="..." nameResId="@string/..." index="1" themeRes="@style/..."
 *         themeSound="@raw/..." dynamicBackground="@raw/..." themeFont="themeFonts/x.ttf"/>
 * </KeyboardThemes>
 * }</pre>
 * <p>
 * themeRes is required; the sound, moving background and font are optional. One theme is enabled
 * at a time.
 */
public class KeyboardThemeFactory extends AddOnsFactory.SingleAddOnsFactory<KeyboardThemeAddOn> {
    public static final String ACTION = "com.lorvidor.keyboard.plugin.new.KEYBOARD_THEME";
    public static final String META_DATA = "com.lorvidor.keyboard.plugin.new.KEYBOARD_THEMES";
    public static final String PREF_ID_PREFIX = "theme_";

    private static final String XML_THEME_RES_ID_ATTRIBUTE = "themeRes";
    private static final String XML_SOUND_RES_ID_ATTRIBUTE = "themeSound";
    private static final String XML_DYNAMIC_BACKGROUND_RES_ID_ATTRIBUTE = "dynamicBackground";
    private static final String XML_FONT_PATH_ATTRIBUTE = "themeFont";

    public KeyboardThemeFactory(@NonNull Context context) {
        super(context, "ASK_KTF", ACTION, META_DATA, "KeyboardThemes", "KeyboardTheme", PREF_ID_PREFIX,
                R.xml.keyboard_themes, R.string.settings_default_keyboard_theme_key, true);
    }

    @Override
    protected KeyboardThemeAddOn createConcreteAddOn(Context askContext, Context packageContext, CharSequence prefId,
                                                     CharSequence name, CharSequence description, boolean isHidden,
                                                     int sortIndex, AttributeSet attrs) {
        int themeResId = attrs.getAttributeResourceValue(null, XML_THEME_RES_ID_ATTRIBUTE, 0);
        if (themeResId == 0) {
            throw new RuntimeException("Theme " + prefId + " of " + packageContext.getPackageName() + " has no themeRes");
        }
        int soundResId = attrs.getAttributeResourceValue(null, XML_SOUND_RES_ID_ATTRIBUTE, 0);
        int dynamicBackgroundResId = attrs.getAttributeResourceValue(null, XML_DYNAMIC_BACKGROUND_RES_ID_ATTRIBUTE, 0);
        String fontPath = attrs.getAttributeValue(null, XML_FONT_PATH_ATTRIBUTE);
        return new KeyboardThemeAddOn(askContext, packageContext, prefId, name, themeResId, soundResId,
                dynamicBackgroundResId, fontPath, isHidden, description, sortIndex);
    }

    /**
     * Reads the installed themes again, e.g. after a theme app was installed.
     */
    public void loadAllAddOn() {
        loadAddOns();
    }

    /**
     * The default built-in theme, for attributes the enabled theme does not set.
     */
    public KeyboardThemeAddOn getFallbackTheme() {
        KeyboardThemeAddOn fallback = getAddOnById(mDefaultAddOnId);
        if (fallback != null) {
            return fallback;
        }
        return getAllAddOns().get(0);
    }
}
