/*
 * Contract for an add-on package, exposing identity, display text, an optional package context, a
 * sort index and a mapping from local attribute ids to the add-on's own.
 */
package com.lorvidor.android.keyboard.addons;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

public interface AddOn {
    /**
     * Zero marks an unset resource id, since Android never assigns 0 to a resource.
     */
    int INVALID_RES_ID = 0;

    String getPackageName();

    CharSequence getId();

    CharSequence getName();

    CharSequence getDescription();

    @Nullable
    Context getPackageContext();

    int getSortIndex();

    @NonNull
    AddOnResourceMapping getResourceMapping();

    interface AddOnResourceMapping {
        SparseIntArray getAttributesMapping();

        int[] getRemoteStyleableArrayFromLocal(final int[] localAttrIdArray);
    }
}
