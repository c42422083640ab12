package com.renrafen.lib.appuser;

import android.content.Context;

/**
 * App use statistics kept by AppUseInfoDB; these callbacks hear of each change with the old and
 * the new value.
 */
public class AppUseInfo {

    public interface AdCallBack {
        void onAdShowCountChange(Context context, long oldCount, long newCount);

        void onAdClickCountChange(Context context, long oldCount, long newCount);

        void onAdShowLtvChange(Context context, int oldLtv, int newLtv);

        void onAdClickLtvChange(Context context, int oldLtv, int newLtv);

        void onAdAllLtvChange(Context context, int oldLtv, int newLtv);
    }

    public interface UseCallback {
        void onUseDayCountChange(Context context, long oldCount, long newCount);

        void onNowMaxContinuousUseDayCountChange(Context context, long oldCount, long newCount);

        void onHistoryMaxContinuousUseDayCountChange(Context context, long oldCount, long newCount);
    }
}
