/*
 * Hands a fixed list of prebuilt views to a ViewPager; pages are attached when needed and detached
 * when dropped, but never inflated again.
 */
package com.lorvidor.android.keyboard.quicktext;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the quick-text panel's top tabs; each page is one prebuilt view.
 */
public class QuickTextKeyboardPagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public QuickTextKeyboardPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so identity is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This only detaches the view; it stays in the list, ready to be added again.
        container.removeView((View) object);
    }
}
