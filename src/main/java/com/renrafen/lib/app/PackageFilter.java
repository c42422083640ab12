package com.renrafen.lib.app;

import android.content.pm.PackageInfo;

/**
 * Chooses which packages a caller of AppsCompat sees: true keeps the package.
 */
public interface PackageFilter {
    boolean isFilter(String packageName, PackageInfo info);
}
