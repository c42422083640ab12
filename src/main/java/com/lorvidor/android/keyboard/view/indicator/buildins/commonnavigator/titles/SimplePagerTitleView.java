/*
 * A pager tab title whose text colour follows selection: onSelected and onDeselected set the
 * colour outright, while onLeave and onEnter flip it at the midpoint of a swipe. Both colours are
 * 0 until set, and only setNormalColor repaints the text at once.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lorvidor.android.keyboard.view.indicator.buildins.UIUtil;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A text tab title drawn in the selected colour when its page is selected and in the normal
 * colour otherwise; during a drag the colour switches halfway.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        // Ten dp of horizontal padding, converted to pixels for this screen's density, with none
        // above or below.
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // The leaving title keeps the selected colour until the swipe is half done: 0.3 stays
        // selected, while 0.5 turns normal.
        setTextColor(leavePercent < 0.5f ? mSelectedColor : mNormalColor);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Mirrors onLeave, so at 0.5 the entering title turns selected in the same frame that the
        // leaving one turns normal.
        setTextColor(enterPercent < 0.5f ? mNormalColor : mSelectedColor);
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        setTextColor(normalColor);
    }
}
