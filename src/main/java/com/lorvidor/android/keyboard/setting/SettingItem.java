package com.lorvidor.android.keyboard.setting;

import android.support.annotation.DrawableRes;

/**
 * One cell of the in-keyboard settings grid: label, icon and its MelonsKeyCodes.ID_* code.
 */
public class SettingItem {
    private final String name;
    @DrawableRes
    private final int resourceId;
    private final int id;

    public SettingItem(String name, @DrawableRes int resourceId, int id) {
        this.name = name;
        this.resourceId = resourceId;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    @DrawableRes
    public int getResourceId() {
        return resourceId;
    }

    public int getId() {
        return id;
    }
}
