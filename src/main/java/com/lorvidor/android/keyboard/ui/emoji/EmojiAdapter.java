/*
 * Feeds a RecyclerView of theme cards built from a list of ThemeCategory entries, each card sized
 * so that two fit across the screen. Callers fill the list through setThemesList, addThemesList or
 * addStickerList, and each of these ends in notifyDataSetChanged so all visible rows are rebound.
 * onBindViewHolder shows a placeholder and a loading animation, then loads the promotion image
 * with Glide. The Glide listener stops the animation and shows the download icon depending on
 * whether the theme's package is installed. Clicks on the image or the download icon go to the
 * OnItemClickListener, with a boolean telling the two apart.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.ui.theme.ThemeCategory;
import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ThemeCategory> mThemeDataItemVos;
    private OnItemClickListener onItemClickListener;
    private RequestManager glide;

    private final static int ITEM_MARGIN = 4;
    private int itemWidth;
    private int itemHeight;

    public EmojiAdapter(Context context, RequestManager glide) {
        mThemeDataItemVos = new ArrayList<>();
        this.context = context;
        // Two items plus 24dp of spacing fill the screen width, and the height is two thirds of
        // the width using integer division; for example, on a 1080 px screen where 24dp is 72 px,
        // width is (1080 - 72) / 2 = 504 and height is 504 * 2 / 3 = 336.
        itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 24f)) / 2;
        itemHeight = itemWidth * 2 / 3;
        inflater = LayoutInflater.from(context);
        // May be null; onBindViewHolder then creates a RequestManager from the context the first
        // time it needs one.
        this.glide = glide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets this same layout and a ThemeViewHolder, whatever getItemViewType
        // returned. Inflating against the parent without attaching gives the view RecyclerView
        // layout params, which the cast below relies on.
        View view = inflater.inflate(R.layout.item_theme_store, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        view.setLayoutParams(layoutParams);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ThemeViewHolder) {
            final ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            // A null category or theme item ends the bind here, before any view is touched.
            if (mThemeDataItemVos.get(position) == null) {
                return;
            }
            if (mThemeDataItemVos.get(position).getThemeDataItemVo() == null) {
                return;
            }
            // Setting the placeholder first replaces the recycled holder's previous image until
            // Glide delivers the new one.
            themeViewHolder.imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            final ThemeDataItemVo themeDataItemVo = mThemeDataItemVos.get(position).getThemeDataItemVo();
            themeDataItemVo.getPreview_image_urls();
            final String packageName = themeDataItemVo.getPackage_name();
            // The loading animation starts on every bind; only the Glide listener below stops it.
            themeViewHolder.smileyLoadingView.setVisibility(View.VISIBLE);
            themeViewHolder.smileyLoadingView.start();
            // The lambdas capture the bind-time position, and because every list change calls
            // notifyDataSetChanged, rows are rebound with a current value. A listener must be set
            // through setOnItemClickListener before any click arrives.
            themeViewHolder.imageView.setOnClickListener(v -> onItemClickListener.onItemClick(v, position,
                    themeDataItemVo, false));
            // Only an isNew value of exactly 2 shows the dynamic sign; any other value hides it,
            // which also resets recycled holders.
            if (themeDataItemVo.isNew() == 2) {
                themeViewHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
            } else {
                themeViewHolder.dynamicBackgroundSign.setVisibility(View.GONE);
            }
            // Glide runs only when both the package name and the promotion image URL are
            // non-empty.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(themeDataItemVo.getPromotion_image())) {
                if (glide == null) {
                    glide = Glide.with(context);
                }
                glide.load(themeDataItemVo.getPromotion_image())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                themeViewHolder.smileyLoadingView.stop();
                                themeViewHolder.smileyLoadingView.setVisibility(View.GONE);
                                // Returning false lets Glide continue its normal failure handling
                                // on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {
                                // The download icon is decided only after a successful load:
                                // hidden when the package is installed, shown otherwise; a failed
                                // load leaves its visibility unchanged.
                                if (Utils.isApkInstalled(context, packageName)) {
                                    themeViewHolder.downLoadIcon.setVisibility(View.GONE);
                                } else {
                                    themeViewHolder.downLoadIcon.setVisibility(View.VISIBLE);
                                }
                                themeViewHolder.smileyLoadingView.stop();
                                themeViewHolder.smileyLoadingView.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(themeViewHolder.imageView);
            }
            // The true flag marks a download click, as opposed to false for the image click above.
            themeViewHolder.downLoadIcon.setOnClickListener(v -> {
                onItemClickListener.onItemClick(v, position, themeDataItemVo, true);
                AnalysisHelper.onEvent(context, "ThemeStoreItemDownloadClick");
            });
        }
    }

    @Override
    public int getItemCount() {
        return mThemeDataItemVos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the category, but onCreateViewHolder does not branch on it.
        return mThemeDataItemVos.get(position).getType();
    }

    /**
     * Looks up the row's views once per inflated item, so binding does not repeat findViewById.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView downLoadIcon;
        ImageView dynamicBackgroundSign;
        RelativeLayout container;
        SmileyLoadingView smileyLoadingView;
        CardView contentView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.keyboard_main_item_image);
            downLoadIcon = itemView.findViewById(R.id.download_icon);
            dynamicBackgroundSign = itemView.findViewById(R.id.dynamic_sign);
            container = itemView.findViewById(R.id.ll_container);
            smileyLoadingView = itemView.findViewById(R.id.loading_view);
            contentView = itemView.findViewById(R.id.content_view);
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView downLoadIcon;
        ImageView dynamicBackgroundSign;
        LinearLayout container;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.keyboard_main_item_image);
            downLoadIcon = itemView.findViewById(R.id.download_icon);
            dynamicBackgroundSign = itemView.findViewById(R.id.dynamic_sign);
            container = itemView.findViewById(R.id.ll_container);
        }
    }

    /**
     * Replaces the whole list; for example, [A, B] becomes exactly the given themes.
     */
    void setThemesList(ArrayList<ThemeCategory> themes) {
        mThemeDataItemVos.clear();
        mThemeDataItemVos.addAll(themes);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries: [A, B] plus [C] gives [A, B, C].
     */
    synchronized void addThemesList(ArrayList<ThemeCategory> themes) {
        mThemeDataItemVos.addAll(themes);
        notifyDataSetChanged();
    }

    /**
     * Prepends the stickers by building a new list of the stickers followed by the current
     * entries: [A, B] plus [S] gives [S, A, B]. The copy is needed because mThemeDataItemVos is
     * cleared before it is refilled.
     */
    synchronized void addStickerList(ArrayList<ThemeCategory> sticker) {
        ArrayList<ThemeCategory> arrayList = new ArrayList<>();
        arrayList.addAll(sticker);
        arrayList.addAll(mThemeDataItemVos);
        mThemeDataItemVos.clear();
        mThemeDataItemVos.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
