/*
 * Shows sticker search results in a popup window with one horizontal row, placed above a target
 * view. show() stores the editor objects and the list, then posts mShowRunnable on mHandler, which
 * builds the adapter, sizes and pads the row, and positions the window. The stored fields are
 * shared: mShowRunnable and the click handler read whatever show() set last. A close timer of 5
 * seconds is armed on each show. Scrolling to idle re-arms it, dragging cancels it, and a long
 * press on a sticker cancels it. Tapping a sticker shares its GIF, clears the editor's text and
 * suggestions, reports the send, closes the popup and updates the sticker's priority.
 */
package com.lorvidor.android.keyboard.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.WrapContentLinearLayoutManager;

import java.util.List;

public class SearchStickerView extends PopupWindow{

    public static final String TAG = "SearchStickerView";

    private Context mContext;
    private View mTargetView;
    /**
     * Gap in pixels between the popup and the target's top edge; it is subtracted from the y
     * position.
     */
    private int mMarginBottom;
    private int mMarginRight;

    private List<SearchSticker> mSearchStickers;
    private View mRoot;
    private RecyclerView mStickerList;
    private LatinIME mLatinIME;

    private String mSearchWords;

    private SearchStickerAdapter mSearchStickerAdapter;
    private LayoutInflater mInflater;
    private RequestManager mGlide;
    private RichInputConnection mConnection;
    private WordComposer mWordComposer;
    /**
     * Base popup height in dp. mShowRunnable adds an offset for the host app to a local copy of
     * this value, so the base stays the same across shows.
     */
    private int mStickerViewHeigth = 106;
    /**
     * Holds the width in pixels once setViewWidth has converted it; the x position uses it.
     */
    private int mStickerViewWidth = 0;

    /**
     * Created on the thread that builds the view, so the show, close and toast runnables all run
     * on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            int[] thisLocationOnScreen = new int[2];
            // Only the vertical screen position of the target is used, as the reference for y.
            mTargetView.getLocationOnScreen(thisLocationOnScreen);
            int size = mSearchStickers.size();
            // The last show's spacing, counted for its own list, gives way to this one's.
            if (mStickerList.getItemDecorationCount() > 0) {
                mStickerList.removeItemDecorationAt(0);
            }
            mStickerList.addItemDecoration(new SpaceItemDecoration(10,size));
            setAdapter();
            // For example, one sticker gives 76 dp and two give 162 dp; three or more fixes the
            // row at 210 dp and leaves the rest to scrolling.
            if(size<=2){
                mStickerViewWidth = 86 *size -10;                           //86表示每个item的宽度；10表示itemDecoration宽度
            }else{
                mStickerViewWidth = 210;
            }
            //重新设置宽度
            mStickerViewWidth = setViewWidth(mStickerList,mStickerViewWidth);
            int padding = ScreenUtil.dip2px(KiwiApplication.getContext(), 15f);

            // With three or more stickers the right padding shrinks to 7 dp; the other sides keep
            // 15 dp.
            if(size<=2){
                mRoot.setPadding(padding,padding,padding,padding);
            }else{
                mRoot.setPadding(padding,padding, ScreenUtil.dip2px(KiwiApplication.getContext(), 7f),padding);
            }
            EditorInfo editorInfo = mLatinIME.getCurrentInputEditorInfo();
            // If there is no editor info, the base of 106 dp is used with no offset; for example,
            // WhatsApp gives 106 + 70 = 176 dp.
            int stickerViewHeigth = mStickerViewHeigth;
            if(editorInfo != null){
                if ("com.facebook.orca".equals(editorInfo.packageName)) {
                    // Extra height in dp per host package, added to the base for this show only
                    // and subtracted from y when positioning.
                    stickerViewHeigth += 60;
                } else if ("com.whatsapp".equals(editorInfo.packageName)) {
                    stickerViewHeigth += 70;
                } else if ("com.textu.sms.privacy.messenger".equals(editorInfo.packageName)
                        || "com.textu.sms.privacy.messenger.pro".equals(editorInfo.packageName)
                        || "com.melonsapp.privacymessenger".equals(editorInfo.packageName)
                        || "com.melonsapp.privacymessenger.pro".equals(editorInfo.packageName)) {
                    //短信软键盘高度需要单独处理
                    stickerViewHeigth += 100;
                } else {
                    stickerViewHeigth += 70;

                }
            }
            reportShow();
            // Showing needs a window token whose binder is still alive; otherwise this show is
            // skipped and nothing is displayed.
            if (mTargetView != null && mTargetView.getWindowToken() != null && mTargetView.getWindowToken().isBinderAlive()) {
                // x puts the right edge of the popup 30 dp from the screen's right edge with two
                // stickers or fewer, and 20 dp with more; y lifts the popup by the converted
                // height plus mMarginBottom above the target.
                SearchStickerView.this.showAtLocation(mTargetView, Gravity.NO_GRAVITY,
                        ScreenUtil.getScreenWidth(mContext) - mStickerViewWidth - ScreenUtil.dip2px(mContext,size<=2?30:20), thisLocationOnScreen[1] - ScreenUtil.dip2px(mContext, stickerViewHeigth) - mMarginBottom);
            }
        }
    };

    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismisses only while the popup is showing.
            if (SearchStickerView.this.isShowing()) {
                SearchStickerView.this.dismiss();
            }
        }
    };

    public SearchStickerView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        // The passed context is ignored; the application context is used for Glide, inflation and
        // resources.
        mContext = KiwiApplication.getContext();
        mGlide = Glide.with(mContext);
        mInflater = LayoutInflater.from(mContext);

        setTouchable(true);
        setOutsideTouchable(true);
        // A ColorDrawable with no color gives a transparent background, which PopupWindow uses for
        // outside touches.
        setBackgroundDrawable(new ColorDrawable());

        setAnimationStyle(R.style.search_popwindow_anim_style);

        mRoot = View.inflate(mContext, R.layout.search_sticker_layout, null);
        mStickerList = mRoot.findViewById(R.id.sticker_list);

        mStickerList.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        mStickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The settling state is left alone, so the timer stays as it was until the scroll
                // reaches idle or is dragged again.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mHandler.postDelayed(mCloseRunnable, 5 * 1000);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mHandler.removeCallbacks(mCloseRunnable);
                        break;
                }
            }
        });

        setContentView(mRoot);
    }

    /**
     * Logs "SearchStickerShow" with the search words, or "" if they are empty or null, as
     * description. The session is the host package name, or null if there is no editor info.
     */
    private void reportShow() {
        String description = getSearchWords();
        if(TextUtils.isEmpty(description)){
            description = "";
        }
        Bundle params = new Bundle();
        params.putString("description", description);

        String packageName = null;
        if(mLatinIME.getCurrentInputEditorInfo()!=null){
            packageName = mLatinIME.getCurrentInputEditorInfo().packageName;
        }
        params.putString("session", packageName);

        AnalysisHelper.onEvent(mContext, "SearchStickerShow", params);

    }

