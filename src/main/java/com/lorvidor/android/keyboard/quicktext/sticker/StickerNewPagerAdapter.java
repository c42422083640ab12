/*
 * PagerAdapter with one page per StickerAddOn plus one final page for adding more. Add-on pages
 * are built on first request and cached in views by position. An add-on with a non-zero id gets a
 * four-column grid of StickerRecyclerAdapter with the shared history records and its lock flag,
 * while an id-0 add-on gets an empty-state page. The final page is inflated again every time it is
 * instantiated. destroyData clears both the list and the cache.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

import java.util.List;

/** The view pager adapter that is showing the {@link StickerRecyclerAdapter} in each page. */
public class StickerNewPagerAdapter extends PagerAdapter {
  private List<StickerAddOn> quickTextList;
  private Context context;
  private View[] views;
  private LayoutInflater mLayoutInflater;
  private LatinIME mLatinIme;
  private StickerHistoryRecords records;

  public StickerNewPagerAdapter(
      @NonNull Context context,
      StickerHistoryRecords stickerHistoryRecords,
      @NonNull List<StickerAddOn> quickTextList,
      LatinIME latinIME) {
    this.quickTextList = quickTextList;
    records = stickerHistoryRecords;
    this.context = context;
    mLatinIme = latinIME;
    // One extra slot covers the final page's position, though that slot is never filled because
    // the final page is not cached.
    views = new View[quickTextList.size() + 1];
    mLayoutInflater = LayoutInflater.from(context);
  }

  @Override
  @NonNull
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    View view = views[position];
    // The position just past the last add-on is the extra page that getCount adds.
    if (position == quickTextList.size()) {
      view = mLayoutInflater.inflate(R.layout.quick_text_sticker_add_item, container, false);
      ImageView addView = view.findViewById(R.id.view_add_sticker);
        addView.setImageResource(R.drawable.ic_sticker_more_black);
      // The tap sends a key code to the IME and then logs the panel-add analytics event.
      addView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mLatinIme.onCodeInput(-20, -1, -1, false);
              AnalysisHelper.onEvent(context, "StickerPanelAddClick");
            }
          });
    } else {
      if (view == null) {
        StickerAddOn stickerAddOn = quickTextList.get(position);
        // An id of 0 selects the empty-state layout, while every other id, including the record
        // add-on's -10000, gets a sticker grid.
        if (stickerAddOn.getId() != 0) {
          view = mLayoutInflater.inflate(R.layout.quick_text_sticker_item, container, false);
          RecyclerView recyclerView = view.findViewById(R.id.flow_recycler_view);

          GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
          recyclerView.setLayoutManager(layoutManager);

          StickerRecyclerAdapter adapter =
                  new StickerRecyclerAdapter(
                          context,
                          stickerAddOn.getStickerPack().getStickers(),
                          records,
                          mLatinIme,
                          stickerAddOn.getStickerPack().getId(),
                          stickerAddOn.isLock());

          // An 8dp spacing decoration is added once per page, because the page is built only once
          // and then reused.
          recyclerView.addItemDecoration(new RecyclerViewUtil.StickerSpacesItemDecoration(ScreenUtil.dip2px(context, 8)));
          recyclerView.setAdapter(adapter);
        } else {
          view = mLayoutInflater.inflate(R.layout.quick_text_sticker_empty_item, container, false);
          View addSticker = view.findViewById(R.id.view_add_sticker);
          addSticker.setOnClickListener(
              v -> mLatinIme.onCodeInput(-16, -2, -2, false));
        }
      }
      // Caching the view means returning to a page reuses the same RecyclerView and adapter.
      // destroyItem only detaches the view from the container.
      views[position] = view;
    }
    container.addView(view);
    return view;
  }

  @Override
  public int getCount() {
    if (quickTextList == null) {
      return 0;
    }

    // The extra 1 is the final add page, so an empty list still shows one page.
    return quickTextList.size() + 1;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
    container.removeView((View) view);
  }

  /**
   * After this call, getCount returns 1 while views keeps its old length. The caller's list is
   * cleared in place, since it is the same list object.
   */
  public void destroyData() {
    quickTextList.clear();
    for (int i = 0; i < views.length; i++) {
      views[i] = null;
    }
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    // Every page title is empty.
    return "";
  }
}
