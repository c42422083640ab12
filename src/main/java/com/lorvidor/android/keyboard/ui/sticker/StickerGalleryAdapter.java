/*
 * Shows personal stickers as a grid of square cells, with position 0 reserved for an add cell that
 * opens the system image picker once storage read permission is granted, or requests that
 * permission. Other cells load the sticker's file path through Glide; when the adapter is not in
 * check mode they also show a selected or unselected badge based on the sticker's isSelect flag.
 * Taps, long presses and the add action are forwarded to the OnItemClickListener, which is not
 * null-checked and so must be set before any cell is clicked. The context must be an Activity,
 * because the picker and the permission request are started on it.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

class StickerGalleryAdapter extends RecyclerView.Adapter<StickerGalleryAdapter.GalleryViewHolder> {

    /**
     * In MODE_CHECK the badges are hidden; any other value of mEditMode shows them.
     */
    private static final int MODE_CHECK = 0;
    private OnItemClickListener mOnItemClickListener;
    private int size;
    private Context context;
    int mEditMode = MODE_CHECK;//当前编辑模式
    private List<PhotoSticker> stickerList = new ArrayList<>();
    private RequestOptions requestOptions;

    public StickerGalleryAdapter(Context context) {
        this.context = context;
        // Cell side = (screen width − 40dp) / 4. For example, at 1080 px wide and density 3, 40dp
        // is 120 px, so (1080 − 120) / 4 = 240 px.
        this.size = (context.getResources().getDisplayMetrics().widthPixels
                - ScreenUtil.dip2px(context, 40)) / 4;
        // override(size) makes Glide decode each bitmap at the cell size instead of at full
        // resolution.
        requestOptions = new RequestOptions()
                .centerCrop()
                .override(size);
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_gallery, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Forces square cells whatever sizes the item layout declares.
        layoutParams.width = size;
        layoutParams.height = size;
        view.setLayoutParams(layoutParams);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        PhotoSticker stick = stickerList.get(position);

        // Position 0 is always the add cell, so the list's first entry is never drawn as a sticker
        // and callers must reserve it.
        if (position == 0) {
            // The scale type and badge are reset because this holder may previously have shown a
            // sticker.
            holder.imageSticker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageStatus.setVisibility(View.GONE);
            // A sticker load still pending on this recycled holder would paint over the add icon.
            Glide.with(this.context).clear(holder.imageSticker);
            holder.imageSticker.setImageResource(R.drawable.ic_add_personal_sticker);
            holder.itemView.setOnClickListener(view -> {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // resumeState is called on the listener just before the picker opens.
                    mOnItemClickListener.resumeState();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                } else {
                    // The picker and the permission request both use request code 1; they arrive
                    // through different Activity callbacks.
                    ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            });
        } else {
            Glide.with(this.context)
                    .asBitmap()
                    .load(stick.getFilePath())
                    .apply(requestOptions)
                    .into(holder.imageSticker);

            if (mEditMode == MODE_CHECK) {
                holder.imageStatus.setVisibility(View.GONE);
            } else {
                holder.imageStatus.setVisibility(View.VISIBLE);
                if (stick.isSelect()) {
                    holder.imageStatus.setImageResource(R.drawable.ic_personal_sticker_selected);
                } else {
                    holder.imageStatus.setImageResource(R.drawable.ic_personal_sticker_unselect);
                }
            }

            // getAdapterPosition is read at click time, so the index stays correct after inserts
            // or removals; the whole list is passed so the listener can index into it and change
            // selection.
            holder.itemView.setOnClickListener(view -> mOnItemClickListener.onItemClickListener(holder.getAdapterPosition(), stickerList));

            holder.itemView.setOnLongClickListener(view -> {
                mOnItemClickListener.onItemLongClickListener();
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            });
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    /**
     * With isAddAll false the caller's list object becomes the adapter's list; with true the items
     * are appended to the current one. Either way the whole grid is redrawn.
     */
    public void notifyAdapter(List<PhotoSticker> stickerList, boolean isAddAll) {
        if (!isAddAll) {
            this.stickerList = stickerList;
        } else {
            this.stickerList.addAll(stickerList);
        }
        notifyDataSetChanged();
    }

    /**
     * This is the live list, so changes to it show only after a notify call.
     */
    public List<PhotoSticker> getStickerList() {
        return stickerList;
    }

    public void setEditMode(int editMode) {
        mEditMode = editMode;
        // Every cell is rebound so that badges appear or disappear together.
        notifyDataSetChanged();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageStatus;
        public ImageView imageSticker;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageStatus = itemView.findViewById(R.id.item_gallery_status);
            imageSticker = itemView.findViewById(R.id.item_gallery_image);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<PhotoSticker> stickerList);

        void onItemLongClickListener();

        void resumeState();
    }
}
