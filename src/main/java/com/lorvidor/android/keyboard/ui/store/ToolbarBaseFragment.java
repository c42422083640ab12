/*
 * Base fragment for screens that have a toolbar and a banner asking the user to activate the
 * keyboard. When the view is created, initToolBar finds the app bar and toolbar, titles the
 * toolbar by the fragment's subclass, applies the font, records the toolbar's measured height and
 * sets it as the support action bar. The banner's click handler sends KEYBAORD_ENABLE_ACTION. The
 * receiver registered in onCreate catches that action and starts enableTask, which checks every
 * 500 ms and hides the banner once this keyboard is the default input method. onResume re-checks
 * the banner each time the screen returns, and the remaining public methods let subclasses switch
 * app-bar scrolling, expand or collapse it, and position a view through its margins.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.renrafen.sticker.lib.store.StickerStoreActivity;
import com.renrafen.sticker.lib.store.StickerStoreFragment;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.behavior.FixAppBarLayoutBehavior;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.ui.setting.MineFragment;
import com.lorvidor.android.keyboard.ui.sticker.StickerFragment;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SetupSupport;
import com.lorvidor.android.keyboard.utils.ViewUtils;
import com.lorvidor.android.keyboard.view.CustomToast;

public abstract class ToolbarBaseFragment extends BaseFragment {

    /**
     * Action string used both when the banner sends its broadcast and when mBroadcastReceiver
     * registers for it, so the two stay matched through this one field.
     */
    public static String KEYBAORD_ENABLE_ACTION = "keyboard.enable.action";
    /**
     * Values for mFrom, which subclasses set through setFrom and callers read back through
     * getFrom; the default is FROM_STICKER.
     */
    public static final int FROM_STICKER = 0;
    public static final int FROM_STORE = 1;
    public static final int FROM_SETTING = 2;

    protected Toolbar mToolbar;
    private TextView mActivateBanner;
    private AppBarLayout mAppBarLayout;

    private int mToolBarHeight;
    /**
     * Loaded from the application's assets when each fragment instance is constructed, through the
     * application context, so it does not depend on the fragment being attached;
     * applyFontForToolbarTitle applies it to the title.
     */
    protected Typeface mTf = Typeface.createFromAsset(KiwiApplication.getContext().getAssets(), "cfonts/app_fonts/Montserrat-Regular.ttf");

    //from sticker or store or mine
    protected int mFrom = FROM_STICKER;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered on the activity in onCreate and unregistered in onDestroy with the same
        // receiver object, so it listens for the fragment's whole lifetime.
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(KEYBAORD_ENABLE_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        mActivateBanner = view.findViewById(R.id.activate_banner);
        // The keyboard's app name is substituted into the banner's format string.
        mActivateBanner.setText(String.format(getString(R.string.active_keyboard_msg), getString(R.string.keyboard_app_name)));
        // The context and input method manager are captured by the click listener below, so clicks
        // use the activity that was present when the view was created.
        Context thisContext = getActivity();
        InputMethodManager systemService = (InputMethodManager) thisContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mActivateBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not enabled: open the system input-method settings, set
                // KeyboardBaseActivity.shouldCheck and show the step-1 toast. Enabled: broadcast
                // the action to start polling, open the input method picker and show the step-2
                // toast.
                if (!SetupSupport.isThisKeyboardEnabled(thisContext, systemService)) {
                    KeyboardBaseActivity.shouldCheck = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                    // NO_HISTORY keeps the settings screen off the back stack once the user leaves
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    thisContext.startActivity(intent);
                    new CustomToast(thisContext).showCustomToast(false,
                            String.format(thisContext.getResources().getString(R.string.step1_text),
                                    thisContext.getString(R.string.keyboard_app_name).toUpperCase()));
                } else {
                    // Sending this starts enableTask through the receiver, so the banner hides
                    // shortly after the user picks this keyboard in the picker.
                    ToolbarBaseFragment.this.getActivity().sendBroadcast(new Intent(KEYBAORD_ENABLE_ACTION));
                    systemService.showInputMethodPicker();
                    new CustomToast(thisContext).showCustomToast(true,
                            String.format(thisContext.getResources().getString(R.string.step2_text),
                                    thisContext.getString(R.string.keyboard_app_name).toUpperCase()));
                    thisContext.sendBroadcast(new Intent(KEYBAORD_ENABLE_ACTION));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, for example after returning from the system settings, so the
        // banner shows only while this keyboard is not the default input method.
        if (getActivity() != null) {
            InputMethodManager systemService = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mActivateBanner.setVisibility(SetupSupport.isThisKeyboardSetAsDefaultIME(getActivity(), systemService)
                    ? View.GONE : View.VISIBLE);
        }
        // Inside StickerStoreActivity the banner stays hidden whatever the check above decided.
        if (getActivity() instanceof StickerStoreActivity) {
            mActivateBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Re-attaches this fragment's toolbar as the activity's action bar. It does nothing if
     * initToolBar has not run yet or the fragment is detached.
     */
    public void setToolbar() {
        if (mToolbar == null || getActivity() == null) {
            return;
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
    }

    /**
     * A subclass not named in the chain below keeps the toolbar's title unchanged.
     */
    private void initToolBar(View root) {
        mAppBarLayout = root.findViewById(R.id.app_bar);
        mToolbar = root.findViewById(R.id.toolbar_main);
        mToolbar.setLogo(null);
        //set title
        if (this instanceof StickerStoreFragment) {
            mToolbar.setTitle(getString(R.string.title_whats_app_sticker));
        } else if (this instanceof StickerFragment) {
            mToolbar.setTitle(getString(R.string.title_keyboard_sticker));
        } else if (this instanceof MineFragment) {
            mToolbar.setTitle(getString(R.string.title_keyboard_setting));
        } else if (this instanceof StoreFragment) {
            mToolbar.setTitle(getString(R.string.title_keyboard_store));
        }
        // Must run after setTitle, since the toolbar creates its title TextView only when a title
        // is set. The match is made against the toolbar's own title, the string set above.
        applyFontForToolbarTitle(getActivity());


        // Measuring with UNSPECIFIED specs gives the toolbar's natural height before any layout
        // pass; getToolBarHeight returns it.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mToolbar.measure(widthMeasureSpec, heightMeasureSpec);
        mToolBarHeight = mToolbar.getMeasuredHeight();
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

    }

    /**
     * Scans only the toolbar's direct children. If no TextView text matches the title, for example
     * because no title was set, nothing is changed.
     */
    public void applyFontForToolbarTitle(Activity context) {
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // Only the first TextView whose text equals the toolbar title gets the font.
                // setTextSize(18) is in sp.
                if (tv.getText().equals(mToolbar.getTitle())) {
                    tv.setTypeface(mTf);
                    tv.setTextSize(18);
                    break;
                }
            }
        }
    }

    /**
     * Replaces the app bar's layout params with fresh CoordinatorLayout params that carry
     * FixAppBarLayoutBehavior, so the app bar responds to scrolling. Any other params from the
     * layout file, such as margins, are dropped.
     */
    public void setScrollMode() {

        if (mAppBarLayout == null) {
            return;
        }
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setBehavior(new FixAppBarLayoutBehavior());
        mAppBarLayout.setLayoutParams(params);
        mAppBarLayout.requestLayout();
    }

    /**
     * Same replacement as setScrollMode but with no behavior, so the app bar stays fixed while
     * content scrolls.
     */
    public void setNoScrollMode() {

        if (mAppBarLayout == null) {
            return;
        }
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setBehavior(null);
        mAppBarLayout.setLayoutParams(params);
        mAppBarLayout.requestLayout();
    }

    /**
     * Animated expand or collapse. Like the two methods above, it is a no-op until initToolBar has
     * found the app bar.
     */
    public void setAppBarExpanded(boolean expanded) {

        if (mAppBarLayout == null) {
            return;
        }
        mAppBarLayout.setExpanded(expanded, true);
    }

    protected void setFrom(int from) {
        this.mFrom = from;
    }

    public int getFrom() {
        return this.mFrom;
    }

    /**
     * Sets the view's margins to 0, 0, 16 dp, 16 dp after converting to pixels. The high position
     * below differs only in its last margin, 90 dp.
     */
    public void setShowkeyboardViewLowPosition(View view) {

        int margin = ScreenUtil.dip2px(KiwiApplication.getContext(), 16);
        ViewUtils.setMargins(view, 0, 0, margin, margin);
    }

    public void setShowkeyboardViewHighPosition(View view) {

        ViewUtils.setMargins(view, 0, 0, ScreenUtil.dip2px(KiwiApplication.getContext(), 16), ScreenUtil.dip2px(KiwiApplication.getContext(), 90));
    }

    /**
     * Posts enableTask on the toolbar's handler 500 ms after each broadcast, but only while the
     * fragment is attached and the toolbar exists.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ToolbarBaseFragment.this.getActivity() != null && mToolbar != null) {
                mToolbar.postDelayed(enableTask, 500);
            }
        }
    };

    /**
     * Hides the banner as soon as this keyboard is the default input method. Otherwise it re-posts
     * itself every 500 ms, and it stops once the fragment detaches.
     */
    private Runnable enableTask = new Runnable() {
        @Override
        public void run() {
            if (ToolbarBaseFragment.this.getActivity() == null) {
                return;
            }
            InputMethodManager systemService = (InputMethodManager) ToolbarBaseFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (SetupSupport.isThisKeyboardSetAsDefaultIME(ToolbarBaseFragment.this.getActivity(), systemService)) {
                mActivateBanner.setVisibility(View.GONE);
            } else {
                if (getActivity() != null && mToolbar != null) {
                    mToolbar.postDelayed(enableTask, 500);
                }
            }
        }
    };

    /**
     * Falls back to 56 dp, converted by ScreenUtil.dip2px, when no height was measured, for
     * example before initToolBar has run.
     */
    public int getToolBarHeight() {
        return mToolBarHeight == 0 ? ScreenUtil.dip2px(KiwiApplication.getContext(), 56) : mToolBarHeight;
    }

}
