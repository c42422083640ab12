package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.model;

/**
 * Where one tab title sits inside the navigator, in pixels.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
