/*
 * Holds a tag's id, default name, numeric type and per-language names, and getLocalName picks the
 * display name for a language. As a Parcelable it writes the language map as one Serializable, so
 * the map comes back as a HashMap when read.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A sticker tag. tagI18n maps a language code (for example "es") to the tag's name in that
 * language; name is the default.
 */
public class StickerTag implements Parcelable {

    private int id;
    private String name;
    private int type;
    private HashMap<String, String> tagI18n;

    public StickerTag() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public HashMap<String, String> getTagI18n() {
        return tagI18n;
    }

    public void setTagI18n(HashMap<String, String> tagI18n) {
        this.tagI18n = tagI18n;
    }

    /**
     * The name for the language, or the default name when lang is null or has no entry.
     */
    public String getLocalName(String lang) {
        // containsKey, not a null check on get, decides the branch. With tagI18n {"es"→"X"}, lang
        // "es" gives "X" and lang "fr" falls back to name. A key that is present with a null value
        // returns null instead of the default.
        if (lang != null && tagI18n != null && tagI18n.containsKey(lang)) {
            return tagI18n.get(lang);
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeSerializable(this.tagI18n);
    }

    @SuppressWarnings("unchecked")
    protected StickerTag(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        // The cast is unchecked because readSerializable returns a plain Serializable. It holds
        // because writeToParcel puts a HashMap<String, String> in this slot.
        this.tagI18n = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<StickerTag> CREATOR = new Creator<StickerTag>() {
        @Override
        public StickerTag createFromParcel(Parcel source) {
            return new StickerTag(source);
        }

        @Override
        public StickerTag[] newArray(int size) {
            return new StickerTag[size];
        }
    };

    @Override
    public String toString() {
        return "StickerTag{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
