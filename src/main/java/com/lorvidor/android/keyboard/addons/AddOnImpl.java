package com.lorvidor.android.keyboard.addons;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

/**
 * Base of the add-ons (themes, quick-text keys). An add-on lives in a package, which is either
 * this app or another installed app; its resources are read through that package's context.
 * Two add-ons are equal when their ids are.
 */
public abstract class AddOnImpl implements AddOn {
    private final String mId;
    private final CharSequence mName;
    private final CharSequence mDescription;
    private final String mPackageName;
    private final Context mPackageContext;
    private final boolean mHidden;
    private final int mSortIndex;
    private final AddOnResourceMappingImpl mResourceMapping;

    protected AddOnImpl(Context askContext, Context packageContext, CharSequence prefId, CharSequence name,
                        CharSequence description, boolean isHidden, int sortIndex) {
        mId = prefId.toString();
        mName = name;
        mDescription = description;
        mPackageName = packageContext.getPackageName();
        mPackageContext = packageContext;
        mHidden = isHidden;
        mSortIndex = sortIndex;
        // Built before any subclass constructor code runs, so subclasses can read styles with it.
        mResourceMapping = new AddOnResourceMappingImpl(askContext, packageContext);
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public CharSequence getId() {
        return mId;
    }

    @Override
    public CharSequence getName() {
        return mName;
    }

    @Override
    public CharSequence getDescription() {
        return mDescription;
    }

    @Nullable
    @Override
    public Context getPackageContext() {
        return mPackageContext;
    }

    @Override
    public int getSortIndex() {
        return mSortIndex;
    }

    /**
     * Hidden add-ons are loaded but not listed by their factory.
     */
    public boolean isHidden() {
        return mHidden;
    }

    @NonNull
    @Override
    public AddOnResourceMapping getResourceMapping() {
        return mResourceMapping;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AddOn && mId.equals(((AddOn) o).getId().toString());
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mId + " '" + mName + "' from " + mPackageName + "}";
    }

    /**
     * Maps this app's attribute ids to the ids the add-on's package gave the attributes of the
     * same name. Framework attributes and add-ons inside this app map to themselves; an attribute
     * the package does not declare maps to 0, so nothing is read for it.
     */
    private static class AddOnResourceMappingImpl implements AddOnResourceMapping {
        private final Resources mLocalResources;
        private final Resources mRemoteResources;
        private final String mRemotePackage;
        private final boolean mSamePackage;
        private final SparseIntArray mAttributesMapping = new SparseIntArray();

        AddOnResourceMappingImpl(Context askContext, Context packageContext) {
            mLocalResources = askContext.getResources();
            mRemoteResources = packageContext.getResources();
            mRemotePackage = packageContext.getPackageName();
            mSamePackage = askContext.getPackageName().equals(mRemotePackage);
        }

        @Override
        public SparseIntArray getAttributesMapping() {
            return mAttributesMapping;
        }

        @Override
        public int[] getRemoteStyleableArrayFromLocal(int[] localAttrIdArray) {
            if (mSamePackage) {
                return localAttrIdArray;
            }
            int[] remote = new int[localAttrIdArray.length];
            for (int i = 0; i < localAttrIdArray.length; i++) {
                remote[i] = getRemoteAttrId(localAttrIdArray[i]);
            }
            return remote;
        }

        private synchronized int getRemoteAttrId(int localAttrId) {
            // Framework resource ids have package 0x01; they are the same in every package.
            if ((localAttrId >>> 24) == 0x01) {
                return localAttrId;
            }
            int index = mAttributesMapping.indexOfKey(localAttrId);
            if (index >= 0) {
                return mAttributesMapping.valueAt(index);
            }
            int remoteId;
            try {
                String name = mLocalResources.getResourceEntryName(localAttrId);
                remoteId = mRemoteResources.getIdentifier(name, "attr", mRemotePackage);
            } catch (Resources.NotFoundException e) {
                remoteId = 0;
            }
            mAttributesMapping.put(localAttrId, remoteId);
            return remoteId;
        }
    }
}
