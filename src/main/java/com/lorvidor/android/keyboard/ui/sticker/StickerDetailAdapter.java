/*
 * Shows every sticker of one StickerPack in a RecyclerView, loading each image through the
 * supplied Glide RequestManager and swapping a loading animation for the image once it arrives. A
 * tap on an image passes the sticker and its uncompressed URL to the registered
 * DetailStickerShareListener. The nested TagsAdapter is a separate small adapter that lists
 * sticker tags as text and marks a tag named hot with an icon. Both view holders only cache the
 * views looked up from their layouts.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

import java.util.List;

public class StickerDetailAdapter extends RecyclerView.Adapter<StickerDetailAdapter.StickerViewHolder> {
    StickerPack stickerPack;
    Context context;
    int from;
    LayoutInflater inflater;
    RequestManager glide;
    private DetailStickerShareListener listener;

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null pack or a null sticker list gives zero items instead of a crash; onBindViewHolder
        // depends on this, since it is only called for positions below this count.
        if (stickerPack == null || stickerPack.getStickers() == null) {
            return 0;
        }
        return stickerPack.getStickers().size();
    }

    @Override
    public void onBindViewHolder(final StickerDetailAdapter.StickerViewHolder holder, int position) {
        final Sticker sticker = stickerPack.getStickers().get(position);
        // The animation is restarted on every bind, so a recycled holder begins in the loading
        // state rather than keeping the previous sticker's state.
        holder.loadingView.start(-1);
        final String originalUrl = sticker.getFullUrl();
        // The compression suffix is added only to the URL that is displayed; the share callback
        // below receives originalUrl without it.
        String url = originalUrl + StickerUtil.compress;
        glide.load(url).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the image is hidden and the loading view stays visible without being
                // stopped. Returning false lets Glide go on with its normal failure handling for
                // the target.
                holder.imageView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false leaves it to Glide to set the drawable on the image view; this
                // listener only swaps visibility and stops the animation.
                holder.imageView.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stop();
                return false;
            }
        }).into(holder.imageView);
        // The listener is set again on each bind so it captures this position's sticker; the null
        // check runs at click time, so a listener registered after binding still receives the
        // event.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailStickerShare(sticker, originalUrl);
                }
            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View stickerView;
        stickerView = inflater.inflate(R.layout.item_sticker_detail, parent, false);
        return new StickerViewHolder(stickerView);
    }

    public StickerDetailAdapter(Context context, RequestManager glide, StickerPack stickerPack, int from) {
        // Only the application context is kept, so the adapter holds no reference to the caller's
        // Activity, and the inflater is built from that same context.
        this.context = context.getApplicationContext();
        this.stickerPack = stickerPack;
        this.from = from;
        this.glide = glide;
        inflater = LayoutInflater.from(this.context);
    }

    public void setDetailStickerShareListener(DetailStickerShareListener listener) {
        this.listener = listener;
    }

    public interface DetailStickerShareListener {
        void onDetailStickerShare(Sticker sticker, String url);
    }

    static class TagsViewHolder extends RecyclerView.ViewHolder {
        TextView tag;
        ImageView hotIcon;

        TagsViewHolder(View itemView) {
            super(itemView);
            tag = itemView.findViewById(R.id.tag);
            hotIcon = itemView.findViewById(R.id.hot_icon);
        }
    }

    static class TagsAdapter extends RecyclerView.Adapter<TagsViewHolder> {

        List<StickerTag> stickerTags;
        LayoutInflater inflater;

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Unlike the outer adapter, this one has no null guard, so stickerTags must be
            // non-null.
            return stickerTags.size();
        }

        @Override
        public void onBindViewHolder(TagsViewHolder holder, int position) {
            // Tags are matched on the language-independent name from getLocalName(null),
            // lowercased so that both "Hot" and "HOT" show the icon.
            String tag = stickerTags.get(position).getLocalName(null);
            if ("hot".equals(tag.toLowerCase())) {
                holder.hotIcon.setVisibility(View.VISIBLE);
                // Two spaces are put in front of the text only when the hot icon is shown.
                tag = "  " + tag;
            } else {
                holder.hotIcon.setVisibility(View.GONE);
            }
            holder.tag.setText(tag);
        }

        @Override
        public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View tagView = inflater.inflate(R.layout.item_sticker_tags, parent, false);
            return new TagsViewHolder(tagView);
        }

        TagsAdapter(Context context, List<StickerTag> stickerTags) {
            inflater = LayoutInflater.from(context);
            this.stickerTags = stickerTags;
        }
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        SmileyLoadingView loadingView;

        StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            loadingView = itemView.findViewById(R.id.loading_view);
        }
    }
}
