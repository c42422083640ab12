package com.lorvidor.android.keyboard.quicktext.sticker;

import android.text.TextUtils;

/**
 * One recently sent sticker: its name, id and image URL or path. Two records are equal when all
 * three fields are, which StickerHistoryRecords.store relies on to drop a repeat.
 */
public class HistorySticker {
    final String name;
    final int id;
    final String path;

    public HistorySticker(String name, int id, String path) {
        this.name = name;
        this.id = id;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HistorySticker)) {
            return false;
        }
        HistorySticker other = (HistorySticker) o;
        return id == other.id && TextUtils.equals(name, other.name) && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * id + (name == null ? 0 : name.hashCode())) + (path == null ? 0 : path.hashCode());
    }
}
