// Stand-in for the keyboard engine's ResourceUtils: reads theme values that may be a dimension or
// a fraction. -1 means "not set" for the one-argument readers.
package com.android.inputmethod.latin.utils;

import android.content.res.TypedArray;
import android.util.TypedValue;

public final class ResourceUtils {
    public static final float UNDEFINED_RATIO = -1.0f;
    public static final int UNDEFINED_DIMENSION = -1;

    private ResourceUtils() {
    }

    public static float getFraction(TypedArray a, int index, float defValue) {
        TypedValue value = a.peekValue(index);
        return value == null || value.type != TypedValue.TYPE_FRACTION ? defValue : a.getFraction(index, 1, 1, defValue);
    }

    public static float getFraction(TypedArray a, int index) {
        return getFraction(a, index, UNDEFINED_RATIO);
    }

    public static int getDimensionPixelSize(TypedArray a, int index) {
        TypedValue value = a.peekValue(index);
        return value == null || value.type != TypedValue.TYPE_DIMENSION ? UNDEFINED_DIMENSION
                : a.getDimensionPixelSize(index, UNDEFINED_DIMENSION);
    }

    /** A dimension as is, a fraction of base (e.g. 10%p of the keyboard width), else defValue. */
    public static float getDimensionOrFraction(TypedArray a, int index, int base, float defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            return a.getFraction(index, base, base, defValue);
        }
        return value.type == TypedValue.TYPE_DIMENSION ? a.getDimension(index, defValue) : defValue;
    }
}
