/*
 * Grid adapter for stickers bundled as app assets: each cell loads its sticker through Glide by
 * its assets URI. A tap copies the asset into cacheDir/stickerCache on a pool thread and hands
 * that file to ShareUtil for the editor captured at construction. Failure toasts are posted to the
 * main thread through mHandler. Unlike StickerRecyclerAdapter, a tap here stores no history,
 * checks no lock and logs no analytics event.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class WhatsAppStickerRecyclerAdapter extends RecyclerView.Adapter<WhatsAppStickerRecyclerAdapter.StickerViewHolder> {

    private StickerHistoryRecords records;

    private Context context;

    private List<Sticker> values;

    private LayoutInflater layoutInflater;

    private LatinIME mLatinIme;


    /**
     * Side of each square cell: (screen width - 16 dp) / 4, the same formula
     * StickerRecyclerAdapter uses.
     */
    private int size;

    /**
     * Captured at construction; every share from this adapter targets this editor.
     */
    private EditorInfo editorInfo;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WhatsAppStickerRecyclerAdapter(Context context, List<Sticker> values, StickerHistoryRecords records, LatinIME latinIME) {
        this.context = context;
        this.values = values;
        this.records = records;
        this.mLatinIme = latinIME;
        layoutInflater = LayoutInflater.from(context);
        // The constructor requires a non-null latinIME, since it is dereferenced here.
        editorInfo = mLatinIme.getCurrentInputEditorInfo();
        int width = this.context.getResources().getDisplayMetrics().widthPixels;
        size = (width - ScreenUtil.dip2px(context, 16)) / 4;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.quick_text_sticker_flow_item, parent, false);

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        v.setLayoutParams(layoutParams);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        final Sticker sticker = values.get(position);
        if(sticker == null){
            return;
        }
        // The spinner and dark background show until Glide reports back, and only a successful
        // load clears the background to R.color.translate.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));

        Uri uri = sticker.getAssetsUri();

        Glide.with(context).load(uri).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                // Returning false leaves Glide to apply its normal result handling to the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.translate));
                return false;
            }
        }).into(holder.imageView);

        holder.imageView.setOnClickListener(view -> {
            if (mLatinIme != null) {
                ThreadManager.getInstance().getShortPool().execute(() -> {
                    try {
                        String path = context.getCacheDir() + "/stickerCache";
                        // The cached file takes the sticker's name, so stickers sharing a name
                        // share one cache path and each copy overwrites the last.
                        String name = sticker.getName();
                        // The asset path is the URI path with "/stickers_asset/" removed; a path
                        // of "/stickers_asset/pack/a.webp" opens asset "pack/a.webp".
                        File file = createFileFromInputStream(context.getAssets().open(uri.getPath().replace("/stickers_asset/", "")), path +  "/" + name);
                        // A null here means createFileFromInputStream hit an IOException while
                        // copying.
                        if (file != null) {
                            String filePath = path + "/" + name;
                            ShareUtil.share(context, filePath, editorInfo, mLatinIme, s ->
                                    mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show()));
                        } else {
                            mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }



    @Override
    public int getItemCount() {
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


    /**
     * Copies the stream into fileName in 1 KB chunks and returns the file, or null on an
     * IOException. Only cacheDir/stickerCache is created beforehand, so fileName must lie directly
     * in that directory. Both streams are closed on either outcome.
     */
    private File createFileFromInputStream(InputStream inputStream, String fileName) {

        try (InputStream in = inputStream) {
            File f = new File(fileName);
            // Creates the cache directory on first use. A false mkdirs result is only logged, and
            // the FileOutputStream below then fails into the IOException branch.
            File cacheDir = new File(context.getCacheDir() + "/stickerCache");
            if (!cacheDir.exists()) {
                boolean created = cacheDir.mkdirs();
                Logger.e("file", "create path = " + created);
            }

            try (OutputStream outputStream = new FileOutputStream(f)) {
                byte buffer[] = new byte[1024];
                int length = 0;

                // read returns -1 at end of stream, which ends the loop. Each write copies only
                // the bytes actually read, so the last partial chunk is not padded.
                while((length=in.read(buffer)) > 0) {
                    outputStream.write(buffer,0,length);
                }
            }

            // The inner try closes the output stream before f is returned, so the file is complete
            // when ShareUtil opens it.
            return f;
        }catch (IOException e) {
            return null;
        }
    }


}
