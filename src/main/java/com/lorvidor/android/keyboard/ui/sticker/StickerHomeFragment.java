/*
 * Shows one tab of sticker packs: a paged list fetched from the server, a disk-cached copy shown
 * first, and, on the hot tab only, a looping banner carousel, native ads spliced into the list and
 * bundled asset JSON as a fallback. onFragmentFirstVisible starts ad loading, paints cached data,
 * then issues the page-1 request, whose success overwrites the cache and rebuilds the adapter
 * rows; pull-to-refresh and load-more reuse the same request with page numbers kept in
 * mCurrentPage and guarded by mRequestLock. A snapshot of the last tapped pack is compared on
 * resume to refresh that row. Paid packs are unlocked either through a one-time in-app billing
 * flow or by watching a rewarded video, and both paths cache the pack and record the unlock in
 * shared preferences.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.listener.OnStickerItemClickListener;
import com.lorvidor.android.keyboard.listener.OnSubscribeListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.store.LazyLoadBaseFragment;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerReportUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AutoScrollViewPager;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.refresh.KiwiRefreshHeader;
import com.lorvidor.android.keyboard.view.refresh.XBallPulseFooter;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the listener for the adapter's row clicks and buttons, the buy dialog's buy and
 * free-unlock choices, subscription changes and download callbacks, so all of those paths act on
 * this fragment's fields.
 */
