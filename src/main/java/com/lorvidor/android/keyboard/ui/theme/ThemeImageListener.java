package com.lorvidor.android.keyboard.ui.theme;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

/**
 * Glide listener for a theme card's static image. It hides the card's spinner once the load ends
 * and, on success for type 1000 with a dynamic tag, upgrades the card to its preview GIF.
 */
class ThemeImageListener implements RequestListener<Drawable> {
    final String[] tags;
    final ThemeDataItemVo themeDataItemVo;
    final ImageView imageView;
    final int position;
    final SmileyLoadingView loadingView;
    final ThemeAdapter adapter;

    ThemeImageListener(ThemeAdapter adapter, String[] tags, ThemeDataItemVo themeDataItemVo, ImageView imageView,
                       int position, SmileyLoadingView loadingView) {
        this.adapter = adapter;
        this.tags = tags;
        this.themeDataItemVo = themeDataItemVo;
        this.imageView = imageView;
        this.position = position;
        this.loadingView = loadingView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide apply its normal failure handling to the target. The spinner
        // stops, as there is nothing more to wait for.
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (adapter.type == ThemeAdapter.FIREBASE_TYPE_1000) {
            if (adapter.handler == null) {
                // The Handler is created on first use and binds to the looper of the thread
                // running this callback. It is then shared through the adapter.
                adapter.handler = new Handler();
            }
            // Posting defers the GIF request until this callback has returned, instead of starting
            // a new load on the same view from inside Glide's callback.
            adapter.handler.post(() -> {
                // The first tag must be non-empty before the tags are checked for the dynamic
                // marker.
                if (tags != null && tags.length > 0 && !TextUtils.isEmpty(tags[0])) {
                    //判断动态主题并加载
                    if (adapter.isDynamic(tags) && !TextUtils.isEmpty(themeDataItemVo.getPreview_gif_image_url())) {
                        adapter.loadGif(imageView, themeDataItemVo, position);
                    }
                }
            });
        }
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
        // Returning false lets Glide set the drawable on the image view as usual.
        return false;
    }
}
