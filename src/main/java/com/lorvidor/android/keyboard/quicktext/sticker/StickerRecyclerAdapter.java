/*
 * Grid adapter for one sticker pack: each cell loads a sticker image, preferring a local copy over
 * its full URL, and a tap shares the sticker into the editor. A tap on a locked pack only shows a
 * toast. Otherwise it stores the sticker in history, caches the image and hands it to ShareUtil on
 * a pool thread, and logs an analytics event. Any failure toast is posted back to the main thread
 * through mHandler.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.List;

public class StickerRecyclerAdapter extends RecyclerView.Adapter<StickerRecyclerAdapter.StickerViewHolder> {

    private StickerHistoryRecords records;

    private Context context;

    private List<Sticker> values;

    private LayoutInflater layoutInflater;

    private LatinIME mLatinIme;

    /**
     * Side length in pixels of each square cell, computed once in the constructor.
     */
    private int size;

    /**
     * Captured at construction and used for every share from this adapter, while the analytics
     * session reads the editor info again at click time.
     */
    private EditorInfo editorInfo;

    private int packId;

    private boolean isLocked;

    /**
     * Bound to the main looper so that toasts raised from pool threads are shown on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public StickerRecyclerAdapter(Context context, List<Sticker> values, StickerHistoryRecords records, LatinIME latinIME, int packId, boolean isLocked) {
        this.context = context;
        this.values = values;
        this.records = records;
        this.mLatinIme = latinIME;
        this.packId = packId;
        this.isLocked = isLocked;
        layoutInflater = LayoutInflater.from(context);
        // The constructor requires a non-null latinIME, since it is dereferenced here.
        editorInfo = mLatinIme.getCurrentInputEditorInfo();
        int width = this.context.getResources().getDisplayMetrics().widthPixels;
        // Four cells share the screen width minus 16 dp. For a 1080 px screen where dip2px gives
        // 48 px, each cell is (1080 - 48) / 4 = 258 px.
        size = (width - ScreenUtil.dip2px(context, 16)) / 4;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.quick_text_sticker_flow_item, parent, false);

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        // Width and height are both set to size, overriding the layout's own dimensions so that
        // cells stay square.
        v.setLayoutParams(layoutParams);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        final Sticker sticker = values.get(position);
        if(sticker == null){
            return;
        }
        // Each bind starts with the spinner shown and a dark placeholder background. Both
        // listeners hide the spinner, but only a successful load switches the background to
        // R.color.translate, so a failed cell keeps the dark background.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));

        String localUrl = sticker.getLocalUrl();

        String fullUrl = sticker.getFullUrl();

        // The local file is used only when its path is non-empty and the file exists; otherwise
        // the image is fetched from fullUrl.
        if(!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()){
            Glide.with(context).load(localUrl).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide continue its own handling of the result on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.translate));
                    return false;
                }
            }).into(holder.imageView);
        }else {
            Glide.with(context).load(fullUrl).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.translate));
                    return false;
                }
            }).into(holder.imageView);
        }

        holder.imageView.setOnClickListener(view -> {
            if (mLatinIme != null) {

                if(isLocked){
                    Toast.makeText(context, R.string.sticker_send_not_subs, Toast.LENGTH_SHORT).show();
                }else {
                    // History stores fullUrl, not the local path, and is written before the share
                    // runs, so a failed share still leaves an entry.
                    records.store(fullUrl, sticker.getId(), sticker.getName());

                    ThreadManager.getInstance().getShortPool().execute(() -> {
                        String path = context.getCacheDir() + "/stickerCache";
                        // The cached copy is named after the sticker id with a .gif suffix inside
                        // cacheDir/stickerCache, so sharing the same sticker again writes to the
                        // same path.
                        String name = sticker.getId() + ".gif";
                        File file = StickerUtil.cacheImage(context, fullUrl, path, name);
                        // A null file from StickerUtil.cacheImage gets the failure toast. The
                        // lambda given to ShareUtil posts the same toast whenever ShareUtil
                        // invokes it.
                        if (file != null) {
                            String filePath = path + "/" + name;
                            ShareUtil.share(context, filePath, editorInfo, mLatinIme, s ->
                                    mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show()));
                        } else {
                            mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show());
                        }
                    });

                    // Analytics runs right after the background task is queued, without waiting
                    // for it, so the event is logged whether or not the share succeeds.
                    Bundle bundle = new Bundle();

                    // The event name joins id and name; id 12 with name cat gives "12_cat".
                    bundle.putString("name", sticker.getId() + "_" + sticker.getName());

                    bundle.putString("session", mLatinIme.getCurrentInputEditorInfo() != null ? mLatinIme.getCurrentInputEditorInfo().packageName : null);

                    AnalysisHelper.onEvent(context, "StickerItemSend", bundle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null sticker list shows an empty grid instead of failing.
        return values == null ? 0 : values.size();
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_item);
            progressBar = itemView.findViewById(R.id.loading_progress);
        }
    }

}
