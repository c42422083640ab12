package com.lorvidor.android.keyboard.view.refresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.renrafen.sticker.lib.R;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

/**
 * The app's load-more footer: pulsing balls, in the app's refresh colour unless told otherwise.
 */
public class XBallPulseFooter extends BallPulseFooter {

    public XBallPulseFooter(Context context) {
        this(context, null);
    }

    public XBallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimatingColor(ContextCompat.getColor(context, R.color.kiwi_refresh));
    }
}
