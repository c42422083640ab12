package com.lorvidor.android.keyboard.view.animbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renrafen.sticker.lib.R;

/**
 * The setup guide's step button: a rounded bar with the step's title. When a step is done the
 * bar splits into a centre circle and two side dots that fly apart. expand(true) (more steps to
 * go) joins them back into the bar and then reports onButtonAnimationFinished; expand(false)
 * (last step done) leaves the circle with a tick and reports onButtonAnimationDone.
 */
public class SeparateShapesView extends View {

    private static final int DURATION = 900;

    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mTick = new Path();
    private String mCenterShapeTitle = "";
    private String mButtonTitle = "";
    private final float mTitleTextSize;
    /**
     * 0 = the whole bar, 1 = split into circle and dots.
     */
    private float mSplit;
    private boolean mDone;
    private ValueAnimator mAnimator;
    private OnButtonAnimationListener mListener;

    public SeparateShapesView(Context context) {
        this(context, null);
    }

    public SeparateShapesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeparateShapesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShapePaint.setColor(ContextCompat.getColor(context, R.color.accent_color));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mTitleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
    }

    public void setOnButtonAnimationListener(OnButtonAnimationListener listener) {
        mListener = listener;
    }

    public String getCenterShapeTitle() {
        return mCenterShapeTitle;
    }

    /**
     * Sets the title of the current step; it is drawn once setCenterShapeTitleToButton is called.
     */
    public void setCenterShapeTitle(String title) {
        mCenterShapeTitle = title == null ? "" : title;
    }

    public void setCenterShapeTitleToButton() {
        mButtonTitle = mCenterShapeTitle;
        invalidate();
    }

    /**
     * Plays the split animation; hasNextStep tells whether the bar comes back for another step.
     */
    public void expand(final boolean hasNextStep) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mDone = false;
        mAnimator = hasNextStep ? ValueAnimator.ofFloat(0f, 1f, 0f) : ValueAnimator.ofFloat(mSplit, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(animation -> {
            mSplit = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                mAnimator = null;
                if (hasNextStep) {
                    if (mListener != null) {
                        mListener.onButtonAnimationFinished();
                    }
                } else {
                    mDone = true;
                    invalidate();
                    if (mListener != null) {
                        mListener.onButtonAnimationDone();
                    }
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        float r = h / 2f;
        // The centre shape narrows from the full bar to a circle as the split grows.
        float half = r + (cx - r) * (1f - mSplit);
        mRect.set(cx - half, 0, cx + half, h);
        canvas.drawRoundRect(mRect, r, r, mShapePaint);

        if (mSplit > 0f) {
            // The side dots leave the centre circle and travel towards the edges.
            float dotRadius = r / 3f;
            float travel = r + dotRadius + (cx - r - 2 * dotRadius) * mSplit;
            canvas.drawCircle(cx - travel, cy, dotRadius * mSplit, mShapePaint);
            canvas.drawCircle(cx + travel, cy, dotRadius * mSplit, mShapePaint);
        }

        if (mDone) {
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeWidth(r / 6f);
            mTick.reset();
            mTick.moveTo(cx - r / 2f, cy);
            mTick.lineTo(cx - r / 8f, cy + r / 3f);
            mTick.lineTo(cx + r / 2f, cy - r / 3f);
            canvas.drawPath(mTick, mTextPaint);
            mTextPaint.setStyle(Paint.Style.FILL);
        } else if (mSplit < 0.3f) {
            mTextPaint.setAlpha((int) (255 * (1f - mSplit / 0.3f)));
            // A long title is shrunk to fit between the round ends.
            mTextPaint.setTextSize(mTitleTextSize);
            float textWidth = mTextPaint.measureText(mButtonTitle);
            if (textWidth > w - 2 * r) {
                mTextPaint.setTextSize(mTitleTextSize * (w - 2 * r) / textWidth);
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            canvas.drawText(mButtonTitle, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
            mTextPaint.setAlpha(255);
        }
    }

    public interface OnButtonAnimationListener {
        /**
         * The bar is back after a step was done; another step follows.
         */
        void onButtonAnimationFinished();

        /**
         * The last step is done.
         */
        void onButtonAnimationDone();
    }
}
