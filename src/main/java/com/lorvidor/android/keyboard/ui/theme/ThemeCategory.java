package com.lorvidor.android.keyboard.ui.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a store list. The type says which field is used: a banner list, a category name, a
 * nested newest list, a single theme, or nothing (ad row).
 */
public class ThemeCategory {
    private int type;
    private ThemeDataItemVo themeDataItemVo;
    private String categoryName;
    private ArrayList<ThemeCategory> newestList;
    private ArrayList<ThemeDataItemVo> bannerList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ThemeDataItemVo getThemeDataItemVo() {
        return themeDataItemVo;
    }

    public void setThemeDataItemVo(ThemeDataItemVo themeDataItemVo) {
        this.themeDataItemVo = themeDataItemVo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<ThemeCategory> getNewestList() {
        return newestList;
    }

    public void setNewestList(ArrayList<ThemeCategory> newestList) {
        this.newestList = newestList;
    }

    public List<ThemeDataItemVo> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<ThemeDataItemVo> bannerList) {
        this.bannerList = bannerList;
    }
}
