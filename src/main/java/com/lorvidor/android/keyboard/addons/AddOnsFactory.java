package com.lorvidor.android.keyboard.addons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.XmlRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Finds the add-ons of one kind: those declared in this app's XML resource, and (when asked) those
 * of other installed apps. An app offers add-ons with a broadcast receiver that answers the
 * receiver action and carries a meta-data entry (receiverMetaData) pointing at its XML resource.
 * The XML has a root element (xmlRootTag) with one element (xmlAddOnTag) per add-on, whose plain
 * (namespace-less) attributes are:
 * <ul>
 * <li>id: the add-on id (required)</li>
 * <li>nameResId, description: text or a string resource</li>
 * <li>index: sort index inside its package</li>
 * <li>hidden: "true" to load it without listing it</li>
 * </ul>
 * plus whatever the concrete factory reads in createConcreteAddOn. The list is loaded on first use
 * and again by loadAddOns. Whether an add-on is enabled is kept in the default preferences under
 * the id prefix.
 */
public abstract class AddOnsFactory<E extends AddOn> {
    private static final String XML_ID_ATTRIBUTE = "id";
    private static final String XML_NAME_RES_ID_ATTRIBUTE = "nameResId";
    private static final String XML_DESCRIPTION_ATTRIBUTE = "description";
    private static final String XML_SORT_INDEX_ATTRIBUTE = "index";
    private static final String XML_HIDDEN_ADD_ON_ATTRIBUTE = "hidden";

    protected final Context mContext;
    protected final SharedPreferences mSharedPreferences;
    protected final String mPrefIdPrefix;
    protected final String mDefaultAddOnId;

    private final String mTag;
    private final String mReceiverAction;
    private final String mReceiverMetaData;
    private final String mRootNodeTag;
    private final String mAddonNodeTag;
    @XmlRes
    private final int mBuiltInXmlId;
    private final boolean mReadExternalPacks;

    private final List<E> mAddOns = new ArrayList<>();
    private final List<String> mAddOnPackages = new ArrayList<>();
    private boolean mLoaded;

    protected AddOnsFactory(@NonNull Context context, String tag, String receiverAction, String receiverMetaData,
                            String rootNodeTag, String addonNodeTag, String prefIdPrefix,
                            @XmlRes int builtInAddOnsResId, @StringRes int defaultAddOnStringId,
                            boolean readExternalPacks) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTag = tag;
        mReceiverAction = receiverAction;
        mReceiverMetaData = receiverMetaData;
        mRootNodeTag = rootNodeTag;
        mAddonNodeTag = addonNodeTag;
        mPrefIdPrefix = prefIdPrefix;
        mBuiltInXmlId = builtInAddOnsResId;
        mDefaultAddOnId = defaultAddOnStringId == 0 ? null : mContext.getString(defaultAddOnStringId);
        mReadExternalPacks = readExternalPacks;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    protected abstract E createConcreteAddOn(Context askContext, Context packageContext, CharSequence prefId,
                                             CharSequence name, CharSequence description, boolean isHidden,
                                             int sortIndex, AttributeSet attrs);

    /**
     * The listed (not hidden) add-ons: this app's first, then each other package's, each package's
     * in sort-index order.
     */
    public synchronized List<E> getAllAddOns() {
        if (!mLoaded) {
            loadAddOns();
        }
        List<E> list = new ArrayList<>();
        for (E addOn : mAddOns) {
            if (!(addOn instanceof AddOnImpl && ((AddOnImpl) addOn).isHidden())) {
                list.add(addOn);
            }
        }
        return list;
    }

    public List<E> getEnabledAddOns() {
        List<E> enabled = new ArrayList<>();
        for (E addOn : getAllAddOns()) {
            if (isAddOnEnabled(addOn.getId())) {
                enabled.add(addOn);
            }
        }
        return enabled;
    }

    /**
     * The first enabled add-on, or null when none is enabled.
     */
    public E getEnabledAddOn() {
        List<E> enabled = getEnabledAddOns();
        return enabled.isEmpty() ? null : enabled.get(0);
    }

    public Collection<? extends CharSequence> getEnabledIds() {
        List<CharSequence> ids = new ArrayList<>();
        for (E addOn : getEnabledAddOns()) {
            ids.add(addOn.getId());
        }
        return ids;
    }

