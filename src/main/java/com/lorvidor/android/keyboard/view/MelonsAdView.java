/*
 * One ad request is made per view, on the first attach of a non-subscriber. The loader takes
 * either of two native formats, and each callback swaps a fresh AdView into the frame and makes
 * the frame visible. Personalisation is switched off in the request when the analysis helper says
 * so.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;

/**
 * A list row that holds one native ad. It stays hidden until an ad loads; the ad is then shown
 * through an AdView. Nothing is requested for subscribers.
 */
public class MelonsAdView extends FrameLayout {

    /**
     * Set before the request so later re-attaches, as when a list recycles the row, load no second
     * ad.
     */
    private boolean mRequested;

    public MelonsAdView(Context context) {
        this(context, null);
    }

    public MelonsAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelonsAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gone takes no space, so the row collapses in a list until an ad arrives or forever when
        // none does.
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription is checked on each attach until a request is made, so a row first
        // attached while subscribed can still request later.
        if (!mRequested && !PurchaseUtil.isSubscribed(getContext())) {
            mRequested = true;
            loadAd();
        }
    }

    private void loadAd() {
        AdLoader adLoader = new AdLoader.Builder(getContext(), getContext().getString(R.string.melons_ad_view_unit_id))
                .forAppInstallAd(appInstallAd -> {
                    AdView adView = showAdView();
                    adView.setAppInstallAd(appInstallAd);
                })
                .forContentAd(contentAd -> {
                    AdView adView = showAdView();
                    adView.setAppContentAd(contentAd);
                })
                .build();
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalised ads.
        if (!AnalysisHelper.shouldPersonalized(getContext())) {
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    private AdView showAdView() {
        // Clearing first means a later callback replaces the shown ad instead of stacking a second
        // AdView.
        removeAllViews();
        AdView adView = new AdView(getContext());
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
        return adView;
    }
}
