// Stand-in for SmartRefreshLayout com.scwang.smartrefresh.layout.footer.BallPulseFooter (not served by
// any registry): a load-more footer of three balls that pulse in turn while loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BallPulseFooter extends View implements RefreshFooter {
    private static final long PERIOD_MS = 750;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity = getResources().getDisplayMetrics().density;
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    private boolean mAnimating;
    private long mStartTime;

    public BallPulseFooter(Context context) {
        this(context, null);
    }

    public BallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        setMinimumHeight(Math.round(60 * mDensity));
    }

    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    /**
     * The paint serves both the idle and the animating balls, so this call recolours them even
     * when no load is running, unlike the library footer, which keeps separate normal and
     * animating colours and uses this one only while it animates.
     */
    public BallPulseFooter setAnimatingColor(int color) {
        mPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    /**
     * The library footer starts and stops its pulse from onStartAnimator and onFinish; this stub
     * is driven by these two calls instead.
     */
    @Override
    public void onLoadingStarted() {
        mAnimating = true;
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void onLoadingFinished() {
        mAnimating = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 4 * mDensity;
        float gap = 6 * mDensity;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        for (int i = 0; i < 3; i++) {
            float scale = 1f;
            if (mAnimating) {
                // Each ball shrinks and grows back once a period, a third of a period after the last.
                double phase = ((elapsed + i * PERIOD_MS / 3) % PERIOD_MS) / (double) PERIOD_MS;
                scale = (float) (0.6 + 0.4 * Math.abs(Math.cos(Math.PI * phase)));
            }
            canvas.drawCircle(cx + (i - 1) * (2 * radius + gap), cy, radius * scale, mPaint);
        }
        if (mAnimating) {
            postInvalidateOnAnimation();
        }
    }
}
