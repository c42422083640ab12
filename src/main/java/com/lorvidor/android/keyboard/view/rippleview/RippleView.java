/*
 * A RelativeLayout that paints a fading circle above its children. animateRipple picks the centre
 * and the radius that reaches the farthest corner, one ValueAnimator grows the radius and lowers
 * the alpha over DURATION ms, and draw paints the circle after the children. Starting a new
 * ripple, clearing animation or detaching cancels the running ripple, and only a ripple that runs
 * to its end reaches the listener.
 */
package com.lorvidor.android.keyboard.view.rippleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrafen.sticker.lib.R;

/**
 * Layout that draws a ripple over its content: a circle that grows from a point (or from the
 * centre when centered) to cover the view while fading out. The listener hears when it ends.
 */
public class RippleView extends RelativeLayout {

    private static final int DURATION = 400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private boolean mCentered;
    private float mX;
    private float mY;
    private float mRadius;
    private int mAlpha;
    private OnRippleCompleteListener mListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup is flagged not to draw itself by default, and then only its children are
        // dispatched; clearing the flag makes the draw override below run.
        setWillNotDraw(false);
        mPaint.setColor(ContextCompat.getColor(context, R.color.ripple_color));
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Starts a ripple at (x, y) in this view's coordinates; a centered ripple ignores them.
     */
    public void animateRipple(float x, float y) {
        // Cancels any earlier ripple first, so at most one animator updates the shared radius and
        // alpha.
        stopRipple();
        mX = mCentered ? getWidth() / 2f : x;
        mY = mCentered ? getHeight() / 2f : y;
        // The distance from the centre to the farthest corner, so that at its end the circle
        // covers the whole view. In a 200×100 view touched at (50, 20) this is hypot(150, 80) =
        // 170. It is taken once at start, so a resize during the ripple keeps the old radius.
        final float maxRadius = (float) Math.hypot(Math.max(mX, getWidth() - mX), Math.max(mY, getHeight() - mY));
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            mRadius = maxRadius * fraction;
            // Fades as it grows: 255 at the start, 127 at the halfway fraction and 0 at the end.
            mAlpha = (int) (255 * (1f - fraction));
            invalidate();
        });
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            // cancel() calls onAnimationCancel before onAnimationEnd. This flag, kept per ripple,
            // lets the end handler clear the circle without telling the listener.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mRadius = 0;
                invalidate();
                if (!mCanceled && mListener != null) {
                    mListener.onComplete(RippleView.this);
                }
            }
        });
        mAnimator.start();
    }

    private void stopRipple() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mRadius = 0;
        invalidate();
    }

    /**
     * Also stops a running ripple, without telling the listener.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        stopRipple();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer invalidates a view that has left the window.
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Painted after the children so the circle lies over them; nothing is drawn while the
        // radius is 0.
        if (mRadius > 0) {
            mPaint.setAlpha(mAlpha);
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
