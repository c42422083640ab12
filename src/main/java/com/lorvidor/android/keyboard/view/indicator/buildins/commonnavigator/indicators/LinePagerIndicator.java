/*
 * Stores the pager's current position and drag offset, and on each draw interpolates a rectangle
 * between the bounds of the current and the next title. Those bounds come from the PositionData
 * list that CommonNavigator supplies after layout, and nothing is drawn until that list is
 * non-empty. The tracked scroll state decides whether onPageSelected may move the line. If a
 * colour list is set, the line's colour blends from one page's colour to the next.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rounded line along the bottom under the selected title. While the pager is dragged its
 * start edge follows the start interpolator and its end edge the end interpolator, so the line
 * stretches and catches up. MODE_MATCH_EDGE spans the title; MODE_EXACTLY is lineWidth wide,
 * centred under it.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /**
     * onDraw compares the mode only against MODE_EXACTLY, so any other value behaves as
     * MODE_MATCH_EDGE.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositionDataList = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public LinePagerIndicator(Context context) {
        super(context);
        // Defaults to 3 dp high and 10 dp wide; only MODE_EXACTLY uses the width.
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While a drag or a settle is running, onPageScrolled already moves the line, so a
        // selection that arrives mid-scroll is ignored instead of snapping the line to its end
        // position early.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mPosition = position;
            mPositionOffset = 0f;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // Keeps the caller's list instead of copying it, so CommonNavigator's refills on later
        // layouts show up on the next draw.
        mPositionDataList = dataList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        // On the last page the next title is clamped to the current one, so the line stays put
        // however far the drag goes.
        PositionData current = mPositionDataList.get(Math.min(mPosition, last));
        PositionData next = mPositionDataList.get(Math.min(mPosition + 1, last));
        float currentLeft = lineLeft(current);
        float currentRight = lineRight(current);
        float nextLeft = lineLeft(next);
        float nextRight = lineRight(next);
        // Separate interpolators let the line stretch. Example: in match-edge mode the current
        // title spans 0 to 100 and the next spans 100 to 200. If the start interpolator gives 0.25
        // and the end interpolator 0.75, left is 25 and right is 175, so the line is 150 wide
        // mid-drag instead of 100.
        float left = currentLeft + (nextLeft - currentLeft) * mStartInterpolator.getInterpolation(mPositionOffset);
        float right = currentRight + (nextRight - currentRight) * mEndInterpolator.getInterpolation(mPositionOffset);
        // The line sits flush with the view's bottom edge and is mLineHeight tall.
        mLineRect.set(left, getHeight() - mLineHeight, right, getHeight());

        if (!mColors.isEmpty()) {
            // Colours cycle by page: with 3 colours, page 4 uses colour 1 and blends towards
            // colour 2 while dragging; Math.abs keeps a negative position from giving a negative
            // index.
            int currentColor = mColors.get(Math.abs(mPosition) % mColors.size());
            int nextColor = mColors.get(Math.abs(mPosition + 1) % mColors.size());
            mPaint.setColor((Integer) EVALUATOR.evaluate(mPositionOffset, currentColor, nextColor));
        }
        // If no colours were set, the paint keeps its current colour, which for a new Paint is
        // black.
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float lineLeft(PositionData data) {
        return mMode == MODE_EXACTLY ? data.horizontalCenter() - mLineWidth / 2 : data.mLeft;
    }

    private float lineRight(PositionData data) {
        return mMode == MODE_EXACTLY ? data.horizontalCenter() + mLineWidth / 2 : data.mRight;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // A null interpolator falls back to linear, so onDraw always has one to call.
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    /**
     * One colour per page, repeating; blended while dragging between pages.
     */
    public void setColors(Integer... colors) {
        // Calling this with no arguments gives an empty list, which leaves the paint colour as it
        // was.
        mColors = Arrays.asList(colors);
    }
}
