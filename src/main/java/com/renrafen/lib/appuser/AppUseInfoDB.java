/*
 * Stores per-app usage statistics in a private preference store: install and update times, open
 * count, days of use with the current and longest streaks, and ad show and click counts with their
 * ltv totals. Days are counted in 24-hour blocks from the install time, so initInstallTime must
 * run before addUseDay or getInstallDay; otherwise they measure from the epoch. Each counter
 * change is written first and then reported, with old and new values, through the UseCallback or
 * AdCallBack given at construction.
 */
package com.renrafen.lib.appuser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;

import java.util.concurrent.TimeUnit;

class AppUseInfoDB extends AbsConfigSharedPreference {
    static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    private final String OPEN_COUNT = "open_time";
    private final String mFirstInit = "install_time";
    private final String mUpdateVersion = "update_version";
    private final String mUpdateTime = "update_time";

    private final String NEED_STATISTICAL_DAY = "need_statistical_day";

    private final String STATISTICAL_DAY_USE_CHANGE_TIME = "statistical_day_use_change_time";
    private final String STATISTICAL_DAY_USE = "statistical_day_use";

    private final String STATISTICAL_DAY_INSTALL = "statistical_day_install";

    private final String STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME =
            "statistical_day_continuous_max_start_time";
    private final String STATISTICAL_DAY_CONTINUOUS_MAX = "statistical_day_continuous_max";
    private final String STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME =
            "statistical_day_continuous_now_start_time";
    private final String STATISTICAL_DAY_CONTINUOUS_NOW = "statistical_day_continuous_now";

    private final String AD_SHOW_COUNT = "ad_show_count";
    private final String AD_SHOW_LTV = "ad_show_ltv";
    private final String AD_CLICK_COUNT = "ad_click_count";
    private final String AD_CLICK_LTV = "ad_click_ltv";


    /**
     * Cached install time. 0 means not yet resolved, and initInstallTime resolves it only once per
     * instance.
     */
    private long mInstallTime = 0;

    private AppUseInfo.AdCallBack mAdCallBack;
    private AppUseInfo.UseCallback mUseCallBack;


    AppUseInfoDB(Context context, @NonNull AppUseInfo.AdCallBack adCallBack,
                 @NonNull AppUseInfo.UseCallback useCallback) {
        super(context);
        mAdCallBack = adCallBack;
        mUseCallBack = useCallback;
    }

