/*
 * Holds two process-wide typefaces for the keyboard. The key typeface is recomputed from the saved
 * font preferences on each getNewTypeface call. The custom theme typeface is loaded once under a
 * lock and kept until clearCustomTypeface resets it.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TypefaceUtil {

    private static Typeface typeface;
    private static Typeface customTypeface;
    private static final Object mLock = new Object();

    /**
     * Recomputes typeface on each call, so a value set by setTypeface lasts only until the next
     * call.
     */
    public static Typeface getNewTypeface(Context context, Typeface defaultFace){
        getTypeface(context ,defaultFace);
        return typeface;
    }

    private static void getTypeface(Context context, Typeface defaultFace){
        if (context != null){
            String coolFontName = SharedPrefsUtil.getKeyboardCoolFontName(context, "cool_font_default");
            // An asset font from fonts/ is used only when no cool font is chosen and a keyboard
            // font is saved; a chosen cool font yields defaultFace here.
            if(coolFontName.equals("cool_font_default")){
                String fontName = SharedPrefsUtil.getKeyboardFontName(context, "default_system_font");
                if (fontName.equals("default_system_font")){
                    typeface = defaultFace;
                }else {
                    try {
                        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/" + fontName);
                    }catch (Exception e){
                        e.printStackTrace();
                        typeface = defaultFace;
                    }
                }
            }else{
                typeface = defaultFace;
            }
        }else {
            typeface = defaultFace;
        }
    }

    public static void clearCustomTypeface() {
        customTypeface = null;
    }

    public static Typeface getCustomTypeface(Context context, CharSequence fontName) {

        // The lock lets only one thread load at a time. Once the field is set, later calls return
        // the cached face and ignore fontName until it is cleared.
        synchronized (mLock) {
            if (customTypeface == null) {

                // With no name, the first entry of the themeFonts asset folder is used. If that
                // folder is empty or loading fails, the field stays null and the next call tries
                // again.
                if (TextUtils.isEmpty(fontName)) {
                    try {
                        String[] fontsName = context.getAssets().list("themeFonts");
                        if (fontsName.length > 0) {
                        customTypeface = Typeface.createFromAsset(context.getAssets(), "themeFonts/" + fontsName[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Here fontName is used as a full asset path, with no folder prefix added.
                        customTypeface = Typeface.createFromAsset(context.getAssets(), fontName.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return customTypeface;
    }

    public static void setTypeface(Typeface typeface) {
        TypefaceUtil.typeface = typeface;
    }
}
