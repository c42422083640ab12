/*
 * Builds a vertical store feed from a list of ThemeCategory rows, where each row's getType() picks
 * its layout: 1 is a looping auto-scrolling banner pager, 2 a category title, 3 a horizontal strip
 * driven by a nested StickerAdapter, 4 a single theme tile and 5 an ad row. setBanner,
 * setThemesList and addThemesList change the shared row list while holding a lock on it, then call
 * notifyDataSetChanged, and a type-1 banner at index 0 is kept by setThemesList. Tile images load
 * through Glide in loadRoundImage, which, when the adapter's type is 1000, can follow up with
 * loadGif to show an animated preview. Taps on tiles and banners go to the listener given to
 * setOnItemClickListener, so it has to be set before any bound item is tapped.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorvidor.android.keyboard.ui.theme.ThemeCategory;
import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AutoScrollViewPager;
import com.lorvidor.android.keyboard.view.MelonsAdView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Feed rows in display order; when index 0 holds a type-1 entry it is the banner and the
     * mutators keep it first. The list is also the lock object for setBanner, setThemesList and
     * addThemesList.
     */
    private final ArrayList<ThemeCategory> mThemeDataItemVos = new ArrayList<>();
    /**
     * Shared by every image request in this adapter, its nested strip adapters and the banner
     * pages; loadRoundImage fills it in from the context when it is null.
     */
    private RequestManager glide;
    /**
     * Gap in dp; the constructor turns it into pixels as padding.
     */
    private static final int ITEM_MARGIN = 4;
    private int padding;
    private int innerItemWidth;
    /**
     * Half the screen width; example on a 1080 px screen at density 3: padding is 12 px, itemWidth
     * 540, innerItemWidth 528 and itemHeight (540 - 12) * 2 / 3 = 352.
     */
    private int itemWidth;
    private int itemHeight;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * True for the nested adapters that newest-strip rows create; their tile sizes are then set
     * per position in onBindViewHolder instead of once in onCreateViewHolder.
     */
    private boolean isInner;
    private LayoutInflater inflater;
    /**
     * Created lazily inside the first image-ready callback, so it posts to the looper of that
     * callback's thread.
     */
    Handler handler;
    /**
     * Set only by the first banner bind of this adapter and never replaced afterwards, so it
     * points at the first banner pager shown.
     */
    public AutoScrollViewPager viewPager;
    /**
     * Passed on unchanged to nested adapters; 1002 makes the tile flag an animated GIF and 1000
     * turns on the GIF follow-up in loadRoundImage.
     */
    long type;
    public static final int FIREBASE_TYPE_1000 = 1000;
    private static final int FIREBASE_TYPE_1001 = 1001;
    private static final int FIREBASE_TYPE_1002 = 1002;

    /**
     * Sizes are computed once from the screen width at construction and are not updated on
     * rotation.
     */
    StickerAdapter(Context context, RequestManager glide, boolean isInner, long type) {
        this.context = context;
        padding = ScreenUtil.dip2px(context, ITEM_MARGIN);
        itemWidth = ScreenUtil.getScreenWidth(context) / 2;
        innerItemWidth = ScreenUtil.getScreenWidth(context) / 2 - padding;
        itemHeight = (itemWidth - padding) * 2 / 3;
        inflater = LayoutInflater.from(context);
        this.glide = glide;
        this.isInner = isInner;
        this.type = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the row's getType() value returned by getItemViewType.
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.theme_slides_layout, parent, false);
                return new SlidesHolder(view);
            }
            case 2: {
                View view = inflater.inflate(R.layout.theme_category_layout, parent, false);
                return new CategoryHolder(view);
            }
            case 3: {
                View view = inflater.inflate(R.layout.theme_newest_layout, parent, false);
                return new NewestHolder(view);
            }
            case 4: {
                View view = inflater.inflate(R.layout.item_theme_store, parent, false);
                // Outer tiles get a fixed size here; inner tiles are sized at bind time because
                // their width depends on whether they are first, last or in between.
                if (!isInner) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    lp.width = itemWidth;
                    lp.height = itemHeight;
                    view.setLayoutParams(lp);
                }
                return new ThemeViewHolder(view);
            }
            case 5: {
                View view = inflater.inflate(R.layout.theme_ad_category_layout, parent, false);
                return new AdsHolder(view);
            }
            default: {
                return null;
            }
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // A banner holder is marked non-recyclable while on screen, so RecyclerView will not reuse
        // its running pager for another position; onViewDetachedFromWindow releases it again.
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(false);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(true);
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder vh = (ThemeViewHolder) holder;
            // A null row or tile data returns early and leaves whatever the recycled holder showed
            // before.
            if (mThemeDataItemVos.get(position) == null || mThemeDataItemVos.get(position).getThemeDataItemVo() == null) {
                return;
            }

            final ThemeDataItemVo themeDataItemVo = mThemeDataItemVos.get(position).getThemeDataItemVo();
            final String[] tags = themeDataItemVo.getTags();
            final String packageName = themeDataItemVo.getPackage_name();
            // The placeholder is set first so a recycled tile does not keep showing the previous
            // item's image while the new one loads.
            vh.imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            vh.imageView.setOnClickListener(v -> onItemClickListener.onItemClick(v, position, themeDataItemVo, false));

            // A remote image is requested only when both the package name and the promotion image
            // are non-empty; otherwise the placeholder stays.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(themeDataItemVo.getPromotion_image())) {
                String url = themeDataItemVo.getPromotion_image();
                loadRoundImage(context, url, vh.imageView, tags, themeDataItemVo, position);
            }

            // The download icon is hidden only when the theme's package is installed on the
            // device.
            if (packageName != null && Utils.isApkInstalled(context, packageName)) {
                vh.downLoadIcon.setVisibility(View.GONE);
            } else {
                vh.downLoadIcon.setVisibility(View.VISIBLE);
            }

            // The sign view is shared by the "new" badge and the tag flag: the tag flag drawn
            // below overrides the badge, and the view is hidden only when neither applies.
            if (themeDataItemVo.isHasNew()) {
                vh.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                vh.dynamicBackgroundSign.setImageResource(R.drawable.ic_new);
            }

            if (tags != null && tags.length > 0 && isDynamic(tags)) {
                vh.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                // With type 1002 the flag is an animated GIF; any other type shows the static flag
                // resource.
                if (type == FIREBASE_TYPE_1002) {
                    glide.asGif().load(R.drawable.ic_dynamic_flag).into(vh.dynamicBackgroundSign);
                } else {
                    vh.dynamicBackgroundSign.setImageResource(R.drawable.ic_static_flag);
                }
            } else {
                if (!themeDataItemVo.isHasNew()) {
                    vh.dynamicBackgroundSign.setVisibility(View.GONE);
                }
            }

            vh.downLoadIcon.setOnClickListener(v -> {
                onItemClickListener.onItemClick(v, position, themeDataItemVo, true);
                AnalysisHelper.onEvent(context, "ThemeStoreItemDownloadClick");
            });

            if (isInner) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
                // Inner strip: the first and last tiles are full itemWidth with a doubled
                // outer-edge padding. Example with padding 12: first tile gets left 24 and right
                // 12, last gets left 12 and right 24, and middle tiles use innerItemWidth with 12
                // on every side.
                if (position == 0) {
                    lp.width = itemWidth;
                    vh.container.setPadding(2 * padding, padding, padding, padding);
                } else if (position == mThemeDataItemVos.size() - 1) {
                    lp.width = itemWidth;
                    vh.container.setPadding(padding, padding, 2 * padding, padding);
                } else {
                    lp.width = innerItemWidth;
                    vh.container.setPadding(padding, padding, padding, padding);
                }
                lp.height = itemHeight;
                vh.itemView.setLayoutParams(lp);
            } else {
                // Outer grid: a banner at row 0 shifts every later row by one, so parity flips.
                // With a banner, position 1 gets a left padding of 2 * padding; without one,
                // position 0 does. The tile's other side gets the single padding.
                if (mThemeDataItemVos.get(0).getType() == 1) {
                    if (position % 2 == 1) {
                        vh.container.setPadding(2 * padding, padding, padding, padding);
                    } else {
                        vh.container.setPadding(padding, padding, 2 * padding, padding);
                    }
                } else {
                    if (position % 2 == 0) {
                        vh.container.setPadding(2 * padding, padding, padding, padding);
                    } else {
                        vh.container.setPadding(padding, padding, 2 * padding, padding);
                    }
                }
            }
        } else if (holder instanceof CategoryHolder) {
            CategoryHolder vh = (CategoryHolder) holder;
            vh.categoryName.setText(mThemeDataItemVos.get(position).getCategoryName());
        } else if (holder instanceof NewestHolder) {
            if (mThemeDataItemVos.get(position).getNewestList() == null) {
                return;
            }

            NewestHolder vh = (NewestHolder) holder;

            // Every bind builds a fresh horizontal layout manager and a nested inner adapter that
            // shares this adapter's glide, type and click listener.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            vh.recyclerView.setLayoutManager(layoutManager);
            StickerAdapter adapter = new StickerAdapter(context, glide, true, type);
            vh.recyclerView.setAdapter(adapter);
            adapter.setThemesList(mThemeDataItemVos.get(position).getNewestList());
            adapter.setOnItemClickListener(onItemClickListener);
        } else if (holder instanceof SlidesHolder) {
            SlidesHolder vh = (SlidesHolder) holder;

            ViewGroup.LayoutParams lp = vh.viewPager.getLayoutParams();
            // Banner height is (screen width - 96 dp) * 177 / 399. Example at 1080 px and density
            // 3: 96 dp is 288 px, so (1080 - 288) * 177 / 399 = 140184 / 399, which truncates to
            // 351 px.
            int paddingWidth = ScreenUtil.dip2px(context, 48 + 48);
            int itemHeight = (context.getResources().getDisplayMetrics().widthPixels - paddingWidth) * 177 / 399;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = itemHeight;
            vh.viewPager.setLayoutParams(lp);
            vh.viewPager.setStopScrollWhenTouch(true);
            AdsPagerAdapter adsAdapter = new AdsPagerAdapter(context, mThemeDataItemVos.get(position).getBannerList());
            vh.viewPager.setAdapter(adsAdapter);
            // The pager reports Integer.MAX_VALUE pages, so starting at page 300 leaves room to
            // swipe left. initIndicator reads this current item to choose the highlighted dot.
            vh.viewPager.setCurrentItem(300);
            vh.viewPager.setOffscreenPageLimit(3);
            // One indicator dot is made for each banner entry.
            initIndicator(vh.indicator, vh.viewPager, mThemeDataItemVos.get(position).getBannerList().size());
            vh.viewPager.startAutoScroll();
            vh.viewPager.scrollOnce();


            if (viewPager == null) {
                viewPager = vh.viewPager;
            }
        } else if (holder instanceof AdsHolder) {
            AdsHolder vh = (AdsHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        return mThemeDataItemVos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type doubles as the view type, and it must be one of the cases in
        // onCreateViewHolder.
        return mThemeDataItemVos.get(position).getType();
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        LinearLayout container;
        ImageView downLoadIcon;
        ImageView dynamicBackgroundSign;

        ThemeViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.keyboard_main_item_image);
            downLoadIcon = itemView.findViewById(R.id.download_icon);
            dynamicBackgroundSign = itemView.findViewById(R.id.dynamic_sign);
            container = itemView.findViewById(R.id.ll_container);
        }
    }

    private static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        CategoryHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
        }
    }

    private static class NewestHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        NewestHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_newest);
        }
    }

    private static class SlidesHolder extends RecyclerView.ViewHolder {
        AutoScrollViewPager viewPager;
        LinearLayout indicator;

        SlidesHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.auto_slides);
            indicator = itemView.findViewById(R.id.ll_indicator);
        }
    }

    private static class AdsHolder extends RecyclerView.ViewHolder {
        MelonsAdView melonsAdView;

        AdsHolder(View itemView) {
            super(itemView);
            melonsAdView = itemView.findViewById(R.id.melons_ad_view);
        }
    }

    /**
     * Returns true if any tag equals "44". A null element in the array is not a problem, because
     * equals is called on the literal.
     */
    final boolean isDynamic(String[] tags) {
        for (String tag : tags) {
            if ("44".equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pages wrap around the banner list: a page position is mapped to a banner by taking it modulo
     * the list size.
     */
    private class AdsPagerAdapter extends PagerAdapter {
        private List<ThemeDataItemVo> bannerList;
        private Context context;

        AdsPagerAdapter(Context context, List<ThemeDataItemVo> bannerList) {
            this.context = context;
            this.bannerList = bannerList;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild every page after a data change instead of
            // keeping old pages.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Example: with 3 banners, page 301 shows bannerList.get(2). The list must not be
            // empty, because its size is the divisor.
            final ThemeDataItemVo themeDataItemVo = bannerList.get(position % bannerList.size());
            final String packageName = themeDataItemVo.getPackage_name();

            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(ScreenUtil.dip2px(context, 4));
            imageView.setPadding(ScreenUtil.dip2px(context, ITEM_MARGIN), 0, ScreenUtil.dip2px(context, ITEM_MARGIN), 0);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            // The click reports the raw page position, such as 301, not the index into bannerList.
            imageView.setOnClickListener(v -> {
                AnalysisHelper.onEvent(context, "KeyboardThemeBannerSelect", packageName);
                onItemClickListener.onItemClick(v, position, themeDataItemVo, false);
            });

            // As with tiles, the image loads only when both the package name and the image URL are
            // non-empty. The position-based placeholder shows while it loads.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(themeDataItemVo.getPromotion_image_url())) {
                glide.asDrawable().load(themeDataItemVo.getPromotion_image_url()).apply(new RequestOptions()
                        .placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))).into(imageView);
            }

            // The page view itself is returned as the key, which is why isViewFromObject compares
            // by identity.
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Builds one 7 dp square dot per banner, with a 6 dp gap before every dot except the first,
     * and highlights the dot for the current page modulo the dot count. Before the pager has moved
     * off page 0, it highlights 300 % size instead; for example, 4 banners give dot 0.
     */
    private void initIndicator(LinearLayout indicator, ViewPager viewPager, int size) {
        indicator.removeAllViews();
        int roundWidth = ScreenUtil.dip2px(context, 7);
        for (int i = 0; i < size; i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.ic_indicator_down);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i != 0) {
                lp.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
            }
            lp.width = roundWidth;
            lp.height = roundWidth;

            view.setLayoutParams(lp);
            indicator.addView(view);
        }
        if (viewPager.getCurrentItem() == 0) {
            // size must be at least 1, both for the modulo and so that getChildAt returns a dot.
            indicator.getChildAt(300 % size).setBackgroundResource(R.drawable.ic_indicator_up);
        } else {
            indicator.getChildAt(viewPager.getCurrentItem() % size).setBackgroundResource(R.drawable.ic_indicator_up);
        }
        // A rebind replaces the listener of the previous bind instead of adding one more.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot at position % dot count is highlighted.
                for (int j = 0; j < indicator.getChildCount(); j++) {
                    if (position % indicator.getChildCount() != j) {
                        indicator.getChildAt(j).setBackgroundResource(R.drawable.ic_indicator_down);
                    } else {
                        indicator.getChildAt(j).setBackgroundResource(R.drawable.ic_indicator_up);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Replaces the banner if row 0 already holds a type-1 entry and inserts it otherwise, so the
     * list holds at most one banner at the front. Example: [banner, A, B] becomes [new, A, B], and
     * [A, B] becomes [new, A, B].
     */
    void setBanner(ThemeCategory category) {
        synchronized (mThemeDataItemVos) {
            if (mThemeDataItemVos.size() > 0 && mThemeDataItemVos.get(0).getType() == 1) {
                mThemeDataItemVos.remove(0);
            }
            mThemeDataItemVos.add(0, category);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every row except a type-1 banner at index 0, then appends the new rows after it.
     * Example: [banner, A, B] with [C] gives [banner, C], and [A, B] with [C] gives [C].
     */
    void setThemesList(ArrayList<ThemeCategory> themesList) {
        synchronized (mThemeDataItemVos) {
            if (mThemeDataItemVos.size() > 0) {
                ThemeCategory category = mThemeDataItemVos.get(0);
                mThemeDataItemVos.clear();
                if (category.getType() == 1) {
                    mThemeDataItemVos.add(category);
                }
            }
            mThemeDataItemVos.addAll(themesList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows after the existing ones without touching the banner, as for paging in more
     * results.
     */
    void addThemesList(ArrayList<ThemeCategory> themesList) {
        synchronized (mThemeDataItemVos) {
            mThemeDataItemVos.addAll(themesList);
        }
        notifyDataSetChanged();
    }

    /**
     * The current drawable is reused as the placeholder so the static image stays visible during
     * the GIF load. A recycled bitmap cannot be drawn, so it is swapped for a fresh placeholder.
     * Any other bitmap is copied, because the GIF request clears the static one's request and so
     * hands its bitmap back to Glide's pool for reuse. Returning false from the listener lets Glide
     * still update the target.
     */
    final void loadGif(ImageView imageView, final ThemeDataItemVo themeVo, int position) {
        Drawable placeHolder = imageView.getDrawable();
        if (placeHolder == null || (placeHolder instanceof BitmapDrawable && ((BitmapDrawable) placeHolder).getBitmap().isRecycled())) {
            placeHolder = PlaceHolderUtils.getInstance().getPlaceHolder(context, position);
        } else if (placeHolder instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) placeHolder).getBitmap();
            placeHolder = new BitmapDrawable(context.getResources(), bitmap.copy(bitmap.getConfig(), false));
        }

        // DiskCacheStrategy.ALL caches both the source GIF and its decoded form. The listener only
        // records the outcome on the item through setGifLoaded, and returning false leaves display
        // and error handling to Glide.
        glide.asGif().load(themeVo.getPreview_gif_image_url())
                .apply(new RequestOptions().placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        themeVo.setGifLoaded(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        themeVo.setGifLoaded(true);
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Loads the static tile image with the same position-based drawable as placeholder and error
     * image, caching only the decoded resource on disk.
     */
    private void loadRoundImage(Context context, String url, ImageView imageView, String[] tags, ThemeDataItemVo themeVo, int position) {
        if (glide == null) {
            glide = Glide.with(context);
        }
        glide.load(url)
                .apply(new RequestOptions().placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))
                        .error(PlaceHolderUtils.getInstance().getPlaceHolder(context, position)).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The GIF follow-up is posted instead of run inline. The listener fires
                        // before Glide gives the static image to the ImageView, so posting lets
                        // loadGif find that image as its current drawable.
                        if(type == FIREBASE_TYPE_1000) {
                            if (handler == null) {
                                handler = new Handler();
                            }
                            handler.post(() -> {
                                // A GIF is requested only when the first tag is non-empty, some
                                // tag passes isDynamic and the item has a preview GIF URL.
                                if (tags != null && tags.length > 0 && !TextUtils.isEmpty(tags[0])) {
                                    if (isDynamic(tags) && !TextUtils.isEmpty(themeVo.getPreview_gif_image_url())) {
                                        loadGif(imageView, themeVo, position);
                                    }
                                }
                            });
                        }
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Also handed to nested strip adapters when newest rows bind, so set it before the feed is
     * populated.
     */
    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