    /**
     * Tries sources in this order: the package's firstInstallTime, the stored value, two legacy
     * preference files, then the current time. Any value not already stored under the install key
     * is written back, so later runs find it even if the package lookup fails.
     */
    void initInstallTime(Context context) {
        if (mInstallTime != 0) {
            return;
        }

        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null)
                mInstallTime = info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mInstallTime == 0) {
            mInstallTime = getConfig(context, mFirstInit, 0L);
            if (mInstallTime != 0) {
                return;
            }
        }

        if (mInstallTime == 0) {
            mInstallTime = context.getSharedPreferences("base_share_preference", Context.MODE_PRIVATE)
                    .getLong("widget_base_first_open_time", 0L);
            if (mInstallTime != 0) {
                setConfig(context, mFirstInit, mInstallTime);
                return;
            }
        }
        if (mInstallTime == 0) {
            mInstallTime = context.getSharedPreferences("mul_world", Context.MODE_PRIVATE)
                    .getLong("first_open_time", 0L);
            if (mInstallTime != 0) {
                setConfig(context, mFirstInit, mInstallTime);
                return;
            }
        }
        if (mInstallTime == 0) {
            mInstallTime = System.currentTimeMillis();
        }
        if (mInstallTime != 0) {
            setConfig(context, mFirstInit, mInstallTime);
            return;
        }
    }

    long getInstallTime(Context context) {
        return mInstallTime;
    }

    private void setUpdateTime(Context context) {
        // The stored version defaults to -1, so the first call with a readable version code
        // records the time. Later calls record it again only after the version code rises.
        if (getVersionCode(context) > getUpdateVersion(context)) {
            setConfig(context, mUpdateTime, System.currentTimeMillis());
            setUpdateVersion(context, getVersionCode(context));
        }
    }

    /**
     * Prefers the package's lastUpdateTime, then the stored time. When both are 0, it records an
     * update time if the version rose and returns the current time.
     */
    long getUpdateTime(Context context) {
        PackageInfo info = null;
        long updateTime = 0;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                updateTime = info.lastUpdateTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (0 == updateTime) {
            updateTime = getConfig(context, mUpdateTime, 0L);
        }
        if (0 == updateTime) {
            setUpdateTime(context);
            updateTime = System.currentTimeMillis();
        }
        return updateTime;
    }

    private void setUpdateVersion(Context context, int version) {
        setConfig(context, mUpdateVersion, version);
    }

    int getUpdateVersion(Context context) {
        return getConfig(context, mUpdateVersion, -1);
    }

    void addOpenCount(Context context) {
        int count = getOpenCount(context);
        setConfig(context, OPEN_COUNT, count + 1);
    }

    int getOpenCount(Context context) {
        return getConfig(context, OPEN_COUNT, 0);
    }

    private int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return -1;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return -1;
            }
            return packageInfo.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    boolean hasUpdate(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The two timestamps match on a fresh install and differ once the app has been updated
            // in place.
            return packageInfo.firstInstallTime != packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            return true; // 出现异常的情况下也不统计
        }
    }

    /**
     * The flag is sticky: once set, it stays true. It is set only on a call where hasUpdate
     * reports no update, so every call returns false while an update is reported and the flag is
     * unset.
     */
    boolean needStatisticalDay(Context context) {
        boolean need = getConfig(context, NEED_STATISTICAL_DAY, false);
        if (need) {//需要才统计
            return true;
        }
        if (!hasUpdate(context)) {//不存在更新操作
            setConfig(context, NEED_STATISTICAL_DAY, true);
            return true;
        } else {
            return false;
        }
    }

    long getUseDay(Context context) {
        return getConfig(context, STATISTICAL_DAY_USE, 0L);
    }

    /**
     * changeDay counts the 24-hour boundaries, measured from install time, between the last
     * recorded change and now; the first call ever counts as 1. With install at hour 0, a last
     * change at hour 36 (day 1) and now at hour 50 (day 2) give 1, so use days and the streak both
     * grow. Now at hour 75 (day 3) gives 2, so use days grow but the streak restarts. The same
     * day, or a clock moved backwards, gives 0 or less and changes nothing.
     */
    void addUseDay(Context context) {
        long changeTime = getConfig(context, STATISTICAL_DAY_USE_CHANGE_TIME, 0L);
        long currentTime = System.currentTimeMillis();
        int changeDay = 1;
        if (changeTime > 0L) {
            changeDay = (int) ((currentTime - mInstallTime) / ONE_DAY_MILLIS -
                    (changeTime - mInstallTime) / ONE_DAY_MILLIS);
        }

        if (changeDay > 0) {
            long useDay = getUseDay(context);
            setConfig(context, STATISTICAL_DAY_USE, useDay + 1);
            setConfig(context, STATISTICAL_DAY_USE_CHANGE_TIME, currentTime);

            mUseCallBack.onUseDayCountChange(context, useDay, useDay + 1);
        }

        if (changeDay == 1) {
            long oldNow = getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);
            // A zero streak means a new streak starts now, so its start time is recorded before it
            // is counted.
            if (oldNow == 0L) {
                setConfig(context,
                        STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, currentTime);
            }
            oldNow++;
            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, oldNow);

            mUseCallBack.onNowMaxContinuousUseDayCountChange(context, oldNow - 1, oldNow);

            long oldMax = getConfig(context,
                    STATISTICAL_DAY_CONTINUOUS_MAX, 0L);
            // A new longest streak copies the current streak's start time, so the max count and
            // its start time stay paired.
            if (oldMax < oldNow) {
                //修改最大
                setConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX, oldNow);

                setConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME,
                        getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, 0L));

                mUseCallBack.onHistoryMaxContinuousUseDayCountChange(context, oldMax,
                        oldNow);
            }
        } else if (changeDay > 1) {
            // At least one whole day was skipped, so the streak restarts at 1 from now and the
            // longest streak stays unchanged.
            long oldNowCount = getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);
            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, currentTime);
            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 1L);

            mUseCallBack.onNowMaxContinuousUseDayCountChange(context, oldNowCount, 1);
        }
    }

    long getHistoryMaxContinuousUseDayCount(Context context) {
        return getConfig(context,
                STATISTICAL_DAY_CONTINUOUS_MAX, 0L);
    }

    public long getHistoryMaxContinuousUseDayStartTime(Context context) {
        return getConfig(context,
                STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME, 0L);
    }

    public long getNowMaxContinuousUseDayCount(Context context) {
        return getConfig(context,
                STATISTICAL_DAY_CONTINUOUS_NOW, 0L);
    }

    public long getNowMaxContinuousUseDayStartTime(Context context) {
        return getConfig(context,
                STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, 0L);
    }

    long getInstallDay(Context context) {
        long currentTime = System.currentTimeMillis();
        // Counts from 1: the install day itself is day 1, so 36 hours after install gives 36/24 =
        // 1, plus 1 = 2.
        return (currentTime - mInstallTime) / ONE_DAY_MILLIS + 1;
    }

    long getLastInstallDay(Context context) {
        return getConfig(context, STATISTICAL_DAY_INSTALL, 0L);
    }

    void setLastInstallDay(Context context, long day) {
        setConfig(context, STATISTICAL_DAY_INSTALL, day);
    }


    //广告展示次数
    long getAdShowCount(Context context) {
        return getConfig(context, AD_SHOW_COUNT, 0L);
    }

    /**
     * The count always grows by one and is reported. A nonzero ltv is added to the show ltv, and
     * the combined show-plus-click total is read before and after the write so both changes can be
     * reported.
     */
    void addAdShowCount(Context context, int ltv) {
        long oldCount = getAdShowCount(context);
        setConfig(context, AD_SHOW_COUNT, oldCount + 1);
        mAdCallBack.onAdShowCountChange(context, oldCount, oldCount + 1);

        if (ltv != 0.0) {
            int oldShowLtv = getAdShowLtv(context);
            int currentShowLtv = oldShowLtv + ltv;

            int oldAllLtv = getAdAllLtv(context);
            setConfig(context, AD_SHOW_LTV, currentShowLtv);
            int currentAllLtv = getAdAllLtv(context);

            mAdCallBack.onAdShowLtvChange(context, oldShowLtv, currentShowLtv);
            mAdCallBack.onAdAllLtvChange(context, oldAllLtv, currentAllLtv);
        }
    }

    //广告点击 次数 ltv
    long getAdClickCount(Context context) {
        return getConfig(context, AD_CLICK_COUNT, 0L);
    }

    /**
     * Mirrors addAdShowCount for clicks, adding ltv to the click total instead.
     */
    void addAdClickCount(Context context, int ltv) {
        long oldCount = getAdClickCount(context);
        setConfig(context, AD_CLICK_COUNT, oldCount + 1);
        mAdCallBack.onAdClickCountChange(context, oldCount, oldCount + 1);

        if (ltv != 0.0) {
            int oldClickLtv = getAdClickLtv(context);
            int currentClickLtv = oldClickLtv + ltv;

            int oldAllLtv = getAdAllLtv(context);
            setConfig(context, AD_CLICK_LTV, currentClickLtv);
            int currentAllLtv = getAdAllLtv(context);

            mAdCallBack.onAdClickLtvChange(context, oldClickLtv, currentClickLtv);
            mAdCallBack.onAdAllLtvChange(context, oldAllLtv, currentAllLtv);
        }
    }


    int getAdShowLtv(Context context) {
        return getConfig(context, AD_SHOW_LTV, 0);
    }

    int getAdClickLtv(Context context) {
        return getConfig(context, AD_CLICK_LTV, 0);
    }

    /**
     * Computed, not stored, so it changes whenever either stored ltv total changes.
     */
    int getAdAllLtv(Context context) {
        return getAdShowLtv(context) + getAdClickLtv(context);
    }


    @Override
    protected String getTabName(Context context) {
        return "__toollib_appuse";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }
}
