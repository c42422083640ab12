/*
 * Provides packages on API 21 and above through LauncherApps. The constructor fails fast when a
 * needed system service or the profile list is missing, then subscribes to package events.
 * onFindPackageInfoList lists launcher activities across every user profile. Both paths feed the
 * base class with null info, so the base class looks each package up itself.
 */
package com.renrafen.lib.app;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import java.util.List;

@TargetApi(21)
class AppsCompatVL extends AppsCompat {
    private Context mContext;
    private PackageManager mPm;
    private UserManager mUserManager;
    private LauncherApps mLauncherApps;
    private List<UserHandle> mUsers;

    AppsCompatVL(Context context) throws NullPointerException {
        super(context);
        mContext = context;

        mPm = mContext.getPackageManager();
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        mLauncherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (mPm == null || mUserManager == null || mLauncherApps == null) {
            throw new NullPointerException("初始化异常");
        }

        // Profiles are read once here, so profiles added later are never scanned by
        // onFindPackageInfoList.
        mUsers = mUserManager.getUserProfiles();
        if (mUsers == null) {
            throw new NullPointerException("users 为空");
        }

        // The UserHandle is dropped, so events for the same package name from different profiles
        // all update one cache entry. Availability events are ignored.
        mLauncherApps.registerCallback(new LauncherApps.Callback() {
            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                onAppRemove(packageName, null);
            }

            @Override
            public void onPackageChanged(String packageName, UserHandle user) {
                onAppUpdate(packageName, null);
            }

            @Override
            public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            }

            @Override
            public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            }

            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                onAppAdd(packageName, null);
            }
        });
    }

    @Override
    protected void onFindPackageInfoList() {
        for (UserHandle user : mUsers) {
            List<LauncherActivityInfo> list = null;
            try {
                // A null package name lists the launcher activities of every package for that
                // profile. A failure skips only that profile.
                list = mLauncherApps.getActivityList(null, user);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (list == null || list.isEmpty()) {
                continue;
            }

            for (LauncherActivityInfo info : list) {
                if (info == null) {
                    continue;
                }

                ComponentName component = info.getComponentName();
                if (component == null) {
                    continue;
                }

                String packageName = component.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                // Runs once per launcher activity. A package with several launcher activities, or
                // one present in several profiles, replaces the same entry but notifies callbacks
                // each time.
                onAppAdd(packageName, null);
            }
        }
    }
}
