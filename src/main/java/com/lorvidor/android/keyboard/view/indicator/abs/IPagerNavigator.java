package com.lorvidor.android.keyboard.view.indicator.abs;

/**
 * What a MagicIndicator shows: it is attached to the indicator and hears the pager's moves.
 */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
