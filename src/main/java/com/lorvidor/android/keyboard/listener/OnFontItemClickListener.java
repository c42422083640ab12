package com.lorvidor.android.keyboard.listener;

public interface OnFontItemClickListener {
    /**
     * @param status the item's selection code as the adapter knows it
     */
    void onFontItemClick(String fontName, int status, int position);
}
