/*
 * Immutable row that StickerSearchManager.query reads and hands to the search popup.
 */
package com.lorvidor.android.keyboard.search;

/**
 * One row of the sticker search table (StickerDatabaseHelper.TABLE_STICKER).
 */
public class SearchSticker {
    private final String sticker_pack_id;
    private final String sticker_id;
    private final String description;
    private final String url;
    /**
     * Package-private so updateStickerPriority can store it plus one; it is the priority when the
     * row was read, not a live value.
     */
    final int priority;

    public SearchSticker(String stickerPackId, String stickerId, String description, String url, int priority) {
        this.sticker_pack_id = stickerPackId;
        this.sticker_id = stickerId;
        this.description = description;
        this.url = url;
        this.priority = priority;
    }

    public String getSticker_pack_id() {
        return sticker_pack_id;
    }

    public String getSticker_id() {
        return sticker_id;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
