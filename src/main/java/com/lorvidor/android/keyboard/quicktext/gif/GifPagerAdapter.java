/*
 * Supplies the pages of a pager of GIF categories, each page a two-column staggered grid. Position
 * i takes its title from quickTextList and its query from searchList, so both lists must line up
 * by index. A page is inflated and its data requested only the first time its position is
 * instantiated; the view is then cached in views and re-added as is, so later visits make no new
 * request unless retry is pressed.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApi;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.PauseOnFling;

import java.util.List;

public class GifPagerAdapter extends PagerAdapter {


  private SettingPalettesViewParam settingPalettesViewParam;
  private List<String> quickTextList;
  private List<String> searchList;
  private LayoutInflater mLayoutInflater;
  private LatinIME mLatinIme;
  private GPHApi client;
  private Context context;
  private GifHistoryRecords records;
  private RequestManager glide;
  /**
   * Cache of inflated pages indexed by position, sized once from quickTextList in the constructor,
   * so a position past that size throws in instantiateItem.
   */
  private View[] views;

  public GifPagerAdapter(@NonNull Context context, @NonNull GPHApi client,
      @NonNull List<String> quickTextList, @NonNull List<String> searchList, LatinIME latinIME,
      GifHistoryRecords records, SettingPalettesViewParam settingPalettesViewParam) {
    this.quickTextList = quickTextList;
    this.context = context;
    this.mLatinIme = latinIME;
    this.client = client;
    this.records = records;
    this.searchList = searchList;
    this.settingPalettesViewParam = settingPalettesViewParam;
    views = new View[quickTextList.size()];
    mLayoutInflater = LayoutInflater.from(context);
    glide = Glide.with(context);
  }


  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    View view = views[position];
    if (view == null) {
      view = mLayoutInflater.inflate(R.layout.quick_text_gif_item, container, false);
      // searchList is read at the same position, so it needs at least as many entries as
      // quickTextList or this throws IndexOutOfBoundsException.
      String query = searchList.get(position);
      RecyclerView recyclerView = view.findViewById(R.id.flow_recycler_view);
      ProgressBar loading = view.findViewById(R.id.loading_progress);
      Button retry = view.findViewById(R.id.retry);
      LinearLayout failed = view.findViewById(R.id.ll_failed);
      TextView tvHint = view.findViewById(R.id.tv_hint);
      tvHint.setTextColor(settingPalettesViewParam.contentColor);
      // Retry repeats the same request into the same views; requestData shows the spinner and
      // hides the failure panel before asking again.
      retry.setOnClickListener(v -> requestData(query, recyclerView, loading, failed));
      recyclerView.setLayoutManager(
          new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
      recyclerView.addOnScrollListener(new PauseOnFling(glide));
      requestData(query, recyclerView, loading, failed);
      views[position] = view;
    }

    // Runs for cached views too: destroyItem only detached the view, so re-adding it restores the
    // earlier results without a network call.
    container.addView(view);
    return view;
  }


  private void requestData(String query, RecyclerView recyclerView, ProgressBar loading,
      LinearLayout failed) {

    loading.setVisibility(View.VISIBLE);
    failed.setVisibility(View.GONE);

    // The recent-record page makes no request: it hides the spinner at once and hands
    // GifRecyclerAdapter a null media list together with the history records.
    if (query.equals(context.getString(R.string.melons_recent_record))) {
      loading.setVisibility(View.GONE);
      recyclerView.setAdapter(new GifRecyclerAdapter(context, null, mLatinIme,
          mLatinIme.getCurrentInputEditorInfo(), records, settingPalettesViewParam, glide));
    } else if (query.equalsIgnoreCase("Trending")) {
      // Asks for up to 60 GIFs; a null response or a response with null data both show the failure
      // panel, which holds the retry button.
      client.trending(MediaType.gif, 60, null, null, (listMediaResponse, e) -> {
        if (listMediaResponse == null) {
          failed.setVisibility(View.VISIBLE);
          loading.setVisibility(View.GONE);
        } else if (listMediaResponse.getData() != null) {
          failed.setVisibility(View.GONE);
          loading.setVisibility(View.GONE);
          recyclerView.setAdapter(new GifRecyclerAdapter(context, listMediaResponse.getData(),
              mLatinIme, mLatinIme.getCurrentInputEditorInfo(), records, settingPalettesViewParam,
              glide));
        } else {
          failed.setVisibility(View.VISIBLE);
          loading.setVisibility(View.GONE);
        }

      }).isDone();
    } else {
      // Same handling as the trending branch, but searches the query text, so a page whose query
      // is "sad" asks for up to 60 GIFs matching that word.
      client.search(query, MediaType.gif, 60, null, null, null, (listMediaResponse, e) -> {
        if (listMediaResponse == null) {
          failed.setVisibility(View.VISIBLE);
          loading.setVisibility(View.GONE);
        } else if (listMediaResponse.getData() != null) {
          failed.setVisibility(View.GONE);
          loading.setVisibility(View.GONE);
          recyclerView.setAdapter(new GifRecyclerAdapter(context, listMediaResponse.getData(),
              mLatinIme, mLatinIme.getCurrentInputEditorInfo(), records, settingPalettesViewParam,
              glide));
        } else {
          failed.setVisibility(View.VISIBLE);
          loading.setVisibility(View.GONE);
        }

      }).isDone();
    }

  }

  @Override
  public CharSequence getPageTitle(int position) {
    return quickTextList.get(position);
  }

  @Override
  public int getCount() {
    return quickTextList.size();
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  /**
   * Detaches the view but leaves it in views, which is what lets instantiateItem reuse it.
   */
  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  /**
   * Empties the title list, so getCount returns 0 afterwards, and drops every cached page; the
   * views array keeps its original length.
   */
  public void destroyData() {
    quickTextList.clear();
    for (int i = 0; i < views.length; i++) {
      views[i] = null;
    }
  }
}
