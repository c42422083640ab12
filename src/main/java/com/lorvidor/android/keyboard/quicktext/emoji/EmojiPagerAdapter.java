/*
 * Backs a pager with one page per emoji group: each page is a seven-column RecyclerView grid whose
 * EmojiRecyclerAdapter gets the group at that index of the data list and the resource mapping of
 * the QuickTextKey at the same index. Pages are inflated lazily in instantiateItem and cached in
 * an array sized from the data at construction, so a page detached by destroyItem is later
 * reattached rather than rebuilt. destroyData empties the data list, dismisses any open long-press
 * popup on cached pages and drops the cache, after which getCount returns 0.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;

import java.util.List;

/**
 * <p>
 * a {@link android.support.v4.view.PagerAdapter} which holds emoji's layout.
 */

public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * Outer index is the page position, and it must stay in step with quickTextKeys and with the
     * length of views.
     */
    private List<List<Emoji>> quickTextList;
    private QuickKeyHistoryRecords records;
    private Context context;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;
    /**
     * Cache of inflated pages by position; its length is fixed to data.size() in the constructor,
     * so the data list must not grow after construction.
     */
    private RecyclerView[] views;
    private Context packageContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Read by position in instantiateItem, so it needs at least as many entries as the data list
     * has pages.
     */
    private List<QuickTextKey> quickTextKeys;

    public EmojiPagerAdapter(@NonNull Context keyboardContext,
                             @NonNull Context packageContext,
                             @NonNull QuickKeyHistoryRecords records,
                             @NonNull List<List<Emoji>> data,
                             @NonNull LatinIME latinIME,
                             SettingPalettesViewParam settingPalettesViewParam,
                             List<QuickTextKey> quickTextKeys) {
        quickTextList = data;
        this.records = records;
        context = keyboardContext;
        this.settingPalettesViewParam = settingPalettesViewParam;
        mLatinIme = latinIME;
        this.packageContext = packageContext;
        this.quickTextKeys = quickTextKeys;

        views = new RecyclerView[data.size()];
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // A cached page is added back as it is, keeping its adapter, because destroyItem only
        // detached it.
        RecyclerView view = views[position];
        if (view == null) {
            view = (RecyclerView) mLayoutInflater.inflate(R.layout.quick_text_kaomoji_item, container, false);

            List<Emoji> emojiList = quickTextList.get(position);

            // Seven columns match EmojiRecyclerAdapter, which sizes each cell as one seventh of
            // the screen width less 16dp.
            view.setLayoutManager(new GridLayoutManager(context, 7));
            view.setAdapter(new EmojiRecyclerAdapter(context, packageContext, emojiList, records,
                    settingPalettesViewParam, mLatinIme, quickTextKeys.get(position).getResourceMapping()));

            views[position] = view;
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return quickTextList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the page; it stays in views for reuse.
        container.removeView((View) object);
    }

    public void destroyData() {
        // Clears the very list passed to the constructor, so the caller's list is emptied too and
        // getCount drops to 0.
        quickTextList.clear();
        for (int i = 0; i < views.length; i++) {
            RecyclerView view = views[i];
            // Pages never instantiated are still null; cached ones get their popup closed before
            // the slot is cleared.
            if (view != null) {
                ((EmojiRecyclerAdapter) view.getAdapter()).dismissCurrentPopupWindow();
            }
            views[i] = null;
        }
    }
}