    /**
     * Any add-on with this id, listed or hidden; null when there is none.
     */
    public synchronized E getAddOnById(CharSequence id) {
        if (!mLoaded) {
            loadAddOns();
        }
        if (id == null) {
            return null;
        }
        for (E addOn : mAddOns) {
            if (TextUtils.equals(addOn.getId(), id)) {
                return addOn;
            }
        }
        return null;
    }

    public boolean isAddOnEnabled(CharSequence addOnId) {
        return mSharedPreferences.getBoolean(mPrefIdPrefix + addOnId, isAddOnEnabledByDefault(addOnId));
    }

    public void setAddOnEnabled(CharSequence addOnId, boolean isEnabled) {
        mSharedPreferences.edit().putBoolean(mPrefIdPrefix + addOnId, isEnabled).apply();
    }

    protected boolean isAddOnEnabledByDefault(@NonNull CharSequence addOnId) {
        return TextUtils.equals(mDefaultAddOnId, addOnId);
    }

    /**
     * The one package whose add-ons are loaded, or null to load every package's. A factory that
     * switches between whole packs (one package's add-ons at a time) names the chosen package
     * here.
     */
    public String getEnabledAddOnPkg() {
        return null;
    }

    /**
     * The packages found offering add-ons of this kind, this app first.
     */
    public List<String> getEmojiThemePkgs() {
        return mAddOnPackages;
    }

    /**
     * Called once per package found while loading, with the package's display name.
     */
    protected void setAddOnName(String name, String pkg) {
        if (!mAddOnPackages.contains(pkg)) {
            mAddOnPackages.add(pkg);
        }
    }

    /**
     * The receiver meta-data key that holds a package's display name; null means the package's
     * application label is used.
     */
    protected String getThemeNameMetaName() {
        return null;
    }

    /**
     * Reads the add-ons again (this app's XML, then the installed packages).
     */
    protected synchronized void loadAddOns() {
        mAddOns.clear();
        mLoaded = true;
        String onlyPackage = getEnabledAddOnPkg();
        String hostPackage = mContext.getPackageName();

        setAddOnName(getApplicationLabel(hostPackage), hostPackage);
        if (onlyPackage == null || onlyPackage.equals(hostPackage)) {
            addAddOnsFromXml(mContext, mContext.getResources().getXml(mBuiltInXmlId));
        }

        if (mReadExternalPacks) {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(mReceiverAction), PackageManager.GET_META_DATA);
            for (ResolveInfo receiver : receivers) {
                ActivityInfo info = receiver.activityInfo;
                if (info == null || hostPackage.equals(info.packageName)) {
                    continue;
                }
                String name = getThemeNameMetaName() != null && info.metaData != null
                        ? info.metaData.getString(getThemeNameMetaName())
                        : getApplicationLabel(info.packageName);
                setAddOnName(name, info.packageName);
                if (onlyPackage != null && !onlyPackage.equals(info.packageName)) {
                    continue;
                }
                try {
                    Context packageContext = mContext.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    XmlResourceParser parser = info.loadXmlMetaData(pm, mReceiverMetaData);
                    if (parser != null) {
                        addAddOnsFromXml(packageContext, parser);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(mTag, "Package went away while loading: " + info.packageName);
                }
            }
        }

        // The chosen package is gone: fall back to this app's add-ons.
        if (mAddOns.isEmpty() && onlyPackage != null && !onlyPackage.equals(hostPackage)) {
            addAddOnsFromXml(mContext, mContext.getResources().getXml(mBuiltInXmlId));
        }
    }

    private String getApplicationLabel(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private void addAddOnsFromXml(Context packageContext, XmlResourceParser parser) {
        List<E> packageAddOns = new ArrayList<>();
        try {
            boolean inRoot = false;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (mRootNodeTag.equals(tag)) {
                    inRoot = true;
                } else if (inRoot && mAddonNodeTag.equals(tag)) {
                    E addOn = createAddOnFromXmlAttributes(packageContext, Xml.asAttributeSet(parser));
                    if (addOn != null) {
                        packageAddOns.add(addOn);
                    }
                }
            }
        } catch (Exception e) {
            // A broken package loses the add-ons after the fault, not the others.
            Log.w(mTag, "Error reading add-ons of " + packageContext.getPackageName(), e);
        } finally {
            parser.close();
        }
        Collections.sort(packageAddOns, (a, b) -> Integer.compare(a.getSortIndex(), b.getSortIndex()));
        for (E addOn : packageAddOns) {
            if (!mAddOns.contains(addOn)) {
                mAddOns.add(addOn);
            }
        }
    }

