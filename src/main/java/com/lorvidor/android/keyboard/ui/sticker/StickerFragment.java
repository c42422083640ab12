/*
 * Builds the sticker store's tab strip: one fixed local tab followed by one tab per sticker tag,
 * read from a cached JSON file or, when that is empty, from a bundled asset. Each tag tab holds a
 * StickerHomeFragment; the local tab holds one reused LocalStickerFragment. requestData fetches
 * tags at most once per 24 hours and only writes them to the cache together with the request time,
 * so the tabs already built are not rebuilt from it and new tags appear the next time
 * initFragments runs. Tab selection is reported to analytics by each tag's language-independent
 * name. The indicator is a CommonNavigator bound to the inherited view pager.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;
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
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerFragment extends StoreFragment {

    /**
     * Kept index-aligned with mTitles so analytics get the same tab name whatever the device
     * language.
     */
    private List<String> mEnglishTitle = new ArrayList<>();
    private static final String LOCAL_TAB = "local";
    /**
     * Index 0 is always the local tab because parseTag adds it first.
     */
    private static final int TAB_LOCAL_POSITION = 0;
    private static final String TAG = "StickerFragment";
    private LocalStickerFragment mLocalStickerFragment;

    @Override
    protected void initFragments() {
        // The cache written by requestData takes priority; the asset file is used only when the
        // cache is empty.
        String localJson = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_tag_list_cache", false);
        if (TextUtils.isEmpty(localJson)) {
            localJson = FileUtils.readStickerAssetsJson(getContext(), "sticker_tag_list");
        }
        parseTag(localJson);
        // parseTag must run first because it fills the titles and fragments that the pager is
        // built from.
        initViewPager();
    }

    @Override
    protected void initViewPager() {
        super.initViewPager();
        // With more than two pages the pager opens on index 1, the first tag tab. For example,
        // local plus three tags gives four pages and starts at 1, while local plus one tag stays
        // on the local tab.
        if (mAdapter.getCount() > 2)
            mViewPager.setCurrentItem(1);
    }

    private boolean canRequestData() {
        long lastRequestTime = SharedPrefsUtil.getStickerTabLastRequestTime();
        // A stored time of -1 always allows a request.
        if (lastRequestTime == -1) {
            return true;
        }

        String localJson = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_tag_list_cache", false);
        // An empty cache forces a request no matter how recent the last one was.
        if (TextUtils.isEmpty(localJson)) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; a request made 10 hours ago blocks a new
        // one.
        if (currentTime - lastRequestTime < 24 * 60 * 60 * 1000) {
            return false;
        }
        return true;
    }

    @Override
    protected void requestData() {
        if (!canRequestData()) return;
        HttpRequestUtils.requestStickerTags(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String responseBody = response.body();
                // With a null body neither the cache nor the timestamp changes, so the next
                // requestData call tries again.
                if (responseBody == null) return;
                CacheFileUtil.writeJson(getActivity(), responseBody, "main_sticker_tag_list_cache",
                        System.currentTimeMillis(), false);
                // The request time is recorded only after the body has been written, so the
                // throttle in canRequestData starts only from a request whose body was cached.
                SharedPrefsUtil.setStickerTabLastRequestTime();
            }

            // Failures are ignored; since the timestamp is not updated, the next call is allowed
            // to retry.
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

            }
        });
    }

    private void parseTag(String json) {
        // Titles are reset and the local title added before parsing, so the local title is present
        // even when no tags parse.
        mTitles.clear();
        mTitles.add(LOCAL_TAB);

        mEnglishTitle.clear();
        mEnglishTitle.add(LOCAL_TAB);

        List<StickerTag> tagList = JsonParserUtils.parseStickerTagList(json);
        // An empty or unparseable tag list returns here, before mFragments is touched.
        if (Utils.listIsEmpty(tagList)) {
            return;
        }

        if (mFragments == null) {
            mFragments = new ArrayList<>();
        } else {
            mFragments.clear();
        }
        // The local fragment is created once and reused on each re-parse, so resumeState always
        // reaches the same instance.
        if (null == mLocalStickerFragment) {
            mLocalStickerFragment = LocalStickerFragment.newInstance(LocalStickerFragment.VIEWPAGE);
        }
        mFragments.add(mLocalStickerFragment);

        // Display titles use the device language, while mEnglishTitle stores the null-language
        // name used for analytics.
        String language = Locale.getDefault().getLanguage();
        for (StickerTag tag : tagList) {
            mTitles.add(tag.getLocalName(language));
            mEnglishTitle.add(tag.getLocalName(null));
            mFragments.add(StickerHomeFragment.newInstance(tag.getId(), tag.getType()));
        }
    }

    /**
     * Delegates to the local fragment; returns false when parseTag has not yet created it.
     */
    public boolean resumeState() {
        if (mLocalStickerFragment != null) {
            return mLocalStickerFragment.resumeState();
        }
        return false;
    }

    @Override
    protected void report(int index) {
        Bundle bundle = new Bundle();
        // Index 0 reports the constant directly, which matches the value parseTag stores at that
        // index.
        if (index == TAB_LOCAL_POSITION) {
            bundle.putString("TabName", LOCAL_TAB);
        } else {
            bundle.putString("TabName", mEnglishTitle.get(index));
        }
        AnalysisHelper.onEvent(mContext, "StickerTabSelect", bundle);
    }

    @Override
    protected void initIndicator() {
        mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        mCommonNavigator = new CommonNavigator(getContext());
        mCommonNavigator.setScrollPivotX(0.65f);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                // The uppercasing uses the default locale, so the result follows the device's case
                // rules.
                simplePagerTitleView.setText(mTitles.get(index).toUpperCase());
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setTypeface(mTf);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.index_tab_unselect_color));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.kiwi_refresh));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a title moves the pager; ViewPagerHelper.bind below makes the
                        // indicator follow swipes.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The sizes are given in dp and converted to pixels for the current screen.
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2f));
                indicator.setColors(getResources().getColor(R.color.kiwi_refresh));
                return indicator;
            }
        });
        // The navigator must be set on the indicator before it is bound to the pager.
        mIndicator.setNavigator(mCommonNavigator);
        ViewPagerHelper.bind(mIndicator, mViewPager);
    }
}
