/*
 * Hosts the local add-on screen: a ViewPager with sticker, theme and emoji pages, each with a
 * custom tab view that is recoloured on selection. A floating button opens a text field with the
 * soft keyboard, and layout changes on the root view tell when the keyboard opens or closes. A
 * toolbar item toggles the sticker page between browsing and editing. The item's title doubles as
 * the edit-state flag, and the tab listener, refreshEditState and onBackPressed all keep it in
 * step. A broadcast receiver is registered in onCreate and unregistered in onDestroy, and pending
 * float-button callbacks are dropped there too.
 */
package com.lorvidor.android.keyboard.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.ui.emoji.LocalEmojiFragment;
import com.lorvidor.android.keyboard.ui.sticker.LocalStickerFragment;
import com.lorvidor.android.keyboard.ui.theme.LocalThemeFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/***
 * 本地资源管理
 */
public class AddOnsManagerActivity extends KeyboardBaseActivity implements OnActivityChangeListener, View.OnLayoutChangeListener
        , Toolbar.OnMenuItemClickListener, OnStickerStateListener {
    /**
     * Action string of the broadcast that the receiver registered in onCreate listens for.
     */
    public static final String ACTION_ADDON_CHANGED = "action.addon.changed";
    private static final String TAG = "AddOnsManagerActivity";
    private TabLayout mTabLayout;
    private ViewPager viewPager;

    private MenuItem actionEdit;

    private EditText inputText;
    private ImageView clearTyping;
    private ImageView showKeyboard;
    private RelativeLayout inputTextRel;
    private InputMethodManager mInputMethodManager;

    private AddOnChangedReceiver mAddOnChangedReceiver;
    /**
     * Set to true by onLayoutChange when the root view shrinks by more than keyHeight and back to
     * false when it grows by more than keyHeight; hideFloatButton reads it.
     */
    private boolean isKeyboardShown;
    /**
     * Holds the latest float-button animation so onDestroy can cancel it while it runs; each hide
     * or show replaces it.
     */
    private AnimatorSet animatorSet;

    /**
     * Kept apart from the pager list because menu visibility, edit toggling and back handling all
     * query this fragment directly.
     */
    private LocalStickerFragment localStickerFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melons_fragment_parent);
        // initView must run first, because loadTab uses the TabLayout and ViewPager that it looks
        // up.
        initView();
        loadTab();

        // Assigned here because hideKeyboard uses it and runs from onPause, onStop and the tab
        // listener.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 广播过滤
        mAddOnChangedReceiver = new AddOnChangedReceiver();
        IntentFilter addOnChangedFilter = new IntentFilter(ACTION_ADDON_CHANGED);
        registerReceiver(mAddOnChangedReceiver, addOnChangedFilter);
    }

    private void loadTab() {
        try {
            List<CharSequence> titles = new ArrayList<>();
            List<Integer> iconResIds = new ArrayList<>();
            List<Fragment> fragments = new ArrayList<>();
            // The sticker page must stay at position 0, because the tab listener and
            // updateStickerEditState treat position 0 as the sticker tab; titles and icons are
            // added in the same order as fragments.
            localStickerFragment = LocalStickerFragment.newInstance(0);
            fragments.add(localStickerFragment);
            fragments.add(Fragment.instantiate(this, LocalThemeFragment.class.getName(), null));
            fragments.add(Fragment.instantiate(this, LocalEmojiFragment.class.getName(), null));
            titles.add(getString(R.string.melons_sticker));
            titles.add(getString(R.string.melons_theme));
            titles.add(getString(R.string.melons_emoji));
            iconResIds.add(R.drawable.ic_local_sticker);
            iconResIds.add(R.drawable.ic_local_theme);
            iconResIds.add(R.drawable.ic_local_emoji);
            // The limit equals the tab count (3), so pages up to three away stay attached and no
            // page is destroyed when switching tabs.
            viewPager.setOffscreenPageLimit(titles.size());
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(
                    getSupportFragmentManager(), fragments,
                    titles);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            // The tabs exist before the loop below because setupWithViewPager listens for the
            // adapter set on the next line and builds one tab per page title.
            mTabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(tabPagerAdapter);
            final int drawable_color = ContextCompat.getColor(getApplicationContext(), R.color.index_tab_unselect_color);
            final int drawable_color_select = ContextCompat.getColor(getApplicationContext(), R.color.index_tab_select_color);
            // SRC_IN keeps each icon's shape but paints it entirely in the given colour.
            final PorterDuffColorFilter unSelect = new PorterDuffColorFilter(drawable_color, PorterDuff.Mode.SRC_IN);
            final PorterDuffColorFilter select = new PorterDuffColorFilter(drawable_color_select, PorterDuff.Mode.SRC_IN);

            // The tab count comes from the three titles, so iconResIds.get(i) stays in range; the
            // inner catch keeps one failing tab from stopping the rest.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                try {
                    final int tabIconId = iconResIds.get(i);
                    Drawable drawable = getResources().getDrawable(tabIconId);
                    View tabItemView = LayoutInflater.from(this).inflate(R.layout.local_addon_tab_item, null);
                    mTabLayout.getTabAt(i).setCustomView(tabItemView);
                    TextView textView = tabItemView.findViewById(R.id.tab_text);
                    ImageView imageView = tabItemView.findViewById(R.id.tab_icon);
                    // Tab 0 starts selected, so only it gets the selected colours; later changes
                    // come from the listener below.
                    if (i == 0) {
                        textView.setTextColor(drawable_color_select);
                        drawable.setColorFilter(select);
                    } else {
                        textView.setTextColor(drawable_color);
                        drawable.setColorFilter(unSelect);
                    }
                    textView.setText(titles.get(i));
                    imageView.setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Extends ViewPagerOnTabSelectedListener so the super calls keep switching the pager
            // page, while the overrides add keyboard hiding, analytics, edit-item visibility and
            // recolouring.
            mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    hideKeyboard();
                    if (tab.getPosition() == 0) {
                        AnalysisHelper.onEvent(getApplicationContext(), "TabLocalStickerSelect");
                        // actionEdit stays null until onCreateOptionsMenu has run, so tab events
                        // before that skip the visibility update.
                        if (actionEdit != null) {
                            if (localStickerFragment.getItemCount() != 0) {
                                actionEdit.setVisible(true);
                            } else {
                                actionEdit.setVisible(false);
                            }
                        }
                    } else if (tab.getPosition() == 1) {
                        AnalysisHelper.onEvent(getApplicationContext(), "TabLocalThemeSelect");
                        if (actionEdit != null) {
                            actionEdit.setVisible(false);
                        }
                    } else if (tab.getPosition() == 2) {
                        AnalysisHelper.onEvent(getApplicationContext(), "TabLocalEmojiSelect");
                        if (actionEdit != null) {
                            actionEdit.setVisible(false);
                        }
                    }
                    // The custom view was set in the loop above; the icon drawable is null-checked
                    // before tinting.
                    ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
                    Drawable drawable = icon.getDrawable();
                    if (drawable != null)
                        drawable.setColorFilter(select);
                    TextView text = tab.getCustomView().findViewById(R.id.tab_text);
                    text.setTextColor(drawable_color_select);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
                    Drawable drawable = icon.getDrawable();
                    if (drawable != null)
                        drawable.setColorFilter(unSelect);
                    TextView text = tab.getCustomView().findViewById(R.id.tab_text);
                    text.setTextColor(drawable_color);
                    super.onTabUnselected(tab);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only ever shows the item, and only on the sticker tab when stickers exist; hiding is left to
     * refreshEditState and the tab listener. Expects onCreateOptionsMenu to have set actionEdit
     * already.
     */
    public void updateStickerEditState() {
        if (mTabLayout.getSelectedTabPosition() == 0 && localStickerFragment.getItemCount() != 0) {
            actionEdit.setVisible(true);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!localStickerFragment.hasStickerData()) {
            return true;
        }
        localStickerFragment.toggleEditState();
        if (actionEdit != null) {
            if (getString(R.string.sticker_edit).equals(actionEdit.getTitle().toString())) {
                actionEdit.setTitle(R.string.sticker_complete);
                actionEdit.setIcon(R.drawable.ic_sticker_save);
                // The sort guide appears only with two or more stickers and at most once, since
                // the shared-preference flag is set right after it is shown.
                if (localStickerFragment.getItemCount() > 1) {
                    if (!SharedPrefsUtil.isSortGuideLoaded(this.getApplicationContext())) {
                        DialogUtils.showSortGuideDialog(this);
                        SharedPrefsUtil.setSortGuideLoaded(this.getApplicationContext());
                    }
                }
            } else {
                actionEdit.setTitle(R.string.sticker_edit);
                actionEdit.setIcon(R.drawable.ic_sticker_edit);
            }
        }
        return true;
    }

    /**
     * Sets the same title and icon that onMenuItemClick uses for the browsing state, so the next
     * click enters editing.
     */
    public void setStickerEditIconDefaultState() {
        actionEdit.setTitle(R.string.sticker_edit);
        actionEdit.setIcon(R.drawable.ic_sticker_edit);
    }

    /**
     * Sets the editing title and icon, so the next click in onMenuItemClick switches back to
     * browsing.
     */
    public void setStickerEditIconEditState() {
        actionEdit.setTitle(R.string.sticker_complete);
        actionEdit.setIcon(R.drawable.ic_sticker_save);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, so loadTab has already created localStickerFragment.
        getMenuInflater().inflate(R.menu.local_manager_menu, menu);
        actionEdit = menu.findItem(R.id.sticker_edit);
        if (localStickerFragment.getItemCount() == 0) {
            actionEdit.setVisible(false);
        } else {
            actionEdit.setVisible(true);
        }
        return true;
    }

    /**
     * Pager adapter over a prebuilt fragment list; the count comes from the titles, so both lists
     * must have the same length.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private List<CharSequence> tabTitles;
        private List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments,
                        List<CharSequence> tabTitles) {
            super(fm);
            this.fragments = fragments;
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_student_activity);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed, so it also resets the edit item and lets the
        // sticker fragment handle the press first.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
        mTabLayout = findViewById(R.id.tl_index);
        viewPager = findViewById(R.id.viewpager);
        inputTextRel = findViewById(R.id.input_text_rel);
        showKeyboard = findViewById(R.id.show_keyboard);
        clearTyping = findViewById(R.id.hide_keyboard_img);
        inputText = findViewById(R.id.input_text);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The clear icon is visible only while the field holds text.
            @Override
            public void afterTextChanged(Editable editable) {
                if (inputText.getText().toString().length() > 0)
                    clearTyping.setVisibility(View.VISIBLE);
                else
                    clearTyping.setVisibility(View.GONE);
            }
        });

        // Setting null empties the field, and the watcher above then hides this icon.
        clearTyping.setOnClickListener(v -> inputText.setText(null));

        showKeyboard.setOnClickListener(v -> {
            showKeyboard();
            AnalysisHelper.onEvent(AddOnsManagerActivity.this, "ThemeStoreShowKeyboardClick");
        });
        // Threshold for keyboard detection: on a 1920 px tall screen it is 480, so only a
        // bottom-edge change larger than 480 px counts as the keyboard opening or closing.
        keyHeight = ScreenUtil.getScreenHeight(this) / 4;
        findViewById(R.id.root_view).addOnLayoutChangeListener(this);
    }

    private boolean openTestKeyboard(View view) {
        startActivity(new Intent(this, TestKeyboardActivity.class));
        return true;
    }

    /**
     * Declared here but assigned in initView.
     */
    private int keyHeight = 0;
    private Handler handler = new Handler();
    /**
     * Set once when the activity is constructed; hideFloatButton ignores calls during the first
     * 1500 ms after that.
     */
    private long time = System.currentTimeMillis();

    @Override
    public void hideKeyboard() {
        inputTextRel.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        inputText.setFocusable(false);
        inputText.setFocusableInTouchMode(false);
        inputText.clearFocus();
        showKeyboard.setVisibility(View.VISIBLE);
    }

    @Override
    public void showKeyboard() {
        // Does nothing when Utils.preClickCheck returns false.
        if (!Utils.preClickCheck(this)) {
            return;
        }
        // Each opening starts with an empty field.
        inputText.setText(null);
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        inputTextRel.setVisibility(View.VISIBLE);
        // The field was made focusable and focused first, because the input method shows the
        // keyboard for the focused view.
        mInputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
        showKeyboard.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms, as on a first layout, are ignored. Example with keyHeight 480: oldBottom
        // 1920 and bottom 1100 differ by 820, so the keyboard counts as shown; the reverse change
        // means it closed, so the input row collapses as well.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            isKeyboardShown = true;
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            hideKeyboard();
            isKeyboardShown = false;
            AnalysisHelper.onEvent(AddOnsManagerActivity.this, "ThemeStoreHideKeyboardClick");
        }
    }

    @Override
    public boolean isKeyboardShown() {
        return isKeyboardShown;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent returned by getIntent; the relaunch in KeyboardBaseActivity uses
        // SINGLE_TOP and CLEAR_TOP, which delivers its intent here when this activity is on top.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A GONE float button means the input row is open, so the keyboard is closed when the
        // activity stops.
        if (null != showKeyboard && showKeyboard.getVisibility() == View.GONE)
            hideKeyboard();
    }

    /**
     * Skipped while the keyboard is shown and during the first 1500 ms. If the button is already
     * faded (alpha below 1), the call only pushes the restore back by another 1500 ms. Otherwise
     * the button slides right and fades to 0.4 over 500 ms, with the restore scheduled 1500 ms
     * later.
     */
    @Override
    public void hideFloatButton() {
        if (isKeyboardShown)
            return;
        if (System.currentTimeMillis() - time < 1500)
            return;
        if (showKeyboard.getAlpha() < 1) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, 1500);
            return;
        }
        animatorSet = new AnimatorSet();
        // The slide is half the button width plus 10 dp: a 120 px button at density 3 moves 60 +
        // 30 = 90 px.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(showKeyboard, "translationX", showKeyboard.getWidth() / 2 + ScreenUtil.dip2px(this, 10));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(showKeyboard, "alpha", 0.4f);
        animatorSet.setDuration(500);
        animatorSet.play(moveAnimator).with(alphaAnimator);
        animatorSet.start();
        handler.removeCallbacks(task);
        handler.postDelayed(task, 1500);
    }


    /**
     * Moves the button back to translationX 0 and full opacity over 500 ms; task runs it after
     * hideFloatButton.
     */
    private void showFloatButton() {
        animatorSet = new AnimatorSet();
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(showKeyboard, "translationX", 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(showKeyboard, "alpha", 1);
        animatorSet.setDuration(500);
        animatorSet.play(moveAnimator).with(alphaAnimator);
        animatorSet.start();
    }

    private Runnable task = () -> showFloatButton();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending restore so the animation does not start after the activity is
        // destroyed.
        handler.removeCallbacks(task);
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (mAddOnChangedReceiver != null) {
            unregisterReceiver(mAddOnChangedReceiver);
        }
        KiwiApplication.setAdmobInterstitialAd(null);
    }

    private class AddOnChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String addOnName = intent.getStringExtra("meta_data");
            if (!TextUtils.isEmpty(addOnName)) {
                addOnName.equals("com.ex1aw.melons.keyboard.emoji.EMOJI_NAME");
            }
        }
    }

    /**
     * With no stickers, the title is reset to edit so a later sticker does not start in the
     * complete state, and the item is hidden; otherwise the item is shown.
     */
    @Override
    public void refreshEditState() {
        if (localStickerFragment.getItemCount() == 0) {
            if (actionEdit != null && !getString(R.string.sticker_edit).equals(actionEdit.getTitle().toString())) {
                actionEdit.setTitle(R.string.sticker_edit);
                actionEdit.setIcon(R.drawable.ic_sticker_edit);
            }
            if (actionEdit != null) {
                actionEdit.setVisible(false);
            }
        } else {
            if (actionEdit != null) {
                actionEdit.setVisible(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (actionEdit != null && !getString(R.string.sticker_edit).equals(actionEdit.getTitle().toString())) {
            actionEdit.setTitle(R.string.sticker_edit);
            actionEdit.setIcon(R.drawable.ic_sticker_edit);
        }
        if (!localStickerFragment.resumeState()) {
            super.onBackPressed();
        }
    }
}
