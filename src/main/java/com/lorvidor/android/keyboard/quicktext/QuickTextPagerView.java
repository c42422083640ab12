/*
 * Builds the keyboard's quick-text panel: an outer pager with four pages (emoji, stickers, GIFs,
 * kaomoji) chosen by icon tabs, where each page holds its own inner pager and scrollable category
 * tabs. The constructors only resolve theme colors into mSettingPalettesViewParam; nothing is
 * inflated or wired until startQuickText. That method sets the shared context and
 * SharedPreferences fields, builds the four sub-views in page order, and styles the tabs, buttons
 * and dividers. Each sub-view restores its last category from SharedPreferences and saves the new
 * one whenever its pager changes page. clearData tears the adapters, outer pager and tabs down so
 * startQuickText can run again.
 */
package com.lorvidor.android.keyboard.quicktext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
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
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.quicktext.emoji.Emoji;
import com.lorvidor.android.keyboard.quicktext.emoji.EmojiPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.emoji.EmojiQuickTextKey;
import com.lorvidor.android.keyboard.quicktext.emoji.HistoryQuickTextKey;
import com.lorvidor.android.keyboard.quicktext.emoji.QuickKeyHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.emoji.QuickTextUserPrefs;
import com.lorvidor.android.keyboard.quicktext.gif.GifCategoryProvider;
import com.lorvidor.android.keyboard.quicktext.gif.GifHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.gif.GifPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.kaomoji.Kaomoji;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiDataCreator;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerDataCreator;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerPagerAdapter;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuickTextPagerView extends LinearLayout {

    /**
     * Keys in the default SharedPreferences that hold the last selected inner page index for the
     * kaomoji, sticker and GIF sections. Each is written by that section's page listener and read
     * back when the section is built.
     */
    private static final String LAST_KAOMOJI_POSITION = "last_kaomoji_position";
    private static final String LAST_STICKER_POSITION = "last_sticker_position";
    private static final String LAST_GIF_POSITION = "last_gif_position";

    /**
     * The four section adapters are kept as fields only so that clearData can call destroyData on
     * them; each is null until its init*SubView has run.
     */
    private EmojiPagerAdapter adapter;
    private KaomojiPagerAdapter kaomojiPagerAdapter;
    private StickerPagerAdapter stickerPagerAdapter;
    private GifPagerAdapter gifPagerAdapter;
    /**
     * The GIF section's API client, pager, category tabs and search button, assigned in
     * initGifSubView.
     */
    private GPHApi client;
    private ViewPager pager;
    private TabLayout gifTabLayout;
    private ImageView search;
    /**
     * Set in startQuickText before any sub-view is built; the kaomoji, sticker and GIF builders
     * and their page listeners read and write it, so they must not run before it is set.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Theme colors resolved once in init and shared by every tab, divider, icon tint and adapter
     * built later.
     */
    private SettingPalettesViewParam mSettingPalettesViewParam;
    /**
     * Stays null until startQuickText assigns it; clearData checks it, and getDrawable and report
     * dereference it, so they rely on startQuickText having run first.
     */
    private Context context = null;
    private CharSequence closeText;

    public QuickTextPagerView(Context context) {
        super(context);
        init(context);
    }

    public QuickTextPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickTextPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Resolves background and content colors from the enabled keyboard theme. When that theme has
     * a setting-palette style, the colors are read from it and the fallback theme's style is used
     * for any attribute it lacks. Otherwise a light translucent background and black content are
     * used. The disabled and pressed colors are then derived from the content color.
     */
    private void init(Context context) {
        KeyboardThemeAddOn theme = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        KeyboardThemeAddOn fallbackTheme = KiwiApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        // A resource id of 0 means the theme defines no setting-palette style, which selects the
        // hard-coded colors in the else branch.
        boolean hasSettingsPaletteView = theme.getSettingPaletteViewResId() != 0;

        mSettingPalettesViewParam = new SettingPalettesViewParam();

        mSettingPalettesViewParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        mSettingPalettesViewParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);

        if (hasSettingsPaletteView) {
            // The theme lives in another package, so the local SettingPalettesView attribute ids
            // are first mapped to that package's ids before the style is read from its context.
            int[] localSettings = theme.getResourceMapping().getRemoteStyleableArrayFromLocal(
                    R.styleable.SettingPalettesView);

            TypedArray a = theme.getPackageContext().obtainStyledAttributes(theme.getSettingPaletteViewResId(),
                    localSettings);
            TypedArray keyboardAttrFallback = fallbackTheme.getPackageContext().obtainStyledAttributes(
                    fallbackTheme.getSettingPaletteViewResId(), R.styleable.SettingPalettesView);
            // A color missing from the theme's style is taken from the fallback theme's style, and
            // 0 is the last resort.
            mSettingPalettesViewParam.backgroundColor = ThemeTypedArrayUtils.getColor(a, keyboardAttrFallback,
                    R.styleable.SettingPalettesView_backgroundColor, 0);
            mSettingPalettesViewParam.contentColor = ThemeTypedArrayUtils.getColor(a, keyboardAttrFallback,
                    R.styleable.SettingPalettesView_contentColor, 0);
            // Both TypedArrays are recycled only after both colors have been read from them.
            a.recycle();
            keyboardAttrFallback.recycle();
        } else {
            mSettingPalettesViewParam.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            mSettingPalettesViewParam.contentColor = context.getResources().getColor(android.R.color.black);
        }

        // Keeps the content color's RGB bits and replaces its alpha; & binds tighter than |. For
        // example, black 0xFF000000 becomes 0x7F000000 (alpha 127) when disabled and 0x80000000
        // (alpha 128) when pressed.
        mSettingPalettesViewParam.contentDisabledColor = (mSettingPalettesViewParam.contentColor & 0xFFFFFF | 0x7F000000);
        mSettingPalettesViewParam.contentPressedColor = (mSettingPalettesViewParam.contentColor & 0xFFFFFF | 0x80000000);
    }

    /**
     * Releases the data of every adapter that was built and resumes Glide requests for the current
     * context. It then removes listeners, pages and tabs from the outer pager and tab layout, so a
     * later startQuickText starts from an empty panel.
     */
    public void clearData() {
        if (adapter != null) {
            adapter.destroyData();
        }
        if (kaomojiPagerAdapter != null) {
            kaomojiPagerAdapter.destroyData();
        }
        if (gifPagerAdapter != null) {
            gifPagerAdapter.destroyData();
        }
        if (stickerPagerAdapter != null) {
            stickerPagerAdapter.destroyData();
        }

        if (context != null) {
            Glide.with(context).resumeRequests();
        }

        ViewPager viewPager = findViewById(R.id.quick_text_keyboards_pager);
        TabLayout tabLayout = findViewById(R.id.tl_quick_text_dark);
        viewPager.clearOnPageChangeListeners();
        viewPager.removeAllViews();
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
    }

    @SuppressLint("RestrictedApi")
    public void startQuickText(LatinIME keyboard, int initPage) {
        context = getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        new FrameKeyboardViewClickListener(context, keyboard).registerOnViews(this);

        // The add order below defines the page positions that initPage, report and getDrawable
        // refer to.
        final List<View> viewList = new ArrayList<>();
        viewList.add(initQuickTextEmojiSubView(context, keyboard));
        viewList.add(initStickerSubView(context, keyboard));
        viewList.add(initGifSubView(context, keyboard));
        viewList.add(initKaomojiSubView(context, keyboard));

        final ViewPager viewPager = findViewById(R.id.quick_text_keyboards_pager);
        TabLayout tabLayout = findViewById(R.id.tl_quick_text_dark);

        tabLayout.setVisibility(VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager.setAdapter(new QuickTextKeyboardPagerAdapter(viewList));
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setupWithViewPager(viewPager);

        // The page is selected before the tab listener below is added, so the loop that follows
        // has to style the initial tab itself.
        viewPager.setCurrentItem(initPage);

        // Gives every outer tab a custom view with a divider and icon in the content color. The
        // selected tab is shown by full icon alpha and a highlight background; the other tabs get
        // the disabled alpha.
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = inflater.inflate(R.layout.item_quick_text_root_tab, null);

                View v = view.findViewById(R.id.tab_item_divider);
                v.setBackgroundColor(mSettingPalettesViewParam.contentColor);
                v.setAlpha(0.2f);

                ImageView icon = view.findViewById(R.id.tab_item_icon);

                // Both color arguments are the content color, so every tab icon gets the same tint
                // and only alpha and background mark the selection.
                icon.setImageDrawable(getDrawable(i,
                        mSettingPalettesViewParam.contentColor,
                        mSettingPalettesViewParam.contentColor));

                tab.setCustomView(view);

                if (i == initPage) {
                    icon.setAlpha(mSettingPalettesViewParam.normalAlpha);
                    view.setBackgroundResource(R.color.setting_tab_selected_background);
                } else {
                    icon.setAlpha(mSettingPalettesViewParam.tabDisableAlpha);
                }
            }
        }

        // Moves the highlight between outer tabs as the user switches sections and logs the newly
        // selected section; reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                ImageView icon = customView.findViewById(R.id.tab_item_icon);
                icon.setAlpha(mSettingPalettesViewParam.normalAlpha);
                customView.setBackgroundResource(R.color.setting_tab_selected_background);

                report(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                customView.setBackgroundResource(android.R.color.transparent);
                ImageView icon = customView.findViewById(R.id.tab_item_icon);
                icon.setAlpha(mSettingPalettesViewParam.tabDisableAlpha);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tints the backspace and close buttons with a state list built from the content color and
        // its half-alpha disabled variant, then paints the panel background and the three
        // dividers.
        AppCompatImageView closeButton = findViewById(R.id.quick_keys_popup_close);
        AppCompatImageView backspaceButton = findViewById(R.id.quick_keys_popup_backspace);
        ColorStateList colorStateList = Utils.createColorStateList(
                mSettingPalettesViewParam.contentColor, mSettingPalettesViewParam.contentDisabledColor);

        backspaceButton.setImageResource(R.drawable.ic_quick_text_delete);
        backspaceButton.setSupportImageTintList(colorStateList);
        closeButton.setImageResource(R.drawable.keyboard_icon);
        closeButton.setSupportImageTintList(colorStateList);
        setBackgroundColor(mSettingPalettesViewParam.backgroundColor);
        findViewById(R.id.view_divider_horizontal).setBackgroundColor(mSettingPalettesViewParam.contentColor);
        findViewById(R.id.view_divider_horizontal).setAlpha(0.2f);
        findViewById(R.id.view_divider_vertical).setBackgroundColor(mSettingPalettesViewParam.contentColor);
        findViewById(R.id.view_divider_vertical).setAlpha(0.2f);
        findViewById(R.id.view_divider_vertical_end).setBackgroundColor(mSettingPalettesViewParam.contentColor);
        findViewById(R.id.view_divider_vertical_end).setAlpha(0.2f);
    }

    /**
     * Logs an analytics event named after the outer tab at position, using the same 0 to 3 order
     * as startQuickText; any other position logs nothing.
     */
    private void report(int position) {
        switch (position) {
            case 0:
                AnalysisHelper.onEvent(context, "EmojiTabSelect");
                break;
            case 1:
                AnalysisHelper.onEvent(context, "StickerTabSelect");
                break;
            case 2:
                AnalysisHelper.onEvent(context, "GifTabSelect");
                break;
            case 3:
                AnalysisHelper.onEvent(context, "KaomojiTabSelect");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the outer tab icon for position 0 to 3, tinted with SRC_IN so that only the icon's
     * shape keeps the given color; any other position returns null. Position 0 uses selectColor
     * and the rest use unSelectColor.
     */
    private Drawable getDrawable(int position, int selectColor, int unSelectColor) {
        Drawable drawable = null;
        switch (position) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_emoji);
                drawable.setColorFilter(selectColor, PorterDuff.Mode.SRC_IN);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_sticker);
                drawable.setColorFilter(unSelectColor, PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_gif);
                drawable.setColorFilter(unSelectColor, PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_kaomoji);
                drawable.setColorFilter(unSelectColor, PorterDuff.Mode.SRC_IN);
                break;
        }
        return drawable;
    }

    /**
     * Builds the GIF page: category tabs over an inner pager fed by the API client, with a
     * recent-history page first when history exists, plus a search button. The page last shown is
     * restored from LAST_GIF_POSITION.
     */
    private View initGifSubView(Context context, LatinIME keyboard) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_popup_gif_layout, null);
        pager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        gifTabLayout = view.findViewById(R.id.tl_sub_quick_text);
        gifTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        client = new GPHApiClient(context.getString(R.string.giphy_api_key));

        // list holds the tab titles and keys holds the matching category keys; both receive the
        // same insertion at index 0 so their indices stay aligned for the adapter.
        List<String> list = new ArrayList<>(GifCategoryProvider.getAllGifCategories(context));
        List<String> keys = new ArrayList<>(GifCategoryProvider.getAllGifCategories());
        GifHistoryRecords gifHistoryRecords = new GifHistoryRecords(mSharedPreferences);
        // The recent page is added only when GIF history is non-empty, so the page count, and
        // therefore a saved position's validity, can differ between runs.
        if (gifHistoryRecords.getCurrentHistory().size() != 0) {
            list.add(0, context.getString(R.string.melons_recent_record));
            keys.add(0, context.getString(R.string.melons_recent_record));
        }

        gifPagerAdapter = new GifPagerAdapter(context, client, list, keys, keyboard, gifHistoryRecords, mSettingPalettesViewParam);
        pager.setAdapter(gifPagerAdapter);

        gifTabLayout.setupWithViewPager(pager);

        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mSharedPreferences.edit().putInt(LAST_GIF_POSITION, position).apply();
            }
        };

        // A saved index past the last page falls back to 0. For example, a saved 7 with 6 pages
        // (last index 5) restores page 0.
        int lastPosition = mSharedPreferences.getInt(LAST_GIF_POSITION, 0);
        if (lastPosition > list.size() - 1) {
            lastPosition = 0;
        }
        // The saved page is restored before the saving listener is attached.
        pager.setCurrentItem(lastPosition);
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        pager.setOffscreenPageLimit(1);

        gifTabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);
        gifTabLayout.setTabTextColors(mSettingPalettesViewParam.contentDisabledColor,
                mSettingPalettesViewParam.contentColor);

        // The overridden onTabSelected does not call super and only logs the tapped category's
        // title. Tabs with empty text are not logged.
        gifTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!TextUtils.isEmpty(tab.getText())) {
                    AnalysisHelper.onEvent(context, "GifCategorySelect", tab.getText().toString());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        search = view.findViewById(R.id.gif_search);
        // Sends code -24 to the keyboard with -1 coordinates and logs the click.
        search.setOnClickListener(v -> {
            keyboard.onCodeInput(-24, -1, -1, false);
            AnalysisHelper.onEvent(context, "GifSearchClick");
        });
        return view;
    }

    /**
     * Builds the kaomoji page: one tab per kaomoji category from KaomojiDataCreator, preceded by a
     * recent group when history exists. The page last shown is restored from
     * LAST_KAOMOJI_POSITION.
     */
    private View initKaomojiSubView(Context context, LatinIME keyboard) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_popup_sub_text_layout, null);
        List<Kaomoji> list = KaomojiDataCreator.create(context);

        KaomojiHistoryRecords historyRecords = new KaomojiHistoryRecords(mSharedPreferences);
        List<String> history = historyRecords.getCurrentHistory();
        // The history strings become a Kaomoji group named with the recent-record title and go in
        // at index 0, which shifts every category's page index by one.
        if (history.size() != 0) {
            Kaomoji kaomoji = new Kaomoji();
            kaomoji.setName(context.getString(R.string.melons_recent_record));
            kaomoji.setList(history);
            list.add(0, kaomoji);
        }

        ViewPager pager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        TabLayout tabLayout = view.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        kaomojiPagerAdapter = new KaomojiPagerAdapter(context, historyRecords, list, mSettingPalettesViewParam, keyboard);
        pager.setAdapter(kaomojiPagerAdapter);

        tabLayout.setupWithViewPager(pager);

        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mSharedPreferences.edit().putInt(LAST_KAOMOJI_POSITION, position).apply();
            }
        };

        // Any saved index beyond the last category resets to 0. For example, a saved 4 with a
        // four-entry list (last index 3) restores page 0.
        int lastPosition = mSharedPreferences.getInt(LAST_KAOMOJI_POSITION, 0);
        if (lastPosition > list.size() - 1) {
            lastPosition = 0;
        }
        pager.setCurrentItem(lastPosition);
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        pager.setOffscreenPageLimit(1);

        tabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);
        tabLayout.setTabTextColors(mSettingPalettesViewParam.contentDisabledColor,
                mSettingPalettesViewParam.contentColor);

        // Logs the selected category's title when it has one.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!TextUtils.isEmpty(tab.getText())) {
                    AnalysisHelper.onEvent(context, "KaomojiCategorySelect", tab.getText().toString());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /**
     * Builds the emoji page. enabledAddOns and data are both filled with a history entry first and
     * the enabled add-ons after it, so each page index maps to the add-on of the same index, which
     * the page listener and the icon loop both rely on.
     */
    private View initQuickTextEmojiSubView(Context context, LatinIME keyboard) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_popup_sub_layout, null);
        List<List<Emoji>> data = new ArrayList<>();

        final List<QuickTextKey> enabledAddOns = new ArrayList<>();
        QuickKeyHistoryRecords historyRecords = new QuickKeyHistoryRecords(PreferenceManager.getDefaultSharedPreferences(getContext()));
        enabledAddOns.add(new HistoryQuickTextKey(context, historyRecords));
        enabledAddOns.addAll(KiwiApplication.getQuickTextKeyFactory(context).getEnabledAddOns());


        // The history emoji list is resolved against the enabled add-on's package context, and the
        // adapter receives that same context.
        Context packageContextOfEnabledAddOn = KiwiApplication.getQuickTextKeyFactory(context).getEnabledPkgContext();
        data.add(EmojiQuickTextKey.getHistoryEmojiList(packageContextOfEnabledAddOn, historyRecords,
                context.getPackageName()));

        data.addAll(KiwiApplication.getQuickTextKeyFactory(context).getAllEmoji());

        final QuickTextUserPrefs quickTextUserPrefs = new QuickTextUserPrefs(context);

        ViewPager pager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        TabLayout tabLayout = view.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        adapter = new EmojiPagerAdapter(context, packageContextOfEnabledAddOn, historyRecords, data, keyboard,
                mSettingPalettesViewParam,
                enabledAddOns);

        pager.setAdapter(adapter);

        tabLayout.setupWithViewPager(pager);

        // Stores the id of the add-on whose page is shown, so QuickTextUserPrefs can compute the
        // start page on the next build.
        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                QuickTextKey addOn = enabledAddOns.get(position);
                quickTextUserPrefs.setLastSelectedAddOnId(addOn.getId());
            }
        };

        // The starting page comes from the stored add-on id; this same index decides which tab
        // icon gets the selected tint below.
        final int startPageIndex = quickTextUserPrefs.getStartPageIndex(enabledAddOns);

        pager.setCurrentItem(startPageIndex);
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);

        tabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);

        // Both filters use SRC_IN, so each icon keeps its shape and takes the flat disabled or
        // content color.
        final PorterDuffColorFilter filter = new PorterDuffColorFilter(mSettingPalettesViewParam.contentDisabledColor, PorterDuff.Mode.SRC_IN);
        final PorterDuffColorFilter selectedFilter = new PorterDuffColorFilter(mSettingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);
        // Tab 0's icon, the history one, is loaded from this app's context and the others from
        // their add-on's package context. A tab whose add-on has no package context keeps no icon,
        // and any exception while loading is printed and leaves that tab without an icon.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            try {
                QuickTextKey quickTextKey = enabledAddOns.get(i);
                int drawableId = quickTextKey.getKeyIconRes();
                Context quickAddOnContext = quickTextKey.getPackageContext();
                Drawable drawable;
                if (i == 0) {
                    drawable = ContextCompat.getDrawable(context, drawableId);
                } else {
                    if (quickAddOnContext == null) {
                        continue;
                    }
                    drawable = ContextCompat.getDrawable(quickAddOnContext, drawableId);
                }
                if (i == startPageIndex) {
                    drawable.setColorFilter(selectedFilter);
                } else {
                    drawable.setColorFilter(filter);
                }
                tabLayout.getTabAt(i).setIcon(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Swaps each tab icon's filter between the selected and disabled tints as the selection
        // moves; tabs without an icon are skipped.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable drawable = tab.getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(selectedFilter);
                    tab.setIcon(drawable);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable drawable = tab.getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(filter);
                    tab.setIcon(drawable);
                }
            }
        });
        return view;
    }

    /**
     * Builds the sticker page from the created packs, sorted by StickerUtil, with the
     * getWhatsAppSticker packs put in front. Tab 0 shows a personal icon, and each later tab i
     * shows pack i-1 loaded through Glide, with a lock badge for locked packs. When there are no
     * packs, the pager is hidden and an add button sends code -20.
     */
    private View initStickerSubView(Context context, LatinIME keyboard) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_sticker_sub_layout, null);

        List<StickerAddOn> list = StickerDataCreator.createStickers(context);
        StickerUtil.sortStickers(context, list);
        List<StickerAddOn> wsAddOns = StickerDataCreator.getWhatsAppSticker(context);
        // addAll at index 0 puts the second source's packs ahead of the sorted list, so they come
        // first and are not part of the sort.
        list.addAll(0, wsAddOns);

        ViewPager pager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        ImageView addStickers = view.findViewById(R.id.view_add_sticker);
        ImageView keyboardImage = view.findViewById(R.id.keyboard);
        StickerHistoryRecords historyRecords = new StickerHistoryRecords(mSharedPreferences);

        if (list.size() == 0) {
            addStickers.setVisibility(VISIBLE);
            pager.setVisibility(GONE);
            addStickers.setOnClickListener(v -> keyboard.onCodeInput(-20, -1, -1, false));
        } else {
            addStickers.setVisibility(GONE);
            pager.setVisibility(VISIBLE);
        }

        // The keyboard image sends the same code -20 whether or not any packs exist.
        keyboardImage.setOnClickListener(v -> keyboard.onCodeInput(-20, -1, -1, false));

        TabLayout tabLayout = view.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        View divider1 = view.findViewById(R.id.tab_divider);
        divider1.setBackgroundColor(mSettingPalettesViewParam.contentColor);
        divider1.setAlpha(0.2f);

        View divider2 = view.findViewById(R.id.add_sticker_divider);
        divider2.setBackgroundColor(mSettingPalettesViewParam.contentColor);
        divider2.setAlpha(0.2f);

        stickerPagerAdapter = new StickerPagerAdapter(context, historyRecords, list, keyboard,
                mSettingPalettesViewParam.contentColor);
        pager.setAdapter(stickerPagerAdapter);

        tabLayout.setupWithViewPager(pager);

        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mSharedPreferences.edit().putInt(LAST_STICKER_POSITION, position).apply();
            }
        };

        // The bound here is list.size() rather than size - 1 because tab 0 sits before the packs,
        // so with 3 packs the valid indices are 0 to 3.
        int lastPosition = mSharedPreferences.getInt(LAST_STICKER_POSITION, 0);
        if (lastPosition > list.size()) {
            lastPosition = 0;
        }
        pager.setCurrentItem(lastPosition);
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        pager.setOffscreenPageLimit(1);

        tabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);
        tabLayout.setTabTextColors(mSettingPalettesViewParam.contentDisabledColor,
                mSettingPalettesViewParam.contentColor);

        Drawable drawable2 = context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
        drawable2.setColorFilter(mSettingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);

        addStickers.setImageResource(R.drawable.ic_sticker_more);
        keyboardImage.setImageDrawable(drawable2);

        RequestManager requestManager = Glide.with(context);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_sticker_tab_default)
                .error(R.drawable.ic_sticker_tab_default);

        // Estimates the strip width as one key width per tab plus one extra. For example, 9 tabs
        // at 120px give 1200px, which is at least the width of a 1080px screen, so the last tab's
        // divider is hidden.
        boolean showMore = false;
        int width = (tabLayout.getTabCount() + 1) * getResources().getDimensionPixelSize(R.dimen.quick_key_width);
        if (width >= getResources().getDisplayMetrics().widthPixels) {
            showMore = true;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabItemView = inflater.inflate(R.layout.item_sticker_tab, null);
            ImageView iconImageView = tabItemView.findViewById(R.id.sticker_icon);
            ImageView lockerImageView = tabItemView.findViewById(R.id.sticker_lock);

            View tabItemDivider = tabItemView.findViewById(R.id.sticker_tab_item_divider);
            tabItemDivider.setBackgroundColor(mSettingPalettesViewParam.contentColor);
            tabItemDivider.setAlpha(0.2f);

            if (showMore && (i == tabLayout.getTabCount() - 1)) {
                tabItemDivider.setVisibility(GONE);
            }

            // Tab 0 has no pack behind it, so it gets a fixed icon and never a lock badge.
            if (i == 0) {
                lockerImageView.setVisibility(View.GONE);
                iconImageView.setImageResource(R.drawable.ic_sticker_personal);
                tabLayout.getTabAt(i).setCustomView(tabItemView);
            } else {
                try {
                    // Resolves the icon source: a local file path or content URI is used as is.
                    // Otherwise the pack's own tab icon is used, and if it is an http URL it is
                    // also passed to cacheTabIcon while this load still uses the URL.
                    StickerAddOn stickerAddOn = list.get(i - 1);
                    String tabIcon = stickerAddOn.getTabIconPath();
                    File file = new File(tabIcon);
                    if (!file.exists() && !tabIcon.startsWith("content")) {
                        StickerPack stickerPack = stickerAddOn.getStickerPack();
                        if (stickerPack != null) {
                            String tabIconUrl = stickerPack.getTabIcon();
                            if (tabIconUrl.startsWith("http")) {
                                StickerUtil.cacheTabIcon(context, stickerPack);
                            }
                            tabIcon = tabIconUrl;
                        }
                    }
                    if (stickerAddOn.isLock()) {
                        lockerImageView.setVisibility(View.VISIBLE);
                    } else {
                        lockerImageView.setVisibility(View.GONE);
                    }
                    // A content-scheme string is parsed into a Uri before loading, while other
                    // strings (file paths or URLs) are handed to Glide directly. The default tab
                    // icon is shown while loading and on error.
                    if (tabIcon.startsWith("content")) {
                        Uri uri = Uri.parse(tabIcon);
                        requestManager.load(uri).apply(requestOptions).into(iconImageView);
                    } else {
                        requestManager.load(tabIcon).apply(requestOptions).into(iconImageView);
                    }
                    tabLayout.getTabAt(i).setCustomView(tabItemView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Logs the tapped tab's text when it has any.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!TextUtils.isEmpty(tab.getText())) {
                    AnalysisHelper.onEvent(context, "KaomojiCategorySelect", tab.getText().toString());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /**
     * Stores the given text in closeText.
     */
    public void setCloseText(CharSequence closeText) {
        this.closeText = closeText;
    }
}
