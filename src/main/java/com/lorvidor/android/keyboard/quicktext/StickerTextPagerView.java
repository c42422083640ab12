/*
 * Sticker panel for the keyboard: a ViewPager of sticker pages with a scrollable tab strip showing
 * pack icons, plus a button that sends a key code back to the input method. startQuickText must
 * run first; it stores the view's context, loads the default shared preferences, builds the pager
 * and tabs from the sorted sticker add-ons, and then starts DownloadService with a sticker update
 * request. The selected page index is saved in preferences and restored on the next build.
 * clearData releases the adapter's data and resumes Glide requests, skipping whatever has not been
 * built yet.
 */
package com.lorvidor.android.keyboard.quicktext;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerDataCreator;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerNewPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerHistoryRecords;
import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import java.io.File;
import java.util.List;

public class StickerTextPagerView extends LinearLayout {
    /**
     * Null until startQuickText runs, which is why clearData checks it before using Glide.
     */
    private Context context = null;
    /**
     * Preferences key holding the index of the last selected sticker page.
     */
    private final static String LAST_STICKER_POSITION = "last_sticker_position";
    /**
     * Default preferences of the application context, used for the saved page index and also
     * handed to the sticker history records.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Rebuilt on every startQuickText, so clearData acts only on the most recent adapter.
     */
    private StickerNewPagerAdapter stickerPagerAdapter;
    /** The listeners the last startQuickText added, removed when it runs again on this view. */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Like the page listener, this is kept so the next build can remove it before adding its
     * replacement, which avoids duplicate selection events on the same tab strip.
     */
    private TabLayout.OnTabSelectedListener mTabSelectedListener;

    public StickerTextPagerView(Context context) {
        super(context);
    }

    public StickerTextPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTextPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each step is skipped if startQuickText has not run yet, so an early call does nothing.
     */
    public void clearData() {
        if (stickerPagerAdapter != null) {
            stickerPagerAdapter.destroyData();
        }

        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    /**
     * The context and preferences must be set before initStickerSubView, which uses both. The
     * download request is sent after the views are built, on every call.
     */
    public void startQuickText(final LatinIME latinIME) {
        context = getContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        initStickerSubView(context, latinIME);

        Intent downloadService = new Intent(context, DownloadService.class);
        // Only a type extra with the sticker update value is attached to the service intent.
        downloadService.putExtra("type", "sticker_update");
        context.startService(downloadService);
    }

    /**
     * Builds the panel in this order: sorted add-ons, adapter, tab binding, restored page, page
     * listener, custom tab views, and tab listener. Tab i is matched to add-on i, and the last tab
     * is treated as an extra add tab.
     */
    private void initStickerSubView(final Context context, LatinIME latinIME) {

        List<StickerAddOn> attachedStickerAddOns = StickerDataCreator.createStickers(context);

        // 排序
        StickerUtil.sortStickers(context, attachedStickerAddOns);

        final ViewPager stickersPager = findViewById(R.id.quick_text_sub_keyboards_pager);

        ImageView imageViewKeyboard = findViewById(R.id.keyboard);
        // The keyboard button passes a fixed code to the input method and logs a close event.
        imageViewKeyboard.setOnClickListener(view -> {
            latinIME.onCodeInput(-14, -1, -1, false);
            AnalysisHelper.onEvent(context, "StickerPanelCloseClick");
        });

        final TabLayout tabLayout = findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The adapter receives the same preferences through StickerHistoryRecords, so the sticker
        // history and the saved page index live in one store.
        stickerPagerAdapter = new StickerNewPagerAdapter(context, new StickerHistoryRecords(mSharedPreferences), attachedStickerAddOns, latinIME);
        stickersPager.setAdapter(stickerPagerAdapter);

        // setupWithViewPager creates the tabs from the adapter, so the custom tab views below can
        // only be set after this call.
        tabLayout.setupWithViewPager(stickersPager);
        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // apply writes asynchronously, so a swipe does not wait on disk.
                mSharedPreferences.edit().putInt(LAST_STICKER_POSITION, position).apply();
            }
        };


        // Drops the listener added by a previous call, so that a page change is not saved twice.
        stickersPager.removeOnPageChangeListener(mPageChangeListener);
        int lastStickerPosition = mSharedPreferences.getInt(LAST_STICKER_POSITION, 0);
        // Out-of-range indexes fall back to page 0: with 5 add-ons, a saved 5 becomes 0 while a
        // saved 3 is kept. Setting the page before adding the listener keeps this restore from
        // being written back.
        stickersPager.setCurrentItem(lastStickerPosition > attachedStickerAddOns.size() - 1 ? 0 : lastStickerPosition);

        mPageChangeListener = pageChangeListener;
        stickersPager.addOnPageChangeListener(pageChangeListener);

        // Keeps one page on each side of the current page alive.
        stickersPager.setOffscreenPageLimit(1);

        RequestManager requestManager = Glide.with(context);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_local_sticker)
                .error(R.drawable.ic_local_sticker);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The last tab gets the bundled add-sticker icon instead of a pack icon.
            if (i == tabLayout.getTabCount() - 1) {
                View view = inflater.inflate(R.layout.item_sticker_tab, null);
                ImageView tabIcon = view.findViewById(R.id.sticker_icon);
                requestManager.load(getResources().getDrawable(R.drawable.add_sticker))
                        .apply(options)
                        .into(tabIcon);
                tabLayout.getTabAt(i).setCustomView(view);
            } else {
                try {
                    StickerAddOn stickerAddOn = attachedStickerAddOns.get(i);
                    String tabIconPath = stickerAddOn.getTabIconPath();
                    // When the cached icon file is missing, the pack's own tab icon is loaded
                    // directly and the cache is refilled for later builds.
                    if (!new File(tabIconPath).exists()) {
                        // 如果缓存文件不存在，重新下载一次
                        StickerPack stickerPack = stickerAddOn.getStickerPack();
                        if (stickerPack != null) {
                            tabIconPath = stickerPack.getTabIcon();
                            StickerUtil.cacheTabIcon(context,stickerPack);
                        }
                    }
                    View view = inflater.inflate(R.layout.item_sticker_tab, null);
                    ImageView tabIcon = view.findViewById(R.id.sticker_icon);
                    ImageView lock = view.findViewById(R.id.sticker_lock);
                    // Locked packs show the lock overlay. GONE, rather than INVISIBLE, takes the
                    // overlay out of the layout.
                    if (stickerAddOn.isLock()) {
                        lock.setVisibility(VISIBLE);
                    } else {
                        lock.setVisibility(GONE);
                    }
                    requestManager.load(tabIconPath)
                            .apply(options)
                            .into(tabIcon);
                    tabLayout.getTabAt(i).setCustomView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Removes the tab listener from the previous build before a new one is added.
        tabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        mTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(stickersPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tabs with non-empty text are reported to analytics, with that text as the
                // event value.
                if (!TextUtils.isEmpty(tab.getText())) {
                    AnalysisHelper.onEvent(context, "KaomojiCategorySelect", tab.getText().toString());
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(mTabSelectedListener);
    }
}
