/*
 * Builds and shows the app's dialogs: a theme preview bottom sheet with an apply or download
 * button and an ad area, a text-size slider panel, an animated sort guide, a contacts permission
 * prompt, a sticker pack unlock sheet and a delete confirmation. Every method is static and no
 * state is shared between calls. Each method inflates its own layout, wires listeners that report
 * back through the caller's callbacks, and shows the dialog. The preview sheet tries a Facebook
 * Audience Network banner first and falls back to the AdMob native loader. That loader's callbacks
 * pick one of two renderers, which fill the same container.
 */
package com.lorvidor.android.keyboard.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.OnKeyboardTextSizeChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

/**
 * Holds only static methods; nothing is kept between calls.
 */
public class DialogUtils {
    /**
     * Shows a bottom sheet previewing urls[0], so urls needs at least one entry, and only the
     * first is loaded. The button's label and click behavior depend on whether packageName is
     * installed. When packageName is empty, the button keeps its layout text and gets no click
     * handler.
     */
    public static void showDialog(Activity activity, String[] urls, final String packageName, final DownloadButtonListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View dlg = LayoutInflater.from(activity).inflate(R.layout.keyboard_theme_detail, null);
        final TextView applyBtn = dlg.findViewById(R.id.download_for_free);
        ImageView preview = dlg.findViewById(R.id.iv_preview);
        final ProgressBar loadingBar = dlg.findViewById(R.id.loading_progress);
        int width = ScreenUtil.getScreenWidth(activity);
        // Keeps the preview at a 1080:789 aspect ratio, using integer division. For example, a 720
        // px wide screen gives 720 * 789 / 1080 = 526 px tall.
        int height = ScreenUtil.getScreenWidth(activity) * 789 / 1080;
        ViewGroup.LayoutParams lp = preview.getLayoutParams();
        lp.width = width;
        lp.height = height;
        preview.setLayoutParams(lp);
        // Loads with a grey placeholder, and the disk cache keeps both the source and the
        // transformed image. The listener hides the spinner on failure and on success alike.
        Glide.with(activity).load(urls[0]).apply(new RequestOptions().placeholder(new ColorDrawable(Color.parseColor("#dedede"))).diskCacheStrategy(DiskCacheStrategy.ALL)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingBar.setVisibility(View.GONE);
                // Returning false lets Glide still set the drawable into preview, because the
                // listener only reacts and does not consume the result.
                return false;
            }
        }).into(preview);
        if (!TextUtils.isEmpty(packageName)) {
            // When the package is installed, the button applies the theme and passes true to the
            // listener.
            if (Utils.isApkInstalled(activity, packageName)) {
                applyBtn.setText(activity.getResources().getString(R.string.keyboard_theme_detail_button_apply));
                applyBtn.setOnClickListener(v -> {
                    // The click only takes effect when Utils.preClickCheck passes; otherwise
                    // nothing happens and the sheet stays open.
                    if (Utils.preClickCheck(activity))
                    {
                        listener.onClicked(packageName, true);
                        dialog.dismiss();
                    }
                });

            } else {
                applyBtn.setText(activity.getResources().getString(R.string.keyboard_theme_detail_button_download));
                applyBtn.setOnClickListener(v -> {
                    // When the package is not installed, the click reports false to the listener
                    // and then closes the sheet.
                    listener.onClicked(packageName, false);
                    dialog.dismiss();
                });
            }
        }
        RelativeLayout adContainer = dlg.findViewById(R.id.banner_container);
        // Subscribers get no ad request at all, so the container stays as inflated.
        if (!PurchaseUtil.isSubscribed(activity)) {
            String adId = activity.getString(R.string.facebook_ads_id_theme_preview);
            // With no Facebook placement id configured, the code goes straight to the AdMob
            // fallback in the else branch.
            if (!TextUtils.isEmpty(adId))
            {
                final AdView adView = new AdView(activity, adId, AdSize.BANNER_HEIGHT_50);
                // Destroys the banner when the sheet closes, so the ad view does not outlive the
                // dialog. This dismiss listener is only set on this branch.
                dialog.setOnDismissListener(d -> adView.destroy());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On a Facebook load error, falls back to AdMob native ads in the same
                        // container. The same string id is passed as both the new-user and the
                        // default id, so the user check there picks the same unit either way.
                        initAdmobAdView(adContainer, activity,
                                activity.getString(R.string.admob_theme_new_user_preview_id),
                                activity.getString(R.string.admob_theme_new_user_preview_id),
                                R.layout.theme_admob_install_ad, R.layout.theme_admob_content_ad);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The banner is attached only after it loads, so a failed load never
                        // leaves an empty banner view in the container.
                        adContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            }
            else
            {
                initAdmobAdView(adContainer, activity,
                        activity.getString(R.string.admob_theme_new_user_preview_id),
                        activity.getString(R.string.admob_theme_new_user_preview_id),
                        R.layout.theme_admob_install_ad, R.layout.theme_admob_content_ad);
            }

        }

        // Content is set only after all views and listeners are wired. Ad callbacks can arrive
        // after show() and then update the sheet that is already visible.
        dialog.setContentView(dlg);
        dialog.show();
    }

    /**
     * Requests one AdMob native ad, either app-install or content, and renders it into
     * adContainer. The container becomes visible only when an ad actually arrives. Remote config
     * decides which of the two unit ids is used.
     */
    public static void initAdmobAdView(final ViewGroup adContainer, Context context, String newUserId, String defaultUserId, int installLayout, int contentLayout)
    {
        String adId;
        // Picks newUserId while the user is still within the new-user term from remote config;
        // otherwise it picks defaultUserId.
        boolean isNewUser = RemoteConfigHelper.isNewUser(context, RemoteConfigKeys.ADMOB_AD_NEW_USER_TERM);
        if (isNewUser)
        {
            adId = newUserId;
        }
        else
        {
            adId = defaultUserId;
        }

        // Both formats are registered, so a single request may return either kind. Each callback
        // inflates its own layout into the shared container.
        AdLoader adLoader = new AdLoader.Builder(context, adId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        adContainer.setVisibility(View.VISIBLE);
                        renderNativeAppInstallAdView(context, adContainer, appInstallAd, installLayout);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        adContainer.setVisibility(View.VISIBLE);
                        renderNativeContentAdView(context, adContainer, contentAd, contentLayout);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setRequestMultipleImages(true)
                        .build())
                .build();

        Bundle extras = new Bundle();
        // Users who have not allowed personalization get the npa=1 extra, which asks AdMob for
        // non-personalized ads.
        if (!AnalysisHelper.shouldPersonalized(context)) {
            extras.putString("npa", "1");
        }
        // Extras travel in the AdMobAdapter network extras bundle. The bundle is sent empty when
        // personalization is allowed.
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * Inflates appInstallLayout, whose root must be a NativeAppInstallAdView with ad_title,
     * ad_icon, ad_subtitle and btn_cta children. It fills each view from the ad and registers it
     * as the matching asset view.
     */
    private static void renderNativeAppInstallAdView(Context context, ViewGroup adContainer, NativeAppInstallAd ad, int appInstallLayout)
    {
        // Clears any ad shown earlier in this container, so only the newest one remains.
        adContainer.removeAllViews();
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(appInstallLayout, null);
        TextView tv_title = adView.findViewById(R.id.ad_title);
        tv_title.setText(ad.getHeadline());
        adView.setHeadlineView(tv_title);
        ImageView iv_icon = adView.findViewById(R.id.ad_icon);
        NativeAd.Image icon = ad.getIcon();
        // The icon is optional; without one, its view is hidden so no blank space is left.
        if (icon != null) {
            iv_icon.setImageDrawable(icon.getDrawable());
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            iv_icon.setVisibility(View.GONE);
        }
        adView.setIconView(iv_icon);
        TextView tv_subtitle = adView.findViewById(R.id.ad_subtitle);
        // The body is shown only when it is non-empty; otherwise the subtitle keeps the visibility
        // set in the layout.
        if (!TextUtils.isEmpty(ad.getBody())) {
            tv_subtitle.setText(ad.getBody());
            tv_subtitle.setVisibility(View.VISIBLE);
        }
        adView.setBodyView(tv_subtitle);
        TextView btn_action = adView.findViewById(R.id.btn_cta);
        btn_action.setText(ad.getCallToAction());
        adView.setCallToActionView(btn_action);
        // Binding the ad comes after every asset view is registered, so the ad view knows which
        // child views belong to the ad.
        adView.setNativeAd(ad);
        adContainer.addView(adView);
    }

    /**
     * Follows the same flow as the app-install renderer, but for content ads. The layout root must
     * be a NativeContentAdView, and the ad's logo, not an icon, fills ad_icon and is registered as
     * the logo view.
     */
    private static void renderNativeContentAdView(Context context, ViewGroup adContainer, NativeContentAd ad, int contentAdLayout)
    {
        adContainer.removeAllViews();
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(contentAdLayout, null);
        TextView tv_title = adView.findViewById(R.id.ad_title);
        tv_title.setText(ad.getHeadline());
        adView.setHeadlineView(tv_title);
        ImageView iv_icon = adView.findViewById(R.id.ad_icon);
        NativeAd.Image logo = ad.getLogo();
        if (logo != null) {
            iv_icon.setImageDrawable(logo.getDrawable());
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            iv_icon.setVisibility(View.GONE);
        }
        adView.setLogoView(iv_icon);
        TextView tv_subtitle = adView.findViewById(R.id.ad_subtitle);
        if (!TextUtils.isEmpty(ad.getBody())) {
            tv_subtitle.setText(ad.getBody());
            tv_subtitle.setVisibility(View.VISIBLE);
        }
        adView.setBodyView(tv_subtitle);
        TextView btn_action = adView.findViewById(R.id.btn_cta);
        btn_action.setText(ad.getCallToAction());
        adView.setCallToActionView(btn_action);
        adView.setNativeAd(ad);
        adContainer.addView(adView);
    }

    /**
     * Shows a full-screen panel attached to view's window, with a slider that scales the keyboard
     * text size for the enabled theme. Each change is saved under that theme's id and passed to
     * listener. Returns the shown dialog so the caller can dismiss it.
     */
    public static Dialog showResizeTextSizeDialog(Context context, View view, final OnKeyboardTextSizeChangeListener listener)
    {
        // The stored scale is keyed by the enabled theme's id, so each theme keeps its own size.
        final CharSequence themePackageName = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn().getId();
        final float defaultValue = 1.0f;
        // Uses 1.0 when nothing is stored for this theme.
        final float textSize = SharedPrefsUtil.getKeyboardTextSize(context, themePackageName, defaultValue);

        final Dialog fontSizeDialog = new Dialog(context, R.style.FontSizeDialog);
        final View fontSizeView = LayoutInflater.from(context).inflate(R.layout.setting_page_adjust_key_size, null);
        fontSizeDialog.setContentView(fontSizeView);

        final ImageView fontSizeDefaultBtn = fontSizeView.findViewById(R.id.size_default);
        final ImageView fontSizeEnsureBtn = fontSizeView.findViewById(R.id.size_ensure);
        final SeekBar fontSizeSeekBr = fontSizeView.findViewById(R.id.size_size_seek_bar);
        LinearLayout adjustSizeLinearLayout = fontSizeView.findViewById(R.id.adjust_size_ll);
        fontSizeDefaultBtn.setOnClickListener(v -> {
            // Progress 20 maps to (20 + 80) / 100 = 1.0, the default scale. If the progress
            // actually changes, onProgressChanged also fires and reports 1.0 to listener.
            fontSizeSeekBr.setProgress(20);
            SharedPrefsUtil.setKeyboardTextSize(context, themePackageName, defaultValue);
        });

        // Set color of the RESTORE DEFAULT button drawable
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.setting_page_size_adjust_default);
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.setting_page_blue_color), PorterDuff.Mode.SRC_IN);
        fontSizeDefaultBtn.setImageDrawable(drawable);

        // Seek bar progress maps to a text scale of (progress + 80) / 100
        fontSizeSeekBr.setProgress((int) (textSize * 100) - 80);
        // The listener is attached after the initial progress is set, so restoring the saved value
        // neither writes it back nor calls listener. For example, a saved scale of 1.25 gives
        // progress 45, and dragging to 30 saves and reports 1.1.
        fontSizeSeekBr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float textSize = ((float) progress + 80) / 100;
                SharedPrefsUtil.setKeyboardTextSize(context, themePackageName, textSize);
                listener.onTextSizeChanged(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Window window = fontSizeDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // A window token taken from view is needed because context need not be an Activity. The
        // dialog is attached as a sub-window of the window that holds view.
        wl.token = view.getWindowToken();
        wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.FontSizeDialogAnimation);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent));
        // With this flag on a focusable window, the window is treated as not needing to interact
        // with the input method.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        fontSizeDialog.show();
        // Set after show(). Once this flag is set, touches outside do nothing, so only the ensure
        // button or back closes the panel.
        fontSizeDialog.setCanceledOnTouchOutside(false);

        // Lifts the slider panel by view's height so it sits above that view. The height is 0 if
        // view has not been laid out yet.
        int height = view.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adjustSizeLinearLayout.getLayoutParams();
        params.setMargins(0, 0, 0, height);
        adjustSizeLinearLayout.setLayoutParams(params);

        // Closing needs no save step, because every slider move was already persisted.
        fontSizeEnsureBtn.setOnClickListener(v -> {
            fontSizeDialog.dismiss();
        });

        return fontSizeDialog;
    }

    /**
     * Shows a full-screen guide with a keyboard image and four items that slide toward the center
     * and blink in a loop. Tapping anywhere closes it, but only after three seconds.
     */
    public static Dialog showSortGuideDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.FontSizeDialog);
        View mRootView = LayoutInflater.from(context).inflate(R.layout.sticker_sort_guide_dialog, null);
        dialog.setContentView(mRootView);

        final View item_top = mRootView.findViewById(R.id.item_top);
        final View item_bottom = mRootView.findViewById(R.id.item_bottom);
        final View item_left = mRootView.findViewById(R.id.item_left);
        final View item_right = mRootView.findViewById(R.id.item_right);

        View keyboardImage = mRootView.findViewById(R.id.image_keyboard);
        ViewGroup.LayoutParams params = keyboardImage.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        // The keyboard image spans the screen width at a 1080:606 ratio. For example, 1080 px wide
        // gives 606 px tall.
        params.height = context.getResources().getDisplayMetrics().widthPixels * 606 / 1080;
        // Movement distances converted from dp to px
        float dimension = context.getResources().getDisplayMetrics().density * 68;
        // At density 2.0, the vertical travel is 136 px and the horizontal travel is 80 px.
        float dimension2 = context.getResources().getDisplayMetrics().density * 40;

        // Top item moves down
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(item_top, "translationY", 0, dimension, dimension, dimension, 0, 0 ,0);
        // Keyframes are spread evenly over the set's 5000 ms. Seven translation values give six
        // steps of about 833 ms: out, hold for two steps, back, then rest. Nine alpha values give
        // eight steps of 625 ms, with two dips to 0.4.
        final ObjectAnimator animator3 = ObjectAnimator.ofFloat(item_top, "alpha", 1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f);
        // Each animator repeats forever, so nothing ends the animation except the cancels in the
        // dismiss listener.
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        // Bottom item moves up
        final ObjectAnimator animator4 = ObjectAnimator.ofFloat(item_bottom, "translationY", 0, -dimension, -dimension, -dimension, 0, 0, 0);
        final ObjectAnimator animator5 = ObjectAnimator.ofFloat(item_bottom, "alpha", 1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f);
        animator4.setRepeatCount(ValueAnimator.INFINITE);
        animator5.setRepeatCount(ValueAnimator.INFINITE);
        // Left item moves right
        final ObjectAnimator animator6 = ObjectAnimator.ofFloat(item_left, "translationX", 0, dimension2, dimension2, dimension2, 0, 0 ,0);
        final ObjectAnimator animator7 = ObjectAnimator.ofFloat(item_left, "alpha", 1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f);
        animator6.setRepeatCount(ValueAnimator.INFINITE);
        animator7.setRepeatCount(ValueAnimator.INFINITE);
        // Right item moves left
        final ObjectAnimator animator8 = ObjectAnimator.ofFloat(item_right, "translationX", 0, -dimension2, -dimension2, -dimension2, 0, 0, 0);
        final ObjectAnimator animator9 = ObjectAnimator.ofFloat(item_right, "alpha", 1.0f, 0.4f, 1.0f, 1.0f, 1.0f, 0.4f, 1.0f, 1.0f, 1.0f);
        animator8.setRepeatCount(ValueAnimator.INFINITE);
        animator9.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        // All eight animators start together. The set's 5000 ms duration and linear interpolator
        // replace the children's own, and the start waits 1 s.
        animatorSet.play(animator2).with(animator3).with(animator5).with(animator4).with(animator6).with(animator7).with(animator8).with(animator9);
        animatorSet.setDuration(5000);
        animatorSet.setStartDelay(1000);

        // Cancels every animator on dismiss; otherwise the endlessly repeating animations would
        // keep running after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                animator3.cancel();
                animator2.cancel();
                animator5.cancel();
                animator4.cancel();
                animator7.cancel();
                animator6.cancel();
                animator9.cancel();
                animator8.cancel();
            }
        });

        // The tap-to-close handler is only attached after 3000 ms, so taps during the first three
        // seconds do nothing.
        mRootView.postDelayed(() -> mRootView.setOnClickListener(v -> dialog.dismiss()), 3000);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);
        window.setWindowAnimations(R.style.FontSizeDialogAnimation);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent));
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Started after show(), so the items begin moving 1 s after the dialog appears, because of
        // the start delay.
        animatorSet.start();

        return dialog;
    }

    /**
     * Shows an alert about the contacts permission, with the app name formatted into the message.
     * Returns null and shows nothing when activity is null or finishing. dismissListener runs on
     * every dismissal.
     */
    public static Dialog showContactsPermissionGuideDialog(Activity activity, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener positiveClickListener) {
        if(activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format(activity.getString(R.string.contacts_permission_guide_text), activity.getString(R.string.keyboard_app_name)));
        // The caller's listener sits in the negative button slot under the label Enable, so it
        // receives DialogInterface.BUTTON_NEGATIVE as its which argument. This is the dialog's
        // only button.
        builder.setNegativeButton("Enable", positiveClickListener);

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);

        dialog.show();

        return dialog;
    }

    /**
     * Shows a full-width bottom sheet with stickerPack's details and unlock actions. Returns null
     * without showing anything when stickerPack or activity is null, or when activity is
     * finishing.
     */
    public static Dialog showBuyStickerDialog(Activity activity, final StickerPack stickerPack, OnStickerDialogListener onStickerDialogListener) {
        if(stickerPack == null || activity == null || activity.isFinishing()) {
            return null;
        }
        // Tying Glide to activity makes the icon load follow that activity's lifecycle.
        final RequestManager glideRequestManager = Glide.with(activity);

        Dialog dialog = new Dialog(activity, R.style.BottomDialog);

        LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.bottom_sticker_buy_dialog, null);

        setStickerDialogBuyState(glideRequestManager, root, stickerPack, onStickerDialogListener);

        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Sets the window to the full screen width in pixels, with zero x and y offsets, so the
        // sheet sits flush at the bottom.
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        dialog.show();

        return dialog;
    }

    /**
     * Fills the sheet from stickerPack and wires its two actions to the listener. With a null
     * listener, both clicks do nothing.
     */
    private static void setStickerDialogBuyState(RequestManager glideRequestManager, View root, StickerPack stickerPack, OnStickerDialogListener onStickerDialogListener) {
        ImageView thumb = root.findViewById(R.id.pic);
        TextView likes = root.findViewById(R.id.likes);
        TextView downloads = root.findViewById(R.id.download);
        TextView name = root.findViewById(R.id.name);

        name.setText(stickerPack.getName());
        likes.setText(""+stickerPack.getLikes());
        downloads.setText(""+stickerPack.getDownloads());

        String iconUrlString = stickerPack.getIconUrl();
        // The icon loads only when a URL is present, with StickerUtil.compress appended to it;
        // otherwise thumb keeps its layout image.
        if(!TextUtils.isEmpty(iconUrlString)) {
            glideRequestManager.load(iconUrlString + StickerUtil.compress).into(thumb);
        }

        TextView newPrice = root.findViewById(R.id.new_price);
        TextView oldPrice = root.findViewById(R.id.old_price);
        // Each price gets a $ prefix only when it is set; an empty price leaves the layout text.
        // The original price is drawn struck through, so an original price of 1.99 shows as a
        // struck-out $1.99 beside the new price.
        if(!TextUtils.isEmpty(stickerPack.getPrice())) {
            newPrice.setText("$" + stickerPack.getPrice());
        }
        if(!TextUtils.isEmpty(stickerPack.getOrigPrice())) {
            oldPrice.setText("$" + stickerPack.getOrigPrice());
            oldPrice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
        }

        View free = root.findViewById(R.id.free);
        View buy = root.findViewById(R.id.buy);
        buy.setOnClickListener(view -> {
            if(onStickerDialogListener != null) {
                onStickerDialogListener.onStickerBuyListener(stickerPack);
            }
        });
        free.setOnClickListener(view -> {
            if(onStickerDialogListener != null) {
                onStickerDialogListener.onStickerFreeUnlockListener(stickerPack);
            }
        });

        // The buy view is hidden after its listener is set, so only the free-unlock action can be
        // tapped in this sheet.
        buy.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before deleting, with the app name formatted into the message. Nothing
     * is shown when activity is null or finishing, and the dialog is not returned. Cancel only
     * closes the dialog; just OK calls positiveClickListener.
     */
    public static void showDeleteStickerDialog(Activity activity, DialogInterface.OnClickListener positiveClickListener) {
        if(activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(String.format(activity.getString(R.string.delete_dialog_message), activity.getString(R.string.keyboard_app_name)))
                .setTitle(R.string.delete_dialog_title)
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                        })
                .setPositiveButton(android.R.string.ok,
                        positiveClickListener)
                .create()
                .show();
    }
}
