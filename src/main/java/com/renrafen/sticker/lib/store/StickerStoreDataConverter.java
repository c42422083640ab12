package com.renrafen.sticker.lib.store;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerStoreDataConverter {

    private static final String TAG = StickerStoreDataConverter.class.getSimpleName();
    private Activity activity = null;
    private WeakReference<Activity> activityWeakRef = null;
    final ArrayList<StickerStore.ThemesBean> dataList = new ArrayList<>();

    /**
     * Drops the theme whose package is this app's own and flags themes found in the installed
     * list. Returns null, not an empty list, when themes is empty. The list returned is a copy of
     * the shared dataList, which is cleared on every call; calls from several threads take turns.
     */
    public final synchronized ArrayList<StickerStore.ThemesBean> convert(List<StickerStore.ThemesBean> themes, Activity act) {
        activityWeakRef = new WeakReference<>(act);
        dataList.clear();
        activity = activityWeakRef.get();
        int size = themes.size();
        List<String> installedPackages = AppInstallationInfo.getInstance().getPackageNames();

        if (themes.size() == 0) {
           return null;
        }

        for (int i = 0; i < size; i++) {
            if (!themes.get(i).getPackage_name().equals(act.getPackageName())) {
                if (installedPackages.contains(themes.get(i).getPackage_name())) {
                    // Sets the flag on the caller's bean in place.
                    themes.get(i).setIsInstall(true);
                }
                dataList.add(themes.get(i));
                continue;
            }
        }

        return new ArrayList<>(dataList);
    }
    public synchronized void clearData(){
        dataList.clear();
    }
}
