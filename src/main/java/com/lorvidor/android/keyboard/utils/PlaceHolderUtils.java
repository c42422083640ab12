/*
 * Supplies placeholder drawables from one process-wide instance that the holder class creates on
 * the first getInstance call; each request returns a new white ColorDrawable whatever type is
 * passed.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class PlaceHolderUtils {

    private SparseArray<Drawable> placeHolders;
    private String[] allColors = null;

    private PlaceHolderUtils() {
    }

    private static class SingletonHolder {
        private static final PlaceHolderUtils INSTANCE = new PlaceHolderUtils();
    }

    public static PlaceHolderUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Drawable getPlaceHolder(Context context,int type) {
        return new ColorDrawable(Color.parseColor("#ffffff"));
    }
}
