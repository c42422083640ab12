package com.lorvidor.android.keyboard.listener;

import android.view.View;
import android.widget.ImageView;

public interface OnEmojiItemClickListener {
    /**
     * @param status    the item's check mark, so the listener can update it
     * @param checkCode the item's state code as the adapter knows it
     */
    void onEmojiItemClick(View view, int position, ImageView status, String packageName, int checkCode);
}
