/*
 * Reads theme attributes from the current skin's TypedArray and falls back to the default skin's
 * value, then to the caller's default, so a skin only has to define the attributes it changes.
 * Most getters pass the default skin's value as the fallback argument, so the default skin is read
 * on every call. A few overloads instead test for a sentinel (-1, null or empty) before reading
 * the default skin. The class also maps background types 1 to 6 to dark or light setting colours.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.utils.ResourceUtils;

public class ThemeTypedArrayUtils {

    //get corresponding attribute from defaultSkin if not exist in currentSkin
    public static Drawable getDrawable(TypedArray currentSkin, TypedArray defaultSkin, int id) {
        Drawable drawable = currentSkin.getDrawable(id);

        return drawable==null ? defaultSkin.getDrawable(id):drawable;
    }

    /**
     * The current skin's value wins whenever the attribute is present; otherwise the default
     * skin's value is used, and failing that defaultValue.
     */
    public static int getInt(TypedArray currentSkin, TypedArray defaultSkin, int id, int defaultValue) {
        return currentSkin.getInt(id, defaultSkin.getInt(id, defaultValue));
    }

    public static float getDimension(TypedArray currentSkin, TypedArray defaultSkin, int id, float defaultValue) {
        return currentSkin.getDimension(id, defaultSkin.getDimension(id, defaultValue));
    }

    public static int getColor(TypedArray currentSkin, TypedArray defaultSkin, int id, int defaultValue) {
        return currentSkin.getColor(id, defaultSkin.getColor(id, defaultValue));
    }

    public static int getResourceId(TypedArray currentSkin, TypedArray defaultSkin, int index, int defaultValue) {
        return currentSkin.getResourceId(index, defaultSkin.getResourceId(index, defaultValue));
    }

    public static float getFraction(TypedArray currentSkin, TypedArray defaultSkin, int id, int base,  int pbase, float defaultValue) {
        return currentSkin.getFraction(id, base, pbase, defaultSkin.getFraction(id, base, pbase, defaultValue));
    }

    public static float getDimensionOrFraction(TypedArray currentSkin, TypedArray defaultSkin, int id, int base, float defaultValue) {
        // Uses the same nesting through ResourceUtils, so in either skin the value may be a
        // dimension or a fraction of base.
        return ResourceUtils.getDimensionOrFraction(currentSkin, id, base, ResourceUtils.getDimensionOrFraction(defaultSkin,id, base, defaultValue));
    }

    /**
     * A result of -1.0f from ResourceUtils is treated as absent and triggers the default skin
     * lookup, whose result is returned as is.
     */
    public static float getFraction(TypedArray currentSkin, TypedArray defaultSkin, int id) {
        float value = ResourceUtils.getFraction(currentSkin, id);
        return value == -1.0f ? ResourceUtils.getFraction(defaultSkin, id) : value;
    }

    public static float getFraction(TypedArray currentSkin, TypedArray defaultSkin, int id, float defaultValue) {
        return ResourceUtils.getFraction(currentSkin, id, ResourceUtils.getFraction(defaultSkin, id, defaultValue));
    }

    /**
     * A result of -1 is treated as absent here, as in the three-argument getFraction.
     */
    public static int getDimensionPixelSize(TypedArray currentSkin, TypedArray defaultSkin, int id) {
        int value = ResourceUtils.getDimensionPixelSize(currentSkin, id);
        return value == -1 ? ResourceUtils.getDimensionPixelSize(defaultSkin, id) : value;
    }

    public static int getDimensionPixelSize(TypedArray currentSkin, TypedArray defaultSkin, int id, int defaultValue) {
        return currentSkin.getDimensionPixelSize(id, defaultSkin.getDimensionPixelSize(id, defaultValue));
    }

    public static int getDimensionPixelOffset(TypedArray currentSkin, TypedArray defaultSkin, int id, int defaultValue) {
        return currentSkin.getDimensionPixelOffset(id, defaultSkin.getDimensionPixelOffset(id, defaultValue));
    }

    public static float getFloat(TypedArray currentSkin, TypedArray defaultSkin, int id, float defaultValue) {
        return currentSkin.getFloat(id, defaultSkin.getFloat(id, defaultValue));
    }

    public static boolean getBoolean(TypedArray currentSkin, TypedArray defaultSkin, int id, boolean defaultValue) {
        return currentSkin.getBoolean(id, defaultSkin.getBoolean(id, defaultValue));
    }

    /**
     * Unlike the other getters, an empty string also falls back to the default skin, not only a
     * missing one.
     */
    public static String getString(TypedArray currentSkin, TypedArray defaultSkin, int id) {
        String value = currentSkin.getString(id);
        return TextUtils.isEmpty(value) ? defaultSkin.getString(id) : value;
    }

    /**
     * getIdentifier returns 0 when no attr of that name exists in this app's package.
     */
    public static boolean isAttrExist(Context context, String attrName) {
        int attrId = context.getResources().getIdentifier(attrName , "attr" ,
                context.getPackageName());

        return attrId != 0 ? true : false;
    }

    /**
     * Types 1 to 3 are dark variants and types 4 to 6 light ones; any other value gets the dark
     * translucent colour of type 2.
     */
    public static int getColorWithBackgroundType(Context context, int backgroundType) {
        switch (backgroundType) {
            case 1:
                return context.getResources().getColor(R.color.dark_setting_background_color);

            case 2:
                return context.getResources().getColor(R.color.dark_translucent_setting_background_color);

            case 3:
                return context.getResources().getColor(R.color.dark_high_translucent_setting_background_color);

            case 4:
                return context.getResources().getColor(R.color.light_setting_background_color);

            case 5:
                return context.getResources().getColor(R.color.light_translucent_setting_background_color);

            case 6:
                return context.getResources().getColor(R.color.light_high_translucent_setting_background_color);

        }
        return context.getResources().getColor(R.color.dark_translucent_setting_background_color);
    }

    /**
     * Agrees with getColorWithBackgroundType: types 1 to 3 and unknown types are dark, and types 4
     * to 6 are light.
     */
    public static  boolean isDark(int backgroundType) {
        switch (backgroundType) {
            case 1:
                return true;

            case 2:
                return true;

            case 3:
                return true;

            case 4:
                return false;

            case 5:
                return false;

            case 6:
                return false;

            default:
                return true;
        }
    }
}
