package com.renrafen.sticker.lib.store;

import java.util.List;

/**
 * One page of the sticker app store as fastjson reads it: {"themes":[{"package_name", "name",
 * "promotion_image"}]}. isInstall is not part of the answer: the converter sets it for installed apps.
 */
public class StickerStore {
    private List<ThemesBean> themes;

    public List<ThemesBean> getThemes() {
        return themes;
    }

    public void setThemes(List<ThemesBean> themes) {
        this.themes = themes;
    }

    public static class ThemesBean {
        private String package_name;
        private String name;
        private String promotion_image;
        private boolean isInstall;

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

        public String getPromotion_image() {
            return promotion_image;
        }

        public void setPromotion_image(String promotion_image) {
            this.promotion_image = promotion_image;
        }

        public boolean getIsInstall() {
            return isInstall;
        }

        public void setIsInstall(boolean isInstall) {
            this.isInstall = isInstall;
        }
    }
}
