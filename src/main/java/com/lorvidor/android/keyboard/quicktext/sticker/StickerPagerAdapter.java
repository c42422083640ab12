/*
 * Builds the sticker keyboard's pages. Page 0 is a favorites grid assembled from the sticker
 * history and the saved gallery images, and each later page shows one StickerAddOn from
 * quickTextList at index position minus one. instantiateItem inflates a page once, picks a
 * recycler adapter by the add-on's id and identifier, and caches the view in views. Later calls
 * reuse that view, and destroyItem only detaches it from the container. initFavorData must run
 * before page 0 is first built, because that page's adapter receives whatever favoriteList
 * instance exists at that moment.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerGalleryRecords;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    /**
     * Add-on pages in order; page n shows element n - 1 because page 0 is reserved for favorites.
     */
    private List<StickerAddOn> quickTextList;

    /**
     * Taken from records once in the constructor and read by initFavorData.
     */
    private List<HistorySticker> recordList;

    private List<StickerFavor> favoriteList;

    private StickerHistoryRecords records;

    private Context context;

    private LayoutInflater mLayoutInflater;

    private int contentColor;

    private LatinIME mLatinIme;

    /**
     * Per-page view cache, sized to getCount() at construction; a null slot means the page has not
     * been inflated yet or destroyData cleared it.
     */
    private View[] views ;

    public StickerPagerAdapter(@NonNull Context context, StickerHistoryRecords records,
                               @NonNull List<StickerAddOn> quickTextList, LatinIME latinIME, int contentColor) {
        this.quickTextList = quickTextList;
        this.records = records;
        this.context = context;
        this.mLatinIme = latinIME;
        this.contentColor = contentColor;

        // The extra slot is for the favorites page, matching getCount.
        this.views = new View[quickTextList.size() + 1];

        mLayoutInflater = LayoutInflater.from(context);
        this.recordList = records.getCurrentHistory();

        initFavorData();

    }

    @Override
    public int getCount() {
        return this.quickTextList.size() +1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A cached page is reused as is and its recycler adapter is not rebuilt, so the data
        // captured at first inflation stays on screen.
        View layout = views[position];
        if(layout == null){
            if (position == 0) {
                layout = mLayoutInflater.inflate(R.layout.quick_text_sticker_item, container, false);
                RecyclerView recyclerView = layout.findViewById(R.id.flow_recycler_view);

                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);

                final StickerFavoriteRecyclerAdapter stickerFavoriteRecyclerAdapter = new StickerFavoriteRecyclerAdapter(context, favoriteList, mLatinIme,
                        contentColor);

                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = stickerFavoriteRecyclerAdapter.getItemViewType(position);

                        // Headers (type 1) and the no-gallery placeholder (type 2) fill a whole
                        // row of 4 spans, and other items take one cell. With one history record
                        // and one existing gallery file, the list is header, record, header,
                        // image, type 3, giving spans 4, 1, 4, 1, 1.
                        return (type == 1 || type == 2) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });


                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(stickerFavoriteRecyclerAdapter);
            } else {

                StickerAddOn stickerAddOn = quickTextList.get(position - 1);
                // A non-zero id selects the pack adapter with its pack id and lock flag. Id 0 with
                // a non-empty identifier selects the asset-URI adapter, and anything else shows
                // the empty page with an add-sticker button.
                if(stickerAddOn.getId() != 0){

                    layout = mLayoutInflater.inflate(R.layout.quick_text_sticker_item, container, false);
                    RecyclerView recyclerView = layout.findViewById(R.id.flow_recycler_view);
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
                    recyclerView.setLayoutManager(gridLayoutManager);

                    recyclerView.setAdapter(new StickerRecyclerAdapter(context, stickerAddOn.getStickerPack().getStickers(), records, mLatinIme, stickerAddOn.getStickerPack().getId(), stickerAddOn.isLock()));
                }else if (!TextUtils.isEmpty(stickerAddOn.getIdentifier())){
                    layout = mLayoutInflater.inflate(R.layout.quick_text_sticker_item, container, false);
                    RecyclerView recyclerView = layout.findViewById(R.id.flow_recycler_view);
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(new WhatsAppStickerRecyclerAdapter(context, stickerAddOn.getStickerPack().getStickers(), records, mLatinIme));
                }else {
                    layout = mLayoutInflater.inflate(R.layout.quick_text_sticker_empty_item, container, false);
                    // The click forwards fixed codes to the input method's onCodeInput.
                    layout.findViewById(R.id.view_add_sticker).setOnClickListener(view -> mLatinIme.onCodeInput(-16, -2, -2, false));
                }

            }
            views[position] = layout;
        }
        // This also runs for cached views, because destroyItem removed the view from the container
        // earlier.
        container.addView(layout);
        return layout;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Clears the caller-supplied list in place, so any holder of the same list sees it emptied.
     * views keeps its length and only its slots are nulled.
     */
    public void destroyData() {
        this.quickTextList.clear();

        for (int i = 0; i < views.length; i++) {
            views[i] = null;
        }

    }

    public void initFavorData() {
        this.favoriteList = new ArrayList<>();
        // The recent-history header is added only when there is at least one record, so an empty
        // history contributes no items.
        if(!recordList.isEmpty()){
            StickerFavor favor = new StickerFavor();
            favor.path = context.getString(R.string.melons_recent_record);
            favor.type = 1;
            favoriteList.add(favor);

            for (HistorySticker record : recordList) {
                StickerFavor favorite = new StickerFavor();
                favorite.path = record.path;
                favorite.id = record.id;
                favorite.name = record.name;
                favorite.type = 0;
                favoriteList.add(favorite);
            }
        }


        // The add-sticker header is always present, even when no gallery image follows it.
        StickerFavor favor = new StickerFavor();
        favor.path = context.getString(R.string.add_sticker_title);
        favor.type = 1;
        favoriteList.add(favor);
        boolean hasGalleryImage = false;

        StickerGalleryRecords galleryRecords = new StickerGalleryRecords(PreferenceManager.getDefaultSharedPreferences(context));

        // Iterates a copy so that galleryRecords.remove can prune entries inside the loop without
        // changing the list being walked.
        List<String> galleryPaths = new ArrayList<>(galleryRecords.getCurrentHistory());
        for (String path : galleryPaths) {
            if(new File(path.replace("file:///", "")).exists()){
                StickerFavor favorite = new StickerFavor();
                favorite.path = path;
                favorite.type = 0;
                favoriteList.add(favorite);
                hasGalleryImage = true;
            }else {
                galleryRecords.remove(path);
            }
        }
        // The list always ends with exactly one trailer: type 2 when no gallery file passed the
        // check, type 3 otherwise.
        if(!hasGalleryImage){
            StickerFavor favorite = new StickerFavor();
            favorite.type = 2;
            favoriteList.add(favorite);
        }else {
            StickerFavor favorite = new StickerFavor();
            favorite.type = 3;
            favoriteList.add(favorite);
        }
    }


}
