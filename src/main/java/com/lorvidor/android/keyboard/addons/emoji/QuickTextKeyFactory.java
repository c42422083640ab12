/*
 * Builds quick-text key add-ons from XML attributes and keeps the emoji pack names, their packages
 * and the emoji parsed from each enabled key. loadAddOns empties the name and package lists before
 * the superclass rescan. It then rebuilds emojiList by parsing the popup keyboard XML of every
 * enabled key. setEmojiTheme stores the chosen pack package in shared preferences, removes a
 * stored history entry and reloads. getEnabledAddOnPkg reads that package back, falling back to
 * the app's own package. Enabled checks always answer true, and requests to enable or disable are
 * ignored.
 */
package com.lorvidor.android.keyboard.addons.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;
import com.lorvidor.android.keyboard.quicktext.emoji.Emoji;
import com.lorvidor.android.keyboard.quicktext.emoji.EmojiQuickTextKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuickTextKeyFactory extends AddOnsFactory.SingleAddOnsFactory<QuickTextKey> {
    private static final String TAG = QuickTextKeyFactory.class.getSimpleName();
    /**
     * This is the key that will be used to store the current enabled emoji pack. Using it with
     * {@code mSharedPreferences} will return the package of the enabled AddOn.
     */
    public static final String ENABLED_EMOJI_ID = "enabled_emoji_id";
    private static final int DEFAULT_EMOJI_ID = R.xml.quick_text_keys;

    private static final String XML_POPUP_KEYBOARD_RES_ID_ATTRIBUTE = "popupKeyboard";
    private static final String XML_POPUP_LIST_TEXT_RES_ID_ATTRIBUTE = "popupListText";
    private static final String XML_POPUP_LIST_OUTPUT_RES_ID_ATTRIBUTE = "popupListOutput";
    private static final String XML_POPUP_LIST_ICONS_RES_ID_ATTRIBUTE = "popupListIcons";
    private static final String XML_ICON_RES_ID_ATTRIBUTE = "keyIcon";
    private static final String XML_ICON_PREVIEW_RES_ID_ATTRIBUTE = "iconPreview";
    public final static String PREF_ID_PREFIX = "quick_text_";

    /**
     * This is the key that should be used to set the theme title in the meta-data of
     * an apk.
     *
     * <pre>{@code
     * <meta-data
     *     android:name="com.ex1aw.melons.keyboard.emoji.EMOJI_NAME"
     *     android:value="Theme Name"/>
     * }</pre>
     */
    public static final String THEME_NAME_META_DATA = "com.ex1aw.melons.keyboard.emoji.EMOJI_NAME";

    /**
     * emojiThemeNames and emojiThemePkgs are parallel lists: setAddOnName appends to both or to
     * neither, so the name at index i belongs to the package at index i.
     */
    private final List<String> emojiThemeNames = new ArrayList<>();
    /**
     * Holds one inner list per enabled key, in getEnabledAddOns order. It stays empty until
     * loadAddOns runs, and getAllEmoji treats empty as "not loaded yet".
     */
    private final List<List<Emoji>> emojiList = new ArrayList<>();
    private final List<String> emojiThemePkgs = new ArrayList<>();

    public QuickTextKeyFactory(@NonNull Context context) {
        super(context,
                "ASK_QKF",
                "com.lorvidor.keyboard.plugin.new.KEYBOARD_EMOJI",
                "com.ex1aw.melons.keyboard.emoji.EMOJI_ICON",
                "QuickTextKeys",
                "QuickTextKey", PREF_ID_PREFIX, DEFAULT_EMOJI_ID,
                R.string.settings_default_quick_text_key_id, true);
        getEnabledAddOns();
    }

    @Override
    protected QuickTextKey createConcreteAddOn(Context askContext, Context packageContext, CharSequence prefId, CharSequence name, CharSequence description, boolean isHidden, int sortIndex, AttributeSet attrs) {
        // Each attribute is read without a namespace and yields 0 when absent, so 0 means "not
        // given" in the check below.
        int popupKeyboardResId = attrs.getAttributeResourceValue(null/* namespace */,
                XML_POPUP_KEYBOARD_RES_ID_ATTRIBUTE, 0 /* default value */);
        int popupListTextResId = attrs.getAttributeResourceValue(null/* namespace */,
                XML_POPUP_LIST_TEXT_RES_ID_ATTRIBUTE, 0 /* default value */);
        int popupListOutputResId = attrs.getAttributeResourceValue(null/* namespace */,
                XML_POPUP_LIST_OUTPUT_RES_ID_ATTRIBUTE, 0 /* default value */);
        int popupListIconResId = attrs.getAttributeResourceValue(null/* namespace */,
                XML_POPUP_LIST_ICONS_RES_ID_ATTRIBUTE, 0 /* default value */);
        int iconResId = attrs.getAttributeResourceValue(null/* namespace */,
                XML_ICON_RES_ID_ATTRIBUTE, 0 /* default value */);
        int iconPreviewResId = attrs.getAttributeResourceValue(null/* namespace */,
                XML_ICON_PREVIEW_RES_ID_ATTRIBUTE, 0 /* default value */);
        // A key needs an icon plus either a popup keyboard or both popup list text and output. For
        // example, popupKeyboard 0, text set and output 0 throws, while popupKeyboard set and both
        // list values 0 is accepted. The popup icon list and the preview are optional.
        if ((popupKeyboardResId == 0 && (popupListTextResId == 0 || popupListOutputResId == 0))
                || iconResId == 0) {
            throw new RuntimeException(String.format(Locale.US,
                    "Missing details for creating QuickTextKey! prefId %s, popupKeyboardResId: %d, popupListTextResId: %d," +
                            " popupListOutputResId: %d, (iconResId: %d)",
                    prefId, popupKeyboardResId, popupListTextResId, popupListOutputResId, iconResId));
        } else {
            return new QuickTextKey(
                    askContext, packageContext, prefId, name,
                    popupKeyboardResId, popupListTextResId, popupListOutputResId, popupListIconResId,
                    iconResId, iconPreviewResId, isHidden, description, sortIndex);
        }
    }

    @Override
    protected void setAddOnName(String themeName, String themePkg) {
        // Empty names are skipped, and so is a package already recorded. If two add-ons come from
        // one package, only the first name is kept.
        if (!TextUtils.isEmpty(themeName) && !emojiThemePkgs.contains(themePkg)) {
            emojiThemeNames.add(themeName);
            emojiThemePkgs.add(themePkg);
        }
    }

    @Override
    public String getEnabledAddOnPkg() {
        // When no pack has been chosen yet, the app's own package counts as the enabled one.
        return mSharedPreferences.getString(mPrefIdPrefix + ENABLED_EMOJI_ID, mContext.getPackageName());
    }

    @Override
    protected void loadAddOns() {
        // The superclass reload runs first so that getEnabledAddOns reflects the fresh scan; the
        // pack names and packages are found again by it, so removed packs drop out.
        emojiThemeNames.clear();
        emojiThemePkgs.clear();
        super.loadAddOns();
        List<QuickTextKey> list = getEnabledAddOns();
        // emojiList is cleared only after the rescan, and then filled in the same order as the
        // enabled key list.
        emojiList.clear();
        for (QuickTextKey key : list) {
            // Each key's emoji are parsed from its popup keyboard resource, read through its own
            // package context and resource mapping.
            List<Emoji> result = EmojiQuickTextKey.loadEmojiFromXml(key.getPackageContext(),
                    key.getPopupKeyboardResId(), key.getResourceMapping());
            emojiList.add(result);
        }
    }

    public Context getEnabledPkgContext() {
        String pkg = getEnabledAddOnPkg();
        try {
            // Returns null when the stored package cannot be found, for example after the pack was
            // uninstalled, so callers must handle null.
            return mContext.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public List<List<Emoji>> getAllEmoji() {
        // Loading is lazy. If no enabled keys exist, the list stays empty and every call triggers
        // a full rescan again.
        if (emojiList.size() == 0) {
            loadAddOns();
        }

        return emojiList;
    }

    public List<String> getEmojiThemeNames() {
        // Returns the live field, so its contents change on the next reload.
        return emojiThemeNames;
    }

    @Override
    public List<String> getEmojiThemePkgs() {
        return emojiThemePkgs;
    }

    @Override
    public boolean isAddOnEnabled(final CharSequence addOnId) {
        return true;
    }

    @Override
    public void setAddOnEnabled(final CharSequence addOnId, boolean isEnabled) {
        // do nothing
        // emoji is always enabled
    }

    @Override
    protected boolean isAddOnEnabledByDefault(@NonNull CharSequence addOnId) {
        return true;
    }

    public void loadData() {
        loadAddOns();
    }

    public void setEmojiTheme(String emojiThemePkg) {
        // Choosing the pack that is already enabled is a no-op, which keeps the stored history and
        // skips the reload.
        if (emojiThemePkg.equals(getEnabledAddOnPkg())) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String pref = PREF_ID_PREFIX + ENABLED_EMOJI_ID;
        editor.putString(pref, emojiThemePkg);

        // clear history
        editor.remove("HistoryQuickTextKey_encoded_history_key");
        // apply updates the in-memory preferences at once and writes to disk later. The loadAddOns
        // call below therefore already sees the new package.
        editor.apply();

        loadAddOns();
    }

    @Override
    protected String getThemeNameMetaName() {
        return THEME_NAME_META_DATA;
    }
}