    private void reportClick(SearchSticker searchSticker) {
        if (searchSticker == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // For example, pack "p1" and sticker "s3" give "p1_s3".
        bundle.putString("sticker", searchSticker.getSticker_pack_id() + "_"
                + searchSticker.getSticker_id());
        bundle.putString("description", searchSticker.getDescription());

        String sessionInfo = null;
        if(mLatinIME.getCurrentInputEditorInfo()!=null){
            sessionInfo = mLatinIME.getCurrentInputEditorInfo().packageName;
        }
        bundle.putString("session", sessionInfo);

        String currentLanguage = KiwiApplication.getCurrentLanguage(KiwiApplication.getContext());
        bundle.putString("locale" , currentLanguage);

        AnalysisHelper.onEvent(mContext, "SearchStickerSend", bundle);
    }


    /**
     * 设置view
     * @param targetView
     * @param marginBottom 与输入上方的距离
     * @param marginRight 与屏幕右方距离
     * @param searchStickers 搜索到的数据
     * @param latinIME
     * @param connection
     * @param wordComposer
     */
    public void show(View targetView, int marginBottom,int marginRight,List<SearchSticker> searchStickers, LatinIME latinIME, RichInputConnection connection, WordComposer wordComposer) {
        // connection and wordComposer may be null; the click handler checks them before use.
        if (latinIME == null || targetView == null || searchStickers == null || searchStickers.size() ==0) {
            return;
        }

        mConnection = connection;
        mLatinIME = latinIME;
        mSearchStickers = searchStickers;
        mMarginBottom = marginBottom;
        mMarginRight = marginRight;
        mTargetView = targetView;
        mWordComposer = wordComposer;

        // Removing both callbacks first means only one show runs for back-to-back calls. The close
        // timer then counts 5 seconds from the latest call.
        mHandler.removeCallbacks(mCloseRunnable);
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.post(mShowRunnable);

        mHandler.postDelayed(mCloseRunnable, 5 * 1000);
    }

    public void close() {
        // Cancels a pending show as well, so a show posted earlier cannot reopen the popup after
        // close.
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.removeCallbacks(mCloseRunnable);
        if (isShowing()) {
            dismiss();
        }
    }

    public void setSearchWords(String searchWords) {
        mSearchWords = searchWords;
    }

    public String getSearchWords() {
        return mSearchWords;
    }

    private void setAdapter() {
        // A new adapter is built for each show, with the list passed to show().
        mSearchStickerAdapter = new SearchStickerAdapter(mInflater, mGlide, mContext, mSearchStickers);
        mStickerList.setAdapter(mSearchStickerAdapter);
        mSearchStickerAdapter.setOnItemClickListener(new OnSearchStickerClickListener() {
            @Override
            public void onSearchStickerClickListener(SearchSticker sticker) {
                if(mLatinIME==null){
                    return;
                }
                ShareUtil.ShareListener shareListener = new ShareUtil.ShareListener() {
                    @Override
                    public void onFail(String errorMsg) {
                        // The toast is posted through mHandler, so it is shown on the handler's
                        // thread whichever thread reports the failure.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,R.string.sticker_share_fail,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                ShareUtil.shareGifFromGlide(mContext, mGlide, sticker.getUrl(), mLatinIME.getCurrentInputEditorInfo(), mLatinIME,shareListener);

                //发送之后需要清理输入框中的字段
                if (mWordComposer != null) {
                    mWordComposer.resetAndUpdateState();
                }
                if (mConnection != null) {
                    // Deletes all text before the cursor, then clears the composing region, so the
                    // search words do not stay next to the sent sticker.
                    mConnection.deleteTextBeforeCursor(Integer.MAX_VALUE);
                    mConnection.setComposingText("", 1);
                }
                //清除候选词
                if (mLatinIME != null) {
                    mLatinIME.setNeutralSuggestionStrip();
                }
                reportClick(sticker);
                // close() runs before the priority update, so the popup is gone whatever that
                // update does.
                close();
                //更新优先级
                StickerSearchManager.getInstance().updateStickerPriority(mContext,sticker);
            }

            @Override
            public void onSearchStickerLongClickListener(SearchSticker sticker) {
                // Only cancels the close timer, leaving the popup open until a scroll reaches idle
                // again or close() is called.
                mHandler.removeCallbacks(mCloseRunnable);
            }
        });
    }

    /**
     * Converts width from dp to pixels and sets it on the view. If the view has no layout params,
     * new RelativeLayout params are made with its current height. The pixel value is returned for
     * positioning.
     */
    public int setViewWidth(View view, int width) {
        int widthPx = ScreenUtil.dip2px(mContext, width);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(widthPx, view.getHeight());
        }
        layoutParams.width = widthPx;
        view.setLayoutParams(layoutParams);
        return widthPx;
    }

    public interface OnSearchStickerClickListener {
        void onSearchStickerClickListener(SearchSticker sticker);
        void onSearchStickerLongClickListener(SearchSticker sticker);

    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final SmileyLoadingView loadingView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_view);
            loadingView = itemView.findViewById(R.id.load_view);
        }
    }