public class StickerHomeFragment extends LazyLoadBaseFragment implements OnStickerItemClickListener,
        OnSubscribeListener, StickerUtil.StickerDownloadListener, StickerHomeAdapter.OnAdapterClickListener,
        OnStickerDialogListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String TAG_ID = "tagId";
    public static final String TYPE = "type";
    /**
     * Last page loaded. It is reset to 1 when a refresh succeeds and raised only when load-more
     * returns a non-empty list, so load-more always asks for mCurrentPage + 1.
     */
    public  int mCurrentPage = 1;
    private static final String TAG = "StickerHomeFragment";
    /**
     * Index of the second row, where every ad row is inserted. Each insert goes to this same
     * index, so when more than one ad is held the one inserted last ends up first.
     */
    private static final int AD_POSITION = 1;
    private RecyclerView recyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private ArrayList<StickerPack> mStickerPackList = new ArrayList<>();
    private LinearLayout bannerIndicator;
    private AutoScrollViewPager bannerViewPager;
    private List<StickerPack> mBannerPackList = new ArrayList<>();
    private OnActivityChangeListener listener;
    private View mEmptyView;
    private View mErrorGroup;
    private View mLoadGroup;
    private View mTryAgainButton;    
    private ProgressBar mTryAgainProgress;
    private ImageView mErrorImageView;
    private StickerHomeAdapter stickerAdapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; network callbacks post their
     * UI work here.
     */
    private Handler handler = new Handler();
    private RequestManager glide;
    /**
     * True only for tag id 2 with type 1 (set in onCreate). It gates banners, list ads, the
     * bundled-asset fallback, the designer row and the suppression of the error view.
     */
    private boolean mIsHotTab = false;
    private NestedScrollView mScrollView;
    private BannerPagerAdapter bannerPagerAdapter;
    /**
     * Explicitly tied to the main looper, used for delayed banner start and row updates coming
     * from ad callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks overlapping refresh requests. Only refreshStickerData sets it and only
     * setLoadingStatus(true) clears it, which both refresh callbacks call.
     */
    private boolean mRequestLock = false;
    /**
     * Download state, like flag, pack and row of the last pack opened from this tab, captured in
     * onItemClick and compared in onFragmentResume.
     */
    private int mLastClickStickerState = -1;
    private StickerPack mLastClickStickerPack;
    private boolean mLastClickLiked;
    private int mType;
    private int mTagId;
    private Context mContext;
    private RelativeLayout mViewPageGroup;
    private View mTipOne;
    private View mTipTop;
    private View mTipBottom;
    private View mBottomMarginView;
    private View mMoreTip;
    private NativeAppInstallAd mNativeAppInstallAd;
    private NativeContentAd mNativeContentAd;
    private NativeAd mNativeAd;
    private BillingClient mBillingClient;
    private MyPurchasesUpdatedListener mPurchasesUpdatedListener;
    private MyBillingClientStateListener mBillingClientStateListener;
    /**
     * Adapter row of the last opened pack; banner taps store -1 because they go through
     * onItemClick with position -1.
     */
    private int mLastClickStickerPackPosition = -1;
    private RewardedVideoAd mRewardedVideoAd;
    private AlertDialog mRewardedAdDialog;
    /**
     * Both flags must be true for a freshly loaded rewarded video to show itself; the dialog's
     * dismiss listener resets both to false.
     */
    private boolean mRewardedAdDialogShow;
    private boolean mRewardedAdDialogUnlockClick;
    private View adDialogUnLockBt;
    private SmileyLoadingView adDialogLoadView;
    private Dialog mShowBuyStickerDialog;
    private ImageView adDialogPlayIcon;

    /**
     * Stores the tag id and type in the argument bundle, so they are read back in onCreate even
     * when the system recreates the fragment.
     */
    public static StickerHomeFragment newInstance(int tagId, int type) {
        StickerHomeFragment stickerFragment = new StickerHomeFragment();
        Bundle args = new Bundle();
        args.putInt(TAG_ID, tagId);
        args.putInt(TYPE, type);
        stickerFragment.setArguments(args);
        return stickerFragment;
    }

    @Override
    protected void initView(View view) {
        // init must run first because initViews uses mContext for the refresh header and footer,
        // and the scroll listener it installs calls the listener field.
        init();
        initViews(view);
    }

    /**
     * Ads are requested before the list is built so an ad loaded by then is spliced in by
     * getStickerPackdDatas; cached data is painted before the network request so the list is not
     * blank while it runs.
     */
    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        loadListAd();
        readCache();
        refreshStickerData();
        // Only the hot tab fetches banners; every other tab hides the carousel.
        if (!mIsHotTab) {
            bannerViewPager.setVisibility(View.GONE);
        } else {
            refreshStickerBanners();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (bannerViewPager != null) {
            bannerViewPager.stopAutoScroll();
        }
    }

    /**
     * Restarts the carousel, then compares the last opened pack's current download state and like
     * flag against the snapshot taken when it was opened, refreshing that row if either differs.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (bannerViewPager != null) {
            bannerViewPager.startAutoScroll();
        }
        // A change in download state takes priority; the like flag is checked only when the state
        // is unchanged, so the row is updated at most once per resume.
        boolean changed = false;
        if (mLastClickStickerPack != null) {
            int state = StickerUtil.checkStickerDownloadState(mLastClickStickerPack);
            if (mLastClickStickerState != state) {
                changed = true;
                // For a pack opened from the banner the stored position is -1, and that value is
                // passed to the adapter unchanged.
                stickerAdapter.updateState(mLastClickStickerPackPosition);
            }

            if (!changed) {
                boolean liked = StickerUtil.getStickerLiked(mLastClickStickerPack.getId());
                if (liked != mLastClickLiked) {
                    stickerAdapter.updateState(mLastClickStickerPackPosition);
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.melons_fragment_home_sticker;
    }

    /**
     * Example: newInstance(2, 1) makes this the hot tab, newInstance(2, 0) does not. Without
     * arguments mType and mTagId stay 0 and the tab is not hot.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(TYPE);
            mTagId = getArguments().getInt(TAG_ID);
            mIsHotTab = mTagId == 2 && mType == 1;
        }
    }

    /**
     * Mirrors onFragmentResume so the carousel also runs when the host restarts; the null check
     * covers a call before initViews has found the pager.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (bannerViewPager != null) {
            bannerViewPager.startAutoScroll();
        }
    }

    /**
     * Stops auto scrolling whenever the fragment is no longer visible on screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bannerViewPager != null) {
            bannerViewPager.stopAutoScroll();
        }
    }

    /**
     * Casts the host activity to OnActivityChangeListener; a host that does not implement it
     * throws ClassCastException here.
     */
    private void init() {
        listener = (OnActivityChangeListener) getActivity();
        glide = Glide.with(this);
        mContext = getContext();
    }

    /**
     * Builds the carousel from mBannerPackList. It is reached from a posted Runnable after the
     * banner request, so it first returns when the fragment is detached, has no context or has no
     * banners.
     */
    private void initBanner() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        if (Utils.listIsEmpty(mBannerPackList)) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = bannerViewPager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 4/9 of the screen width minus 48dp. Example: 1080px wide at density 3 gives
        // 1080 - 144 = 936, and 936 * 4 / 9 = 416px.
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(getContext(), 48f);
        layoutParams.height = widthPixels * 4 / 9;
        bannerViewPager.setLayoutParams(layoutParams);
        bannerViewPager.setStopScrollWhenTouch(true);

        bannerPagerAdapter = new BannerPagerAdapter(getContext(), mBannerPackList);
        bannerViewPager.setAdapter(bannerPagerAdapter);
        // The adapter reports Integer.MAX_VALUE pages and picks banners by position modulo the
        // list size, so starting at 300 leaves room to swipe backwards. With 4 banners page 300
        // shows banner 0; with 7 banners it shows banner 6.
        bannerViewPager.setCurrentItem(300);
        bannerViewPager.setOffscreenPageLimit(3);
        bannerViewPager.setInterval(5000);
        initIndicator(bannerIndicator, bannerViewPager, mBannerPackList.size());
        // Auto scrolling begins 2 seconds after the carousel is built, then advances every 5000
        // ms.
        mHandler.postDelayed(() -> {
            if (bannerViewPager != null) {
                bannerViewPager.startAutoScroll();
            }
        }, 2000);
    }

    /**
     * Looks up every view the other methods use; the try-again button reruns the same page-1
     * refresh.
     */
    private void initViews(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mErrorGroup = view.findViewById(R.id.error_group);
        mLoadGroup = view.findViewById(R.id.load_progress_group);
        mTryAgainButton = view.findViewById(R.id.try_again_button);
        mTryAgainProgress = view.findViewById(R.id.progress);
        mTryAgainButton.setOnClickListener((v) -> refreshStickerData());
        mErrorImageView = view.findViewById(R.id.error_image);

        mTipOne = view.findViewById(R.id.tip_one);
        mTipTop = view.findViewById(R.id.tip_top);
        mTipBottom = view.findViewById(R.id.tip_bottom);
        mBottomMarginView = view.findViewById(R.id.bottom_margin_view);
        mMoreTip = view.findViewById(R.id.more_tip);

        mViewPageGroup = view.findViewById(R.id.view_page_group);
        mSmartRefreshLayout = view.findViewById(R.id.smart_refresh);
        mSmartRefreshLayout.setRefreshHeader(new KiwiRefreshHeader(mContext));
        XBallPulseFooter footer = new XBallPulseFooter(mContext);
        footer.setAnimatingColor(getResources().getColor(R.color.kiwi_refresh));
        mSmartRefreshLayout.setRefreshFooter(footer.setSpinnerStyle(SpinnerStyle.Translate));
        // Pull-to-refresh reloads page 1 and, on the hot tab, requests the banners 500 ms later.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshStickerData();
                if (!mIsHotTab) {
                    bannerViewPager.setVisibility(View.GONE);
                } else {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshStickerBanners();
                        }
                    }, 500);
                }
            }
        });
        // Load-more is enabled or disabled by loadMoreWithNoMoreDataUI according to the server's
        // has-next flag.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreStickerData();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        RequestManager requestManager = Glide.with(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        PauseOnFling onScroll = new PauseOnFling(requestManager);
        recyclerView.addOnScrollListener(onScroll);
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is both the row click listener and the button listener of the adapter.
        stickerAdapter = new StickerHomeAdapter(getActivity(), requestManager, this, StickerDetailActivity.FROM_HOME);
        stickerAdapter.setGetButtonClickListener(this);
        // Starts the adapter from mStickerPackList, which is empty when the fragment is created,
        // so the list is blank until readCache fills it.
        List<StickerPackData> stickerList = StickerUtil.getStickerPackData(mStickerPackList, StickerPackData.TYPE_NEW_STICKER);
        stickerAdapter.setStickerList(stickerList);
        recyclerView.setAdapter(stickerAdapter);
        // The RecyclerView sits inside the NestedScrollView, which does the scrolling; the scroll
        // listener below therefore watches the outer view.
        recyclerView.setNestedScrollingEnabled(false);
        mScrollView = view.findViewById(R.id.sticker_scroll_view);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only jumps larger than 50 pixels between two scroll events hide the floating
                // button and the keyboard, so slow drags leave them alone.
                if (Math.abs(scrollY - oldScrollY) > 50) {
                    listener.hideFloatButton();
                    if (listener.isKeyboardShown()) {
                        listener.hideKeyboard();
                    }
                }
            }
        });

        // Non-hot tabs hide the whole banner group, not only the pager.
        if (!mIsHotTab) {
            mViewPageGroup.setVisibility(View.GONE);
        }

        bannerViewPager = view.findViewById(R.id.auto_slides);
        bannerIndicator = view.findViewById(R.id.ll_indicator);
    }

    private void readCache() {
        readListCache();
        if (!mIsHotTab) {
            bannerViewPager.setVisibility(View.GONE);
        } else {
            readBannerCache();
        }
    }

    /**
     * Prefers the banner list cached on disk and falls back to the bundled asset JSON. Only a
     * non-empty parsed list replaces mBannerPackList and rebuilds the carousel.
     */
    private void readBannerCache() {
        String bannersStr = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_banner_list_cache",
                false);
        if (TextUtils.isEmpty(bannersStr)) {
            bannersStr = FileUtils.readStickerAssetsJson(getContext(), "sticker_home_banner");
        }

        List<StickerPack> list = JsonParserUtils.parseStickerBannerList(bannersStr);
        if (!Utils.listIsEmpty(list)) {
            mBannerPackList = list;
            initBanner();
        }
    }

    /**
     * The hot tab never shows the error view, and neither does any tab that still has a cached
     * list, so a failed request leaves cached content on screen.
     */
    private void showErrorView() {
        if (mIsHotTab) {
            return;
        }

        if (!isAdded() || getActivity() == null) {
            return;
        }

        String stickers = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_list_cache_" + mTagId, false);
        if (!TextUtils.isEmpty(stickers)) {
            return;
        }

        if (mEmptyView.getVisibility() == View.GONE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setBackgroundColor(getResources().getColor(R.color.index_page_background_color));
        mErrorGroup.setVisibility(View.VISIBLE);
        mLoadGroup.setVisibility(View.GONE);
        mTryAgainButton.setVisibility(View.VISIBLE);
        mTryAgainProgress.setVisibility(View.GONE);

        glide.load(R.drawable.sticker_kiwi_no).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(mErrorImageView);
        // Disables load-more and shows the end tip while the error is on screen.
        loadMoreWithNoMoreDataUI(false);
    }

    /**
     * Hides the empty view once fresh data has been placed in the list.
     */
    private void goneEmptyView(){
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading state inside the empty view. When nested in a ToolbarBaseFragment it gives
     * the bottom spacer a height equal to the toolbar height and expands the parent's app bar.
     */
    private void showNoCacheView() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        if (getParentFragment() instanceof ToolbarBaseFragment) {
            ToolbarBaseFragment parent = (ToolbarBaseFragment) getParentFragment();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, parent.getToolBarHeight());
            mBottomMarginView.setLayoutParams(params);
            parent.setAppBarExpanded(true);
        }
        
        if (mEmptyView.getVisibility() == View.GONE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setBackgroundColor(getResources().getColor(R.color.index_page_background_color));
        mErrorGroup.setVisibility(View.GONE);
        mLoadGroup.setVisibility(View.VISIBLE);
        mEmptyView.requestLayout();
        loadMoreWithNoMoreDataUI(false);
    }

    /**
     * The cache key includes the tag id, so each tab keeps its own list. With no cache a non-hot
     * tab shows the loading view and waits for the network, while the hot tab falls back to the
     * bundled asset JSON.
     */
    private void readListCache() {
        String content = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_list_cache_" + mTagId, false);
        if (TextUtils.isEmpty(content)) {
            if (!mIsHotTab) {
                showNoCacheView();
                return;
            } else {
                content = FileUtils.readStickerAssetsJson(getContext(), "sticker_home_list");
            }
        }

        List<StickerPack> list = JsonParserUtils.parseStickerPackList(content);
        List<StickerPackData> data = getStickerPackdDatas(list);
        stickerAdapter.setStickerList(data);
        // Load-more is enabled from the has-next flag of the cached JSON until a network response
        // replaces it.
        finishLoadMoreWithNoMoreData(content);        
    }

    /**
     * Turns packs into adapter rows and adds held ads and, on the hot tab, a designer row at the
     * end. Ads are added only when at least one pack row exists, since inserting at index 1 into
     * an empty list throws IndexOutOfBoundsException.
     */
    public List<StickerPackData> getStickerPackdDatas(List<StickerPack> list) {
        List<StickerPackData> data = StickerUtil.getStickerPackData(list, StickerPackData.TYPE_NEW_STICKER);
        if (data.size() > 0) {
            // Example with all three ads held and packs A, B: after the Facebook ad A, F, B; after
            // the install ad A, I, F, B; after the content ad A, C, I, F, B.
            if (mNativeAd != null) {
                stickerAdapter.setFacebookAd(mNativeAd);
                data.add(AD_POSITION, stickerAdapter.getAdStickerPackData());
            }

            if (mNativeAppInstallAd != null) {
                stickerAdapter.setAppInstallAd(mNativeAppInstallAd);
                data.add(AD_POSITION, stickerAdapter.getAdStickerPackData());
            }

            if (mNativeContentAd != null) {
                stickerAdapter.setAppContentAd(mNativeContentAd);
                data.add(AD_POSITION, stickerAdapter.getAdStickerPackData());
            }

            if (mIsHotTab) {
                data.add(data.size(), stickerAdapter.getDesignerStickerPackData());
            }
        }
        return data;
    }

    /**
     * Requests page 1 with 20 items. Calls arriving while a request is still running return at
     * once.
     */
    private void refreshStickerData() {
        if (mRequestLock) {
            return;
        }

        mRequestLock = true;

        // If the error screen is showing, its button is swapped for a progress bar; otherwise the
        // loading view is shown in the empty view.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            if (mErrorGroup.getVisibility() == View.VISIBLE) {
                mTryAgainProgress.setVisibility(View.VISIBLE);
                mTryAgainButton.setVisibility(View.GONE);
                mLoadGroup.setVisibility(View.GONE);
            } else {
                showNoCacheView();
            }
        }

        HttpRequestUtils.requestStickersByTagAndType(mTagId, mType, 20, 1, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An empty body leaves the list, cache and page counter untouched; only the
                // loading status is reset below.
                String content = response.body();
                if (!TextUtils.isEmpty(content)) {
        	        mCurrentPage = 1;
                    // The raw JSON is cached with the current time before parsing, so
                    // readListCache shows this response the next time the tab opens.
                    CacheFileUtil.writeJson(getActivity(), content, "main_sticker_list_cache_" + mTagId,
                            System.currentTimeMillis(), false);
                    List<StickerPack> list = JsonParserUtils.parseStickerPackList(content);
                    List<StickerPackData> data = getStickerPackdDatas(list);
                    stickerAdapter.setStickerList(data);
                    finishLoadMoreWithNoMoreData(content);                    
                    goneEmptyView();
                }
                // Runs on success and on empty bodies alike, releasing mRequestLock and ending the
                // refresh animation.
                setLoadingStatus(true);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                setLoadingStatus(true);
                // Whether the error view actually appears is decided by the checks in
                // showErrorView.
                showErrorView();
            }
        });
    }

    /**
     * Appends page mCurrentPage + 1 without ad rows and without the refresh lock. Example: after a
     * refresh mCurrentPage is 1, so page 2 is asked for; if it holds packs the counter becomes 2,
     * and if it is empty the counter stays 1 and the next attempt asks for page 2 again.
     */
    private void loadMoreStickerData() {
        HttpRequestUtils.requestStickersByTagAndType(mTagId, mType, 20, mCurrentPage + 1, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String content = response.body();
                if (!TextUtils.isEmpty(content)) {
                    List<StickerPack> list = JsonParserUtils.parseStickerPackList(content);
                    if (!Utils.listIsEmpty(list)) {
        		        mCurrentPage += 1;
                    }

                    List<StickerPackData> data = StickerUtil.getStickerPackData(list, StickerPackData.TYPE_NEW_STICKER);
                    stickerAdapter.setStickerListLast(data);
                    finishLoadMoreWithNoMoreData(content);                                        
                }
                // Ends only the load-more animation; mRequestLock is left as it is.
                setLoadingStatus(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                setLoadingStatus(false);
            }
        });
    }

    /**
     * Subscribed users and non-hot tabs get no list ads. A Facebook native ad is tried first when
     * its id string is non-empty; its error, or an empty id, falls back to the AdMob loader.
     */
    private void loadListAd(){
    	if(!PurchaseUtil.isSubscribed(getActivity())){
            if (!mIsHotTab) {
                return;
            }

    		if (!TextUtils.isEmpty(getString(R.string.facebook_ads_id_sticker_feed))) {
                NativeAd nativeAd = new NativeAd(getActivity(), getString(R.string.facebook_ads_id_sticker_feed));
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        Logger.e("AD", "onError:" + error.getErrorMessage());
                        loadAdmobAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Logger.e("AD", "onAdLoaded");
                        // The ad is kept in a field so later list rebuilds in getStickerPackdDatas
                        // include it, and is also inserted into the rows already shown.
                        mNativeAd = nativeAd;
                        stickerAdapter.setFacebookAd(mNativeAd);
                        stickerAdapter.setAdStickerPackData(AD_POSITION);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Logger.e("AD", "onAdClicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Logger.e("AD", "onLoggingImpression");
                    }
                });
                nativeAd.loadAd();
            } else {
                loadAdmobAd();
            }
    	}
    }

    /**
     * Requests one AdMob native ad, muted by default; an app-install ad and a content ad are
     * handled the same way, each stored, handed to the adapter and inserted at AD_POSITION.
     */
    private void loadAdmobAd() {
    	  VideoOptions videoOptions = new VideoOptions.Builder()
        .setStartMuted(true)
        .build();

        AdLoader adLoader = new AdLoader.Builder(mContext, getResources().getString(R.string.sticker_list_ad_id))
                .forAppInstallAd((appInstallAd) -> {
                	mNativeAppInstallAd = appInstallAd;
                	stickerAdapter.setAppInstallAd(appInstallAd);
                	stickerAdapter.setAdStickerPackData(AD_POSITION);                	
                })
                .forContentAd((contentAd) -> {
                	mNativeContentAd = contentAd;
                	stickerAdapter.setAppContentAd(contentAd);
                	stickerAdapter.setAdStickerPackData(AD_POSITION);
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .setRequestMultipleImages(true)
                                .setVideoOptions(videoOptions)
                                .build())
                .build();

   		// The "npa" extra set to "1" asks AdMob for non-personalized ads when AnalysisHelper says
   		// personalization is not allowed.
   		Bundle extras = new Bundle();
   		if (!AnalysisHelper.shouldPersonalized(getActivity())){
   			extras.putString("npa", "1");
   		}
       
   		adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * Reads the has-next flag from the response JSON.
     */
    private void finishLoadMoreWithNoMoreData(String content) {
        loadMoreWithNoMoreDataUI(JsonParserUtils.parseHasNext(content));
    }

    /**
     * true enables load-more and hides the end tip; false disables load-more and shows the tip.
     */
    private void loadMoreWithNoMoreDataUI(boolean hasMore) {
        mSmartRefreshLayout.setEnableLoadMore(hasMore);
        if (hasMore) {
            mMoreTip.setVisibility(View.GONE);
        } else {
            mMoreTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores rows that lack a pack or whose pack has no stickers. For sticker rows it opens the
     * detail screen and then records the snapshot that onFragmentResume compares against.
     */
    @Override
    public void onItemClick(View v, int position, StickerPackData data, int source) {
        if (data == null || data.getStickerPack() == null || Utils.listIsEmpty(data.getStickerPack().getStickers())) {
            return;
        }

        if (data.getType() == StickerPackData.TYPE_STICKER || data.getType() == StickerPackData.TYPE_NEW_STICKER) {
            StickerDetailActivity.startStickerDetailActivity(getActivity(), data.getStickerPack(), source);
            mLastClickStickerPack = data.getStickerPack();
            mLastClickStickerPackPosition = position;
            mLastClickStickerState = StickerUtil.checkStickerDownloadState(mLastClickStickerPack);
            mLastClickLiked = StickerUtil.getStickerLiked(data.getStickerPack().getId());
        }
    }

    /**
     * Posted so the work runs on the handler's thread after the current callback returns. Only the
     * refresh path clears mRequestLock; load-more just stops its footer animation.
     */
    private void setLoadingStatus(boolean isRefresh) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRefresh) {
                    mRequestLock = false;
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * A null body is ignored. Any other body is cached before parsing, an empty parsed list keeps
     * the current banners, and a non-empty one replaces mBannerPackList and rebuilds the carousel
     * on the handler's thread.
     */
    private void refreshStickerBanners() {
        HttpRequestUtils.requestStickerBanners(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String content = response.body();

                if (content == null) {
                    return;
                }

                CacheFileUtil.writeJson(getActivity(), content, "main_sticker_banner_list_cache", System.currentTimeMillis(), false);
                List<StickerPack> list = JsonParserUtils.parseStickerBannerList(content);
                if (Utils.listIsEmpty(list)) {
                    return;
                }

                mBannerPackList = list;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initBanner();
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Adds one 15dp dot per banner with a 6dp left gap after the first, highlights the dot for the
     * current page modulo the count, and keeps the highlight in step on page changes.
     */
    private void initIndicator(final LinearLayout indicator, final ViewPager viewPager, int count) {
        if (count == 0) {
            return;
        }
        indicator.removeAllViews();

        int size = ScreenUtil.dip2px(getContext(), 15f);

        for (int i = 0; i < count; i++) {
            View v = new View(getContext());
            v.setBackgroundResource(R.drawable.sticker_home_viewpage_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i != 0) {
                params.leftMargin = (int) (6 * getContext().getResources().getDisplayMetrics().density);
            }
            params.width = size;
            params.width = size;
            v.setLayoutParams(params);
            indicator.addView(v);
        }
        if (viewPager.getCurrentItem() == 0) {
            // Example: the pager normally sits on page 300 after initBanner, so with 3 banners dot
            // 300 % 3 = 0 is selected.
            indicator.getChildAt(300 % count).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        } else {
            indicator.getChildAt(viewPager.getCurrentItem() % count).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        }


        // Removing earlier listeners keeps a rebuilt carousel from stacking listeners that still
        // point at old dots.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    // Example: page 301 with 3 dots selects dot 1 and resets the other two.
                    if (position % indicator.getChildCount() != i) {
                        indicator.getChildAt(i).setBackgroundResource(R.drawable.sticker_home_viewpage_normal);
                    } else {
                        indicator.getChildAt(i).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Endless pager: it reports Integer.MAX_VALUE pages and wraps each position onto bannerList
     * with a modulo, creating a rounded image view per page.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private static final int ITEM_MARGIN = 0;
        private Context context;
        private List<StickerPack> bannerList;

        BannerPagerAdapter(Context context, List<StickerPack> bannerList) {
            this.context = context;
            this.bannerList = bannerList;
        }

        void setData(List<StickerPack> data) {
            bannerList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returning early on an empty list also avoids a modulo by zero in the next line.
            if (Utils.listIsEmpty(bannerList)) {
                return null;
            }
            // Example: position 302 with 3 banners shows banner 302 % 3 = 2.
            StickerPack pack = bannerList.get(position % bannerList.size());
            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(ScreenUtil.dip2px(context, 4f));
            imageView.setPadding(ScreenUtil.dip2px(context, 0), 0, ScreenUtil.dip2px(context, 0), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            // A banner tap becomes a TYPE_STICKER row so it passes the type check in onItemClick,
            // with position -1 and the banner source, and is then reported to analytics.
            imageView.setOnClickListener((v) -> {
                StickerPackData data = new StickerPackData();
                data.setType(StickerPackData.TYPE_STICKER);
                data.setStickerPack(pack);
                onItemClick(v, -1, data, StickerDetailActivity.FROM_BANNER);
                report("StickerBanner", pack.getId(), pack.getName());
            });

            glide.asDrawable()
                    .load(pack.getBannerUrl())
                    .apply(new RequestOptions()
                            .placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position)))
                    .into(imageView);

            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Sends one analytics event whose parameter joins the pack id and name with an underscore,
     * such as "12_Cats".
     */
    private void report(String action, int id, String name) {
        Bundle params = new Bundle();
        params.putString("StickerDetailName", id + "_" + name);
        AnalysisHelper.onEvent(getContext(), action, params);
    }

    /**
     * Called when the user subscribes; the adapter drops its ad rows.
     */
    @Override
    public void removeAdsForVip() {
        if (stickerAdapter != null) {
            stickerAdapter.removeAds();
        }
    }

	@Override
	public void hideSubs() {
	}

    @Override
	public void onDeleteFinish(int position) {

	}

    @Override
    public void onDownloadFinish(int stickerId) {
    }

    /**
	 * 更新条目状态
	 * @param sticker
	 */
    private void updateStickerState(StickerPack sticker){
        // Ids of -1 are skipped. The row is found by id and updated on the main looper, because
        // this is reached from the rewarded ad callback.
        if (sticker == null) {
            return;
        }

        if (sticker.getId() == -1) {
            return;
        }

        int position = getPosition(sticker);
        mHandler.post(() -> stickerAdapter.updateState(position));
    }

    /**
     * Same as the pack overload but looks the row up by id alone.
     */
    private void updateStickerState(int stickerId) {
        if (stickerId == -1) {
            return;
        }

        int position = getPosition(stickerId);
        mHandler.post(() -> stickerAdapter.updateState(position));
    }

    /**
     * Button type 0 asks for confirmation before deleting, 3 opens the buy dialog with this
     * fragment as its listener, and 1 or 2 only report the download click; any other value does
     * nothing.
     */
    @Override
    public void onButtonClick(StickerPack sticker, int buttonType, int position) {
        if (buttonType == 0) {
            // The delete, row refresh and report run only when the confirmation dialog calls back,
            // using the position captured at click time.
            DialogUtils.showDeleteStickerDialog(getActivity(), (dialog, which) -> {
                StickerUtil.deleteSticker(sticker.getId());
	            stickerAdapter.updateState(position);
				StickerReportUtils.reportStickerAction("StickerListDelete",sticker,"main");
            }); 
        } else if (buttonType == 3) {
            // Kept so it can be dismissed when a rewarded video starts or a reward is granted.
            mShowBuyStickerDialog = DialogUtils.showBuyStickerDialog(getActivity(), sticker, this);
        } else if (buttonType == 2 || buttonType == 1) {
            StickerReportUtils.reportStickerListDownloadButtonClick(sticker,"main");
            AnalysisHelper.setUserProperties(KiwiApplication.getContext(), "StickerDownload",
                    sticker.getId() + "_" + sticker.getName());
        }
    }

    @Override
    public void onStickerBuyListener(StickerPack sticker) {
        if (sticker == null) {
            return;
        }

        buySticker(sticker);
    }

    /**
     * Replaces the rewarded ad's listener with one bound to this pack, starts loading, then shows
     * the unlock dialog. Because the listener is replaced on each call, a reward always goes to
     * the pack chosen most recently.
     */
    @Override
    public void onStickerFreeUnlockListener(StickerPack sticker) {
        if (sticker == null) {
            return;
        }

	    StickerReportUtils.reportStickerAction("StickerListRewardedClick",sticker,"main");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(KiwiApplication.getContext());
        setAdListener(sticker);
        loadRewardedVideoAd();
        showStickerRewardedAdDialog(getActivity(), sticker);
    }

    /**
     * Ends the billing connection and detaches and destroys the rewarded ad so its callbacks no
     * longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeConnection();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(KiwiApplication.getContext());
        }
    }

    /**
     * Linear scan of the adapter rows for the first pack with the same id, skipping rows without a
     * pack; returns -1 for a null pack, an empty list or no match.
     */
    private int getPosition(StickerPack sticker) {
        if (sticker == null) {
            return -1;
        }

        List<StickerPackData> stickers = stickerAdapter.getStickerData();
        if (Utils.listIsEmpty(stickers)) {
            return -1;
        }

        for (int i = 0; i < stickers.size(); i++) {
            StickerPackData data = stickers.get(i);
            if (data == null) {
                continue;
            }
            StickerPack pack = data.getStickerPack();
            if (pack == null) {
                continue;
            }
            if (pack.getId() == sticker.getId()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same scan as the pack overload, matching on the given id.
     */
    private int getPosition(int stickerId) {
        List<StickerPackData> stickers = stickerAdapter.getStickerData();
        if (Utils.listIsEmpty(stickers)) {
            return -1;
        }

        for (int i = 0; i < stickers.size(); i++) {
            StickerPackData data = stickers.get(i);
            if (data == null) {
                continue;
            }
            StickerPack pack = data.getStickerPack();
            if (pack == null) {
                continue;
            }
            if (pack.getId() == stickerId) {
                return i;
            }
        }

        return -1;
    }

    private void closeShowBuyStickerDialog() {
        if (mShowBuyStickerDialog != null) {
            mShowBuyStickerDialog.dismiss();
        }
    }

    /**
     * Starts a load only when no ad is loaded yet, so repeated unlock clicks do not restart a
     * finished load.
     */
    private void loadRewardedVideoAd() {
       	if (mRewardedVideoAd != null && !mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
        }    	
    }

    /**
     * Binds the reward handling to the given pack; only the loaded, reward and load-failure
     * callbacks act.
     */
    private void setAdListener(StickerPack sticker) {
        if (mRewardedVideoAd == null) {
            return;
        }

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // A video that finishes loading shows itself only while the dialog is open and the
                // user has pressed unlock; otherwise it stays loaded for the next unlock click.
                if (!mRewardedAdDialogShow || !mRewardedAdDialogUnlockClick) {
                    return;
                }
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    closeRewardedAdDialog();
                    closeShowBuyStickerDialog();
                    mRewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Adds the pack id as a string to the set of watched-ad packs and saves it, then
                // caches the pack, refreshes its row and closes both dialogs.
                Set<String> adWatchs = KiwiApplication.getStickerAdWatchs(KiwiApplication.getContext());
                adWatchs.add(sticker.getId() + "");
                SharedPrefsUtil.setStickerAdSet(getContext(), adWatchs);
                reportUserProperties("StickerRewardedAdWatch", sticker);
                StickerReportUtils.reportStickerAction("StickerListRewardedSuccess",sticker,"main");
                StickerUtil.cacheStickerPack(KiwiApplication.getContext(), sticker, null);
                updateStickerState(sticker);
                closeShowBuyStickerDialog();
                closeRewardedAdDialog();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Feedback is shown only while the user is waiting in the dialog; the button is
                // re-enabled and the spinner swapped back for the play icon so they can try again.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {
                    Toast.makeText(KiwiApplication.getContext(), getResources().getString(R.string.rewarded_ad_error_tip), Toast.LENGTH_SHORT).show();
                    if (adDialogUnLockBt != null && adDialogLoadView != null && adDialogPlayIcon != null) {
                        adDialogUnLockBt.setEnabled(true);
                        adDialogLoadView.stop();
                        adDialogLoadView.setVisibility(View.GONE);
                        adDialogPlayIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    /**
     * Dismissing fires the dialog's dismiss listener, which clears both rewarded dialog flags.
     */
    private void closeRewardedAdDialog() {
        if (mRewardedAdDialog != null && mRewardedAdDialog.isShowing()) {
            mRewardedAdDialog.dismiss();
        }
    }

    /**
     * Builds and shows the unlock dialog for one pack and stores its button, spinner and play icon
     * in fields so the rewarded ad callbacks can update them.
     */
    public void showStickerRewardedAdDialog(Activity activity, StickerPack sticker) {
        if (sticker == null) {
            return;
        }

        View dialogView = View.inflate(activity, R.layout.dialog_sticker_ad_layout, null);
        TextView title = dialogView.findViewById(R.id.sticker_name);
        title.setText(sticker.getName());
        adDialogUnLockBt = dialogView.findViewById(R.id.unlock_bt);
        RoundedImageView imageView = dialogView.findViewById(R.id.sticker_icon);
        Glide.with(activity).load(sticker.getIconUrl()).into(imageView);

        AlertDialog.Builder dialodBuilder = new AlertDialog.Builder(activity);
        dialodBuilder.setView(dialogView);
        // show() returns the dialog that is already on screen, and the open flag is set at the
        // same moment.
        mRewardedAdDialog = dialodBuilder.show();
        mRewardedAdDialogShow = true;
        adDialogLoadView = dialogView.findViewById(R.id.load_view);
        adDialogPlayIcon = dialogView.findViewById(R.id.play_icon);
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeRewardedAdDialog();
            }
        });

        adDialogUnLockBt.setEnabled(true);
        adDialogUnLockBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StickerReportUtils.reportStickerAction("StickerListDialogUnlockClick",sticker,"main");
                StickerReportUtils.reportStickerAction("StickerListRewardedSuccess",sticker,"main");
                mRewardedAdDialogUnlockClick = true;
                // A loaded video plays at once and the dialog closes; otherwise a load starts, the
                // play icon turns into a spinner and the button is disabled until the load
                // callback decides what happens.
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    closeRewardedAdDialog();
                } else {
                    loadRewardedVideoAd();
                    adDialogPlayIcon.setVisibility(View.GONE);
                    adDialogLoadView.setVisibility(View.VISIBLE);
                    adDialogLoadView.start();
                    adDialogUnLockBt.setEnabled(false);
                }
            }
        });

        // Clearing both flags on any dismissal stops a later load from showing the video on its
        // own.
        mRewardedAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRewardedAdDialogShow = false;
                mRewardedAdDialogUnlockClick = false;
            }
        });
    }

    /**
     * Creates the two billing listeners and the client on first use and reuses them, updating the
     * pack both listeners refer to on every call. A ready client launches the purchase at once;
     * otherwise the purchase starts from onBillingSetupFinished after the connection is made.
     */
    private void buySticker(StickerPack sticker) {
        StickerReportUtils.reportStickerAction("StickerListBuyClick",sticker,"main");
        if (mPurchasesUpdatedListener == null) {
            mPurchasesUpdatedListener = new MyPurchasesUpdatedListener();
        }
        mPurchasesUpdatedListener.setStickerPack(sticker);

        if (mBillingClientStateListener == null) {
            mBillingClientStateListener = new MyBillingClientStateListener();
        }
        mBillingClientStateListener.setStickerPack(sticker);

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(getActivity()).setListener(mPurchasesUpdatedListener).build();
        }

        if (mBillingClient.isReady()) {
            pay(getActivity(), mBillingClient, sticker.getPlayPurchaseId());
        } else {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }

    /**
     * Holds the pack to buy once the billing connection is up.
     */
    class MyBillingClientStateListener implements BillingClientStateListener {

        private StickerPack mPack;

        public void setStickerPack(StickerPack pack) {
            mPack = pack;
        }

        @Override
        public void onBillingSetupFinished(int billingResponseCode) {
            Logger.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
            // OK launches the purchase for the stored pack, ERROR ends the connection, and any
            // other code does nothing.
            if (billingResponseCode == BillingClient.BillingResponse.OK) {
                pay(getActivity(), mBillingClient, mPack.getPlayPurchaseId());
            } else if (billingResponseCode == BillingClient.BillingResponse.ERROR) {
                closeConnection();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Ends the connection; the next buySticker call finds the client not ready and
            // connects again.
            closeConnection();
        }

    }

    /**
     * Receives purchase results and applies them to the pack stored by buySticker.
     */
    class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {

        private StickerPack mPack;

        public void setStickerPack(StickerPack pack) {
            mPack = pack;
        }

        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            Logger.e(TAG, "onPurchasesUpdated() responseCode:" + responseCode);
            // OK counts as a purchase of the stored pack without reading the purchases list; a
            // user cancel is silent, and any other code shows a toast with PurchaseUtil's message.
            if (responseCode == BillingClient.BillingResponse.OK) {
                buySuccess(mPack);
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED){
            } else {
                Toast.makeText(KiwiApplication.getContext(), PurchaseUtil.getErrorMessage(KiwiApplication.getContext(), responseCode), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Launches a one-time in-app purchase for the product id; does nothing when the client is
     * missing or not connected.
     */
    private void pay(Activity activity, BillingClient billingClient, String productId) {
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(productId)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Only a connected client is ended; the client object itself is kept for later purchases.
     */
    private void closeConnection() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Records the pack's purchase id in the saved set of bought packs, caches the pack and reports
     * the purchase.
     */
    private void buySuccess(StickerPack pack) {
        reportUserProperties("StickerBuy", pack);
        Set<String> strings = KiwiApplication.getStickerBuys(KiwiApplication.getContext());
        strings.add(pack.getPlayPurchaseId());
        SharedPrefsUtil.setStickerBuysSet(KiwiApplication.getContext(), strings);
        StickerUtil.cacheStickerPack(KiwiApplication.getContext(), pack, null);
        StickerReportUtils.reportStickerAction("StickerListBuySuccess",pack,"main");
    }

    /**
     * Sets an analytics user property whose value joins the pack id and name with an underscore.
     */
    private void reportUserProperties(String action, StickerPack pack) {
        AnalysisHelper.setUserProperties(getContext(), action,
                pack.getId() + "_" + pack.getName());
    }

}
