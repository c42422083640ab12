/*
 * Hosts the app's main screen. A bottom navigation bar switches among four fragments declared in
 * the layout, and a floating button opens an inline text field with the soft keyboard for typing.
 * On creation the activity requests consent info. Once a consent dialog closes, or none is needed,
 * it runs the contacts-guide and runtime-permission steps. Intent extras choose the starting tab
 * and apply theme or emoji add-ons, both in onCreate and in onNewIntent. Keyboard visibility is
 * inferred from root-layout height changes, and the float button slides half off-screen and back
 * on timers posted to one shared Handler.
 */
package com.lorvidor.android.keyboard.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.renrafen.sticker.lib.store.StickerStoreFragment;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.ui.setting.MineFragment;
import com.lorvidor.android.keyboard.ui.sticker.StickerFragment;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class KeyboardMainActivity extends KeyboardBaseActivity implements
		BottomNavigationView.OnNavigationItemSelectedListener, OnActivityChangeListener,
		View.OnLayoutChangeListener, OnStickerStateListener {
	private static final String TAG = "KeyboardMainActivity";
	public static final String ACTION_ADDON_CHANGED = "action.addon.changed";
	/**
	 * Boolean extra; when true, handleDataFromThemePackage opens the typing field one second
	 * later.
	 */
	public static final String SHOW_KEYBOARD = "show_keyboard";
	/**
	 * String extra naming a theme add-on that handleDataFromThemePackage enables.
	 */
	public static final String THEME_ID = "theme_id";
	/**
	 * Request code passed with the runtime permission request, which covers all three entries of
	 * permissions, not only storage.
	 */
	private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
	/**
	 * Int extra read by refreshTab. The SOURCE_* values below are the ones it recognises; any
	 * other value, including the default 0 when the extra is absent, selects the first sticker
	 * tab.
	 */
	public static final String SOURCE = "source";
	public static final int SOURCE_EMOJI = 1;
	public static final int SOURCE_SETTING = 2;
	public static final int SOURCE_THEME = 3;
	public static final int SOURCE_STICKER = 4;

	private BottomNavigationView bottomNavigationView;
	private StickerStoreFragment mWhatsAppStickerFragment;
	private StoreFragment mStoreFragment;
	private MineFragment mSettingFragment;

	private ImageView mShowKeyboard;
	private ImageView clearTyping;
	private EditText inputText;
	private InputMethodManager mInputMethodManager;
	private RelativeLayout inputTextRel;
	private FragmentManager mFragmentManager;
	private LinearLayout mRootView;
	/**
	 * Set in initView to a quarter of the screen height. A root-view height change larger than
	 * this counts as the soft keyboard opening or closing. It stays 0 until initView runs.
	 */
	private int keyHeight = 0;
	/**
	 * Read by the consent callbacks; while true, they skip checkPermission.
	 */
	boolean isShow;
	/**
	 * Set to true once the consent dialog has been shown.
	 */
	boolean isShowing;
	/**
	 * Written only by onLayoutChange; it gates hideFloatButton and onStop.
	 */
	private boolean isKeyboardShown;

	private MenuItem mMenuSubs;
	/**
	 * Main-thread handler shared by the float-button restore timer and the delayed keyboard
	 * opening.
	 */
	private Handler handler = new Handler();
	/**
	 * Creation time; hideFloatButton ignores calls made within 1.5 s of it.
	 */
	private long time = System.currentTimeMillis();
	/**
	 * Restores the float button. It is re-posted on each hide request, so the button returns 1.5 s
	 * after the latest one.
	 */
	private Runnable task = () -> showFloatButton();
	private AnimatorSet animatorSet;
	private StickerFragment mStickerFragment;
	/**
	 * Permissions checked by requestPermission; only those not yet granted are requested.
	 */
	private String[] permissions = {Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Scratch list that requestPermission clears and refills on every call.
	 */
	private List<String> mPermissionList = new ArrayList<>();


	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.melons_activity_main);
		// The manager must be set before any fragment lookup.
		mFragmentManager = getSupportFragmentManager();
		mSettingFragment = (MineFragment) mFragmentManager.findFragmentById(R.id.fragment_setting);
		// The consent request is asynchronous, and permission prompts start only from its
		// callbacks. In the EEA with unknown consent, the dialog's result turns Firebase Analytics
		// collection off for non-personalised consent and on otherwise, then continues to
		// checkPermission.
		GDPRHelper.requestConsentInfo(this, true,
				new ConsentInfoUpdateListener() {
					@Override
					public void onRequestSuccess(ConsentInfoStatus status) {
						try {
							// The callback can arrive after the activity has gone away.
							// isDestroyed exists only from API 17, so older devices rely on
							// isFinishing alone.
							if (!isFinishing() &&
									(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) &&
									status == ConsentInfoStatus.EEA &&
									GDPRHelper.getGDPRConsentStatus(getApplicationContext()) ==
											ConsentStatus.UNKNOWN) {
								GDPRHelper.showConsentDialog(KeyboardMainActivity.this, "#53D41E", consentStatus -> {
									FirebaseAnalytics instance = FirebaseAnalytics.getInstance(getApplicationContext());
									if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
										instance.setAnalyticsCollectionEnabled(false);
									} else {
										instance.setAnalyticsCollectionEnabled(true);
									}
									checkPermission();
								});
								isShowing = true;
							} else if (!isShow) {
								checkPermission();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail() {
						// When the consent request fails, no dialog is shown and permissions are
						// checked directly.
						if (!isShow) checkPermission();
					}
				});

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initView sets bottomNavigationView, which refreshTab and the add-on handlers below need.
		initView();
		// All four fragment fields must be set before switchFragment, which hides each of them.
		mStoreFragment = (StoreFragment) mFragmentManager.findFragmentById(R.id.fragment_store);
		mStickerFragment = (StickerFragment) mFragmentManager.findFragmentById(R.id.fragment_sticker);
		mWhatsAppStickerFragment = (StickerStoreFragment) mFragmentManager.findFragmentById(R.id.fragment_whats_app_sticker);
		// Shows the first sticker tab at once. refreshTab then selects a navigation item, which
		// fires onNavigationItemSelected and switches again if the intent asked for another tab.
		switchFragment(mWhatsAppStickerFragment);
		refreshTab();
		// The theme and emoji handlers run after refreshTab, so their store-tab selection
		// overrides the tab refreshTab picked.
		handleDataFromThemePackage();
		handleDataFromEmojiPackage();
		getSupportActionBar();
		AnalysisHelper.onEvent(this, "MainActivityCreate");
	}

	/**
	 * Example: SOURCE=3 selects the store item and then its theme page. Selecting an item triggers
	 * onNavigationItemSelected, which swaps fragments and recolours the icons.
	 */
	private void refreshTab() {
		int source = getIntent().getIntExtra(SOURCE, 0);
		switch (source) {
			case SOURCE_THEME:
				bottomNavigationView.setSelectedItemId(R.id.store);
				mStoreFragment.selectThemeFragment();
				AnalysisHelper.onEvent(this, "TabStoreSelect");
				break;
			case SOURCE_EMOJI:
				bottomNavigationView.setSelectedItemId(R.id.store);
				mStoreFragment.selectEmojiFragment();
				AnalysisHelper.onEvent(this, "TabStoreSelect");
				break;
			case SOURCE_SETTING:
				bottomNavigationView.setSelectedItemId(R.id.setting);
				AnalysisHelper.onEvent(this, "PageViewSetting");
				break;
			case SOURCE_STICKER:
				bottomNavigationView.setSelectedItemId(R.id.sticker);
				AnalysisHelper.onEvent(this, "TabStickerSelect");
				break;
			default:
				bottomNavigationView.setSelectedItemId(R.id.whats_app_sticker);
				AnalysisHelper.onEvent(this, "TabStoreSelect");
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.index_menu, menu);
		mMenuSubs = menu.findItem(R.id.menu_subs);
		// The item shows only while not subscribed. The reference is kept so onActivityResult can
		// hide it; it stays null until the menu is created.
		mMenuSubs.setVisible(!PurchaseUtil.isSubscribed(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as consumed, including ids that menuItemClick does not handle.
		menuItemClick(item);
		return true;
	}

	protected void menuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.download_manager) {
			Intent intent = new Intent(this, AddOnsManagerActivity.class);
			startActivity(intent);
			AnalysisHelper.onEvent(this, "StickerLocal");
		} else if (itemId == R.id.menu_subs) {
			Intent subIntent = new Intent(this, SubscriptionActivity.class);
			// The result for request code 3 comes back through onActivityResult.
			startActivityForResult(subIntent, 3);
			AnalysisHelper.onEvent(this, "SubscriptionMenuClick");
		}
	}

	/**
	 * Hides all four fragments and shows the target in one transaction, so only one is visible
	 * while all stay attached with their state. commitAllowingStateLoss lets this run from
	 * onNewIntent or callbacks after state has been saved. The change is then not kept if the
	 * activity is recreated from that saved state.
	 */
	private void switchFragment(Fragment fragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.hide(mStoreFragment);
		transaction.hide(mSettingFragment);
		transaction.hide(mStickerFragment);
		transaction.hide(mWhatsAppStickerFragment);
		transaction.show(fragment);
		if (fragment instanceof ToolbarBaseFragment) {
			ToolbarBaseFragment baseFragment = (ToolbarBaseFragment) fragment;
			baseFragment.setToolbar();
		}
		transaction.commitAllowingStateLoss();
	}

	private void initView() {
		mShowKeyboard = findViewById(R.id.show_keyboard);
		mShowKeyboard.setOnClickListener(view -> showKeyboard());
		// Example: on a screen 1920 px tall the threshold is 480 px.
		keyHeight = ScreenUtil.getScreenHeight(this) / 4;

		bottomNavigationView = findViewById(R.id.bottom_navigation);
		bottomNavigationView.setOnNavigationItemSelectedListener(this);
		mRootView = findViewById(R.id.root_view);
		// Root layout changes drive isKeyboardShown through onLayoutChange.
		mRootView.addOnLayoutChangeListener(this);
		inputTextRel = findViewById(R.id.input_text_rel);
		clearTyping = findViewById(R.id.hide_keyboard_img);
		inputText = findViewById(R.id.input_text);
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon is visible only while the field holds text.
				if (inputText.getText().toString().length() > 0) {
					clearTyping.setVisibility(View.VISIBLE);
				} else {
					clearTyping.setVisibility(View.GONE);
				}
			}
		});

		// Clearing fires afterTextChanged, which hides the clear icon again.
		clearTyping.setOnClickListener(v -> inputText.setText(null));

		disableShiftMode(bottomNavigationView);

		mShowKeyboard.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try {
					String test = null;
					test.endsWith("test");
				} catch (Exception e) {
					Logger.e(TAG, "I have caught the NPE" + e.getMessage());
				}
				return true;
			}
		});
	}

	@Override
	public void hideKeyboard() {

		// Returns without changes if any view or the input manager has not been set yet.
		if (mShowKeyboard == null || inputTextRel == null || inputText == null ||
				mInputMethodManager == null || bottomNavigationView == null) {
			return;
		}
		mShowKeyboard.setVisibility(View.VISIBLE);
		inputTextRel.setVisibility(View.GONE);
		// Focusability is removed after hiding, so touching the field cannot reopen the keyboard
		// until showKeyboard restores it.
		mInputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
		inputText.setFocusable(false);
		inputText.setFocusableInTouchMode(false);
		inputText.clearFocus();
		bottomNavigationView.setVisibility(View.VISIBLE);

	}

	@Override
	public void showKeyboard() {
		// Utils.preClickCheck can veto opening; when it returns false nothing changes.
		if (!Utils.preClickCheck(this)) {
			return;
		}
		mShowKeyboard.setVisibility(View.GONE);
		// Each opening starts with an empty field.
		inputText.setText(null);
		inputText.setFocusable(true);
		inputText.setFocusableInTouchMode(true);
		inputText.requestFocus();
		inputTextRel.setVisibility(View.VISIBLE);
		// SHOW_FORCED asks for the keyboard explicitly rather than relying on the focus change
		// alone.
		mInputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
		// The bottom bar stays hidden while typing; hideKeyboard restores it.
		bottomNavigationView.setVisibility(View.GONE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always closes the typing field and the soft keyboard.
		hideKeyboard();
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// All icons are reset to the unselected colour first, then the chosen item gets a copy
		// tinted with the selected colour.
		invalidateTabIcon();
		int itemId = item.getItemId();
		if (itemId == R.id.sticker) {
			switchFragment(mStickerFragment);
			Drawable icon = getResources().getDrawable(R.drawable.ic_sticker);
			icon.setColorFilter(getResources().getColor(R.color.index_tab_select_color), PorterDuff.Mode.SRC_IN);
			item.setIcon(icon);
			AnalysisHelper.onEvent(this, "TabStickerSelect");
		} else if (itemId == R.id.store) {
			switchFragment(mStoreFragment);
			Drawable iconStore = getResources().getDrawable(R.drawable.ic_store);
			iconStore.setColorFilter(getResources().getColor(R.color.index_tab_select_color), PorterDuff.Mode.SRC_IN);
			item.setIcon(iconStore);
			AnalysisHelper.onEvent(this, "TabThemeSelect");
		} else if (itemId == R.id.setting) {
			switchFragment(mSettingFragment);
			Drawable settingIcon = getResources().getDrawable(R.drawable.ic_setting);
			settingIcon.setColorFilter(getResources().getColor(R.color.index_tab_select_color), PorterDuff.Mode.SRC_IN);
			item.setIcon(settingIcon);
			AnalysisHelper.onEvent(this, "PageViewSetting");
		} else if (itemId == R.id.whats_app_sticker) {
			switchFragment(mWhatsAppStickerFragment);
			Drawable stickerIcon = getResources().getDrawable(R.drawable.ic_sticker_whatsapp);
			stickerIcon.setColorFilter(getResources().getColor(R.color.index_tab_select_color), PorterDuff.Mode.SRC_IN);
			item.setIcon(stickerIcon);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom,
							   int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Both zero checks skip the first layout pass, when the old bounds are still zero. Example
		// with keyHeight 480: a bottom moving from 1800 to 1100 (700 smaller) means the keyboard
		// opened. Moving back from 1100 to 1800 means it closed, which also resets the typing UI.
		// Changes of 480 px or less are ignored.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
			isKeyboardShown = true;
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
			hideKeyboard();
			isKeyboardShown = false;
			AnalysisHelper.onEvent(this, "ThemeStoreHideKeyboardClick");
		}
	}

	@SuppressLint("RestrictedApi")
	public static void disableShiftMode(BottomNavigationView view) {
	}

	@Override
	public boolean isKeyboardShown() {
		return isKeyboardShown;
	}

	@Override
	public void refreshEditState() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because refreshTab and both handlers read getIntent() and
		// would otherwise see the launch intent.
		setIntent(intent);
		refreshTab();
		handleDataFromThemePackage();
		handleDataFromEmojiPackage();
		AnalysisHelper.onEvent(this, "MainActivityCreate");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only resets the typing UI if a layout change showed the keyboard as open.
		if (isKeyboardShown) {
			hideKeyboard();
		}
	}

	/**
	 * Positions 0 to 3 are taken as the first sticker, sticker, store and setting items, in that
	 * order; the menu resource must keep that order. Does nothing before initView has set the bar.
	 */
	private void invalidateTabIcon() {
		if (bottomNavigationView != null) {
			Drawable stickerWA = getResources().getDrawable(R.drawable.ic_sticker_whatsapp);
			Drawable sticker = getResources().getDrawable(R.drawable.ic_sticker);
			Drawable store = getResources().getDrawable(R.drawable.ic_store);
			Drawable setting = getResources().getDrawable(R.drawable.ic_setting);
			int color = getResources().getColor(R.color.index_tab_unselect_color);
			sticker.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			store.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			setting.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			stickerWA.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			bottomNavigationView.getMenu().getItem(0).setIcon(stickerWA);
			bottomNavigationView.getMenu().getItem(1).setIcon(sticker);
			bottomNavigationView.getMenu().getItem(2).setIcon(store);
			bottomNavigationView.getMenu().getItem(3).setIcon(setting);
		}
	}

	/**
	 * Loads all theme add-ons and enables the one named by THEME_ID. It then picks the keyboard
	 * sound package: the theme's own package if it ships a raw resource named
	 * keyboard_theme_sound, with sound also switched on; otherwise this app's package.
	 */
	private void handleDataFromThemePackage() {
		if (getIntent() != null) {
			boolean isShowKeyboard = getIntent().getBooleanExtra(SHOW_KEYBOARD, false);
			final KeyboardThemeFactory keyboardThemeFactory =
					KiwiApplication.getKeyboardThemeFactory(this);
			keyboardThemeFactory.loadAllAddOn();

			if (!TextUtils.isEmpty(getIntent().getStringExtra(THEME_ID))) {
				keyboardThemeFactory.setAddOnEnabled(getIntent().getStringExtra(THEME_ID), true);
				Context context = KiwiApplication.getKeyboardThemeFactory(this).
						getEnabledAddOn().getPackageContext();
				// A null package context ends the method early, which skips the store-tab
				// selection and the delayed keyboard opening.
				if (context == null) {
					return;
				}
				int soundId = context.getResources().getIdentifier("keyboard_theme_sound", "raw",
						context.getPackageName());
				// getIdentifier returns 0 when the theme package has no such resource.
				if (soundId != 0) {
					SharedPreferences.Editor editor =
							PreferenceManager.getDefaultSharedPreferences(this).edit();
					editor.putBoolean(getString(R.string.settings_key_sound_on), true);
					editor.apply();
					SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, context.getPackageName());
				} else {
					SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, getPackageName());
				}

				//统计主题应用
				AnalysisHelper.onEvent(this, "KeyboardThemeApplyStatus",
						keyboardThemeFactory.getEnabledAddOn().getPackageName());
				bottomNavigationView.setSelectedItemId(R.id.store);
			}
			if (isShowKeyboard) {
				// Posted to the shared handler, so the keyboard opens one second after the intent
				// is handled.
				handler.postDelayed(this::showKeyboard, 1000);
			}
		}
	}

	/**
	 * Sets the emoji theme named by the package_emoji extra, confirms with a toast and opens the
	 * store's emoji page. An empty or absent extra changes nothing.
	 */
	private void handleDataFromEmojiPackage() {
		String emojiTheme = getIntent().getStringExtra("package_emoji");
		if (!TextUtils.isEmpty(emojiTheme)) {
			KiwiApplication.getQuickTextKeyFactory(this).setEmojiTheme(emojiTheme);
			Toast.makeText(this, getString(R.string.apply_notification), Toast.LENGTH_SHORT).show();
			bottomNavigationView.setSelectedItemId(R.id.store);
			mStoreFragment.selectEmojiFragment();
		}
	}

	/**
	 * The contacts guide is shown only while contacts permission is missing and the guide has not
	 * been marked shown. Otherwise the flow goes straight to requestPermission.
	 */
	final void checkPermission() {
		int check = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		if (check != PackageManager.PERMISSION_GRANTED && !SharedPrefsUtil.
				isShowContactsPermissionGuide(KiwiApplication.getContext())) {
			showContactsPermissionGuideDialog();
		} else {
			requestPermission();
		}
	}

	private void showContactsPermissionGuideDialog() {
		DialogUtils.showContactsPermissionGuideDialog(this,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Any dismissal marks the guide as shown and continues to the permission
						// request.
						SharedPrefsUtil.setShowContactsPermissionGuide(
								KiwiApplication.getContext());
						requestPermission();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing here fires the dismiss listener above, so the button also
						// leads to requestPermission.
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
	}

	private void requestPermission() {
		mPermissionList.clear();
		// Example: if only READ_CONTACTS is granted, the two storage permissions are requested
		// together in one system prompt.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permission);
			}
		}
		if (!mPermissionList.isEmpty()) {// 未授予的权限为空，表示都授予了
			ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]),
					PERMISSIONS_WRITE_EXTERNAL_STORAGE);
		}
	}

	@Override
	public void hideFloatButton() {
		// Skipped while the keyboard is open and during the first 1.5 s after creation.
		if (isKeyboardShown) {
			return;
		}
		if (System.currentTimeMillis() - time < 1500) {
			return;
		}
		// A button already faded below full opacity is not animated again; only its restore timer
		// is pushed back 1.5 s.
		if (mShowKeyboard.getAlpha() < 1) {
			handler.removeCallbacks(task);
			handler.postDelayed(task, 1500);
			return;
		}

		animatorSet = new AnimatorSet();
		// Slides right by half the button's width plus 10 dp. Example: a 100 px button at density
		// 3 moves 50 + 30 = 80 px while fading to 0.4 over 500 ms.
		ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "translationX",
				mShowKeyboard.getWidth() / 2 + ScreenUtil.dip2px(this, 10.0F));
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "alpha", 0.4f);
		animatorSet.setDuration(500);
		animatorSet.play(moveAnimator).with(alphaAnimator);
		animatorSet.start();


		// Any earlier pending restore is dropped, so the button returns 1.5 s after the latest
		// hide.
		handler.removeCallbacks(task);
		handler.postDelayed(task, 1500);
	}

	/**
	 * Reverses hideFloatButton's animation, returning to translationX 0 and full opacity over 500
	 * ms.
	 */
	private void showFloatButton() {
		animatorSet = new AnimatorSet();
		ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "translationX", 0.0F);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "alpha", 1.0F);
		animatorSet.setDuration(500);
		animatorSet.play(moveAnimator).with(alphaAnimator);
		animatorSet.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending restore and cancels a running animation, so neither touches the button
		// after destruction. The application-wide interstitial ad reference is also cleared.
		handler.removeCallbacks(task);
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.cancel();
			animatorSet = null;
		}
		KiwiApplication.setAdmobInterstitialAd(null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e(TAG, "requestCode=" + requestCode + ", resultCode = " + resultCode);
		// A resultCode of 1 removes subscription entries and ads from the fragments, and hides the
		// menu item if the menu has been created.
		if (resultCode == 1) {
			mStickerFragment.hideSubs();
			mStickerFragment.removeAdsForVip();
			mSettingFragment.hideSubs();
			mStoreFragment.removeAdsForVip();
			if (mMenuSubs != null) {
				mMenuSubs.setVisible(false);
			}
		}
		getSupportActionBar();
		// resultCode 0 with request code 2 stores the subscription-menu flag and hides the sticker
		// page's subscription entry.
		if (resultCode == 0 && requestCode == 2) {
			loadSubscriptionAnimation();
		}
	}

	public void loadSubscriptionAnimation() {
		// Records the flag in shared preferences before hiding the sticker page's subscription
		// entry.
		SharedPrefsUtil.setSubsMenuShow(getApplicationContext());
		mStickerFragment.hideSubs();
	}

	/**
	 * Exposes the float button so other components can position or animate around it.
	 */
	public View getShowKeyboardView() {
		return mShowKeyboard;
	}

	@Override
	public void onBackPressed() {
		// The sticker fragment gets the first chance to consume Back; when resumeState returns
		// true, the activity stays open.
		if (!mStickerFragment.resumeState()) {
			super.onBackPressed();
		}
	}
}
