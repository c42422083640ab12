package com.lorvidor.android.keyboard.quicktext.sticker;

/**
 * One row of the favourites page. type 0 is a sticker (path is its URL or file, id 0 a personal
 * sticker), 1 a title whose text is path, 2 the add prompt and 3 the add button.
 */
public class StickerFavor {
    String path;
    int id;
    String name;
    int type;
}
