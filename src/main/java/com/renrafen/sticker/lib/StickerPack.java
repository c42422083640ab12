/*
 * A pack's identifier, display names, tray image file and sticker list. It is Parcelable so it can
 * travel in intent extras between the list and details screens. The identifier is also the asset
 * folder name and the middle segment of every file URI built for the pack.
 */
package com.renrafen.sticker.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A WhatsApp-format sticker pack from this app's assets: its files live in the asset folder named
 * by identifier.
 */
public class StickerPack implements Parcelable {
    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    /**
     * Reached only through getStickers, which returns this same list rather than a copy.
     */
    private final List<Sticker> stickers;

    StickerPack(String identifier, String name, String publisher, String trayImageFile, List<Sticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.stickers = stickers;
    }

    private StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        // Reads the four strings and then the sticker list, in the order writeToParcel writes
        // them; each Sticker is rebuilt through Sticker.CREATOR.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        // Each Sticker writes itself through its own writeToParcel.
        dest.writeTypedList(stickers);
    }
}
