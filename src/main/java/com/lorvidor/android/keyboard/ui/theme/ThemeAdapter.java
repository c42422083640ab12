/*
 * Feeds a RecyclerView of theme store rows from one list of ThemeCategory entries, where each
 * entry's type picks the holder: a banner slideshow, a category title, a horizontal "newest"
 * strip, a theme card or an ad. The list is filled by setBanner, setThemesList and addThemesList,
 * which keep a banner at index 0 in place, and removeAdsForVip drops the first ad row. A newest
 * row binds a second ThemeAdapter with isInner true over its own list, so the card sizing and
 * padding branches depend on which adapter is binding. Theme card images load through Glide with a
 * ThemeImageListener, which stops the card's spinner and, for type 1000 with a dynamic tag, calls
 * back into loadGif. The banner uses an endless pager whose indicator dots follow the pager
 * position modulo the banner count.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AutoScrollViewPager;
import com.lorvidor.android.keyboard.view.MelonsAdView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared with type: 1000 makes ThemeImageListener swap in the preview GIF after a card's
     * static image loads, and 1002 makes dynamic-tagged cards show an animated flag instead of the
     * static one.
     */
    public final static int FIREBASE_TYPE_1000 = 1000;
    private final static int FIREBASE_TYPE_1001 = 1001;
    private final static int FIREBASE_TYPE_1002 = 1002;
    /**
     * Card margin in dp; the constructor converts it once into padding in pixels.
     */
    private static final int ITEM_MARGIN = 4;
    /**
     * One entry per adapter row, where getType gives the view type; the setters lock on this list
     * while changing it, and index 0 holds the banner when there is one.
     */
    private final ArrayList<ThemeCategory> mThemeDataItemVos = new ArrayList<>();
    /**
     * Created lazily by ThemeImageListener on its first successful load while type is 1000, then
     * used to post the GIF check.
     */
    Handler handler;
    /**
     * Keeps the first banner pager bound; later banner binds leave it unchanged.
     */
    public AutoScrollViewPager viewPager;
    /**
     * Chosen by the caller and read both here and by ThemeImageListener.
     */
    long type;
    private Context context;
    private RequestManager glide;
    /**
     * Read in the outer grid branch of bind, where it flips which position parity gets the doubled
     * left inset when a banner leads the list.
     */
    private boolean isVip;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private int itemWidth;
    private int innerItemWidth;
    private int itemHeight;
    private int padding;
    /**
     * True for the nested adapter of a newest strip, where cards are sized per position at bind
     * time instead of at creation.
     */
    private boolean isInner;

    /**
     * All sizes are computed once from the screen width. For example, with padding at 12 px a 1080
     * px screen gives itemWidth 540, innerItemWidth 528 and itemHeight (540 - 12) * 2 / 3 = 352.
     */
    ThemeAdapter(Context context, RequestManager glide, boolean isInner, long type) {
        this.context = context;
        padding = ScreenUtil.dip2px(this.context, ITEM_MARGIN);
        itemWidth = ScreenUtil.getScreenWidth(this.context) / 2;
        innerItemWidth = ScreenUtil.getScreenWidth(this.context) / 2 - padding;
        itemHeight = (itemWidth - padding) * 2 / 3;
        this.inflater = LayoutInflater.from(this.context);
        this.glide = glide;
        this.isInner = isInner;
        this.type = type;
        // Subscription state is a snapshot taken here; only removeAdsForVip refreshes it.
        isVip = PurchaseUtil.isSubscribed(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type not listed here falls through to a null holder.
        switch (viewType) {
            case ThemeStoreFragment.TYPE_BANNER:
                return new SlidesHolder(inflater.inflate(R.layout.theme_slides_layout, parent, false));
            case ThemeStoreFragment.TYPE_CATEGORY:
                return new CategoryHolder(inflater.inflate(R.layout.theme_category_layout, parent, false));
            case ThemeStoreFragment.TYPE_NEWEST:
                return new NewestHolder(inflater.inflate(R.layout.theme_newest_layout, parent, false));
            case ThemeStoreFragment.TYPE_THEME:
                View view = inflater.inflate(R.layout.item_theme_store, parent, false);
                // Outer grid cards get their fixed size here, once per holder; inner cards are
                // sized in bind, because the first and last card in a strip are wider.
                if (!isInner) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                    view.setLayoutParams(layoutParams);
                }
                return new ThemeViewHolder(view);
            case ThemeStoreFragment.TYPE_AD:
                return new AdsHolder(inflater.inflate(R.layout.theme_ad_category_layout, parent, false));
        }
        return null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // While attached, the banner holder cannot be recycled, so RecyclerView does not hand its
        // running pager to another position; detaching makes it recyclable again.
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(false);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(true);
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ThemeViewHolder) {
            final ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            // A null entry, or one without theme data, skips binding, so the holder keeps whatever
            // an earlier bind put in it.
            if (mThemeDataItemVos.get(position) != null && mThemeDataItemVos.get(position).getThemeDataItemVo() != null) {
                final ThemeDataItemVo themeDataItemVo = mThemeDataItemVos.get(position).getThemeDataItemVo();

                String[] tags = themeDataItemVo.getTags();

                String packageName = themeDataItemVo.getPackage_name();

                // Resetting the placeholder on every bind keeps a reused holder from showing the
                // previous item's image while the new one loads. The previous item's request is
                // cleared first, so it cannot land on this card later.
                glide.clear(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
                // The final false marks a plain card tap; the download icon below passes true for
                // the same item.
                viewHolder.imageView.setOnClickListener(v -> onItemClickListener.onItemClick(v, position, themeDataItemVo, false));
                // The spinner is hidden only by ThemeImageListener once the load ends. When no
                // image is requested, it keeps running.
                viewHolder.smileyLoadingView.setVisibility(View.VISIBLE);
                viewHolder.smileyLoadingView.start();
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(themeDataItemVo.getPromotion_image())) {
                    loadRoundImage(context, themeDataItemVo.getPromotion_image(),
                            viewHolder.imageView, tags, themeDataItemVo, position, viewHolder.smileyLoadingView, viewHolder.contentView);
                }
                if (packageName == null || !Utils.isApkInstalled(context, packageName)) {
                    viewHolder.downLoadIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.downLoadIcon.setVisibility(View.GONE);
                }

                // The new badge and the dynamic flag share one ImageView: a dynamic tag replaces
                // the badge image with a flag, and the view is hidden only when the item is
                // neither new nor dynamic.
                if (themeDataItemVo.isHasNew()) {
                    viewHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                    viewHolder.dynamicBackgroundSign.setImageResource(R.drawable.ic_new);
                }
                //设置动态、新的
                if (tags != null && tags.length > 0 && isDynamic(tags)) {
                    viewHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                    // Under type 1002 the flag is an animated GIF; every other type gets the
                    // static flag drawable.
                    if (type == FIREBASE_TYPE_1002) {
                        glide.asGif().load(R.drawable.ic_dynamic_flag).into(viewHolder.dynamicBackgroundSign);
                    } else {
                        viewHolder.dynamicBackgroundSign.setImageResource(R.drawable.ic_static_flag);
                    }
                } else {
                    if (!themeDataItemVo.isHasNew()) {
                        viewHolder.dynamicBackgroundSign.setVisibility(View.GONE);
                    }
                }

                viewHolder.downLoadIcon.setOnClickListener(v -> {
                    onItemClickListener.onItemClick(v, position, themeDataItemVo, true);
                    AnalysisHelper.onEvent(context, "ThemeStoreItemDownloadClick");
                });

                // In a strip the first and last cards take the full itemWidth with a doubled outer
                // inset, and middle cards take innerItemWidth. With padding 12, the first card
                // gets insets 24, 12, 12, 12 and a width of 540.
                if (isInner) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                    if (position == 0) {
                        layoutParams.width = itemWidth;
                        viewHolder.container.setPadding(padding * 2, padding, padding, padding);
                    } else if (position == mThemeDataItemVos.size() - 1) {
                        layoutParams.width = itemWidth;
                        viewHolder.container.setPadding(padding, padding, padding * 2, padding);
                    } else {
                        layoutParams.width = innerItemWidth;
                        viewHolder.container.setPadding(padding, padding, padding, padding);
                    }
                    layoutParams.height = itemHeight;
                    viewHolder.itemView.setLayoutParams(layoutParams);
                } else {
                    // Outer cards alternate a doubled left inset and a doubled right inset by
                    // position parity. With a banner at index 0, isVip decides which parity gets
                    // the left one; without a banner, even positions do.
                    if (mThemeDataItemVos.get(0).getType() == ThemeStoreFragment.TYPE_BANNER) {
                        if (isVip) {
                            if (position % 2 == 0) {
                                viewHolder.container.setPadding(padding * 2, padding, padding, padding);
                            } else {
                                viewHolder.container.setPadding(padding, padding, padding * 2, padding);
                            }
                        } else {
                            if (position % 2 == 1) {
                                viewHolder.container.setPadding(padding * 2, padding, padding, padding);
                            } else {
                                viewHolder.container.setPadding(padding, padding, padding * 2, padding);
                            }
                        }
                    } else {
                        if (position % 2 == 0) {
                            viewHolder.container.setPadding(padding * 2, padding, padding, padding);
                        } else {
                            viewHolder.container.setPadding(padding, padding, padding * 2, padding);
                        }
                    }
                }
            }
        } else if (holder instanceof CategoryHolder) {
            ((CategoryHolder) holder).categoryName.setText(mThemeDataItemVos.get(position).getCategoryName());
        } else if (holder instanceof NewestHolder) {
            // A newest row with no list binds nothing, leaving the nested RecyclerView as an
            // earlier bind set it.
            if (mThemeDataItemVos.get(position).getNewestList() == null) {
                return;
            }
            NewestHolder h = (NewestHolder) holder;
            // Each bind builds a fresh layout manager and nested adapter, which shares glide, type
            // and the click listener. Setting the listener after the list still works, because the
            // lambdas read the field at click time.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            h.recyclerView.setLayoutManager(manager);
            ThemeAdapter adapter = new ThemeAdapter(context, glide, true, type);
            h.recyclerView.setAdapter(adapter);
            adapter.setThemesList(mThemeDataItemVos.get(position).getNewestList());
            adapter.setOnItemClickListener(onItemClickListener);
        } else if (holder instanceof SlidesHolder) {
            SlidesHolder h = (SlidesHolder) holder;
            ViewGroup.LayoutParams layoutParams = h.viewPager.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // banner keeps a 399:177 aspect ratio
            layoutParams.height = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 48)) * 177 / 399;
            h.viewPager.setLayoutParams(layoutParams);
            h.viewPager.setStopScrollWhenTouch(true);
            AdsPagerAdapter adapter = new AdsPagerAdapter(context, mThemeDataItemVos.get(position).getBannerList());
            h.viewPager.setAdapter(adapter);
            // The pager reports Integer.MAX_VALUE pages and maps each to a banner by modulo, so
            // starting at page 300 leaves room to swipe backwards; initIndicator uses the same
            // 300.
            h.viewPager.setCurrentItem(300);
            h.viewPager.setOffscreenPageLimit(3);
            initIndicator(h.indicator, h.viewPager, mThemeDataItemVos.get(position).getBannerList().size());
            h.viewPager.startAutoScroll();
            h.viewPager.scrollOnce();
            // Only the first banner pager seen is stored in the public field.
            if (viewPager == null) {
                viewPager = h.viewPager;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mThemeDataItemVos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must match one of the cases in onCreateViewHolder, or creation yields null.
        return mThemeDataItemVos.get(position).getType();
    }

    /**
     * Refreshes isVip and removes only the first ad row, notifying only when one was removed. A
     * changed isVip with no ad row takes effect on the next bind.
     */
    public void removeAdsForVip() {
        isVip = PurchaseUtil.isSubscribed(context);
        ThemeCategory category = null;
        for (ThemeCategory theme : mThemeDataItemVos) {
            if (theme.getType() == ThemeStoreFragment.TYPE_AD) {
                category = theme;
                break;
            }
        }
        if (category != null) {
            mThemeDataItemVos.remove(category);
            notifyDataSetChanged();
        }
    }

    /**
     * Tag "44" marks a dynamic theme. Calling equals on the constant tolerates null elements, but
     * the array itself must not be null, which both callers check first.
     */
    final boolean isDynamic(String[] tags) {
        for (String s : tags) {
            if ("44".equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds one dot per banner on every bind, with all dots first drawn unselected.
     */
    private void initIndicator(final LinearLayout indicator, ViewPager viewPager, int size) {
        indicator.removeAllViews();
        int width = ScreenUtil.dip2px(context, 15);
        for (int i = 0; i < size; i++) {
            View v = new View(context);
            v.setBackgroundResource(R.drawable.sticker_home_viewpage_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                // The 6 dp gap is converted here with the display density directly, while the
                // width uses ScreenUtil.
                params.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
            }
            params.width = width;
            params.width = width;
            v.setLayoutParams(params);
            indicator.addView(v);
        }

        // A pager still at page 0 is treated as being on page 300, where bind puts it. With 7
        // banners, 300 % 7 = 6 selects the seventh dot.
        if (viewPager.getCurrentItem() == 0) {
            indicator.getChildAt(300 % size).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        } else {
            indicator.getChildAt(viewPager.getCurrentItem() % size).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        }

        // A rebind replaces the listener of the previous bind rather than adding to it.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected dot is the page modulo the dot count: with 4 dots, page 301 selects
                // index 1 and resets the other three.
                for (int i = 0; i < indicator.getChildCount(); i++) {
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
     * Replaces a banner already at index 0, or otherwise inserts this one in front; the notify
     * runs after the lock is released.
     */
    void setBanner(ThemeCategory adsCategory) {
        synchronized (mThemeDataItemVos) {
            if (mThemeDataItemVos.size() > 0 && mThemeDataItemVos.get(0).getType() == ThemeStoreFragment.TYPE_BANNER) {
                mThemeDataItemVos.remove(0);
            }
            mThemeDataItemVos.add(0, adsCategory);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every row except a leading banner. For example, [banner, a, b] with [c] becomes
     * [banner, c], while [a, b] with [c] becomes [c].
     */
    void setThemesList(ArrayList<ThemeCategory> mList) {
        synchronized (mThemeDataItemVos) {
            if (mThemeDataItemVos.size() > 0) {
                ThemeCategory category = mThemeDataItemVos.get(0);
                mThemeDataItemVos.clear();
                if (category.getType() == ThemeStoreFragment.TYPE_BANNER) {
                    mThemeDataItemVos.add(category);
                }
            }
            mThemeDataItemVos.addAll(mList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without touching the existing rows, for example to load further pages of themes.
     */
    void addThemesList(ArrayList<ThemeCategory> mList) {
        synchronized (mThemeDataItemVos) {
            mThemeDataItemVos.addAll(mList);
        }
        notifyDataSetChanged();
    }

    /**
     * The image view's current drawable, normally the static image that just loaded, serves as
     * placeholder, so the card does not flash while the GIF arrives. Both callbacks record the
     * outcome on the item and return false, so Glide still updates the view.
     */
    final void loadGif(final ImageView imageView, final ThemeDataItemVo themeDataItemVo, int position) {
        Drawable placeholder = imageView.getDrawable();
        glide.asGif().load(themeDataItemVo.getPreview_gif_image_url())
                .apply(new RequestOptions().placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        themeDataItemVo.setGifLoaded(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        themeDataItemVo.setGifLoaded(true);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Creates a request manager from the context if none was given. RESOURCE disk caching stores
     * the decoded image. The listener receives this adapter so it can read type, share handler and
     * call isDynamic and loadGif.
     */
    private void loadRoundImage(Context context, final String url, final ImageView imageView, final String[] tags,
                                final ThemeDataItemVo themeDataItemVo, final int position, final SmileyLoadingView loadingView,
                                final View contentView) {
        if (glide == null) {
            glide = Glide.with(context);
        }
        glide
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new ThemeImageListener(this, tags, themeDataItemVo, imageView, position, loadingView))
                .into(imageView);
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private static class AdsHolder extends RecyclerView.ViewHolder {
        MelonsAdView melonsAdView;

        AdsHolder(View itemView) {
            super(itemView);
            melonsAdView = itemView.findViewById(R.id.melons_ad_view);
        }
    }

    /**
     * Holds the auto-scrolling pager and the indicator row that initIndicator fills with dots.
     */
    private static class SlidesHolder extends RecyclerView.ViewHolder {
        AutoScrollViewPager viewPager;
        LinearLayout indicator;


        SlidesHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.auto_slides);
            indicator = itemView.findViewById(R.id.ll_indicator);
        }
    }

    private static class NewestHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        NewestHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_newest);
        }
    }

    private static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        CategoryHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
        }
    }

    /**
     * Public so that other classes can refer to the card holder; every view is found by id once,
     * at creation.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView downLoadIcon;
        ImageView dynamicBackgroundSign;
        RelativeLayout container;

        SmileyLoadingView smileyLoadingView;
        CardView contentView;


        ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.keyboard_main_item_image);
            downLoadIcon = itemView.findViewById(R.id.download_icon);
            dynamicBackgroundSign = itemView.findViewById(R.id.dynamic_sign);
            container = itemView.findViewById(R.id.ll_container);
            smileyLoadingView = itemView.findViewById(R.id.loading_view);
            contentView = itemView.findViewById(R.id.content_view);
        }
    }

    /**
     * Non-static, so that pages reuse the outer adapter's glide and onItemClickListener.
     */
    private class AdsPagerAdapter extends PagerAdapter {
        /**
         * Hides the outer ITEM_MARGIN, so banner pages get zero side padding.
         */
        private static final int ITEM_MARGIN = 0;

        private Context context;
        private List<ThemeDataItemVo> bannerList;

        AdsPagerAdapter(Context context, List<ThemeDataItemVo> bannerList) {
            this.context = context;
            this.bannerList = bannerList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Maps the endless page index onto the banner list. For example, page 302 of 5 banners
            // shows banner 2.
            final ThemeDataItemVo themeDataItemVo = bannerList.get(position % bannerList.size());
            String packageName = themeDataItemVo.getPackage_name();
            final RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(ScreenUtil.dip2px(context, 4));
            imageView.setPadding(ScreenUtil.dip2px(context, ITEM_MARGIN), 0, ScreenUtil.dip2px(context, ITEM_MARGIN), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder is picked by the raw page index rather than the banner index.
            imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            imageView.setOnClickListener(v -> {
                AnalysisHelper.onEvent(context, "KeyboardThemeBannerSelect", packageName);
                // The click also reports the raw page index, while themeDataItemVo is the banner
                // at that index modulo the list size.
                onItemClickListener.onItemClick(v, position, themeDataItemVo, false);
            });
            // The banner image loads only when both the package name and the promotion image URL
            // are non-empty; otherwise the placeholder stays.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(themeDataItemVo.getPromotion_image_url())) {
                glide.asDrawable().load(themeDataItemVo.getPromotion_image_url()).apply(new RequestOptions().placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))).into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            // A near-endless count lets the pager keep scrolling in either direction from page
            // 300.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page whenever its data set
            // changes.
            return POSITION_NONE;
        }
    }
}
