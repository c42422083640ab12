/*
 * Group bean for the expandable theme list: it holds a name and that group's keyboard theme
 * add-ons, and it derives its child count, child lookup and expandability from that list.
 */
package com.lorvidor.android.keyboard.ui.theme;

import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.view.expandable.BaseExpandableRecyclerViewAdapter;

import java.util.List;

public class KeyboardThemeGroup implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<KeyboardThemeAddOn> {

    private String name;
    private List<KeyboardThemeAddOn> themeList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KeyboardThemeGroup(String name, List<KeyboardThemeAddOn> themeList) {
        this.name = name;
        this.themeList = themeList;
    }

    @Override
    public int getChildCount() {
        return themeList.size();
    }

    @Override
    public KeyboardThemeAddOn getChildAt(int index) {
        // An index at or past the end returns null instead of throwing.
        return themeList.size() <= index ? null : themeList.get(index);
    }

    @Override
    public boolean isExpandable() {
        // A group with no themes is not expandable, so LocalThemeAdapter hides its indicator.
        return getChildCount() > 0;
    }
}
