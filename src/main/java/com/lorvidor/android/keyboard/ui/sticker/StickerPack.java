/*
 * Holds one sticker pack's catalogue details (prices, icon and banner links, like, download and
 * version counts, author, tags, stickers, packJson text, tab icon, free flag and purchase id) as
 * plain bean properties, and makes them Parcelable so a pack can be passed inside an Intent or
 * Bundle. writeToParcel and the Parcel constructor walk the fields in one fixed order, and CREATOR
 * is how the framework reaches that constructor. The identifier field is kept in memory only: it
 * is neither parcelled nor printed by toString.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerPack implements Parcelable{

    private int id;
    private String name;
    /**
     * Both prices are held as text exactly as set, with no parsing or arithmetic done here.
     */
    private String price;
    private String origPrice;
    private String iconUrl;
    /**
     * Exposed through isBanner() and setBanner(); parcelled as a single byte, 1 for true and 0 for
     * false.
     */
    private boolean isBanner;
    private String bannerUrl;
    private int likes;
    private int downloads;
    private int version;
    private Author author;
    private List<StickerTag> tags;
    private List<Sticker> stickers;
    private String packJson;
    private String tabIcon;
    private boolean free;
    private String playPurchaseId;
    private boolean showAuthor;

    /**
     * Not part of the parcelled state, so a StickerPack rebuilt by CREATOR has identifier null
     * until setIdentifier is called.
     */
    private String identifier;

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public void setShowAuthor(boolean showAuthor) {
        this.showAuthor = showAuthor;
    }

    public String getPlayPurchaseId() {
        return playPurchaseId;
    }

    public void setPlayPurchaseId(String playPurchaseId) {
        this.playPurchaseId = playPurchaseId;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    public String getPackJson() {
        return packJson;
    }

    public void setPackJson(String packJson) {
        this.packJson = packJson;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(String origPrice) {
        this.origPrice = origPrice;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this pack; may
     * be null if never set.
     */
    public List<StickerTag> getTags() {
        return tags;
    }

    public void setTags(List<StickerTag> tags) {
        this.tags = tags;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, the only case these flag bits
        // describe.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in StickerPack(Parcel) field by field;
        // adding, removing or reordering a field on one side only would shift every later read
        // onto the wrong bytes.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.origPrice);
        dest.writeString(this.iconUrl);
        dest.writeByte(this.isBanner ? (byte) 1 : (byte) 0);
        dest.writeString(this.bannerUrl);
        dest.writeInt(this.likes);
        dest.writeInt(this.downloads);
        dest.writeInt(this.version);
        // writeTypedList accepts a null list and createTypedArrayList then gives back null, so an
        // unset tags or stickers list survives the round trip as null rather than empty.
        dest.writeTypedList(this.tags);
        // writeParcelable records the Author class name before its data, which is why the reading
        // side passes Author's class loader; a null author is read back as null.
        dest.writeParcelable(this.author, flags);
        dest.writeTypedList(this.stickers);
        dest.writeString(this.packJson);
        dest.writeString(this.tabIcon);
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeString(this.playPurchaseId);
        dest.writeByte(this.showAuthor ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its Java default (0, false, null) for callers that fill the pack
     * through setters.
     */
    public StickerPack() {
    }

    /**
     * Rebuilds a pack from a Parcel produced by writeToParcel; booleans come back true for any
     * non-zero byte.
     */
    protected StickerPack(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.price = in.readString();
        this.origPrice = in.readString();
        this.iconUrl = in.readString();
        this.isBanner = in.readByte() != 0;
        this.bannerUrl = in.readString();
        this.likes = in.readInt();
        this.downloads = in.readInt();
        this.version = in.readInt();
        this.tags = in.createTypedArrayList(StickerTag.CREATOR);
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.packJson = in.readString();
        this.tabIcon = in.readString();
        this.free = in.readByte() != 0;
        this.playPurchaseId = in.readString();
        this.showAuthor = in.readByte() != 0;
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling, so it must keep
     * this name and type.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel source) {
            return new StickerPack(source);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    @Override
    public String toString() {
        // Prints every parcelled field, with strings quoted and lists and author through their own
        // toString; null values appear as the text null and identifier is left out.
        return "StickerPack{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", origPrice='" + origPrice + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isBanner=" + isBanner +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", likes=" + likes +
                ", downloads=" + downloads +
                ", version=" + version +
                ", tags=" + tags +
                ", author=" + author +
                ", stickers=" + stickers +
                ", packJson='" + packJson + '\'' +
                ", tabIcon='" + tabIcon + '\'' +
                ", free=" + free +
                ", playPurchaseId='" + playPurchaseId + '\'' +
                ", showAuthor=" + showAuthor +
                '}';
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
