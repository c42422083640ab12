package com.lorvidor.android.keyboard.ui.sticker;

/**
 * One personal sticker: a picture file chosen from the gallery, and whether it is selected in
 * edit mode. Two photo stickers are equal when they name the same file.
 */
public class PhotoSticker {

    private String filePath;
    private boolean select;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoSticker)) return false;
        String other = ((PhotoSticker) o).filePath;
        return filePath == null ? other == null : filePath.equals(other);
    }

    @Override
    public int hashCode() {
        return filePath == null ? 0 : filePath.hashCode();
    }
}
