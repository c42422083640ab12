package com.lorvidor.android.keyboard.ui.sticker;

/**
 * An installed sticker pack as the add-ons list and the keyboard's sticker tabs show it: a pack
 * folder under files/stickers/ (or a WhatsApp-format asset pack, known by identifier), its icons
 * and its place in the user's order.
 */
public class StickerAddOn {

    /**
     * Index of a pack that has no place in the saved order yet.
     */
    public static final int DEFAULT_INDEX = Integer.MAX_VALUE;

    private int id;
    private String name;
    private String filePath;
    private String iconPath;
    private String tabIconPath;
    private String identifier;
    private StickerPack stickerPack;
    private int index = DEFAULT_INDEX;
    private boolean lock;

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getTabIconPath() {
        return tabIconPath;
    }

    public void setTabIconPath(String tabIconPath) {
        this.tabIconPath = tabIconPath;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