    private static class SearchStickerAdapter extends RecyclerView.Adapter<ViewHolder> {
        List<SearchSticker> searchStickers;
        private LayoutInflater inflater;
        private RequestManager glide;
        private Context context;
        private OnSearchStickerClickListener listener;

        public SearchStickerAdapter(LayoutInflater inflater, RequestManager glide, Context context, List<SearchSticker> searchStickers) {
            this.inflater = inflater;
            this.glide = glide;
            this.context = context;
            this.searchStickers = searchStickers;
        }
        
        public void setOnItemClickListener(OnSearchStickerClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {

            // A null or empty list counts as zero items.
            return (searchStickers == null || searchStickers.size() == 0) ? 0 : searchStickers.size();
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.search_sticker_item_layout, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // 获取当前对象，绑定到item中
            final SearchSticker searchSticker = searchStickers.get(position);
            // Stickers that are null or have no URL get no image request and no listeners.
            if (searchSticker != null && !TextUtils.isEmpty(searchSticker.getUrl())) {
                // The loading animation starts before the request. It stops only on success; on
                // failure it stays visible over the hidden image.
                holder.loadingView.start();
                glide.load(searchSticker.getUrl()).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.INVISIBLE);
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.loadingView.setVisibility(View.INVISIBLE);
                        holder.loadingView.stop();
                        holder.imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onSearchStickerClickListener(searchSticker);
                        }
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(listener!=null){
                            listener.onSearchStickerLongClickListener(searchSticker);
                        }
                        // The long press is consumed, so releasing afterwards does not also fire
                        // the click: the popup stays open and nothing is sent.
                        return true;
                    }
                });
            }

        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }

    /**
     * 间隔线
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mSpace;
        int mCount;

        public SpaceItemDecoration(int space,int count) {
            mSpace = ScreenUtil.dip2px(KiwiApplication.getContext(), space);
            mCount = count;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int childAdapterPosition = parent.getChildAdapterPosition(view);
            Log.d(TAG,"itemCount>>"+ mCount +";Position>>"+childAdapterPosition);
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;

            // Every item but the last gets mSpace pixels on its right, so n stickers get n - 1
            // gaps; the last is found by the count given at construction.
            if (childAdapterPosition != (mCount - 1)) {
                outRect.right = mSpace;

            }else{
                outRect.right = 0;
            }
        }
    }
}
