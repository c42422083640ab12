/*
 * One sticker's image file name and emoji list, carried between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.renrafen.sticker.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker of a WhatsApp-format pack: its file in the pack's asset folder and its emojis.
 */
public class Sticker implements Parcelable {
    public final String imageFileName;
    /**
     * When the sticker comes from StickerPackLoader and has no emojis, this is an empty list, not
     * null.
     */
    public final List<String> emojis;

    Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    private Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them: the file name, then the
        // emoji list.
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
    }
}
