/*
 * Package tracking for AppsCompat without LauncherApps. onFindPackageInfoList reports each package
 * that has a launcher activity through onAppAdd. A receiver on package add, remove and change
 * broadcasts turns each broadcast into one onAppAdd, onAppRemove or onAppUpdate call. No
 * PackageInfo is passed with any of them.
 */
package com.renrafen.lib.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Used where LauncherApps is not available: the cache holds packages with launcher activities,
 * found through the package manager, and package broadcasts keep it current.
 */
class AppsCompatV16 extends AppsCompat {
    private final PackageManager mPm;

    AppsCompatV16(Context context) {
        super(context);
        mPm = context.getPackageManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme does not
        // match intents that have data, so without this line no broadcast would arrive.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The package name is the part of the package: URI after the scheme.
                String packageName = intent.getData().getSchemeSpecificPart();
                // An update arrives as removed plus added with EXTRA_REPLACING; both halves are
                // reported as one update.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // The cases are: removed and not replacing goes to remove; removed while replacing
                // is dropped; added and not replacing goes to add; added while replacing, and
                // every changed broadcast, go to update.
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    if (!replacing) {
                        onAppRemove(packageName, null);
                    }
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !replacing) {
                    onAppAdd(packageName, null);
                } else {
                    onAppUpdate(packageName, null);
                }
            }
        }, filter);
    }

    @Override
    protected void onFindPackageInfoList() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = mPm.queryIntentActivities(launcher, 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo != null) {
                // Reported once per launcher activity, so a package with two launcher activities
                // reaches onAppAdd twice.
                onAppAdd(info.activityInfo.packageName, null);
            }
        }
    }
}
