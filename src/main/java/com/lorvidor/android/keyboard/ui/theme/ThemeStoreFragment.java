/*
 * Shows a two-column grid store of downloadable keyboard themes, with a banner carousel, a
 * "newest" row, an optional ad row and a paged list of theme cards. When the view is created it
 * first renders the cached JSON for banners and the first theme page, then requests both from the
 * server. RequestCallBack caches each response and posts handleJsonData through the shared
 * handler. handleJsonData splits themes into not-installed and installed by package name, then
 * either rebuilds mCategoryList (offset 0) or appends to the adapter, and advances dataSum as the
 * next load-more offset. Item clicks open a preview dialog, apply an installed theme or start a
 * download, and lifecycle callbacks start and stop the banner's auto-scroll.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.listener.OnSubscribeListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商店 Fragment
 */
public class ThemeStoreFragment extends BaseFragment implements OnItemClickListener,
        CustomFooterViewCallBack, OnSubscribeListener {

    private static final String TAG = "ThemeStoreFragment";
    /**
     * Page size sent with both banner and theme requests; a theme page with fewer entries than
     * this turns load-more off.
     */
    private static final int COUNTS_PER_PAGE = 50;
    /**
     * Request kinds: they choose the endpoint in loadThemeData and the parsing branch in
     * handleJsonData.
     */
    public static final int REQUEST_TYPE_THEME = 50;
    public static final int REQUEST_TYPE_BANNER = 51;
    /**
     * Row view types stored on each ThemeCategory; the span lookup gives only TYPE_THEME a single
     * column.
     */
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_AD = 5;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_NEWEST = 3;
    public static final int TYPE_THEME = 4;
    /**
     * Count of raw theme entries received so far, including skipped and installed ones, and used
     * as the start offset of the next load-more. Example: a first page of 50 sets it to 50, the
     * next request starts at 50, and a reply of 30 makes it 80.
     */
    private int dataSum = 0;

    /**
     * Host activity, cast in onViewCreated; the cast throws ClassCastException if the activity
     * does not implement OnActivityChangeListener.
     */
    private OnActivityChangeListener listener;

    private XRecyclerView recyclerView;
    private ThemeAdapter themeAdapter;

    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * Backing list handed to the adapter by reference; handleJsonData clears and refills this same
     * object for the first theme page.
     */
    private ArrayList<ThemeCategory> mCategoryList = new ArrayList<>();


    /**
     * Created with the looper of the thread that constructs the fragment; network results are
     * posted through it before touching views.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any scroll or click, since the scroll listener and onItemClick call the
        // listener without a null check.
        listener = (OnActivityChangeListener) getActivity();

        initView(view);
        initRecyclerView();
        handleButtonClick();

        // Cached data is rendered first so the grid is filled before the network answers; an empty
        // cache read makes handleJsonData do nothing. Start 0 makes the theme cache rebuild the
        // list, and the network replies below replace it later.
        handleJsonData(CacheFileUtil.readJson(KiwiApplication.getContext(), "main_banner_list_cache_file_name", false), 0, REQUEST_TYPE_BANNER);
        handleJsonData(CacheFileUtil.readJson(KiwiApplication.getContext(), "main_theme_list_cache_file_name", false), 0, REQUEST_TYPE_THEME);
        loadThemeData(0, REQUEST_TYPE_BANNER);
        loadThemeData(0, REQUEST_TYPE_THEME);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        Drawable drawableClose = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_main_typing_close);
        drawableClose.setColorFilter(ContextCompat.getColor(getActivity(), R.color.keyboard_main_edit_close_dark_color), PorterDuff.Mode.SRC_IN);

    }

    private void initRecyclerView() {
        RequestManager glide = Glide.with(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // The scroll listener gets the same RequestManager the adapter loads images with.
        recyclerView.addOnScrollListener(new PauseOnFling(glide));
        recyclerView.setLayoutManager(gridLayoutManager);
        // Pull-to-refresh stays off; load-more starts off and is turned on by handleJsonData only
        // once a full page of themes arrives.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        themeAdapter = new ThemeAdapter(getActivity(), glide, false, 1000L);
        themeAdapter.setOnItemClickListener(this);
        // The adapter and fragment share mCategoryList, so later setThemesList calls pass the same
        // object.
        themeAdapter.setThemesList(mCategoryList);
        // Banner, header, newest and ad rows take the grid's whole width, theme cards one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return themeAdapter.getItemViewType(position) == TYPE_THEME ? 1 : gridLayoutManager.getSpanCount();
            }
        });

        // Passing this as the footer callback routes onLoadingMore and onLoadMoreComplete here,
        // where they show and hide the footer view.
        recyclerView.setFootView(LayoutInflater.from(getActivity()).inflate(R.layout.main_recyvler_footer_view, null), this);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // dataSum is the offset of the next page; RequestCallBack remembers it so the
                // reply is appended rather than rebuilding the list.
                loadThemeData(dataSum, REQUEST_TYPE_THEME);
                AnalysisHelper.onEvent(getActivity(), "ThemeStoreLoadMore");
            }
        });
        recyclerView.setAdapter(themeAdapter);
        // Scrolling the store hides the host's floating button and the keyboard.
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHideKeyboard() {
                listener.hideFloatButton();
                listener.hideKeyboard();

            }
        });
    }

    private void checkPermission() {
        mPermissionList.clear();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (!mPermissionList.isEmpty()) {
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(getActivity(), permissions, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show through fragment transactions do not call onStop or onStart, so
        // auto-scroll is paused and resumed here too; the null checks cover the time before the
        // adapter and its pager are set.
        if (hidden) {
            if (themeAdapter != null && themeAdapter.viewPager != null) {
                themeAdapter.viewPager.stopAutoScroll();
            }
        } else {
            if (themeAdapter != null && themeAdapter.viewPager != null) {
                themeAdapter.viewPager.startAutoScroll();
            }
        }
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
    public void onStart() {
        super.onStart();
        // Resumes banner auto-scroll when the fragment becomes visible again after onStop.
        if (themeAdapter != null && themeAdapter.viewPager != null) {
            themeAdapter.viewPager.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (themeAdapter != null && themeAdapter.viewPager != null) {
            themeAdapter.viewPager.stopAutoScroll();
        }
    }


    @Override
    public void onSetNoMore(View view, boolean noMore) {

    }

    @Override
    public void onLoadingMore(View view) {
        // The footer is shown while a page loads and made INVISIBLE afterwards, so it keeps its
        // space in the layout.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMoreComplete(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(View view, int position, ThemeDataItemVo theme, boolean isMorePage) {
        // Three cases in order: a main-page item with preview images opens the preview dialog even
        // if installed; otherwise an installed package is applied; anything else goes to download.
        // Example: an installed theme with two preview URLs on the main page opens the dialog,
        // whose clickListener then applies or downloads.
        if (!isMorePage && theme.getPreview_image_urls() != null && theme.getPreview_image_urls().length != 0) {//预览
            DialogUtils.showDialog(getActivity(), theme.getPreview_image_urls(), theme.getPackage_name(), clickListener);
            listener.hideKeyboard();
            AnalysisHelper.onEvent(getActivity(), "ThemeStoreOnItemClick", theme.getPackage_name() + " (Detail)");
        } else if (Utils.isApkInstalled(getActivity(), theme.getPackage_name())) { //应用
            // When the check fails nothing is applied and no analytics event is sent.
            if (!Utils.preClickCheck(getActivity())) {
                return;
            }
            applyTheme(theme.getPackage_name());
            AnalysisHelper.onEvent(getActivity(), "ThemeStoreOnItemClick", theme.getPackage_name() + " (Apply)");

        } else {
            downloadTheme(theme.getPackage_name());
            AnalysisHelper.onEvent(getActivity(), "ThemeStoreOnItemClick", theme.getPackage_name() + " (Store)");
        }


    }

    private boolean isDynamic(String[] tags) {
        for (String tag : tags) {
            if ("44".equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback given to the preview dialog: isApply true applies the package, false starts its
     * download, each with its own analytics event.
     */
    private DownloadButtonListener clickListener = (packageName, isApply) -> {
        if (isApply) {
            applyTheme(packageName);
            AnalysisHelper.onEvent(getActivity(), "ThemeDetailApplyClick");
        } else {
            downloadTheme(packageName);
            AnalysisHelper.onEvent(getActivity(), "ThemeDetailDownloadClick");
        }
    };


    @Override
    public void removeAdsForVip() {
        // The adapter exists only after initRecyclerView, so a call before the view is created
        // does nothing.
        if (themeAdapter != null) {
            themeAdapter.removeAdsForVip();
        }
    }

    private void handleButtonClick() {
    }

    @Override
    public void hideSubs() {

    }

    private void downloadTheme(String packageName) {
        // A null package name starts no download.
        if (packageName != null) {
            Utils.downloadApp(getActivity(), packageName, "keyboard_main_app", "theme_store", null, null, null);
        }
    }

    /**
     * Reads the string resource "theme_id" out of the installed theme package through a package
     * context and opens KeyboardMainActivity with that id and show_keyboard set. If the package is
     * missing, NameNotFoundException is caught and nothing is opened.
     */
    private void applyTheme(String packageName) {
        try {
            Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
            Context c = getActivity().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            int id = c.getResources().getIdentifier("theme_id", "string", packageName);
            String themeId = c.getResources().getString(id);
            intent.putExtra("theme_id", themeId);
            intent.putExtra("show_keyboard", true);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each request carries its own RequestCallBack holding type and start, so replies that overlap
     * are still handled by the offset they were requested with.
     */
    private void loadThemeData(int start, int type) {
        if (type == REQUEST_TYPE_BANNER) {
            HttpRequestUtils.requestThemeBanners(getContext(), start, COUNTS_PER_PAGE, new RequestCallBack(type, start));
        } else {
            HttpRequestUtils.requestThemes(getContext(), start, COUNTS_PER_PAGE, new RequestCallBack(type, start));
        }
    }

    private class RequestCallBack implements Callback<String> {
        private int type;
        /**
         * Unlike the fragment's dataSum, this holds the start offset this request was
         * made with. handleJsonData therefore decides between rebuilding and appending by that
         * offset, not by the fragment's current count.
         */
        private int start;

        RequestCallBack(int type, int start) {
            this.type = type;
            this.start = start;
        }

        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            final String json = response.body();
            // A null body (an HTTP error) caches and renders nothing; like a failure it ends the
            // loading footer, so a later load-more asks again.
            if (json == null) {
                setLoadingStatus(false);
                return;
            }
            if (type == REQUEST_TYPE_BANNER) {
                // The raw body is cached before it is parsed, so the cache holds the latest
                // response even if parsing later fails. Of the themes only the first page is
                // cached, as the next start shows the cache as the first page.
                CacheFileUtil.writeJson(getActivity(), json, "main_banner_list_cache_file_name", System.currentTimeMillis(), false);
            } else if (start == 0) {
                CacheFileUtil.writeJson(getActivity(), json, "main_theme_list_cache_file_name", System.currentTimeMillis(), false);
            }

            // Parsing and view updates run on the handler; loadMoreComplete follows so the footer
            // closes after the new rows are set.
            handler.post(() -> {
                handleJsonData(json, start, type);
                recyclerView.loadMoreComplete();
            });
        }

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            // On network failure nothing is cached or rendered; only the loading footer is reset.
            setLoadingStatus(false);
        }
    }

    private void handleJsonData(String json, int start, int type) {
        // Returns when the fragment is detached, because the factory and getString below need an
        // attached activity.
        if (getActivity() == null) return;
        // Package names of installed theme add-ons; each server theme is sorted by whether its
        // package is among them.
        List<KeyboardThemeAddOn> keyboardThemeAddOnList = KiwiApplication.getKeyboardThemeFactory(getActivity()).getAllAddOns();
        ArrayList<String> installedThemes = new ArrayList<>();
        for (int i = 0; i < keyboardThemeAddOnList.size(); i++) {
            installedThemes.add(i, keyboardThemeAddOnList.get(i).getPackageName());
        }
        ArrayList<ThemeCategory> newsList = new ArrayList<>();
        ArrayList<ThemeCategory> localsList = new ArrayList<>();

        ArrayList<ThemeDataItemVo> bannerList = new ArrayList<>();
        ArrayList<ThemeDataItemVo> localsBanners = new ArrayList<>();
        // An empty string, such as a missing cache, leaves the current list and banner as they
        // are.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray themes = object.getJSONArray("themes");
                if (themes != null) {
                    for (int i = 0; i < themes.length(); i++) {
                        // Every entry must carry all these keys; one missing key throws
                        // JSONException, which is caught below, and nothing from this response is
                        // rendered, since the lists are only used after the loop.
                        ThemeDataItemVo dataItem = new ThemeDataItemVo(
                                themes.optJSONObject(i).getString("id"),
                                getStringArrayFromJson(themes.optJSONObject(i).getJSONArray("preview_image_urls")),
                                getStringArrayFromJson(themes.optJSONObject(i).getJSONArray("tags")),
                                themes.optJSONObject(i).getString("promotion_image"),
                                themes.optJSONObject(i).getString("name"),
                                themes.optJSONObject(i).getString("real_package_name"),
                                themes.optJSONObject(i).getString("preview_gif_image_url"),
                                themes.optJSONObject(i).getString("promotion_image_url"),
                                themes.optJSONObject(i).getInt("is_new"));

                        if (type == REQUEST_TYPE_THEME) {
                            // Skip themes tagged "42" or "76".
                            boolean ignore = false;
                            if (dataItem.getTags() != null && dataItem.getTags().length > 0) {
                                for (String tag : dataItem.getTags()) {
                                    if (!TextUtils.isEmpty(tag) && tag.equals("42") || tag.equals("76")) {
                                        ignore = true;
                                        break;
                                    }
                                }
                            }
                            if (ignore) continue;

                            // Not-installed themes go to newsList, installed ones to localsList.
                            if (!installedThemes.contains(dataItem.getPackage_name())) {
                                ThemeCategory themeCategory = new ThemeCategory();
                                themeCategory.setType(TYPE_THEME);
                                themeCategory.setThemeDataItemVo(dataItem);
                                newsList.add(themeCategory);
                            } else {
                                ThemeCategory themeCategory = new ThemeCategory();
                                themeCategory.setType(TYPE_THEME);
                                themeCategory.setThemeDataItemVo(dataItem);
                                localsList.add(themeCategory);
                            }
                        } else {
                            if (!installedThemes.contains(dataItem.getPackage_name())) {
                                // Banners keep at most four not-installed themes; the loop stops
                                // at the fifth, so installed banners after that point are never
                                // collected.
                                if (bannerList.size() < 4) {
                                    bannerList.add(dataItem);
                                } else {
                                    break;
                                }
                            } else {
                                localsBanners.add(dataItem);
                            }

                        }

                    }

                    if (type == REQUEST_TYPE_THEME) {

                        // The first page rebuilds the whole list; later pages only append.
                        if (start == 0) {
                            ArrayList<ThemeCategory> category = new ArrayList<>();

                            // The newest row takes two themes marked hasNew. Example: 5
                            // not-installed and 3 installed give the first two not-installed; they
                            // are removed from newsList so the feature section does not repeat
                            // them, and 3 remain.
                            if (newsList.size() >= 2) {
                                newsList.get(0).getThemeDataItemVo().setHasNew(true);
                                newsList.get(1).getThemeDataItemVo().setHasNew(true);
                                category.add(newsList.get(0));
                                category.add(newsList.get(1));
                                newsList.remove(0);
                                newsList.remove(0);
                            } else if (newsList.size() == 1) {
                                category.add(newsList.get(0));
                                if (localsList.size() > 0) {
                                    category.add(localsList.get(0));
                                }
                                newsList.get(0).getThemeDataItemVo().setHasNew(true);
                                if (localsList.size() > 0) {
                                    localsList.get(0).getThemeDataItemVo().setHasNew(true);
                                }
                                newsList.remove(0);
                            } else {
                                // With no not-installed themes the row uses the first two
                                // installed ones; with fewer than two it stays empty, yet the row
                                // is still added below.
                                if (localsList.size() > 1) {
                                    localsList.get(0).getThemeDataItemVo().setHasNew(true);
                                    localsList.get(1).getThemeDataItemVo().setHasNew(true);
                                    category.add(localsList.get(0));
                                    category.add(localsList.get(1));
                                }
                            }

                            // Cleared only after the new rows are built, so the cached render is
                            // replaced in one step.
                            mCategoryList.clear();

                            ThemeCategory newestCategory = new ThemeCategory();
                            newestCategory.setType(TYPE_CATEGORY);
                            newestCategory.setCategoryName(getString(R.string.theme_newest));
                            mCategoryList.add(newestCategory);

                            ThemeCategory newest = new ThemeCategory();
                            newest.setType(TYPE_NEWEST);
                            newest.setNewestList(category);
                            mCategoryList.add(newest);

                            // The ad row appears only for non-subscribers.
                            if (!PurchaseUtil.isSubscribed(getActivity())) {
                                ThemeCategory adCategory = new ThemeCategory();
                                adCategory.setType(TYPE_AD);
                                mCategoryList.add(adCategory);
                            }
                            // The feature header and its cards appear only when not-installed
                            // themes remain after the newest row took its two.
                            if (newsList.size() != 0) {
                                ThemeCategory featureNewestCategory = new ThemeCategory();
                                featureNewestCategory.setType(TYPE_CATEGORY);
                                featureNewestCategory.setCategoryName(getString(R.string.theme_feature));
                                mCategoryList.add(featureNewestCategory);

                                mCategoryList.addAll(newsList);
                            }
                            themeAdapter.setThemesList(mCategoryList);
                            // Counts all raw entries, not only the rows shown, so the next offset
                            // matches the server's paging.
                            dataSum = themes.length();
                        } else {
                            // On later pages only not-installed themes are appended; installed
                            // ones are dropped.
                            themeAdapter.addThemesList(newsList);
                            dataSum += themes.length();
                        }

                        // Example: a page of 50 keeps load-more on; 49 or fewer means the last
                        // page and turns it off.
                        if (themes.length() < COUNTS_PER_PAGE) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        localsList.clear();
                    } else {
                        // Missing banner slots are filled from installed themes up to four.
                        // Example: 1 not-installed and 5 installed give 4-1=3 < 5, so the first 3
                        // installed are added, making 4; with 2 installed both are added, making
                        // 3.
                        if (bannerList.size() < 4) {
                            if (4 - bannerList.size() < localsBanners.size()) {
                                bannerList.addAll(localsBanners.subList(0, 4 - bannerList.size()));
                            } else {
                                bannerList.addAll(localsBanners);
                            }

                        }

                        // With no banners the adapter keeps whatever banner it already had.
                        if (bannerList.size() > 0) {
                            ThemeCategory bannerCategory = new ThemeCategory();
                            bannerCategory.setType(TYPE_BANNER);
                            bannerCategory.setBannerList(bannerList);
                            themeAdapter.setBanner(bannerCategory);
                        }
                        localsBanners.clear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies each element with getString; on JSONException the error is logged and the array
     * filled so far is returned.
     */
    private String[] getStringArrayFromJson(JSONArray array) {
        String[] stringArray = new String[0];
        try {
            stringArray = new String[1];
            if (array != null) {
                stringArray = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    stringArray[i] = array.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringArray;
    }


    private void setLoadingStatus(boolean isLoading) {
        // The footer is reset through the handler, the same way onResponse does it.
        handler.post(() -> recyclerView.loadMoreComplete());
    }

}