    private E createAddOnFromXmlAttributes(Context packageContext, AttributeSet attrs) {
        String prefId = attrs.getAttributeValue(null, XML_ID_ATTRIBUTE);
        if (TextUtils.isEmpty(prefId)) {
            Log.w(mTag, "Add-on without id in " + packageContext.getPackageName());
            return null;
        }
        CharSequence name = getTextFromResourceOrText(packageContext, attrs, XML_NAME_RES_ID_ATTRIBUTE);
        CharSequence description = getTextFromResourceOrText(packageContext, attrs, XML_DESCRIPTION_ATTRIBUTE);
        boolean hidden = attrs.getAttributeBooleanValue(null, XML_HIDDEN_ADD_ON_ATTRIBUTE, false);
        int sortIndex = attrs.getAttributeIntValue(null, XML_SORT_INDEX_ATTRIBUTE, 1);
        return createConcreteAddOn(mContext, packageContext, prefId, name, description, hidden, sortIndex, attrs);
    }

    private static CharSequence getTextFromResourceOrText(Context context, AttributeSet attrs, String attributeName) {
        int resId = attrs.getAttributeResourceValue(null, attributeName, 0);
        if (resId != 0) {
            return context.getResources().getText(resId);
        }
        String text = attrs.getAttributeValue(null, attributeName);
        return text == null ? "" : text;
    }

    /**
     * A factory of which exactly one add-on is enabled at a time (the keyboard theme, for
     * example). The chosen id is kept under the prefix plus "enabled_add_on_id". When nothing is
     * chosen, or the chosen add-on is gone, the default add-on (or else the first one) counts as
     * enabled.
     */
    public abstract static class SingleAddOnsFactory<E extends AddOn> extends AddOnsFactory<E> {

        protected SingleAddOnsFactory(@NonNull Context context, String tag, String receiverAction,
                                      String receiverMetaData, String rootNodeTag, String addonNodeTag,
                                      String prefIdPrefix, @XmlRes int builtInAddOnsResId,
                                      @StringRes int defaultAddOnStringId, boolean readExternalPacks) {
            super(context, tag, receiverAction, receiverMetaData, rootNodeTag, addonNodeTag, prefIdPrefix,
                    builtInAddOnsResId, defaultAddOnStringId, readExternalPacks);
        }

        private String getEnabledIdPrefKey() {
            return mPrefIdPrefix + "enabled_add_on_id";
        }

        /**
         * The enabled add-on; null only when there are no add-ons at all.
         */
        @Override
        public E getEnabledAddOn() {
            E chosen = getAddOnById(mSharedPreferences.getString(getEnabledIdPrefKey(), null));
            if (chosen != null) {
                return chosen;
            }
            List<E> all = getAllAddOns();
            for (E addOn : all) {
                if (isAddOnEnabledByDefault(addOn.getId())) {
                    return addOn;
                }
            }
            return all.isEmpty() ? null : all.get(0);
        }

        @Override
        public boolean isAddOnEnabled(CharSequence addOnId) {
            E enabled = getEnabledAddOn();
            return enabled != null && TextUtils.equals(enabled.getId(), addOnId);
        }

        /**
         * Enabling one add-on disables the previous one; disabling the enabled one returns to the
         * default. An id no add-on has leaves the enabled one as it is.
         */
        @Override
        public void setAddOnEnabled(CharSequence addOnId, boolean isEnabled) {
            if (isEnabled && getAddOnById(addOnId) == null) return;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (isEnabled) {
                editor.putString(getEnabledIdPrefKey(), addOnId.toString());
            } else if (isAddOnEnabled(addOnId)) {
                editor.remove(getEnabledIdPrefKey());
            }
            editor.apply();
        }
    }
}
