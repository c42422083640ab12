/*
 * Holds one theme entry as a mutable value object: id, name, package name, promotion image and its
 * URL, GIF preview URL, arrays of preview image URLs and tags, and an int new-marker, all set by
 * the constructor and changeable through setters. Two booleans, GIF-loaded and has-new, start
 * false, change only through their setters and are left out of toString.
 */
package com.lorvidor.android.keyboard.ui.theme;

import java.util.Arrays;

public class ThemeDataItemVo {

    private String id;

    private String promotion_image_url;
    private String promotion_image;

    private String name;
    private String package_name;
    private String preview_gif_image_url;
    /**
     * Kept as an int; isNew() and setNew pass it through unchanged with no range check.
     */
    private int isNew;
    /**
     * Both arrays are stored as the given reference, so getters hand back that same array and
     * changes made through it show here.
     */
    private String[] preview_image_urls;
    private String[] tags;

    public boolean isGifLoaded() {
        return isGifLoaded;
    }

    public void setGifLoaded(boolean gifLoaded) {
        isGifLoaded = gifLoaded;
    }

    /**
     * Not a constructor argument, so it starts false for every new item.
     */
    private boolean isGifLoaded;

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    /**
     * Separate from the int isNew field: setting one never changes the other.
     */
    private boolean hasNew;

    public String getPromotion_image_url() {
        return promotion_image_url;
    }

    public void setPromotion_image_url(String promotion_image_url) {
        this.promotion_image_url = promotion_image_url;
    }

    /**
     * Parameter order differs from field order, with promotion_image_url eighth and isNew last, so
     * positional calls must follow this signature; no argument is checked.
     */
    public ThemeDataItemVo(String id, String[] preview_image_urls, String[] tags, String promotion_image, String name, String package_name, String preview_gif_image_url, String promotion_image_url, int isNew ) {
        this.id = id;
        this.preview_image_urls = preview_image_urls;
        this.tags = tags;
        this.promotion_image = promotion_image;
        this.name = name;
        this.package_name = package_name;
        this.preview_gif_image_url = preview_gif_image_url;
        this.isNew = isNew;
        this.promotion_image_url = promotion_image_url;
    }


    public int isNew() {
        return isNew;
    }

    public void setNew(int aNew) {
        isNew = aNew;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getPreview_gif_image_url() {
        return preview_gif_image_url;
    }

    public void setPreview_gif_image_url(String preview_gif_image_url) {
        this.preview_gif_image_url = preview_gif_image_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getPreview_image_urls() {
        return preview_image_urls;
    }

    public void setPreview_image_urls(String[] preview_image_urls) {
        this.preview_image_urls = preview_image_urls;
    }

    public String getPromotion_image() {
        return promotion_image;
    }

    public void setPromotion_image(String promotion_image) {
        this.promotion_image = promotion_image;
    }

    /**
     * Arrays.toString prints the elements, or "null" for a null array, rather than the array's
     * identity.
     */
    @Override
    public String toString() {
        return "ThemeDataItemVo{" +
                "id='" + id + '\'' +
                ", preview_image_urls=" + Arrays.toString(preview_image_urls) +
                ", tags=" + Arrays.toString(tags) +
                ", promotion_image='" + promotion_image + '\'' +
                ", promotion_image_url='" + promotion_image_url + '\'' +
                ", name='" + name + '\'' +
                ", package_name='" + package_name + '\'' +
                ", preview_gif_image_url='" + preview_gif_image_url + '\'' +
                ", isNew=" + isNew +
                '}';
    }
}
