/*
 * A ValueAnimator running 0 to 360 stores each value in mRotation and invalidates; onDraw turns
 * the mouth arc by that angle and draws the eyes fixed. stop cancels the animator and resets the
 * angle to 0, which leaves the smile at the bottom. All sizes come from the smaller side of the
 * padded area, so the face stays round and scales with the view.
 */
package com.lorvidor.android.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renrafen.sticker.lib.R;

/**
 * Loading indicator shaped as a smiley: two eyes and a smiling mouth arc that runs round the face
 * while loading. Drawn still (a plain smiley) when stopped.
 */
public class SmileyLoadingView extends View {

    private static final int DEFAULT_DURATION = 1200;
    /**
     * Degrees of the mouth arc.
     */
    private static final float MOUTH_SWEEP = 120f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFace = new RectF();
    private ValueAnimator mAnimator;
    private float mRotation;

    public SmileyLoadingView(Context context) {
        this(context, null);
    }

    public SmileyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(ContextCompat.getColor(context, R.color.smiley_loading_color));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        start(DEFAULT_DURATION);
    }

    /**
     * Runs the mouth round the face once per {@code duration} ms, until stop(); a duration of 0
     * or less uses the default speed.
     */
    public void start(int duration) {
        // Cancelling first keeps a second start from leaving an old animator running that would
        // still write mRotation.
        stop();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(duration > 0 ? duration : DEFAULT_DURATION);
        // Linear and endless, so the mouth turns at a steady speed, and the wrap from 360 to 0
        // shows no jump because both are the same angle.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mRotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Zero puts the mouth back at the bottom, so a stopped view is a plain smiley.
        mRotation = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so the animator stops invalidating a view that is no longer shown.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using the smaller padded side keeps the face a circle in a non-square view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Zero or less before layout or with padding larger than the view; nothing is drawn.
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Size 100 gives stroke 10 and radius 40, so the stroke, which is centred on the circle
        // and reaches 5 px past it, stays inside the area.
        float radius = size / 2f - stroke;
        mFace.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setStyle(Paint.Style.STROKE);
        // Canvas angles run clockwise from three o'clock, so 90 is the bottom; the arc starts at
        // 90 - 60 = 30 and sweeps to 150, centred under the face.
        mPaint.setStrokeWidth(stroke);
        // The mouth: a smile at the bottom when still, running round while loading.
        canvas.drawArc(mFace, 90f - MOUTH_SWEEP / 2 + mRotation, MOUTH_SWEEP, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // With radius 40 and stroke 10 the eyes sit 14 px above centre and 16 px to each side,
        // with radius 8.
        float eyeY = cy - radius * 0.35f;
        float eyeDx = radius * 0.4f;
        canvas.drawCircle(cx - eyeDx, eyeY, stroke * 0.8f, mPaint);
        canvas.drawCircle(cx + eyeDx, eyeY, stroke * 0.8f, mPaint);
    }
}
