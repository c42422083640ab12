/*
 * Shows a two-column grid of downloadable emoji theme packs that are fetched from a server in
 * pages of 50. When the view is created, it first renders the cached first page from disk and then
 * requests page zero again. Later pages are requested from the load-more callback, using the
 * running item count as the offset. Each response is parsed on the handler's thread into
 * ThemeCategory items. A page at offset zero replaces the list, and any other page is appended.
 * Tapping an item either applies an installed pack, starts a download for a missing one, or opens
 * a preview dialog when preview images exist and the tap was not on the image.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.theme.ThemeCategory;
import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Emoji商店界面
 */

public class EmojiStoreFragment extends BaseFragment implements OnItemClickListener, CustomFooterViewCallBack {

    private static final String TAG = EmojiStoreFragment.class.getSimpleName();
    /**
     * Page size sent with every request. A page shorter than this is taken as the last one and
     * turns load-more off.
     */
    private static final int COUNTS_PER_PAGE = 50;
    public static final int TYPE_THEME = 4;
    private XRecyclerView recyclerView;
    private EmojiAdapter emojiAdapter;
    private OnActivityChangeListener listener;
    /**
     * Count of items received so far, which is also the offset of the next request. A page at
     * offset zero resets it to that page's length.
     */
    private int dataSum = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. Network callbacks post
     * parsing and footer updates through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must implement OnActivityChangeListener, or this cast throws
        // ClassCastException.
        listener= ((OnActivityChangeListener) getActivity());
        initView(view);
        initRecyclerView();
        // The cached page is shown at offset zero so the grid fills before the network answers.
        // The fresh page zero later replaces it through setThemesList instead of duplicating it.
        String cachedJson = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_emoji_list_cache_file_name", true);
        handleJsonData(cachedJson, 0);
        loadNewDataFromService(0);
        AnalysisHelper.onEvent(getActivity(), "PageViewThemeStore");
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    private void initRecyclerView() {
        RequestManager mImageManager = Glide.with(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Shares the same Glide request manager that the adapter uses for its images.
        recyclerView.addOnScrollListener(new PauseOnFling(mImageManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(false);
        // Load-more stays off until handleJsonData sees a full page of 50.
        recyclerView.setLoadingMoreEnabled(false);
        emojiAdapter = new EmojiAdapter(getActivity(), mImageManager);
        emojiAdapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new RecyclerViewUtil.HeaderSpacesItemDecoration(ScreenUtil.dip2px(getActivity(), 4f)));
        // This fragment is passed as the footer callback, so onLoadingMore and onLoadMoreComplete
        // below toggle this footer view.
        recyclerView.setFootView(LayoutInflater.from(getActivity())
                .inflate(R.layout.main_recyvler_footer_view, null), this);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Uses the running count as the offset. For example, after two full pages dataSum
                // is 100, so the next request starts at item 100.
                loadNewDataFromService(dataSum);
                AnalysisHelper.onEvent(getActivity(), "ThemeStoreLoadMore");
            }
        });
        recyclerView.setAdapter(emojiAdapter);
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHideKeyboard() {
                // Both calls go through the host activity captured in onViewCreated.
                EmojiStoreFragment.this.listener.hideKeyboard();
                EmojiStoreFragment.this.listener.hideFloatButton();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadingMore(View yourFooterView) {
        yourFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMoreComplete(View yourFooterView) {
        // INVISIBLE rather than GONE keeps the footer's space in the layout.
        yourFooterView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSetNoMore(View yourFooterView, boolean noMore) {
    }

    @Override
    public void onItemClick(View view, int position, ThemeDataItemVo themeDataItemVo, boolean isImage) {
        String[] previewImageUrls = themeDataItemVo.getPreview_image_urls();
        // The direct apply-or-download path runs when the tap was on the image or when there are
        // no preview images to show.
        if (isImage || previewImageUrls == null || previewImageUrls.length == 0) {
            if (Utils.isApkInstalled(getActivity(), themeDataItemVo.getPackage_name())) {
                // A false result from preClickCheck abandons the apply, and no analytics event is
                // logged.
                if (!Utils.preClickCheck(getActivity()))
                    return;
                applyTheme(themeDataItemVo.getPackage_name());
                AnalysisHelper.onEvent(getActivity(), "EmojiStoreOnItemClick", themeDataItemVo.getPackage_name() + " (Apply)");
            } else {
                downloadTheme(themeDataItemVo.getPackage_name());
                AnalysisHelper.onEvent(getActivity(), "EmojiStoreOnItemClick", themeDataItemVo.getPackage_name() + " (Store)");
            }
        } else {
            // The dialog reports back the package name: a button click applies the pack and any
            // other outcome downloads it.
            DownloadButtonListener clickListener = (pkgName, buttonClick) -> {
                if (buttonClick) {
                    applyTheme(pkgName);
                    AnalysisHelper.onEvent(getActivity(), "EmojiDetailApply");
                } else {
                    downloadTheme(pkgName);
                    AnalysisHelper.onEvent(getActivity(), "EmojiDetailDownload");
                }
            };
            DialogUtils.showDialog(getActivity(), previewImageUrls, themeDataItemVo.getPackage_name(), clickListener);
            // Hides the keyboard so it does not cover the dialog.
            listener.hideKeyboard();
            AnalysisHelper.onEvent(getActivity(), "EmojiStoreOnItemClick", themeDataItemVo.getPackage_name() + " (Detail)");
        }
    }

    private void applyTheme(String packageName) {
        QuickTextKeyFactory quickTextKeyFactory = KiwiApplication.getQuickTextKeyFactory(getActivity());
        // The theme is set on the application-wide factory, which is the same factory
        // LocalEmojiFragment reads.
        quickTextKeyFactory.setEmojiTheme(packageName);
        Toast.makeText(getActivity(), getActivity().getString(R.string.apply_notification), Toast.LENGTH_SHORT).show();
    }


    private void downloadTheme(String packageName) {
        // A null package name silently does nothing.
        if (packageName != null)
            Utils.downloadApp(getActivity(), packageName, "keyboard_emoji_app", "emoji_store", null, null, null);
    }

    /**
     * Asks the server for the page of emoji packs that starts at loadSum. The first page is cached
     * for the next start; the footer is closed whatever the outcome.
     */
    private void loadNewDataFromService(int loadSum) {
        HttpRequestUtils.requestEmojis(getContext(), loadSum, COUNTS_PER_PAGE, new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                final String json = response.body();
                // Only page zero is written to the cache, so the cache always holds the first page
                // that onViewCreated reads at startup.
                if (json != null && loadSum == 0) {
                    CacheFileUtil.writeJson(KiwiApplication.getContext(), json, "main_emoji_list_cache_file_name", System.currentTimeMillis(), true);
                }
                // Parsing is posted before setLoadingStatus posts its own task. Both go to the
                // same handler queue, so the list is updated before the footer is closed.
                handler.post(() -> handleJsonData(json, loadSum));
                setLoadingStatus();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // On failure the list and the load-more flag stay as they were; only the footer is
                // closed.
                setLoadingStatus();
            }
        });
    }

    private void handleJsonData(String json, int loadSum) {
        // A null or empty string, such as a missing cache or an empty response body, leaves the
        // adapter untouched.
        if (TextUtils.isEmpty(json))
            return;

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "themes" key throws JSONException, which the catch below swallows, so the
            // page is ignored.
            JSONArray jsonArray = jsonObject.getJSONArray("themes");
            ArrayList<ThemeCategory> themesList = new ArrayList<>();
            ThemeCategory themeCategory;
            ThemeDataItemVo themeDataItemVo;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // Every field is read with getString or getInt, so one missing field throws
                    // and drops the whole page. Items already built in the loop are never handed
                    // to the adapter.
                    themeDataItemVo = new ThemeDataItemVo(
                            jsonArray.optJSONObject(i).getString("id"),
                            getStringArrayFromJson(jsonArray.optJSONObject(i).getJSONArray("preview_image_urls")),
                            getStringArrayFromJson(jsonArray.optJSONObject(i).getJSONArray("tags")),
                            jsonArray.optJSONObject(i).getString("promotion_image"),
                            jsonArray.optJSONObject(i).getString("name"),
                            jsonArray.optJSONObject(i).getString("real_package_name"),
                            jsonArray.optJSONObject(i).getString("preview_gif_image_url"),
                            jsonArray.optJSONObject(i).getString("promotion_image_url"),
                            jsonArray.optJSONObject(i).getInt("is_new")
                    );
                    themeCategory = new ThemeCategory();
                    themeCategory.setType(TYPE_THEME);
                    themeCategory.setThemeDataItemVo(themeDataItemVo);
                    themesList.add(themeCategory);
                }

                // For example, a first page of 50 items sets dataSum to 50. A following page of 30
                // is appended, bringing dataSum to 80.
                if (loadSum == 0) {
                    emojiAdapter.setThemesList(themesList);
                    dataSum = jsonArray.length();
                } else {
                    emojiAdapter.addThemesList(themesList);
                    dataSum += jsonArray.length();
                }

                // In that example, 30 is less than 50, so load-more is switched off. A full page
                // of exactly 50 keeps it on, even if the next page turns out to be empty.
                if (jsonArray.length() < COUNTS_PER_PAGE) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies each element through getString. If an element fails, the array is returned partly
     * filled, with the later slots left null.
     */
    private String[] getStringArrayFromJson(JSONArray jsonArray) {
        String[] stringArray = new String[0];
        try {
            stringArray = new String[1];
            if (jsonArray != null) {
                stringArray = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    stringArray[i] = jsonArray.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringArray;
    }

    private void setLoadingStatus() {
        // Posted so the footer is closed on the handler's thread, after any parsing that was
        // queued before it.
        handler.post(() -> recyclerView.loadMoreComplete());
    }

}
