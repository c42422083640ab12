package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs;

/**
 * One tab title. While the pager is dragged, the title being left gets onLeave and the one being
 * approached gets onEnter with how far the drag has gone (0 to 1).
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
