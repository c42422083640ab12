/*
 * Shows one native ad inside a frame and rebuilds its content each time an ad is handed in. Each
 * setter stores its ad and calls the matching renderer. The renderer clears the frame, inflates a
 * layout for that ad type, fills the title, image or video, icon and call-to-action views, binds
 * the ad to those views and adds the result. The AdMob renderers choose a video MediaView or a
 * still ImageView depending on whether the ad has video content, and the app-install renderer
 * sizes that area with the height computed once at construction. The Facebook path first
 * unregisters the ad it showed before.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {
    private NativeAppInstallAd mAppInstallAd;
    private NativeContentAd mAppContentAd;
    private NativeAd mNativeAd;
    /**
     * Context kept from construction; the AdMob renderers inflate layouts and fetch placeholders
     * with it, while the Facebook path uses getContext().
     */
    private Context mContext;
    /**
     * Media height in pixels for the app-install layout, fixed at construction from the screen
     * width at that moment.
     */
    private int mHeight;
    public AdView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Computes mHeight from the screen width minus twice the 9dp side margin, as converted by
     * ScreenUtil.dip2px, then scales it by 628/1024 with integer division. For example, a 1080 px
     * screen where the margin converts to 27 px gives 1026 px, and 644328/1024 truncates to a
     * height of 629.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        mContext = context;
        int width = getResources().getDisplayMetrics().widthPixels;
        width = width - ScreenUtil.dip2px(context, 9) * 2;
        mHeight = (628 * width)/1024;
    }

    /**
     * Renders right away; a null ad leaves the frame as it was, because the renderer returns
     * before clearing it.
     */
    public void setAppInstallAd(NativeAppInstallAd appInstallAd) {
        this.mAppInstallAd = appInstallAd;
        renderNativeAppInstallAdView(this);
    }

    /**
     * Same contract as setAppInstallAd, but uses the content-ad layout.
     */
    public void setAppContentAd(NativeContentAd appContentAd) {
        this.mAppContentAd = appContentAd;
        renderNativeContentAdView(this);
    }

    /**
     * nativeAd must not be null, since loadFacebookAdView reads its fields without a check.
     */
    public void setFacebookAd(NativeAd nativeAd) {
        // The ad shown before, if any, lets go of this frame's views.
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }
        this.mNativeAd = nativeAd;
        loadFacebookAdView(this, getContext());
    }

    /**
     * Like the AdMob renderers, replaces whatever this frame currently shows.
     */
    private void loadFacebookAdView(ViewGroup viewGroup, final Context context) {

        // Clearing first means the frame only ever holds the ad view built here.
        viewGroup.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the frame to get its layout params but not attached, so the explicit
        // addView below decides when it joins.
        View adView = inflater.inflate(R.layout.theme_facebook_ad_item, viewGroup, false);
        adView.setPadding(0, 0, 0, 0);
        adView.findViewById(R.id.real_parent).setPadding(0, 0, 0, 0);
        adView.findViewById(R.id.real_parent).setBackgroundColor(Color.parseColor("#D7D7D7"));
        // Added before the AdChoices lookup below, because that lookup searches this frame and the
        // container lives inside the new ad view.
        viewGroup.addView(adView);

        ImageView adIcon = adView.findViewById(R.id.ad_icon);
        TextView adTitle = adView.findViewById(R.id.ad_title);
        MediaView adMedia = adView.findViewById(R.id.ad_media);
        // This is the call-to-action view btn_cta, held as adBody; it gets the call-to-action
        // text.
        TextView adBody = adView.findViewById(R.id.btn_cta);

        adTitle.setText(mNativeAd.getAdvertiserName());
        adBody.setText(mNativeAd.getAdCallToAction());

        TextView adSocialContext = adView.findViewById(R.id.ad_sign);
        adSocialContext.setText(mNativeAd.getSponsoredTranslation());

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, mNativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(adMedia);
        clickableViews.add(adBody);
        clickableViews.add(adIcon);
        // Registers the whole frame as the ad container, with adMedia and adIcon as the media and
        // icon views; only the four listed views take clicks.
        mNativeAd.registerViewForInteraction(viewGroup, adMedia, adIcon, clickableViews);
    }

    private void renderNativeContentAdView(ViewGroup viewGroup){

        if (mAppContentAd == null) {
            return;
        }

        viewGroup.removeAllViews();

        // Inflated with no parent, so the layout root's own layout attributes don't apply, and
        // addView at the end gives it this frame's default params.
        NativeContentAdView adView =
                (NativeContentAdView) LayoutInflater.from(mContext)
                        .inflate(R.layout.theme_admob_ad_content_item, null);
        adView.setPadding(0, 0, 0, 0);
        adView.findViewById(R.id.preview_container).setPadding(0, 0, 0, 0);
        adView.findViewById(R.id.ad_root_view).setBackground(new ColorDrawable(Color.WHITE));

        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView adMedia = adView.findViewById(R.id.ad_preview);
        VideoController videoController = mAppContentAd.getVideoController();
        // Exactly one of the two media views stays visible and is registered with the ad view: the
        // MediaView for video, otherwise the ImageView.
        if (videoController.hasVideoContent()) {
            adMedia.setVisibility(View.GONE);
            adView.setMediaView(mediaView);
        } else {
            mediaView.setVisibility(View.GONE);
            adView.setImageView(adMedia);

            List<com.google.android.gms.ads.formats.NativeAd.Image> preIcons = mAppContentAd.getImages();
            // Shows the first image, or a placeholder from PlaceHolderUtils when the list is null
            // or empty.
            adMedia.setImageDrawable(preIcons == null || preIcons.size() <= 0 ? PlaceHolderUtils.getInstance().getPlaceHolder(mContext, 1) : preIcons.get(0).getDrawable());
        }

        TextView adTitle = adView.findViewById(R.id.ad_title);
        adTitle.setText(mAppContentAd.getHeadline());
        adView.setHeadlineView(adTitle);

        ImageView adIcon = adView.findViewById(R.id.ad_icon);
        com.google.android.gms.ads.formats.NativeAd.Image icon = mAppContentAd.getLogo();
        // A missing logo makes the icon INVISIBLE rather than GONE, so the layout keeps its space.
        if (icon != null) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageDrawable(icon.getDrawable());
        } else {
            adIcon.setVisibility(View.INVISIBLE);
        }
        adView.setLogoView(adIcon);

        TextView adInstallButton = adView.findViewById(R.id.btn_cta);
        adInstallButton.setText(mAppContentAd.getCallToAction());
        adView.setCallToActionView(adInstallButton);
        // The ad is bound last, after every asset view is registered, and then the view is
        // attached to the frame.
        adView.setNativeAd(mAppContentAd);
        viewGroup.addView(adView);
    }

    private void renderNativeAppInstallAdView(ViewGroup viewGroup) {

        if (mAppInstallAd == null) {
            return;
        }

        viewGroup.removeAllViews();

        NativeAppInstallAdView adView =
                (NativeAppInstallAdView) LayoutInflater.from(mContext)
                        .inflate(R.layout.theme_admob_ad_appinstall_item, null);
        adView.setPadding(0, 0, 0, 0);
        adView.findViewById(R.id.preview_container).setPadding(0, 0, 0, 0);
        adView.findViewById(R.id.ad_root_view).setBackground(new ColorDrawable(Color.WHITE));

        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView adMedia = adView.findViewById(R.id.ad_preview);
        VideoController videoController = mAppInstallAd.getVideoController();
        if (videoController.hasVideoContent()) {
            adMedia.setVisibility(View.GONE);
            adView.setMediaView(mediaView);
            // Unlike the content renderer, this one forces the visible media view to mHeight, so
            // the area follows the screen width.
            ViewGroup.LayoutParams vl = mediaView.getLayoutParams();
            vl.height = mHeight;
            mediaView.setLayoutParams(vl);
        } else {
            mediaView.setVisibility(View.GONE);
            adView.setImageView(adMedia);
            ViewGroup.LayoutParams vl = adMedia.getLayoutParams();
            vl.height = mHeight;
            adMedia.setLayoutParams(vl);

            List<com.google.android.gms.ads.formats.NativeAd.Image> preIcons = mAppInstallAd.getImages();
            // Same image-or-placeholder choice as in the content renderer.
            adMedia.setImageDrawable(preIcons == null || preIcons.size() <= 0 ? PlaceHolderUtils.getInstance().getPlaceHolder(mContext, 1) : preIcons.get(0).getDrawable());
        }

        TextView adTitle = adView.findViewById(R.id.ad_title);
        adTitle.setText(mAppInstallAd.getHeadline());

        adView.setHeadlineView(adTitle);

        ImageView adIcon = adView.findViewById(R.id.ad_icon);

        // The app-install ad supplies an icon rather than a logo, which is registered through
        // setIconView; a null icon hides the view but keeps its space.
        com.google.android.gms.ads.formats.NativeAd.Image icon = mAppInstallAd.getIcon();
        if (icon != null) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageDrawable(icon.getDrawable());
        } else {
            adIcon.setVisibility(View.INVISIBLE);
        }
        adView.setIconView(adIcon);

        TextView adInstallButton = adView.findViewById(R.id.btn_cta);
        adInstallButton.setText(mAppInstallAd.getCallToAction());
        adView.setCallToActionView(adInstallButton);
        adView.setNativeAd(mAppInstallAd);
        viewGroup.addView(adView);
    }
}
