package com.lorvidor.android.keyboard.view.roundimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rounded-corner image view: hands everything on to the served makeramen
 * RoundedImageView (corner radius, border colour and width, oval).
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
