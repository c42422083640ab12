/*
 * The builder methods only store values in fields, and start reads them when it builds the
 * animation. start first clears any earlier run, then plays scaleX and scaleY together through 1,
 * scaleFrom, scaleTo and 1 with the stored duration and delay. The completion listener fires only
 * when a run ends on its own, not when it is cancelled by clearAnimation or a new start.
 */
package com.lorvidor.android.keyboard.view.animbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * A "jump" of one view: after a pause it scales up to scaleFrom, down to scaleTo and back to its
 * own size within the given time. Built fluently: with(view).scaleFrom(..).scaleTo(..).in(ms)
 * .after(ms).start().
 */
public class JumpAnimationUtil {

    private final View mView;
    private float mScaleFrom = 1.1f;
    private float mScaleTo = 0.9f;
    /**
     * In ms; together with the 1.1 and 0.9 defaults this gives a small bounce.
     */
    private long mDuration = 300;
    private long mDelay;
    private AnimatorSet mAnimatorSet;
    /**
     * May be set before or after start; it is read only when a run ends.
     */
    private OnJumpAnimationCompleteListener mListener;

    private JumpAnimationUtil(View view) {
        mView = view;
    }

    public static JumpAnimationUtil with(View view) {
        return new JumpAnimationUtil(view);
    }

    public JumpAnimationUtil scaleFrom(float scale) {
        mScaleFrom = scale;
        return this;
    }

    public JumpAnimationUtil scaleTo(float scale) {
        mScaleTo = scale;
        return this;
    }

    public JumpAnimationUtil in(long durationMillis) {
        mDuration = durationMillis;
        return this;
    }

    public JumpAnimationUtil after(long delayMillis) {
        mDelay = delayMillis;
        return this;
    }

    public void setOnJumpAnimationCompleteListener(OnJumpAnimationCompleteListener listener) {
        mListener = listener;
    }

    public void start() {
        // Cancelling the earlier set marks it cancelled, so its listener stays silent and the two
        // runs never fight over the scale.
        clearAnimation();
        // The four values are evenly spaced keyframes, so each of the three steps takes a third of
        // the animation's progress.
        float[] values = {1f, mScaleFrom, mScaleTo, 1f};
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(mView, View.SCALE_X, values),
                ObjectAnimator.ofFloat(mView, View.SCALE_Y, values));
        // Duration set on the set applies to both child animators, keeping the two axes in step.
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.setStartDelay(mDelay);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            // A new flag for each start, because Android calls onAnimationEnd after
            // onAnimationCancel too; this flag tells the two apart.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && mListener != null) {
                    mListener.onJumpAnimationComplete();
                }
            }
        });
        mAnimatorSet.start();
    }

    /**
     * Stops a running jump without telling the listener and puts the view back at its own size.
     */
    public void clearAnimation() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        // A cancel leaves the scale wherever the run stopped, so it is reset to the view's own
        // size.
        mView.setScaleX(1f);
        mView.setScaleY(1f);
    }

    public interface OnJumpAnimationCompleteListener {
        void onJumpAnimationComplete();
    }
}
