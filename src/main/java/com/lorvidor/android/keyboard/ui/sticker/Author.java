/*
 * Carries one designer's id, name, avatar and background image addresses and description, and can
 * be packed into a Parcel so it travels in an Intent, as
 * DesignerActivity.startStickerDesignerActivity does; writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The designer of a sticker pack, as the pack JSON's "author" object gives it.
 */
public class Author implements Parcelable {

    private int id;
    private String name;
    private String avatar;
    private String background;
    private String description;

    public Author() {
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as one int and then four strings in this exact order, and the Parcel
        // constructor reads them back in the same order. Adding or moving a field here needs the
        // same change there, or every later field is read from the wrong slot.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.background);
        dest.writeString(this.description);
    }

    protected Author(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.background = in.readString();
        this.description = in.readString();
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public String toString() {
        // Only id and name are printed, so avatar, background and description are left out of log
        // output.
        return "Author{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
