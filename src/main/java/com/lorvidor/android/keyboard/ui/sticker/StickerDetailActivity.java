/*
 * Shows one sticker pack in detail: its header, tags, author, a three-column grid of its stickers,
 * and like, share and get actions, with a header bar that appears and hides as the page scrolls.
 * The pack and its source screen come from the launching Intent, and every later step reads that
 * pack. The get button's look is rebuilt on each resume from local storage, subscription status
 * and two saved sets (packs unlocked by a watched ad, and purchase ids bought). A pack that is not
 * free can be unlocked through Google Play Billing or a rewarded AdMob video. Each path ends in
 * downloadSticker, whose finish callback switches the buttons to the added state.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.sticker.lib.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.MelonsDialogUtil;
import com.lorvidor.android.keyboard.utils.NetworkUtil;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.CircleImageView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.SuspensionScrollView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.List;
import java.util.Set;

public class StickerDetailActivity extends KeyboardBaseActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener
        , StickerDetailAdapter.DetailStickerShareListener, OnStickerDialogListener, StickerUtil.StickerDownloadListener {
    /**
     * Log tag used by the billing callbacks.
     */
    private final String    TAG = StickerDetailActivity.class.getName();
    private Context mContext;
    /**
     * Public key strings that callers use as Intent extra names and as an action name.
     */
    public static final String STATE_ACTION = "com.lorvidor.android.keyboard.ui.sticker.state_action";
    public static final String STICKER_PACK = "stickerPack";//需要展示的表情的对象
    public static final String STICKER_FROM = "stickerFrom";
    /**
     * Source-screen codes passed as STICKER_FROM; report turns them into the analytics "from"
     * value, and FROM_HOME and FROM_DESIGNER also add the compress suffix to the icon URL.
     */
    public static final int FROM_HOME = 1;
    public static final int FROM_DESIGNER = 2;
    public static final int FROM_LOCAL = 3;
    public static final int FROM_BANNER = 4;

    /**
     * AdMob app id passed to MobileAds.initialize and the ad unit id passed to loadAd for the
     * rewarded video.
     */
    public static final String APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String AD_ID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";

    /**
     * Defaults to 0 when the Intent has no STICKER_FROM extra; 0 matches no FROM_ code, so report
     * then sends an empty "from".
     */
    private int mFrom;  //1 home    2 designer  3 local  4banner

    private RequestManager mGlide;
    private SuspensionScrollView mScrollView;
    //展示的表情的对象
    private StickerPack mStickerPack;
    private StickerDetailAdapter detailAdapter;
    private RecyclerView mRecyclerview;
    private GridLayoutManager gridLayoutManager;
    private CircleImageView autherHeader;
    private TextView autherName;
    private TextView autherDescription;
    private RelativeLayout designerView;//设计者的信息介绍的布局
    private ProgressBar mProgress;
    private ProgressBar mTopProgress;
    private View mStickerGetBt;
    private TextView mStickerGetBtText;
    private View mTopStickerGetBt;
    private TextView mTopStickerGetBtText;
    private ImageView mTopStickerIcon;
    private TextView mTopStickerName;
    private View mTopScrollHeadView;
    private LottieAnimationView mBottomLottieAnimationView;
    private ImageView mTopLikeIcon;
    private TextView mTopLikeSize;
    private ImageView mTopDownloadIcon;
    private TextView mTopDownloadSize;
    private TextView mBottomLikeText;
    private TextView mBottomDownloadText;
    private ImageView mBottomLikeIcon;
    private LottieAnimationView mLikeTopAnimationView;
    private View mBottomLikeButton;

    /**
     * Overlay holding a second like counter, shown only while the bottom like animation plays.
     */
    private View mBottomCopyRoot;
    private TextView mCopyBottomLikeSize;

    /**
     * Created lazily by buySticker and kept for the activity's life; closeConnection ends it in
     * onDestroy.
     */
    private BillingClient mBillingClient;
    /**
     * Kept so a successful reward can close the buy dialog that opened the ad flow.
     */
    private Dialog mShowBuyStickerDialog;

    private FrameLayout mAdGroup;

    /**
     * Stays null whenever initRewardedVideoAd decides no ad is needed, so every ad call below
     * first checks it for null.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private AlertDialog mRewardedAdDialog;
    /**
     * The two flags together mean the unlock dialog is open and the user has pressed unlock. Only
     * then do load results show the ad or report an error; onDismiss clears both.
     */
    private boolean mRewardedAdDialogShow;
    private boolean mRewardedAdDialogUnlockClick;
    private SmileyLoadingView adDialogLoadView;
    private ImageView adDialogPlayIcon;
    private View adDialogUnLockBt;

    /**
     * Main-looper handler used to move the sticker download and delete callbacks onto the UI
     * thread before they touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null context or pack starts nothing. A non-Activity context has no task to launch into, so
     * FLAG_ACTIVITY_NEW_TASK is added. The pack travels as a parcelable extra that initIntent
     * reads back.
     */
    public static void startStickerDetailActivity(Context context, StickerPack stickerPack, int from) {
        if (context == null || stickerPack == null) return;
        Intent intent = new Intent(context, StickerDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(STICKER_FROM, from);
        intent.putExtra(STICKER_PACK, stickerPack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters. initIntent must run first, because each later step reads
        // mStickerPack. initView must run before initHeaderData and initLike, which write into the
        // counters it looks up. initButton must run before onResume, whose setButtonState uses
        // mProgress.
        setContentView(R.layout.activity_sticker_detail);
        mGlide = Glide.with(this);
        mContext = getApplicationContext();
        initIntent();
        // Without a pack the rest of setup is skipped and only the bare layout is shown.
        if (mStickerPack == null) return;
        initAd();
        initToobar();
        initView();
        initRecyclerview();
        initButton();
        initHeaderData();
        initAuther();
        initLike();
        report("StickerDetailAll");
    }

    /**
     * A pack already liked on this device shows its server count plus one, because that count was
     * taken before this device's like.
     */
    private void initLike() {
        if (StickerUtil.getStickerLiked(mStickerPack.getId())){
            setLikeSizeAddOne();
        }
    }

    /**
     * Displays the server like count plus one on the top and bottom labels, e.g. 41 likes shows as
     * 42. The pack's own count is left unchanged, so calling this twice still shows 42.
     */
    private void setLikeSizeAddOne(){
        String likes = String.valueOf(mStickerPack.getLikes() + 1);
        mTopLikeSize.setText(likes);
        mBottomLikeText.setText(likes);
    }

    /**
     * Same plus-one rule for downloads, e.g. 7 becomes 8 on both labels; it is called only after a
     * download has been saved.
     */
    private void setDownloadSizeAddOne(){
        String downloads = String.valueOf(mStickerPack.getDownloads() + 1);
        mTopDownloadSize.setText(downloads);
        mBottomDownloadText.setText(downloads);
    }

    /**
     * Fills the header from the pack and wires the main get button. The tag list is built only
     * when the pack has tags; otherwise the method returns before the RecyclerView is touched.
     */
    private void initHeaderData() {
        ImageView pic = findViewById(R.id.pic);
        TextView name = findViewById(R.id.name);
        name.setText(mStickerPack.getName());
        mTopStickerName.setText(mStickerPack.getName());
        String likes = mStickerPack.getLikes() + "";
        mTopLikeSize.setText(likes);
        String downloads = mStickerPack.getDownloads() + "";
        mBottomDownloadText.setText(downloads);

        // The top get button's listener is set in initView; this wires the one in the page body.
        mStickerGetBt = findViewById(R.id.sticker_get_bt);
        mStickerGetBtText = findViewById(R.id.sticker_get_bt_text);
        mStickerGetBt.setOnClickListener(this);

        String topDownloads = String.valueOf(mStickerPack.getDownloads());
        mTopDownloadSize.setText(topDownloads);

        String iconUrl = mStickerPack.getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            // The compress suffix is added only for packs opened from home or designer screens;
            // packs from local storage or a banner load the icon URL unchanged.
            if (mFrom == FROM_HOME || mFrom == FROM_DESIGNER) {
                iconUrl += StickerUtil.compress;
            }
            mGlide.load(iconUrl).into(pic);
            mGlide.load(iconUrl).into(mTopStickerIcon);
        }
        if (Utils.listIsEmpty(mStickerPack.getTags())) return;
        RecyclerView tagsRecyclerView = findViewById(R.id.tags);
        // Nested scrolling is turned off so the outer scroll view scrolls the whole page, tags
        // included.
        tagsRecyclerView.setNestedScrollingEnabled(false);
        // The flexbox layout wraps tags onto new rows as each row fills, instead of using a fixed
        // grid.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getApplicationContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        tagsRecyclerView.setLayoutManager(flexboxLayoutManager);
        StickerDetailAdapter.TagsAdapter adapter = new StickerDetailAdapter.TagsAdapter(this, mStickerPack.getTags());
        tagsRecyclerView.setAdapter(adapter);

    }

    /**
     * Looks up the header and counter views and sets their first values. The like views get their
     * click listeners later, from likeButtonUnSelect, so a pack that is already liked never
     * becomes clickable.
     */
    private void initView() {
        mTopScrollHeadView = findViewById(R.id.top_head_view);
        mScrollView = findViewById(R.id.scrollView);
        // The scroll view reports when the pinned top bar should appear or go away. Each callback
        // returns early when the bar is already in the wanted state, so repeated scroll events do
        // not reset visibility.
        mScrollView.addScrollStateListener(new SuspensionScrollView.ScrollStateListener() {
            @Override
            public void showView() {
                if (mTopScrollHeadView.getVisibility() == View.VISIBLE) return;
                mTopScrollHeadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void goneView() {
                if (View.GONE == mTopScrollHeadView.getVisibility()) return;
                mTopScrollHeadView.setVisibility(View.GONE);
            }
        });


        mLikeTopAnimationView = findViewById(R.id.like_top_animation_view);

        mBottomCopyRoot = findViewById(R.id.copy_root);
        mCopyBottomLikeSize = findViewById(R.id.copy_bottom_like_size);
        mBottomLottieAnimationView = findViewById(R.id.like_bottom_animation_view);
        mTopLikeIcon = findViewById(R.id.top_like_icon);
        mTopLikeSize = findViewById(R.id.top_like_size);
        mTopDownloadIcon = findViewById(R.id.top_download_icon);
        mTopDownloadSize = findViewById(R.id.top_download_size);

        // Tapping the top download count acts like the get button; see onClick.
        mTopDownloadIcon.setOnClickListener(this);
        mTopDownloadSize.setOnClickListener(this);

        mBottomDownloadText = findViewById(R.id.download_size);
        mBottomLikeText = findViewById(R.id.like_size);

        mBottomDownloadText.setText(String.valueOf(mStickerPack.getDownloads()));
        mBottomLikeText.setText(String.valueOf(mStickerPack.getLikes()));
        mCopyBottomLikeSize.setText(String.valueOf(mStickerPack.getLikes()));

        mTopStickerIcon = findViewById(R.id.top_pic);
        mTopStickerName = findViewById(R.id.top_name);
        mTopStickerGetBt = findViewById(R.id.top_sticker_get_bt);
        mTopStickerGetBtText = findViewById(R.id.top_sticker_get_bt_text);
        mTopProgress = findViewById(R.id.top_progress);

        mTopStickerGetBt.setOnClickListener(this);
    }

    /**
     * The ad listener is cleared before destroy so no reward or load callback reaches this
     * finished activity. The billing connection is closed after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(getApplicationContext());
        }
        super.onDestroy();
        closeConnection();
    }

    /**
     * The buttons and like state are rebuilt on every resume, so a download, delete, purchase or
     * subscription made elsewhere shows up when the user returns.
     */
    @Override
    protected void onResume() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(getApplicationContext());
        }
        super.onResume();
        setButtonState();
        setLikeButtonState();
    }

    @Override
    protected void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(getApplicationContext());
        }
        super.onPause();
    }

    /**
     * Handles the result of launchBillingFlow. OK is treated as a purchase of this pack without
     * looking at the purchases list. A user cancel does nothing, and any other code shows
     * PurchaseUtil's message for that code.
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            Logger.e(TAG, "onPurchasesUpdated() responseCode:"+responseCode);
            if (responseCode == BillingClient.BillingResponse.OK) {
                buySuccess();
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                //取消
            } else {
                Toast.makeText(getApplicationContext(), PurchaseUtil.getErrorMessage(getApplicationContext(), responseCode), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Used when buySticker finds the client not ready. A successful setup goes straight into the
     * purchase flow. ERROR or a disconnect closes the connection, and any other setup code is
     * ignored.
     */
    BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(int billingResponseCode) {
            Logger.e(TAG, "onBillingSetupFinished() billingResponseCode:"+billingResponseCode);
            if (billingResponseCode == BillingClient.BillingResponse.OK) {
                pay(StickerDetailActivity.this, mBillingClient, mStickerPack.getPlayPurchaseId());
            } else if (billingResponseCode == BillingClient.BillingResponse.ERROR) {
                closeConnection();
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            closeConnection();
        }
    };

    /**
     * Subscribers get no ad area. Everyone else gets a freshly inflated ad view; removeAllViews
     * first keeps repeat calls from stacking views.
     */
    private void initAd() {
        initRewardedVideoAd();
        mAdGroup = (FrameLayout) findViewById(R.id.ad_group);
        if (PurchaseUtil.isSubscribed(this)) {
            mAdGroup.setVisibility(View.GONE);
        } else {
            mAdGroup.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.sticker_detail_ad_view, null);
            mAdGroup.removeAllViews();
            mAdGroup.addView(view);
        }
    }

    /**
     * A rewarded ad is loaded only when it could unlock something: the pack is not stored locally,
     * the user is not subscribed, the pack is not free, no ad was watched for it and its purchase
     * id was not bought. The watched set is keyed by the pack id as a string, e.g. "12", while the
     * bought set is keyed by the play purchase id.
     */
    private void initRewardedVideoAd() {
        if (mStickerPack == null) {
            return;
        }
        if (StickerUtil.stickerExistence(this, mStickerPack.getId())) return;   //表情包存在就不加载广告了
        if (PurchaseUtil.isSubscribed(getApplicationContext())) return; //会员不加载广告
        Set<String> stickerBuys = KiwiApplication.getStickerBuys(this);
        Set<String> stickerAdWatchs = KiwiApplication.getStickerAdWatchs(this);
        if (mStickerPack.isFree() || stickerAdWatchs.contains(mStickerPack.getId() + "") || stickerBuys.contains(mStickerPack.getPlayPurchaseId())) {
            return;
        }
        MobileAds.initialize(getApplicationContext(), APP_ID);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        setAdListener();
        loadRewardedVideoAd();
    }

    /**
     * Safe to call whether or not the dialog was ever created or is still showing.
     */
    private void closeBuyStickerDialog() {
        if (mShowBuyStickerDialog != null && mShowBuyStickerDialog.isShowing()) {
            mShowBuyStickerDialog.dismiss();
        }
    }

    private void closeRewardedAdDialog() {
        if (mRewardedAdDialog != null && mRewardedAdDialog.isShowing()) {
            mRewardedAdDialog.dismiss();
        }
    }

    /**
     * Starts a load only when an ad object exists and nothing is loaded yet, so repeated taps do
     * not restart a pending or finished load. The "npa" extra is added only when AnalysisHelper
     * says ads should not be personalized.
     */
    private void loadRewardedVideoAd() {
        if (mRewardedVideoAd != null && !mRewardedVideoAd.isLoaded()) {
            Bundle extras = new Bundle();
            if (!AnalysisHelper.shouldPersonalized(this)) {
                extras.putString("npa", "1");
            }
            mRewardedVideoAd.loadAd(AD_ID, new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        }
    }


    /**
     * A missing Intent leaves mStickerPack null, which makes onCreate stop after setting the
     * layout.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mStickerPack = intent.getParcelableExtra(STICKER_PACK);
            mFrom = intent.getIntExtra(STICKER_FROM, 0);
        }
    }

    /**
     * The navigation arrow finishes the screen; menu item clicks go to onMenuItemClick.
     */
    private void initToobar() {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sticker);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * The like button and icon are only looked up here; their listeners depend on like state and
     * are set by likeButtonUnSelect.
     */
    private void initButton() {

        mProgress = findViewById(R.id.progress);
        findViewById(R.id.bottom_download_bt).setOnClickListener(this);
        findViewById(R.id.bottom_share_bt).setOnClickListener(this);
        mBottomLikeButton = findViewById(R.id.bottom_like_bt);
        mBottomLikeIcon = findViewById(R.id.bottom_like_icon);
    }

    /**
     * Chooses the get-button look. A locally stored pack shows added. A subscriber shows download.
     * A free, ad-watched or bought pack shows download. Anything else shows buy. It uses the same
     * checks as initRewardedVideoAd, so the ad is loaded exactly when the button would lead to the
     * buy path.
     */
    private void setButtonState() {
        if (StickerUtil.stickerExistence(this, mStickerPack.getId())) {  //存在
            setDeleteState();
        } else {
            if (PurchaseUtil.isSubscribed(getApplicationContext())) {
                setVipDonwloadState();
                report("StickerDetailNoDown");
                return;
            }

            Set<String> stickerBuys = KiwiApplication.getStickerBuys(this);
            Set<String> stickerAdWatchs = KiwiApplication.getStickerAdWatchs(this);
            if (mStickerPack.isFree() || stickerAdWatchs.contains(mStickerPack.getId() + "") || stickerBuys.contains(mStickerPack.getPlayPurchaseId())) {
                setDonwloadState();
                report("StickerDetailNoDown");
            } else {
                setBuyState();
            }
        }
    }

    /**
     * Sends an analytics event tagged with "id_name" and the source screen. For example, pack 12
     * named "Cats" opened from home sends "12_Cats" and "main".
     */
    private void report(String module) {
        String from = "";
        if (mFrom == FROM_HOME) {
            from = "main";
        } else if (mFrom == FROM_LOCAL) {
            from = "local";
        } else if (mFrom == FROM_DESIGNER) {
            from = "designer";
        } else if (mFrom == FROM_BANNER) {
            from = "banner";
        }
        Bundle bundle = new Bundle();
        bundle.putString("StickerDetailName", mStickerPack.getId() + "_" + mStickerPack.getName());
        bundle.putString("StickerDetailFrom", from);
        AnalysisHelper.onEvent(this, module, bundle);
    }

    /**
     * Sets a user property named by module to the same "id_name" string used in report.
     */
    private void reportUserProperties(String module) {
        AnalysisHelper.setUserProperties(getApplicationContext(), module, mStickerPack.getId() + "_" + mStickerPack.getName());
    }

    /**
     * Three columns, with nested scrolling off so the page scroll view owns scrolling.
     * PauseOnFling gets the Glide manager so image loads can follow the list's scroll state.
     */
    private void initRecyclerview() {
        mRecyclerview = findViewById(R.id.sticker_detail_recyclerview);
        mRecyclerview.setNestedScrollingEnabled(false);
        gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        detailAdapter = new StickerDetailAdapter(this, mGlide, mStickerPack, mFrom);
        detailAdapter.setDetailStickerShareListener(this);
        mRecyclerview.setAdapter(detailAdapter);
        mRecyclerview.addOnScrollListener(new PauseOnFling(mGlide));
    }

    /**
     * When the pack hides its author, the block is hidden and no click listener is set, so the
     * designer screen cannot open. When the author is null, the block stays visible but empty,
     * though still clickable.
     */
    private void initAuther() {
        autherHeader = findViewById(R.id.profile_image);
        autherName = findViewById(R.id.auther_name);
        autherDescription = findViewById(R.id.auther_description);
        designerView = findViewById(R.id.auther_view);
        if (!mStickerPack.isShowAuthor()) {
            designerView.setVisibility(View.GONE);
            return;
        }
        designerView.setOnClickListener(this);
        Author author = mStickerPack.getAuthor();
        if (author != null) {
            autherName.setText(author.getName());
            autherDescription.setText(author.getDescription());
            // The avatar is loaded as a bitmap into a plain target, then set directly on the
            // circular view.
            mGlide.asBitmap().load(author.getAvatar() + StickerUtil.compress).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    autherHeader.setImageBitmap(resource);
                }
            });
        }

    }

    /**
     * Added look on both get buttons; the progress bars are hidden so this also ends the
     * downloading state.
     */
    private void setDeleteState() {
        mProgress.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.GONE);
        mStickerGetBt.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.VISIBLE);
        mStickerGetBtText.setText(R.string.sticker_added_text);
        mTopStickerGetBtText.setText(R.string.sticker_added_text);
        mStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.home_sticker_added));
        mTopStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.home_sticker_added));
        mStickerGetBtText.setTextColor(mContext.getResources().getColor(R.color.sticker_added_color));
        mTopStickerGetBtText.setTextColor(mContext.getResources().getColor(R.color.sticker_added_color));
    }

    /**
     * Add look on both get buttons. setVipDonwloadState and setBuyState both delegate here, so all
     * three states look the same.
     */
    private void setDonwloadState() {
        mProgress.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.GONE);
        mStickerGetBt.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.VISIBLE);
        mStickerGetBtText.setText(getString(R.string.sticker_add_text));
        mTopStickerGetBtText.setText(getString(R.string.sticker_add_text));
        mStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.constacts_btn_selector));
        mTopStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.constacts_btn_selector));
        mStickerGetBtText.setTextColor(Color.WHITE);
        mTopStickerGetBtText.setTextColor(Color.WHITE);
    }

    private void setVipDonwloadState(){
        setDonwloadState();
    }

    private void setBuyState(){
        setDonwloadState();
    }

    /**
     * The bottom button turns INVISIBLE, keeping its layout space so the progress bar takes its
     * place. The top one turns GONE.
     */
    private void setDownloadingState() {
        mStickerGetBt.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);

        mTopStickerGetBt.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.VISIBLE);
    }

    /**
     * A single handler for every view this activity registers. The download counts and the bottom
     * download button take the same path as the get buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.auther_view) {
            startStickerDesignerActivity();
            report("StickerDetailAv");
        } else if (id == R.id.top_sticker_get_bt || id == R.id.sticker_get_bt) {
            stateButtonClick();
        } else if (id == R.id.bottom_like_bt) {
            bottomLikeClick();
        } else if (id == R.id.bottom_share_bt) {
            share();
        } else if (id == R.id.top_like_icon || id == R.id.top_like_size) {
            topLikeClick();
        } else if (id == R.id.top_download_icon || id == R.id.top_download_size || id == R.id.bottom_download_bt) {
            stateButtonClick();
        }
    }

    /**
     * Acts on the code from checkStickerDownloadState. 0 asks to confirm deletion, 1 or 2 starts a
     * download, and 3 opens the buy dialog with this activity as its listener. Any other value
     * does nothing.
     */
    private void stateButtonClick() {
        int state = StickerUtil.checkStickerDownloadState(mStickerPack);
        if (state == 0) {  //点击事件是删除
            DialogUtils.showDeleteStickerDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSticker();
                    report("StickerDetailDelete");
                }
            });
        } else if (state == 1 || state == 2) {
            downloadSticker();
        } else if (state == 3) {
            mShowBuyStickerDialog = DialogUtils.showBuyStickerDialog(this, mStickerPack, this);
        }
    }

    /**
     * Does nothing when offline. The copy overlay with its own counter is shown only while the
     * Lottie animation plays and is hidden when the animation ends. likeButtonSelect then removes
     * the like listeners, so one like is sent per screen visit.
     */
    private void bottomLikeClick() {
        if (!NetworkUtil.isNetworkUp(KiwiApplication.getContext())) return;
        mBottomCopyRoot.setVisibility(View.VISIBLE);
        mBottomLottieAnimationView.playAnimation();
        mBottomLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBottomCopyRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        likeButtonSelect();
        likeClick();
    }

    /**
     * Same as bottomLikeClick, but plays the top animation view.
     */
    private void topLikeClick() {
        if (!NetworkUtil.isNetworkUp(KiwiApplication.getContext())) return;
        mLikeTopAnimationView.setVisibility(View.VISIBLE);
        mLikeTopAnimationView.playAnimation();
        mLikeTopAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeTopAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        likeButtonSelect();
        likeClick();
    }

    /**
     * Saves the like locally before sending it to the server, so the plus-one count and the
     * selected look survive a later resume.
     */
    public void likeClick() {
        StickerUtil.setStickerLiked(mStickerPack.getId());
        setLikeSizeAddOne();
        HttpRequestUtils.requestLikeSticker(mStickerPack.getId());
        likeButtonSelect();
        report("StickerDetailLike");
    }

    @Override
    public void onStickerBuyListener(StickerPack stickerPack) {
        buySticker();
    }

    /**
     * Starts loading the ad before the dialog opens, so it may already be ready when unlock is
     * pressed.
     */
    @Override
    public void onStickerFreeUnlockListener(StickerPack stickerPack) {
        report("StickerDetailRewardedClick");
        loadRewardedVideoAd();
        showStickerRewardedAdDialog(this, mStickerPack);
    }

    /**
     * Ignores callbacks for other packs; posts to the main thread before changing views.
     */
    @Override
    public void onDeleteFinish(int stickerId) {
        if (stickerId != mStickerPack.getId()) return;
        mHandler.post(()-> setDonwloadState());
    }

    /**
     * After the download finishes, the handler checks whether the pack was stored and sets the
     * button to match.
     */
    @Override
    public void onDownloadFinish(int stickerId) {
        if (stickerId != mStickerPack.getId()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Added, with one more download, only when the pack was saved.
                if (!StickerUtil.stickerExistence(mContext, stickerId)) {
                    setDonwloadState();
                    return;
                }
                setDownloadSizeAddOne();
                setDeleteState();
            }
        });
    }

    /**
     * Shows the share dialog for one sticker, with analytics fields naming both the pack and the
     * sticker as "id_name".
     */
    @Override
    public void onDetailStickerShare(Sticker sticker, String url) {
        //分享
        if (sticker == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("DetailShareStickerPackName", mStickerPack.getId() + "_" + mStickerPack.getName());
        bundle.putString("DetailShareStickerName", sticker.getId() + "_" + sticker.getName());
        MelonsDialogUtil.showStickerShareDialog(this, url, bundle);
    }

    /**
     * Builds the unlock dialog and keeps its controls in fields so the ad listener can reset them
     * after a failed load. Unlock shows a ready ad at once. Otherwise it starts a load, swaps the
     * play icon for a spinner and disables the button, and onRewardedVideoAdLoaded shows the ad
     * when it arrives.
     */
    public void showStickerRewardedAdDialog(Activity activity, StickerPack stickerPack) {
        if (stickerPack == null) {
            return;
        }
        View view = View.inflate(activity, R.layout.dialog_sticker_ad_layout, null);
        TextView stickerName = (TextView) view.findViewById(R.id.sticker_name);
        stickerName.setText(stickerPack.getName());
        adDialogUnLockBt = view.findViewById(R.id.unlock_bt);
        RoundedImageView stickerIcon = (RoundedImageView) view.findViewById(R.id.sticker_icon);
        Glide.with(activity).load(stickerPack.getIconUrl()).into(stickerIcon);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        mRewardedAdDialog = builder.show();
        mRewardedAdDialogShow = true;
        adDialogLoadView = (SmileyLoadingView) view.findViewById(R.id.load_view);
        adDialogPlayIcon = (ImageView) view.findViewById(R.id.play_icon);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRewardedAdDialog();
            }
        });
        adDialogUnLockBt.setEnabled(true);
        adDialogUnLockBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("StickerDialogUnlockClick");
                mRewardedAdDialogUnlockClick = true;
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

        // Clearing the flags on dismiss stops a load that finishes after the dialog is closed from
        // popping up an ad.
        mRewardedAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRewardedAdDialogShow = false;
                mRewardedAdDialogUnlockClick = false;
            }
        });
    }

    private void setAdListener() {
        if (mRewardedVideoAd == null) return;
        // Only onRewarded, onRewardedVideoAdFailedToLoad and onRewardedVideoAdLoaded act; the
        // other callbacks are left empty.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Saving the pack id to the watched set makes later visits treat the pack as
                // unlocked: setButtonState shows download and initRewardedVideoAd skips the ad.
                Set<String> stickerAdSet = KiwiApplication.getStickerAdWatchs(StickerDetailActivity.this);
                stickerAdSet.add(mStickerPack.getId() + "");
                SharedPrefsUtil.setStickerAdSet(StickerDetailActivity.this, stickerAdSet);
                reportUserProperties("StickerRewardedAdWatch");
                report("StickerDetailRewardedSuccess");
                downloadSticker();
                closeRewardedAdDialog();
                closeBuyStickerDialog();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Errors are shown only to a user waiting in the open dialog after pressing
                // unlock. A background load failure stays silent.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.rewarded_ad_error_tip), Toast.LENGTH_SHORT).show();
                    setBuyState();
                    //关闭对话框里的加载状态
                    if (adDialogUnLockBt != null && adDialogLoadView != null && adDialogPlayIcon != null) {
                        adDialogUnLockBt.setEnabled(true);
                        adDialogLoadView.stop();
                        adDialogLoadView.setVisibility(View.GONE);
                        adDialogPlayIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // Closing the dialog runs onDismiss, which clears the flags; this is fine because
                // they were already checked.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick && mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    closeRewardedAdDialog();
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
            public void onRewardedVideoCompleted() {

            }
        });
    }


    /**
     * Creates the billing client on first use. A ready client goes straight to pay. Otherwise
     * startConnection is called, and mBillingClientStateListener calls pay once setup returns OK.
     */
    private void buySticker() {
        report("StickerDetailBuyClick");
            if (mBillingClient == null) {
                mBillingClient = BillingClient.newBuilder(this)
                        .setListener(mPurchasesUpdatedListener).build();
            }

        if (mBillingClient.isReady()) {
            pay(this, mBillingClient, mStickerPack.getPlayPurchaseId());
        } else {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }

    /**
     * Ends the connection only while it is ready; a client that is null or not ready is left
     * alone.
     */
    private void closeConnection() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Returns without feedback when the client is not ready. Otherwise it starts a one-time
     * (INAPP) purchase of the given purchase id; the result arrives in mPurchasesUpdatedListener.
     */
    private void pay(Activity activity, BillingClient billingClient, String purchaseId) {
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSku(purchaseId)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Stores the purchase id in the bought set so setButtonState and initRewardedVideoAd treat the
     * pack as owned, then starts the download.
     */
    private void buySuccess() {
        reportUserProperties("StickerBuy");
        Set<String> buySet = KiwiApplication.getStickerBuys(this);
        buySet.add(mStickerPack.getPlayPurchaseId());
        SharedPrefsUtil.setStickerBuysSet(this, buySet);
        downloadSticker();
        report("StickerDetailBuySuccess");
    }

    /**
     * The button state is set right after the delete call; onDeleteFinish also resets it when
     * StickerUtil reports back for this pack.
     */
    private void deleteSticker() {
        StickerUtil.deleteSticker(mStickerPack.getId());
        if (PurchaseUtil.isSubscribed(getApplicationContext())) {
            setVipDonwloadState();
        } else {
            setDonwloadState();
        }
        report("StickerDetailDelete");
    }

    /**
     * Shows progress first; cacheStickerPack reports back through onDownloadFinish with this
     * activity as listener.
     */
    private void downloadSticker() {
        setDownloadingState();
        StickerUtil.cacheStickerPack(this, mStickerPack, this);
        report("StickerDetailDown");
        reportUserProperties("StickerDownload");
    }

    /**
     * Reads the like flag saved by likeClick, so a liked pack stays selected and unclickable
     * across resumes.
     */
    private void setLikeButtonState() {
        if (StickerUtil.getStickerLiked(mStickerPack.getId())) {
            likeButtonSelect();
        } else {
            likeButtonUnSelect();
        }
    }

    /**
     * Besides the colour and icon, removes the three like listeners so a liked pack cannot be
     * liked again from either place.
     */
    private void likeButtonSelect() {
        int color = mContext.getResources().getColor(R.color.sticker_like_click_color);
        Drawable iconDrawable = mContext.getResources().getDrawable(R.drawable.sticker_like_selected);
        mTopLikeSize.setTextColor(color);
        mBottomLikeText.setTextColor(color);
        mTopLikeIcon.setImageDrawable(iconDrawable);
        mBottomLikeIcon.setImageDrawable(iconDrawable);
        mBottomLikeButton.setOnClickListener(null);
        mTopLikeSize.setOnClickListener(null);
        mTopLikeIcon.setOnClickListener(null);
    }

    /**
     * Restores the normal look and registers this activity for the like views; this is the only
     * place those listeners are set.
     */
    private void likeButtonUnSelect() {
        int color = mContext.getResources().getColor(R.color.index_tab_unselect_color);
        Drawable iconDrawable = mContext.getResources().getDrawable(R.drawable.sticker_like_normal);
        mTopLikeIcon.setImageDrawable(iconDrawable);
        mBottomLikeIcon.setImageDrawable(iconDrawable);
        mTopLikeSize.setTextColor(color);
        mBottomLikeText.setTextColor(color);
        mBottomLikeButton.setOnClickListener(this);
        mTopLikeSize.setOnClickListener(this);
        mTopLikeIcon.setOnClickListener(this);
    }

    /**
     * Opens the designer screen only when the pack has an author.
     */
    private void startStickerDesignerActivity() {
        Author author = mStickerPack.getAuthor();
        if (author == null) return;
        DesignerActivity.startStickerDesignerActivity(this, author);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sticker_menu, menu);
        return true;
    }

    /**
     * Every toolbar menu item shares the pack, whatever item was tapped.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        share();
        return true;
    }

    /**
     * Shares a text link built from the pack id through the system chooser. Any exception while
     * building the text or starting the chooser is printed and swallowed, so the screen stays open
     * and no share event is sent.
     */
    private void share() {
        try {
            String url = "http://api.sticker-share.example/stickerpack/" + mStickerPack.getId() + "/share/";
            String content = String.format(getResources().getString(R.string.sticker_share_con), url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.melons_share));
            intent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(intent, getString(R.string.melons_share)));
            AnalysisHelper.onEvent(this, "StickerDetailShareClick");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
