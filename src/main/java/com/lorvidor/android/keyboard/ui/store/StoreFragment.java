/*
 * Shows a store screen with five swipeable tabs (theme, emoji, effects, font, sound) in a
 * ViewPager, with a scrolling title strip above it. onViewCreated runs a fixed order of steps:
 * find the views, build the titles and pages, attach the pager adapter and title strip, then call
 * the requestData hook. The titles and pages cannot be built before the views exist, and they must
 * be filled before the adapters count them. The fragment, its pager adapter and the strip's
 * adapter all share the same mTitles and mFragments lists. Subscription callbacks are passed on to
 * every child page that implements OnSubscribeListener.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnPageSwitchListener;
import com.lorvidor.android.keyboard.listener.OnSubscribeListener;
import com.lorvidor.android.keyboard.ui.emoji.EmojiStoreFragment;
import com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.indicator.MagicIndicator;
import com.lorvidor.android.keyboard.view.indicator.ScaleTransitionPagerTitleView;
import com.lorvidor.android.keyboard.view.indicator.ViewPagerHelper;
import com.lorvidor.android.keyboard.view.indicator.buildins.UIUtil;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.CommonNavigator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement OnActivityChangeListener, because onViewCreated casts
 * getActivity() to that type.
 */
public class StoreFragment extends ToolbarBaseFragment implements OnSubscribeListener, OnPageSwitchListener {

    protected Context mContext;

    public static final String FROM = "from";
    /**
     * Stays 0 when the fragment was built without arguments.
     */
    protected int mFrom;

    protected static final String TAG = "StoreFragment";

    /**
     * Replaced each time initViewPager runs, so it only belongs to the current view.
     */
    public MyViewPageAdapter mAdapter;
    protected OnActivityChangeListener mOnActivityChangeListener;

    protected CommonNavigator mCommonNavigator;
    protected ViewPager mViewPager;
    protected MagicIndicator mIndicator;
    protected RequestManager glide;
    /**
     * This list and mFragments are parallel: index i of mTitles labels page i of mFragments, and
     * the TAB_*_POSITION constants index both.
     */
    protected List<String> mTitles = new ArrayList<>();
    protected List<Fragment> mFragments = new ArrayList<>();
    protected Handler mHandler = new Handler();

    /**
     * 主题页
     */
    private static final int TAB_THEME_POSITION = 0;

    /**
     * Emoji页
     */
    private static final int TAB_EMOJI_POSITION = 1;

    /**
     * Effect页
     */
    private static final int TAB_EFFECT_POSITION = 2;

    /**
     * 字体样式
     */
    private static final int TAB_FONT_POSITION = 3;

    /**
     * 声音样式
     */
    private static final int TAB_SOUND_POSITION = 4;

