/*
 * Keeps a process-wide cache of installed packages keyed by package name, and passes add, update
 * and remove events to registered callbacks, each screened by an optional PackageFilter.
 * getInstance picks a platform subclass once. That subclass fills the cache through
 * onFindPackageInfoList and reports changes through onAppAdd, onAppUpdate and onAppRemove, which
 * update the cache before notifying listeners. The cache and the callback map are each guarded by
 * locking on the map itself, so readers never see a half-refilled cache.
 */
package com.renrafen.lib.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public abstract class AppsCompat {
    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile AppsCompat sInstance;

    private final Map<String, PackageInfo> mPackageInfoMap = new HashMap<>();
    /**
     * Maps each callback to its filter. A null filter delivers every package, and registering the
     * same callback again replaces its filter.
     */
    private final Map<Callback, PackageFilter> mCallbacks = new HashMap<>();
    private PackageManager mPm;

    AppsCompat(Context context) {
        mPm = context.getPackageManager();
    }

    /**
     * Only the first call's Context matters, and only its application Context is kept. On API 21
     * and above the LauncherApps subclass is tried first; if its constructor throws, AppsCompatV16
     * is used instead.
     */
    public static AppsCompat getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppsCompat.class) {
                if (sInstance == null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        try {
                            sInstance = new AppsCompatVL(context.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                            sInstance = new AppsCompatV16(context.getApplicationContext());
                        }
                    } else {
                        sInstance = new AppsCompatV16(context.getApplicationContext());
                    }
                }
            }
        }
        return sInstance;
    }

    protected abstract void onFindPackageInfoList();

    /**
     * Holds the cache lock across the clear and the refill. Subclass refills go through onAppAdd,
     * which takes the same lock again reentrantly and also notifies callbacks for each package
     * found.
     */
    public boolean find() {
        synchronized (mPackageInfoMap) {
            mPackageInfoMap.clear();
            onFindPackageInfoList();
        }
        return isFind();
    }

    public boolean isFind() {
        synchronized (mPackageInfoMap) {
            return !mPackageInfoMap.isEmpty();
        }
    }

    @Nullable
    public Map<String, PackageInfo> getPackageInfoMap(PackageFilter filter) {
        // Scans only when the cache is empty. If that scan also finds nothing, the result is null
        // rather than an empty map.
        if (!isFind() && !find()) {
            return null;
        }
        synchronized (mPackageInfoMap) {
            Map<String, PackageInfo> temp;
            if (filter != null) {
                temp = new HashMap<>();
                for (Map.Entry<String, PackageInfo> entry : mPackageInfoMap.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    PackageInfo value = entry.getValue();
                    if (filter.isFilter(key, value)) {
                        temp.put(key, value);
                    }
                }
            } else {
                temp = mPackageInfoMap;
            }
            // Always returns a new map, so callers can change it without touching the cache; the
            // PackageInfo objects inside are shared.
            return new HashMap<>(temp);
        }
    }

    public void registerCallback(Callback cb, PackageFilter filter) {
        if (cb == null) {
            return;
        }
        synchronized (mCallbacks) {
            mCallbacks.put(cb, filter);
        }
    }

    public void unregisterCallback(Callback cb) {
        if (cb == null) {
            return;
        }
        synchronized (mCallbacks) {
            mCallbacks.remove(cb);
        }
    }

    /**
     * info may be null here, so filters must accept a null PackageInfo on removal. Callbacks run
     * while the callback lock is held.
     */
    void onAppRemove(String packageName, PackageInfo info) {
        synchronized (mPackageInfoMap) {
            mPackageInfoMap.remove(packageName);
        }
        synchronized (mCallbacks) {
            for (Map.Entry<Callback, PackageFilter> entry : mCallbacks.entrySet()) {
                Callback cb = entry.getKey();
                PackageFilter filter = entry.getValue();
                if (filter == null || filter.isFilter(packageName, info)) {
                    cb.onAppRemove(packageName, info);
                }
            }
        }
    }

    void onAppAdd(String packageName, PackageInfo info) {
        // A null info is looked up in PackageManager. If the package no longer exists, the event
        // is dropped with no cache entry and no callbacks. Any other failure falls through to a
        // placeholder that holds only the package name.
        try {
            if (info == null) {
                info = mPm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null) {
            info = new PackageInfo();
            info.packageName = packageName;
        }

        synchronized (mPackageInfoMap) {
            mPackageInfoMap.put(packageName, info);
        }
        synchronized (mCallbacks) {
            for (Map.Entry<Callback, PackageFilter> entry : mCallbacks.entrySet()) {
                Callback cb = entry.getKey();
                PackageFilter filter = entry.getValue();
                if (filter == null || filter.isFilter(packageName, info)) {
                    cb.onAppAdd(packageName, info);
                }
            }
        }
    }

    /**
     * Unlike onAppAdd, a missing package still gets an entry, because NameNotFoundException leads
     * to the placeholder. Only that exception is caught here.
     */
    void onAppUpdate(String packageName, PackageInfo info) {
        try {
            if (info == null) {
                info = mPm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info == null) {
            info = new PackageInfo();
            info.packageName = packageName;
        }

        synchronized (mPackageInfoMap) {
            mPackageInfoMap.put(packageName, info);
        }
        synchronized (mCallbacks) {
            for (Map.Entry<Callback, PackageFilter> entry : mCallbacks.entrySet()) {
                Callback cb = entry.getKey();
                PackageFilter filter = entry.getValue();
                if (filter == null || filter.isFilter(packageName, info)) {
                    cb.onAppUpdate(packageName, info);
                }
            }
        }
    }
}
