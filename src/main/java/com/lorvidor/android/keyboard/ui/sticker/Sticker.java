/*
 * Describes one sticker by id, name, description and three image sources. It is Parcelable so
 * stickers can be passed between screens, and writeToParcel and the Parcel constructor must list
 * the fields in the same order.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of a pack. fullUrl is the remote image, localUrl the cached copy under the pack's
 * folder, and assetsUri the image of a WhatsApp-format pack from this app's assets.
 */
public class Sticker implements Parcelable {

    private int id;
    private String name;
    private String description;
    private String fullUrl;
    private String localUrl;
    private Uri assetsUri;

    public Sticker() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public Uri getAssetsUri() {
        return assetsUri;
    }

    public void setAssetsUri(Uri assetsUri) {
        this.assetsUri = assetsUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five int and string fields go first, then the Uri as a Parcelable. The constructor
        // reads them back in this order, so any new field needs the same position in both places.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.fullUrl);
        dest.writeString(this.localUrl);
        dest.writeParcelable(this.assetsUri, flags);
    }

    protected Sticker(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.fullUrl = in.readString();
        this.localUrl = in.readString();
        // Uri's class loader is passed so the framework can rebuild the Uri object, and a Uri
        // written as null reads back as null.
        this.assetsUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public String toString() {
        // Prints id, name and the remote address only; description, local path and asset Uri stay
        // out of logs.
        return "Sticker{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", fullUrl='" + fullUrl + '\'' +
                '}';
    }
}
