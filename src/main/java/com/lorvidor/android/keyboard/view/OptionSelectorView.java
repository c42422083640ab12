/*
 * Draws a round selector: a filled, outlined disc with menu icons spaced evenly around the centre
 * and, optionally, a smaller core circle with centred text. Colours and tint filters come from
 * setAttrs, icons from addRoundMenu and the core from setCoreMenu, and nothing is drawn until
 * setAttrs has supplied a non-zero background. onDraw also computes the centre and core radius
 * that onTouchEvent uses to decide whether a short tap hit the core, one of the surrounding
 * sectors or nothing, before calling the matching listener.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OptionSelectorView extends View {
    private int coreMenuSelectColor;
    private int coreMenuColor;
    private int backgroundColor;
    private double radiusDistance;
    private int backgroundStrokeColor;
    private String coreMenuText;
    private int coreMenuSelectTextColor;
    private int coreMenuTextColor;
    private boolean isCoreMenu = false;
    private boolean isCoreMenuSelect = false;
    /**
     * -1 means the core was pressed, 0 or more is a sector index, -2 means nothing.
     */
    private int onClickState = -2;
    PorterDuffColorFilter filter, normalFilter;
    private long touchTime;
    private List<RoundMenu> roundMenus;
    /**
     * coreX, coreY and roundRadius are set in onDraw and read by onTouchEvent, so hit tests use
     * the geometry of the last draw.
     */
    private int coreX;
    private int coreY;
    private int roundRadius;
    private android.view.View.OnClickListener onCoreClickListener;
    private RectF rect = new RectF();
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    public OptionSelectorView(Context context) {
        super(context);
    }

    public OptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Both filters are created together in setAttrs, so drawing waits for that call; a
        // background colour of 0 also suppresses all drawing.
        if (filter == null || normalFilter == null || backgroundColor == 0)
            return;

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        coreX = getWidth() / 2;
        coreY = getHeight() / 2;

        // The core radius is a fraction of half the width less the 2 px stroke; e.g. width 200 and
        // radiusDistance 0.4 give 99 * 0.4 = 39.6, truncated to 39.
        roundRadius = (int) (((getWidth() - 2) / 2) * radiusDistance);
        canvas.drawCircle(coreX, coreY, getHeight() / 2, paint);
        paint.reset();
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundStrokeColor);
        canvas.drawCircle(coreX, coreY, getHeight() / 2, paint);

        if (roundMenus != null) {
            //draw round menus
            if (roundMenus.size() > 0) {
                // Each icon is first placed to the right of centre, then rotated clockwise about
                // the centre by splitAngle * (i + 1). With four menus that is 90, 180, 270 and 360
                // degrees, which puts items 0 to 3 at bottom, left, top and right, the same order
                // getItemPosition returns.
                float splitAngle = 360 / roundMenus.size();
                for (int i = 0; i < roundMenus.size(); ++i) {
                    final RoundMenu roundMenu = roundMenus.get(i);
                    paint.reset();
                    paint.setAntiAlias(true);
                    // All icons share one tint, chosen by the core's selected state rather than
                    // per item.
                    if (isCoreMenuSelect) {
                        paint.setColorFilter(filter);
                    }
                    else {
                        paint.setColorFilter(normalFilter);
                    }
                    matrix.reset();
                    // iconDistance is a fraction of half the width, and subtracting half the
                    // bitmap's size centres the icon on that point.
                    matrix.postTranslate(
                            (float) (coreX + (getWidth() / 2) * roundMenu.iconDistance - roundMenu.icon.getWidth() / 2),
                            coreY - roundMenu.icon.getHeight() / 2);
                    matrix.postRotate(splitAngle * (i+1), coreX, coreY);
                    canvas.drawBitmap(roundMenu.icon, matrix, paint);
                }
            }
        }

        if (isCoreMenu) {
            rect.set(coreX - roundRadius, coreY - roundRadius, coreX + roundRadius, coreY + roundRadius);
            paint.reset();
            paint.setAntiAlias(true);
            if (isCoreMenuSelect) paint.setColor(coreMenuSelectColor);
            else paint.setColor(coreMenuColor);
            canvas.drawCircle(coreX, coreY, roundRadius, paint);
            paint.reset();
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(backgroundStrokeColor);
            canvas.drawCircle(coreX, coreY, roundRadius, paint);

            if (!TextUtils.isEmpty(coreMenuText)) {
                paint.reset();
                if (isCoreMenuSelect) paint.setColor(coreMenuSelectTextColor);
                else paint.setColor(coreMenuTextColor);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);

                Paint.FontMetricsInt fontMetrics= paint.getFontMetricsInt();
                // Centres the text vertically in the core: the baseline sits halfway between the
                // rect edges, shifted by the midpoint of the font's top and bottom; e.g. rect top
                // 60 and bottom 140 with font top -12 and bottom 3 give (200 - 3 + 12) / 2 = 104.
                int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
                canvas.drawText(coreMenuText, coreX, baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps receiving the gesture through ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchTime = new Date().getTime();
                float touchX = event.getX();
                float touchY = event.getY();
                int touchDistance = (int) getDisForTwoSpot(coreX, coreY, touchX, touchY);
                // Touches within the core radius select the core, those within the outer disc
                // (half the width) select a sector, and anything beyond selects nothing.
                if (touchDistance <= roundRadius) {
                    onClickState = -1;
                } else if (touchDistance <= getWidth() /2) {
                    onClickState = getItemPosition(coreX, coreY, touchX, touchY);
                }
                else {
                    onClickState = -2;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Only a press released within 300 ms counts as a click; the sector index is
                // checked against the list size because getItemPosition can return up to 3
                // whatever the number of menus.
                if (new Date().getTime() - touchTime < 300) {
                    View.OnClickListener onClickListener = null;
                    if (onClickState == -1) {
                        onClickListener = onCoreClickListener;
                    } else if (onClickState >= 0 && roundMenus != null && onClickState < roundMenus.size()) {
                        onClickListener = roundMenus.get(onClickState).onClickListener;
                    }

                    if (onClickListener != null) {
                        onClickListener.onClick(this);
                    }
                }
                // State is cleared on every release, whether or not a click fired.
                onClickState = -2;
                invalidate();
                break;
        }
        return true;
    }

    public static class RoundMenu {
        /**
         * Distance of the icon from the centre, as a fraction of half the view width.
         */
        public double iconDistance = 0.63;
        public Bitmap icon;
        public android.view.View.OnClickListener onClickListener;
        public int primaryCode;
    }

    /**
     * Null menus are ignored, and the list is created on first use; insertion order is each item's
     * sector index. No redraw is requested here.
     */
    public void addRoundMenu(RoundMenu roundMenu) {
        if (roundMenu == null) return;

        if (roundMenus == null) {
            roundMenus = new ArrayList<>();
        }
        roundMenus.add(roundMenu);
    }

    /**
     * Turns the core circle on; no redraw is requested, so the change shows on the next
     * invalidate.
     */
    public void setCoreMenu(String coreMenuText, double radiusDistance,
                            android.view.View.OnClickListener onCoreClickListener) {
        this.isCoreMenu = true;
        this.radiusDistance = radiusDistance;
        this.onCoreClickListener = onCoreClickListener;
        this.coreMenuText = coreMenuText;
    }

    public void setAttrs(int backgroundColor, int backgroundStrokeColor, int normalFilterColor,
                         int selectedFilterColor, int coreMenuColor,
                         int coreMenuSelectColor, int coreMenuTextColor, int coreMenuSelectTextColor) {
        this.backgroundColor = backgroundColor;
        this.coreMenuColor = coreMenuColor;
        this.coreMenuSelectColor = coreMenuSelectColor;
        this.coreMenuTextColor = coreMenuTextColor;
        this.backgroundStrokeColor = backgroundStrokeColor;
        this.coreMenuSelectTextColor = coreMenuSelectTextColor;
        // SRC_IN keeps each icon's alpha shape and replaces its colours with the filter colour.
        filter = new PorterDuffColorFilter(selectedFilterColor, PorterDuff.Mode.SRC_IN);
        normalFilter = new PorterDuffColorFilter(normalFilterColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    public void setCoreMenuSelect(boolean select) {
        this.isCoreMenuSelect = select;
        invalidate();
    }

    public boolean isCoreMenuSelect() {
        return isCoreMenuSelect;
    }

    //math method
    public static double getDisForTwoSpot(float x1,float y1,float x2,float y2) {
        float x = x1 > x2 ? x1 - x2: x2 - x1;
        float y = y1 > y2 ? y2 - y1: y2 - y1;
        // Euclidean distance; e.g. (0, 0) and (3, 4) give 5.
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Maps a point to one of four 90-degree sectors around the centre, split along the diagonals:
     * 0 bottom, 1 left, 2 top, 3 right. Screen y grows downward, so with k = dy / dx, |k| > 1
     * means the point is nearer the vertical axis; e.g. dx 10 and dy -20 give k = -2 in the
     * right-top quadrant, hence 2 (top).
     */
    public static int getItemPosition(float coreX, float coreY, float x1, float y1) {
        double k = (double) (y1 - coreY) / (double) (x1 - coreX);
        if (x1 > coreX && y1 < coreY) {//< 0 right top
            return (k < -1) ?  2 : 3;
        }
        if (x1 > coreX && y1 > coreY) { //right bottom
            return (k < 1) ? 3 : 0;
        }
        if (x1 < coreX && y1 > coreY) { //left bottom
            return  (k < -1) ? 0 : 1;
        }
        if (x1 < coreX && y1 < coreY) {//left top
            return (k < 1) ? 1 : 2;
        }
        // Points exactly on an axis, where dx may be 0, are handled after the quadrants; the
        // centre itself falls through to 1.
        if (x1 == coreX && y1 < coreY) { //top
            return 2;
        }
        if (x1 == coreX && y1 > coreY) { //bottom
            return 0;
        }
        if (x1 > coreX && y1 == coreY) { //right
            return 3;
        }
        return 1; //left
    }
}
