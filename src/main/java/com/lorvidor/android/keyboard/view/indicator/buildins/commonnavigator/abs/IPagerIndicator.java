package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs;

import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The mark under the selected title; it learns the titles' positions once they are laid out.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
