/*
 * Process-wide holder of installed sticker package names, read when themes are marked installed
 * and updated as packages are added or removed. The nested holder class creates the single
 * instance on the first getInstance call. Class initialization makes that creation thread-safe
 * without locking.
 */
package com.renrafen.sticker.lib.store;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppInstallationInfo {
    private static final String TAG = AppInstallationInfo.class.getSimpleName();
    /**
     * Set only through setMap; setMapToPackageName fills the name list and leaves this field
     * untouched.
     */
    private Map<String, PackageInfo> map;
    private List<String> packageNames = new ArrayList<>();

    private AppInstallationInfo() {
    }

    public static AppInstallationInfo getInstance() {
        return AppInstallationInfoHolder.sAppInstallationInfo;
    }

    public Map<String, PackageInfo> getMap() {
        return map;
    }

    public void setMap(Map<String, PackageInfo> map) {
        this.map = map;
    }

    /**
     * Returns the live list, so anyone holding it sees later adds and removes.
     */
    public List<String> getPackageNames() {
        return packageNames;
    }

    public void setMapToPackageName(Map<String, PackageInfo> map) {
        // The keys replace the list, so filling it again leaves no stale or doubled names; null
        // (nothing found) empties it.
        packageNames.clear();
        if (map != null) {
            packageNames.addAll(map.keySet());
        }
    }

    /**
     * No duplicate check is made; removePkgName drops only the first matching entry.
     */
    public void addPkgName(String pkg) {
        packageNames.add(pkg);
    }

    public void removePkgName(String pkg) {
        packageNames.remove(pkg);
    }

    private static class AppInstallationInfoHolder {
        private static final AppInstallationInfo sAppInstallationInfo = new AppInstallationInfo();
    }
}
