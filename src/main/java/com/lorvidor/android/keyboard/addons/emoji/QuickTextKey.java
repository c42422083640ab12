package com.lorvidor.android.keyboard.addons.emoji;

import android.content.Context;

import com.lorvidor.android.keyboard.addons.AddOnImpl;

/**
 * One tab of the emoji panel: its icon and the popup keyboard (an XML of Key elements) that gives
 * its emoji. The resource ids belong to the add-on's package; the panel reads only these two.
 */
public class QuickTextKey extends AddOnImpl {
    private final int mPopupKeyboardResId;
    private final int mKeyIconResId;

    public QuickTextKey(Context askContext, Context packageContext, CharSequence prefId, CharSequence name,
                        int popupKeyboardResId, int popupListTextResId, int popupListOutputResId,
                        int popupListIconsResId, int iconResId, int iconPreviewResId, boolean isHidden,
                        CharSequence description, int sortIndex) {
        super(askContext, packageContext, prefId, name, description, isHidden, sortIndex);
        mPopupKeyboardResId = popupKeyboardResId;
        mKeyIconResId = iconResId;
    }

    public int getPopupKeyboardResId() {
        return mPopupKeyboardResId;
    }

    /**
     * The tab icon.
     */
    public int getKeyIconRes() {
        return mKeyIconResId;
    }
}
