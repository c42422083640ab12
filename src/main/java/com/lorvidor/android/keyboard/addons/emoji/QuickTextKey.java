package com.lorvidor.android.keyboard.addons.emoji;

import android.content.Context;

import com.lorvidor.android.keyboard.addons.AddOnImpl;

/**
 * One tab of the emoji panel: its icon and the resources that give its emoji. Either a popup
 * keyboard (an XML of Key elements) or a pair of text/output string arrays holds the emoji. The
 * resource ids belong to the add-on's package.
 */
public class QuickTextKey extends AddOnImpl {
    private final int mPopupKeyboardResId;
    private final int mPopupListTextResId;
    private final int mPopupListOutputResId;
    private final int mPopupListIconsResId;
    private final int mKeyIconResId;
    private final int mIconPreviewResId;

    public QuickTextKey(Context askContext, Context packageContext, CharSequence prefId, CharSequence name,
                        int popupKeyboardResId, int popupListTextResId, int popupListOutputResId,
                        int popupListIconsResId, int iconResId, int iconPreviewResId, boolean isHidden,
                        CharSequence description, int sortIndex) {
        super(askContext, packageContext, prefId, name, description, isHidden, sortIndex);
        mPopupKeyboardResId = popupKeyboardResId;
        mPopupListTextResId = popupListTextResId;
        mPopupListOutputResId = popupListOutputResId;
        mPopupListIconsResId = popupListIconsResId;
        mKeyIconResId = iconResId;
        mIconPreviewResId = iconPreviewResId;
    }

    public int getPopupKeyboardResId() {
        return mPopupKeyboardResId;
    }

    public int getPopupListTextResId() {
        return mPopupListTextResId;
    }

    public int getPopupListOutputResId() {
        return mPopupListOutputResId;
    }

    public int getPopupListIconsResId() {
        return mPopupListIconsResId;
    }

    /**
     * The tab icon.
     */
    public int getKeyIconRes() {
        return mKeyIconResId;
    }

    public int getIconPreviewResId() {
        return mIconPreviewResId;
    }
}
