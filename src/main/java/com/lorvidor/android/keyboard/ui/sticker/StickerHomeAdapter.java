/*
 * Drives the sticker home list as a RecyclerView adapter over one list of StickerPackData rows,
 * each typed as an ad slot, a designer entry or a sticker pack, with a matching holder per type.
 * Pack rows show an icon, a name, counts, up to four preview images, a get button that reflects
 * the download state from StickerUtil, and a like control. Taps start a pack download, record a
 * like, or are passed to the listeners the host supplies. Rows arrive through setStickerList,
 * which replaces the list and diffs it after the first load, or through setStickerListLast, which
 * appends. Ads are stored through setters and bound into a single ad row that setAdStickerPackData
 * inserts.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.sticker.lib.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnStickerItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.NetworkUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerReportUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AdView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private RequestManager glide;
    private OnStickerItemClickListener onItemClickListener;
    /**
     * Passed back with every item click and used to choose the source label "main" or "designer"
     * in like reports.
     */
    private int from;

    /**
     * The three ad fields are written under the list lock by their setters and read in
     * onBindViewHolder.
     */
    private NativeContentAd mAppContentAd;
    private NativeAppInstallAd mAppInstallAd;
    private com.facebook.ads.NativeAd mNativeAd;

    /**
     * Backs every row and is also the lock object for the list and ad setters; getItemCount and
     * getItemViewType read it directly.
     */
    private final ArrayList<StickerPackData> mStickerPackList = new ArrayList<>();
    /**
     * Bound to the main looper so download callbacks can update row views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAdapterClickListener mOnAdapterClickListener;

    StickerHomeAdapter(Context context, RequestManager glide, OnStickerItemClickListener onItemClickListener, int from) {
        // Only the application context is kept for strings, colors and utility calls, while the
        // inflater below is built from the context that was passed in.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.glide = glide;
        this.onItemClickListener = onItemClickListener;
        this.from = from;
    }

    /**
     * Despite its name, this sets the listener that is told about every get-button tap, together
     * with the state and position at tap time.
     */
    public void setGetButtonClickListener(OnAdapterClickListener onAdapterClickListener) {
        this.mOnAdapterClickListener = onAdapterClickListener;
    }

    /**
     * Returns the live backing list, not a copy, so a caller that changes it also changes the
     * adapter without any notify call.
     */
    public List<StickerPackData> getStickerData() {
        return mStickerPackList;
    }

    /**
     * -1 matches RecyclerView.NO_POSITION, so callers can pass an unresolved position and nothing
     * is refreshed.
     */
    public void updateState(int position) {
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Each view type returned by getItemViewType selects a layout and a holder; a type outside
     * these three cases gets no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view types: 1 ad, 2 designer entry, 3 sticker pack
        switch (viewType) {
            case StickerPackData.TYPE_AD:
                View view = inflater.inflate(R.layout.item_sticker_home_ad, parent, false);
                return new StickerAdViewHolder(view);

            case StickerPackData.TYPE_DESIGNER:
                View designerView = inflater.inflate(R.layout.item_sticker_home_designer, parent, false);
                return new StickerDesignerViewHolder(designerView);

            case StickerPackData.TYPE_NEW_STICKER:
                View newStickerView = inflater.inflate(R.layout.item_new_sticker_home, parent, false);
                return new NewStickerViewHolder(newStickerView);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one ad source is shown, in the order Facebook, then app install, then content. For
        // example, with both an install ad and a content ad stored, the install ad is bound. If
        // none is set, the ad view is left as it was.
        if (holder instanceof StickerAdViewHolder) {

            StickerAdViewHolder itemViewHolder = (StickerAdViewHolder) holder;
            if (mNativeAd != null) {
                itemViewHolder.adView.setFacebookAd(mNativeAd);
                return;
            }
            if (mAppInstallAd != null) {
                itemViewHolder.adView.setAppInstallAd(mAppInstallAd);
                return;
            }
            if (mAppContentAd != null) {
                itemViewHolder.adView.setAppContentAd(mAppContentAd);
            }
        } else if (holder instanceof StickerDesignerViewHolder) {
            // The designer row binds a fixed banner image; a tap opens the designer email share
            // and logs an analytics event.
            StickerDesignerViewHolder designerViewHolder = (StickerDesignerViewHolder) holder;
            glide.load("http://img.stickerhost.example/common/submit_sticker.jpg").into(designerViewHolder.imageView);
            designerViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.shareStickerDesignerEmail(context);
                    AnalysisHelper.onEvent(context, "StickerListDesignerClick");
                }
            });
        } else if (holder instanceof NewStickerViewHolder) {
            NewStickerViewHolder viewHolder = (NewStickerViewHolder) holder;
            StickerPackData stickerPackData = mStickerPackList.get(position);
            StickerPack stickerPack = stickerPackData.getStickerPack();
            // A pack with no stickers returns before any view in the row is bound. The row is
            // hidden then, so a recycled holder neither shows nor acts on its previous pack.
            if (Utils.listIsEmpty(stickerPack.getStickers())) {
                viewHolder.itemView.setVisibility(View.INVISIBLE);
                return;
            }
            viewHolder.itemView.setVisibility(View.VISIBLE);
            //init
            glide.load(stickerPack.getIconUrl()).into(viewHolder.stickerIcon);
            // The download count is shown as stored here; a finished download later raises it by
            // one on screen only.
            viewHolder.downloadSize.setText(String.valueOf(stickerPack.getDownloads()));
            loadImage(stickerPack, viewHolder.imageViews, viewHolder.loadingViews);
            viewHolder.rootView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The item is looked up at click time by the row's current position, as a
                    // refresh can shift rows without rebinding them.
                    int at = viewHolder.getAdapterPosition();
                    onItemClickListener.onItemClick(v, at, mStickerPackList.get(at), from);
                }
            });

            // The state is read once per bind and captured by the click lambdas below, but
            // stickerStateButtonClick reads it again on each tap.
            int downloadState = StickerUtil.checkStickerDownloadState(stickerPack);
            viewHolder.stickerName.setText(stickerPack.getName());
            viewHolder.stickerGetBt.setOnClickListener(v -> stickerStateButtonClick(viewHolder, stickerPack, downloadState, position));

            viewHolder.stickerGetGroup.setOnClickListener(v -> stickerStateButtonClick(viewHolder, stickerPack, downloadState, position));

            //download button icon and text
            if (downloadState == 2
                    || downloadState == 1
                    || downloadState == 3) {
                setNoDownloadState(viewHolder);
            } else if (downloadState == 0) {
                setDownloadedState(viewHolder);
            } else if (downloadState == 4) {
                setDownloadingState(viewHolder);
            }

            // The like flag is also captured once per bind, so after a like the row has to be
            // rebound before a second tap is ignored through isLike.
            boolean isLike = StickerUtil.getStickerLiked(stickerPack.getId());

            if (isLike) {
                userLike(viewHolder, stickerPack);
            } else {
                userUnLike(viewHolder, stickerPack);
            }

            viewHolder.likeIcon.setOnClickListener(v -> listLikeClick(viewHolder, isLike, stickerPack, position));
            viewHolder.likeSize.setOnClickListener(v -> listLikeClick(viewHolder, isLike, stickerPack, position));

            viewHolder.downloadSize.setOnClickListener(v -> stickerStateButtonClick(viewHolder, stickerPack, downloadState, position));
            viewHolder.downloadIcon.setOnClickListener(v -> stickerStateButtonClick(viewHolder, stickerPack, downloadState, position));
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows the stored like count in the unselected color and icon.
     */
    private void userUnLike(NewStickerViewHolder viewHolder, StickerPack stickerPack) {

        int textColor = KiwiApplication.getContext().getResources().getColor(R.color.index_tab_unselect_color);
        Drawable drawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_normal);

        viewHolder.likeSize.setText(String.valueOf(stickerPack.getLikes()));
        viewHolder.likeIcon.setImageDrawable(drawable);
        viewHolder.likeSize.setTextColor(textColor);
    }

    /**
     * Shows the stored count plus one for the user's own like, for example 40 becomes 41, which
     * matches the number listLikeClick sets right after a tap.
     */
    private void userLike(NewStickerViewHolder viewHolder, StickerPack stickerPack) {

        int textColor = KiwiApplication.getContext().getResources().getColor(R.color.sticker_like_click_color);
        Drawable drawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_selected);

        viewHolder.likeSize.setText(String.valueOf(stickerPack.getLikes() + 1));
        viewHolder.likeIcon.setImageDrawable(drawable);
        viewHolder.likeSize.setTextColor(textColor);
    }

    /**
     * Hides the get button group and shows the spinner; setDownloadedState and setNoDownloadState
     * reverse this.
     */
    private void setDownloadingState(NewStickerViewHolder viewHolder) {
        viewHolder.stickerGetGroup.setVisibility(View.GONE);
        viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
    }

    private void setDownloadedState(NewStickerViewHolder viewHolder) {
        viewHolder.doanloadState.setText(context.getString(R.string.sticker_added_text));
        viewHolder.stickerGetGroup.setVisibility(View.VISIBLE);
        viewHolder.downloadProgressBar.setVisibility(View.GONE);
        viewHolder.stickerGetBt.setBackground(context.getResources().getDrawable(R.drawable.home_sticker_added));
        viewHolder.doanloadState.setTextColor(context.getResources().getColor(R.color.sticker_added_color));
    }

    private void setNoDownloadState(NewStickerViewHolder viewHolder) {
        viewHolder.stickerGetGroup.setVisibility(View.VISIBLE);
        viewHolder.downloadProgressBar.setVisibility(View.GONE);
        viewHolder.doanloadState.setText(context.getString(R.string.sticker_add_text));
        viewHolder.stickerGetBt.setBackground(context.getResources().getDrawable(R.drawable.home_sticker_get));
        viewHolder.doanloadState.setTextColor(context.getResources().getColor(R.color.kiwi_refresh));
    }

    /**
     * The download state is read again here because the captured downloadState may be stale by the
     * time of the tap. Only states 1 and 2 start a download; other states skip it. The adapter
     * listener is told about every tap, with this fresh state and the holder's current position
     * rather than the bound position.
     */
    private void stickerStateButtonClick(NewStickerViewHolder viewHolder, StickerPack stickerPack, int downloadState, int position) {

        int lastState = StickerUtil.checkStickerDownloadState(stickerPack);

        if (lastState == 2 || lastState == 1) {
            //start download
            setDownloadingState(viewHolder);
            // The row switches to the spinner before the download is queued, and the finish
            // callback below brings it back to the Get or added look.
            StickerUtil.cacheStickerPack(KiwiApplication.getContext(), stickerPack, new StickerUtil.StickerDownloadListener() {
                @Override
                public void onDeleteFinish(int position) {
                }

                @Override
                public void onDownloadFinish(int stickerId) {
                    // When the download is over the row switches to the added look and shows
                    // downloads + 1 (e.g. 120 becomes 121), or back to Get if the pack was not
                    // saved. A holder recycled for another pack meanwhile is left alone.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int at = viewHolder.getAdapterPosition();
                            // Comparing the pack id at the holder's current position with the
                            // finished id keeps a recycled holder from showing another pack's
                            // result.
                            if (at == RecyclerView.NO_POSITION || mStickerPackList.get(at).getStickerPack().getId() != stickerId) {
                                return;
                            }
                            // After a finish, the pack is checked on disk: a missing pack returns
                            // the row to Get, and the +1 download count is applied only when it
                            // was saved.
                            if (!StickerUtil.stickerExistence(context, stickerId)) {
                                setNoDownloadState(viewHolder);
                                return;
                            }
                            viewHolder.downloadSize.setText(String.valueOf(stickerPack.getDownloads() + 1));
                            setDownloadedState(viewHolder);
                        }
                    });
                }
            });

        }

        if (mOnAdapterClickListener != null) {
            mOnAdapterClickListener.onButtonClick(stickerPack, lastState, viewHolder.getAdapterPosition());
        }
    }

    /**
     * Does nothing when there is no network or when the row was bound as already liked. Otherwise
     * it records the like, switches the row to the liked look at once, and plays the like
     * animation over it.
     */
    private void listLikeClick(NewStickerViewHolder viewHolder, boolean isLike, StickerPack stickerPack, int position) {

        if (!NetworkUtil.isNetworkUp(KiwiApplication.getContext())) {
            return;
        }
        if (isLike) {
            return;
        }
        likeClick(stickerPack);
        int textColor = KiwiApplication.getContext().getResources().getColor(R.color.sticker_like_click_color);
        Drawable drawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_selected);

        viewHolder.likeSize.setText(String.valueOf(stickerPack.getLikes() + 1));
        viewHolder.likeIcon.setImageDrawable(drawable);
        viewHolder.likeSize.setTextColor(textColor);

        // Each tap adds another animator listener to the same view, and every listener hides the
        // view and rebinds the row when the animation ends.
        viewHolder.likeItemAnimationView.setVisibility(View.VISIBLE);
        viewHolder.likeItemAnimationView.playAnimation();
        viewHolder.likeItemAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewHolder.likeItemAnimationView.setVisibility(View.GONE);
                // Rebinding lets onBindViewHolder read the stored liked flag, so the captured
                // isLike becomes true and later taps are ignored. This uses the position from bind
                // time.
                notifyItemChanged(position);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The like is stored locally first, then sent with a request, then reported with "main" when
     * the adapter was built with FROM_HOME and "designer" otherwise.
     */
    private void likeClick(StickerPack stickerPack) {
        StickerUtil.setStickerLiked(stickerPack.getId());
        HttpRequestUtils.requestLikeSticker(stickerPack.getId());
        StickerReportUtils.reportStickerAction("StickerListLike", stickerPack, from == StickerDetailActivity.FROM_HOME ? "main" : "designer");
    }

    /**
     * Nothing is done when the pack, the image slots or the loading slots are empty. The two slot
     * lists are walked by the same index, so they must be the same length; NewStickerViewHolder
     * fills four of each.
     */
    private void loadImage(StickerPack stickerPack, List<ImageView> imageViews, List<SmileyLoadingView> loadingViews) {
        if (Utils.listIsEmpty(stickerPack.getStickers())
                || Utils.listIsEmpty(imageViews)
                || Utils.listIsEmpty(loadingViews)) {
            return;
        }

        // All four slots are hidden first so that a recycled holder does not keep images from a
        // longer pack. For example, with two stickers, slots 0 and 1 are refilled and slots 2 and
        // 3 stay hidden.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(View.INVISIBLE);
            loadingViews.get(i).setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < stickerPack.getStickers().size(); i++) {
            // At most four previews are loaded, one for each slot in the holder.
            if (i == 4) {
                break;
            }
            loadingViews.get(i).setVisibility(View.VISIBLE);
            loadingViews.get(i).start(-1);
            // StickerUtil.compress is appended to each full URL to request the compressed variant
            // of the image.
            String imageUrl = stickerPack.getStickers().get(i).getFullUrl() + StickerUtil.compress;
            int finalI = i;
            glide.load(imageUrl)
                    .apply(KiwiApplication.getStickerRequestOptions(context))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            // On failure the spinner stays visible and the slot stays hidden.
                            // Returning false lets Glide continue its normal failure handling for
                            // the target.
                            loadingViews.get(finalI).setVisibility(View.VISIBLE);
                            imageViews.get(finalI).setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // On success the spinner is stopped and hidden and the image slot is
                            // shown. Returning false lets Glide still set the drawable into the
                            // ImageView.
                            loadingViews.get(finalI).setVisibility(View.INVISIBLE);
                            loadingViews.get(finalI).stop();
                            imageViews.get(finalI).setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(imageViews.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return mStickerPackList.size();
    }

    /**
     * The row's stored type is the view type, which onCreateViewHolder maps to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mStickerPackList.get(position).getType();
    }

    /**
     * The first load, with an empty list, is a plain add and full refresh. Later loads run a diff
     * without move detection, in which two rows match only when their toString values are equal,
     * and dispatch the changes before the backing list is swapped for the new contents.
     */
    void setStickerList(List<StickerPackData> packDataList) {
        synchronized (mStickerPackList) {
            if (mStickerPackList.size() == 0) {
                mStickerPackList.addAll(packDataList);
                notifyDataSetChanged();
                return;
            }
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mStickerPackList.size();
                }

                @Override
                public int getNewListSize() {
                    return packDataList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    StickerPackData oldData = mStickerPackList.get(oldItemPosition);
                    StickerPackData newData = packDataList.get(newItemPosition);
                    return oldData.toString().equals(newData.toString());
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    StickerPackData oldData = mStickerPackList.get(oldItemPosition);
                    StickerPackData newData = packDataList.get(newItemPosition);
                    return oldData.toString().equals(newData.toString());
                }
            }, false).dispatchUpdatesTo(this);
            mStickerPackList.clear();
            mStickerPackList.addAll(packDataList);
        }
    }

    /**
     * The old size is captured under the lock and used as the insert start. For example, 10 rows
     * plus 5 new ones notifies an insert of 5 at position 10.
     */
    void setStickerListLast(List<StickerPackData> packDataList) {
        int itemCount;
        synchronized (mStickerPackList) {
            itemCount = mStickerPackList.size();
            mStickerPackList.addAll(packDataList);
        }
        notifyItemRangeInserted(itemCount, packDataList.size());
    }

    /**
     * The ad setters only store the ad; rows show it the next time an ad holder is bound.
     */
    void setAppInstallAd(NativeAppInstallAd appInstallAd) {
        synchronized (mStickerPackList) {
            this.mAppInstallAd = appInstallAd;
        }
    }

    void setAppContentAd(NativeContentAd appContentAd) {
        synchronized (mStickerPackList) {
            this.mAppContentAd = appContentAd;
        }
    }

    void setFacebookAd(NativeAd nativeAd) {
        synchronized (mStickerPackList) {
            this.mNativeAd = nativeAd;
        }
    }

    /**
     * Inserts one ad placeholder at the position. A position equal to the size appends it, while a
     * larger one is ignored; for example, with 3 rows, position 3 is accepted and 4 is not.
     * Nothing happens when the list is empty or already has an ad row.
     */
    void setAdStickerPackData(int position) {
        if (Utils.listIsEmpty(mStickerPackList)) {
            return;
        }

        if (mStickerPackList.size() < position) {
            return;
        }

        for (StickerPackData stickerPackData : mStickerPackList) {
            if (stickerPackData.getType() == StickerPackData.TYPE_AD) {
                return;
            }
        }
        mStickerPackList.add(position, getAdStickerPackData());
        notifyDataSetChanged();
    }

    /**
     * Removes only the first ad row found and refreshes the whole list; the list is unchanged when
     * no ad row exists.
     */
    void removeAds() {
        if (Utils.listIsEmpty(mStickerPackList)) {
            return;
        }

        StickerPackData stickerPackData = null;
        for (StickerPackData packData : mStickerPackList) {
            if (packData.getType() == StickerPackData.TYPE_AD) {
                stickerPackData = packData;
                break;
            }
        }
        if (stickerPackData != null) {
            mStickerPackList.remove(stickerPackData);
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a placeholder row with no pack; ad binding never reads the pack, only the stored ad
     * fields.
     */
    public StickerPackData getAdStickerPackData() {
        StickerPackData stickerPackData = new StickerPackData();
        stickerPackData.setStickerPack(null);
        stickerPackData.setType(StickerPackData.TYPE_AD);
        return stickerPackData;
    }

    /**
     * Builds the designer-entry placeholder, also with a null pack, which designer binding never
     * reads.
     */
    public StickerPackData getDesignerStickerPackData() {

        StickerPackData stickerPackData = new StickerPackData();
        stickerPackData.setStickerPack(null);
        stickerPackData.setType(StickerPackData.TYPE_DESIGNER);
        return stickerPackData;
    }

    void setOnItemClickListener(OnStickerItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds one pack row's views. The four preview images and four loading views are put into
     * parallel lists in matching order, so index i in both lists refers to the same slot.
     */
    public static class NewStickerViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadIcon;
        TextView downloadSize;
        TextView likeSize;
        TextView stickerName;
        RoundedImageView stickerIcon;
        ImageView likeIcon;
        View rootView;
        View stickerGetBt;
        TextView doanloadState;
        ProgressBar downloadProgressBar;
        View stickerDetailVew;
        LottieAnimationView likeItemAnimationView;

        View stickerGetGroup;

        ImageView imageView01;
        ImageView imageView02;
        ImageView imageView03;
        ImageView imageView04;

        SmileyLoadingView loadingView01;
        SmileyLoadingView loadingView02;
        SmileyLoadingView loadingView03;
        SmileyLoadingView loadingView04;

        List<ImageView> imageViews = new ArrayList<>();
        List<SmileyLoadingView> loadingViews = new ArrayList<>();

        NewStickerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            downloadIcon = itemView.findViewById(R.id.icon);
            downloadSize = itemView.findViewById(R.id.download_size);
            likeSize = itemView.findViewById(R.id.like_size);
            stickerName = itemView.findViewById(R.id.sticker_name);
            stickerIcon = itemView.findViewById(R.id.sticker_icon);
            likeIcon = itemView.findViewById(R.id.icon2);
            stickerGetBt = itemView.findViewById(R.id.sticker_get_bt);
            doanloadState = itemView.findViewById(R.id.doanload_state);
            downloadProgressBar = itemView.findViewById(R.id.progress);
            stickerDetailVew = itemView.findViewById(R.id.sticker_detail_view);
            likeItemAnimationView = itemView.findViewById(R.id.like_item_animation_view);
            stickerGetGroup = itemView.findViewById(R.id.sticker_get_group);

            imageView01 = itemView.findViewById(R.id.detail_image01);
            imageView02 = itemView.findViewById(R.id.detail_image02);
            imageView03 = itemView.findViewById(R.id.detail_image03);
            imageView04 = itemView.findViewById(R.id.detail_image04);

            loadingView01 = itemView.findViewById(R.id.load_view01);
            loadingView02 = itemView.findViewById(R.id.load_view02);
            loadingView03 = itemView.findViewById(R.id.load_view03);
            loadingView04 = itemView.findViewById(R.id.load_view04);

            imageViews.add(imageView01);
            imageViews.add(imageView02);
            imageViews.add(imageView03);
            imageViews.add(imageView04);

            loadingViews.add(loadingView01);
            loadingViews.add(loadingView02);
            loadingViews.add(loadingView03);
            loadingViews.add(loadingView04);
        }
    }

    /**
     * Holds the designer entry's clickable root and its banner image.
     */
    public static class StickerDesignerViewHolder extends RecyclerView.ViewHolder {

        View root;
        ImageView imageView;

        public StickerDesignerViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            imageView = itemView.findViewById(R.id.bg);
        }
    }

    /**
     * Holds the ad row's AdView, which onBindViewHolder fills from whichever ad source is set.
     */
    public static class StickerAdViewHolder extends RecyclerView.ViewHolder {

        AdView adView;
        View root;

        public StickerAdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.melons_ad_view);
            root = itemView.findViewById(R.id.ll_container);
        }
    }

    /**
     * Told about each get-button tap with the pack, the download state read at tap time, and the
     * holder's current adapter position, which can be NO_POSITION.
     */
    public interface OnAdapterClickListener {
        void onButtonClick(StickerPack stickerPack, int downloadState, int position);
    }
}
