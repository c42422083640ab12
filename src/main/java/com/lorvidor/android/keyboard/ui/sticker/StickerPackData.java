/*
 * Pairs a StickerPack with an int type code taken from the TYPE_ constants, so one list can carry
 * ordinary sticker packs alongside entries of the other kinds, and makes the pair Parcelable with
 * the pack written before the type.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerPackData implements Parcelable {

    public final static int TYPE_STICKER = 0;
    public final static int TYPE_AD = 1;
    public final static int TYPE_DESIGNER = 2;
    public final static int TYPE_NEW_STICKER = 3;

    /**
     * Defaults to 0, which equals TYPE_STICKER, when the no-argument constructor is used and
     * setType is never called.
     */
    private int type;
    private StickerPack stickerPack;

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The pack may be null: writeParcelable then writes a null marker and the constructor
        // reads it back as null; the type follows and must stay second on both sides.
        dest.writeParcelable(this.stickerPack, flags);
        dest.writeInt(this.type);
    }

    public StickerPackData() {
    }

    protected StickerPackData(Parcel in) {
        this.stickerPack = in.readParcelable(StickerPack.class.getClassLoader());
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<StickerPackData> CREATOR = new Parcelable.Creator<StickerPackData>() {
        @Override
        public StickerPackData createFromParcel(Parcel source) {
            return new StickerPackData(source);
        }

        @Override
        public StickerPackData[] newArray(int size) {
            return new StickerPackData[size];
        }
    };

    @Override
    public String toString() {
        // When no pack is set only the type is printed, which also avoids calling toString on
        // null.
        if (stickerPack == null) {
            return "StickerPackData{" +
                    "type=" + type +
                    '}';
        }
        return "StickerPackData{" +
                "stickerPack=" + stickerPack.toString() +
                ", type=" + type +
                '}';
    }
}
