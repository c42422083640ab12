package com.renrafen.lib.app;

import android.content.pm.PackageInfo;

/**
 * Told by AppsCompat when a package that passes the callback's filter is added, removed or
 * updated.
 */
public interface Callback {
    void onAppAdd(String packageName, PackageInfo info);

    void onAppRemove(String packageName, PackageInfo info);

    void onAppUpdate(String packageName, PackageInfo info);
}
