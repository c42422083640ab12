/*
 * Supplies one ViewPager page per kaomoji category. Each page is a RecyclerView with a wrapping
 * flexbox layout, filled by KaomojiRecyclerAdapter with that category's strings and the shared
 * history records. Pages are inflated once and cached by position. destroyItem only detaches a
 * page from the container, so returning to a position reuses the cached view. Page titles come
 * from the category names, and destroyData empties both the category list and the cache.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;

import java.util.List;

public class KaomojiPagerAdapter extends PagerAdapter {
    private List<Kaomoji> quickTextList;
    private KaomojiHistoryRecords records;
    private View[] views;
    private Context context;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;
    private LayoutInflater mLayoutInflater;

    public KaomojiPagerAdapter(@NonNull Context context,
                               @NonNull KaomojiHistoryRecords records,
                               @NonNull List<Kaomoji> quickTextList,
                               SettingPalettesViewParam settingPalettesViewParam, LatinIME mLatinIme) {
        this.quickTextList = quickTextList;
        this.records = records;
        this.context = context;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = mLatinIme;
        // The cache length is fixed here to the category count at construction, and positions
        // index straight into it.
        views = new View[quickTextList.size()];

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached page was detached in destroyItem, so it has no parent and can be added to the
        // container again.
        View view = views[position];
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.quick_text_kaomoji_item, container, false);
            Kaomoji content = quickTextList.get(position);

            RecyclerView recyclerView = view.findViewById(R.id.flow_recycler_view);
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
            // ROW with WRAP lays chips out left to right and starts a new line when a row is full;
            // STRETCH gives every chip in a line the same height.
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
            recyclerView.setLayoutManager(flexboxLayoutManager);
            recyclerView.setAdapter(new KaomojiRecyclerAdapter(context, content.getList(), records,
                    settingPalettesViewParam, mLatinIme));

            views[position] = view;
        }
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return quickTextList.get(position).getName();
    }

    @Override
    public int getCount() {
        return quickTextList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the views cache for reuse by instantiateItem.
        container.removeView((View) object);
    }

    /**
     * This clears the list passed to the constructor, not a copy, so the caller's list is emptied
     * as well and getCount returns 0 afterwards.
     */
    public void destroyData() {
        quickTextList.clear();
        for (int i = 0; i < views.length; i++) {
            views[i] = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }
}