    /**
     * The value goes into the arguments Bundle so it survives re-creation; onCreate reads it back
     * into mFrom.
     */
    public static StoreFragment newInstance(int fromType) {
        StoreFragment fragment = new StoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM, fromType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFrom = getArguments().getInt(FROM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.melons_fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is used for analytics, so report() does not depend on the
        // activity still being alive.
        mContext = KiwiApplication.getContext();
        glide = Glide.with(this);
        // This cast throws ClassCastException if the host activity does not implement the
        // listener.
        mOnActivityChangeListener = (OnActivityChangeListener) getActivity();
        initViews(view);
        initFragments();
        initViewPager();
        requestData();
    }

    /**
     * An empty hook for subclasses, called only after the pager and title strip are wired.
     */
    protected void requestData() {
    }

    protected void initFragments() {
        // Built afresh each time the view is: the fragment may outlive its view.
        mTitles.clear();
        mFragments.clear();

        //0.Theme
        mTitles.add(getString(R.string.melons_theme));

        //1. Emoji
        mTitles.add(getString(R.string.melons_emoji));

        //2. Effect
        mTitles.add(getString(R.string.melons_store_effects_title));

        //3.Font
        mTitles.add(getString(R.string.melons_setting_item_font));

        //4.Sound
        mTitles.add(getString(R.string.melons_setting_item_sound));

        //0.Theme
        mFragments.add(new ThemeStoreFragment());

        //1. Emoji
        mFragments.add(new EmojiStoreFragment());

        //2. Effect
        mFragments.add(new StoreEffectsListFragment());

        //3.Font
        mFragments.add(new StoreFontListFragment());

        //4.Sound
        mFragments.add(new StoreSoundsListFragment());
    }

    protected void initViewPager() {
        // The adapter receives the same list objects, so its instantiateItem writes its
        // replacements straight into mFragments.
        mAdapter = new MyViewPageAdapter(getChildFragmentManager(), mFragments, mTitles);
        mViewPager.setAdapter(mAdapter);
        // The limit equals the page count (5), so once a page is created the pager keeps it alive
        // instead of destroying it when it scrolls out of view.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        initIndicator();
        // Opens on the theme tab. This runs after initIndicator, so the title strip is already
        // bound to the pager.
        mViewPager.setCurrentItem(0);
    }

    protected void initViews(View view) {
        mViewPager = view.findViewById(R.id.id_stickynavlayout_viewpager);
        mIndicator = view.findViewById(R.id.indicator);
        mIndicator.setVisibility(View.VISIBLE);
        // The keyboard is hidden on every scroll frame and on every selection, so it never stays
        // open over a page change.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnActivityChangeListener != null) {
                    mOnActivityChangeListener.hideKeyboard();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mOnActivityChangeListener != null) {
                    mOnActivityChangeListener.hideKeyboard();
                }
                // Analytics are sent only on selection, not while scrolling, so each tab change
                // sends one event.
                report(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void report(int position) {
        // Positions 0 to 4 each send one event, and any other position sends nothing. The font and
        // sound tabs send the same event names as their settings items.
        switch (position) {
            case TAB_THEME_POSITION:
                AnalysisHelper.onEvent(mContext, "TabThemeSelect");
                break;
            case TAB_EMOJI_POSITION:
                AnalysisHelper.onEvent(mContext, "TabEmojiSelect");
                break;
            case TAB_EFFECT_POSITION:
                AnalysisHelper.onEvent(mContext, "TabEffectSelect");
                break;
            case TAB_FONT_POSITION:
                AnalysisHelper.onEvent(mContext, "SettingFontStyleClick");
                break;
            case TAB_SOUND_POSITION:
                AnalysisHelper.onEvent(mContext, "SettingSoundsStyleClick");
                break;
        }
    }

    protected void initIndicator() {
        mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        mCommonNavigator = new CommonNavigator(getContext());
        mCommonNavigator.setScrollPivotX(0.65f);
        final CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when mTitles is null, so the strip builds no titles.
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTitles.get(index).toUpperCase());
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setTypeface(mTf);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.index_tab_unselect_color));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.kiwi_refresh));
                // Each title captures its own index, so tapping it selects that page.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.kiwi_refresh));
                return indicator;
            }
        };
        mCommonNavigator.setAdapter(commonNavigatorAdapter);

        //if every title fits into an equal share of the screen width, set the adjust mode true.
        int maxWidth = 0;

        // measure(0, 0) passes a spec of 0, which is an UNSPECIFIED MeasureSpec with size 0, so
        // each view reports its natural size.
        mCommonNavigator.measure(0, 0);
        for (int i = 0; i < commonNavigatorAdapter.getCount(); i++) {
            // These title views are throwaway copies built only to be measured; the strip builds
            // its own when the navigator is attached.
            View view = (View) commonNavigatorAdapter.getTitleView(getActivity(), i);
            view.measure(0, 0);
            // Keeps the widest title seen so far; on a tie the value stays the same.
            if (maxWidth <= view.getMeasuredWidth()) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        // Uses integer division. For example, a 1080px screen with 5 tabs gives 216px per tab. If
        // the widest title is 200px, 216 > 200, so adjust mode is on and the tabs share the width
        // equally. If the widest title is 240px, adjust mode is off and the titles keep their own
        // widths in a scrolling strip.
        boolean adjustMode = ScreenUtil.getScreenWidth(getActivity()) / commonNavigatorAdapter.getCount() > maxWidth ? true : false;
        mCommonNavigator.setAdjustMode(adjustMode);

        mIndicator.setNavigator(mCommonNavigator);
        // Passes pager scroll and selection events to the indicator so the line follows swipes.
        ViewPagerHelper.bind(mIndicator, mViewPager);
    }

    @Override
    public void switchPage(int index) {
        if (mIndicator != null) {
            mIndicator.onPageSelected(index);
        }

        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Pages are kept in memory by the child fragment manager, and the list it is given is changed
     * in place by instantiateItem.
     */
    public class MyViewPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> data;
        private List<String> titles;

        public MyViewPageAdapter(FragmentManager fm, List<Fragment> data, List<String> titles) {
            super(fm);
            this.data = data;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Returns 0 when the page list is empty. Otherwise the count comes from titles, so
            // both lists must stay the same length (5 here).
            if (Utils.listIsEmpty(data)) {
                return 0;
            }
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position past the end of the page list.
            if (!Utils.listIsEmpty(data) && position < data.size()) {
                return data.get(position);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Where the child fragment manager kept a page across a view or activity re-creation,
            // the pager shows that page, so the list takes it in place of the new instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Because data is the same list as mFragments, hideSubs and removeAdsForVip then reach
            // the instances actually on screen rather than unused copies.
            data.set(position, fragment);
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden one last time when the fragment itself is destroyed, not only
        // when its view goes.
        super.onDestroy();
        if (mOnActivityChangeListener != null) {
            mOnActivityChangeListener.hideKeyboard();
        }
    }

    @Override
    public void hideSubs() {
        // Pages that do not implement OnSubscribeListener are skipped, and an empty list does
        // nothing.
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fragment : mFragments) {
                if (fragment instanceof OnSubscribeListener) {
                    ((OnSubscribeListener) fragment).hideSubs();
                }
            }
        }
    }

    @Override
    public void removeAdsForVip() {
        // Forwards the same way as hideSubs, to each page that implements OnSubscribeListener.
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fragment : mFragments) {
                if (fragment instanceof OnSubscribeListener) {
                    ((OnSubscribeListener) fragment).removeAdsForVip();
                }
            }
        }
    }

    /**
     * These shortcuts are final so subclasses cannot change which tab constant each one opens
     * through switchPage.
     */
    public final void selectThemeFragment() {
        switchPage(TAB_THEME_POSITION);
    }

    public final void selectEmojiFragment() {
        switchPage(TAB_EMOJI_POSITION);
    }

    public final void selectFontFragment() {
        switchPage(TAB_FONT_POSITION);
    }

    public final void selectSoundFragment() {
        switchPage(TAB_SOUND_POSITION);
    }

}
