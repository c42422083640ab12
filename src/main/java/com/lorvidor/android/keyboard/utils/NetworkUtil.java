/*
 * Reads the device's connectivity state through ConnectivityManager and TelephonyManager.
 * getNetworkType labels the active connection as Wi-Fi or a cellular generation string, falling
 * back to the caller's default. The other methods each answer a yes/no question, either by
 * scanning every network the system reports for a connected Wi-Fi or mobile entry, or by checking
 * only the active network. No state is kept between calls.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtil {

    /**
     * Returns "wifi", "2g", "3g", "3.5g" or "4g". No active network, an unlisted radio type or any
     * exception leaves netType empty, so defaultType is returned instead. Example: an active
     * cellular connection on LTE gives "4g", while a radio type absent from the switch gives
     * defaultType.
     */
    public static String getNetworkType(Context context, String defaultType) {
        String netType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {

                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();

                // Any active type other than Wi-Fi is classified by the telephony radio type,
                // whatever transport is actually active.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                            Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        int networkType = telephonyManager.getNetworkType();
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                netType = "3g";
                                break;
                            // HSDPA and HSUPA are reported separately as "3.5g", while HSPA and
                            // HSPAP stay in the "3g" group above.
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                netType = "3.5g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netType = "4g";
                                break;
                            default:
                                netType = "";
                                break;
                        }
                    } else {
                        netType = "";
                    }
                }
            }
        } catch (Exception e) {
            netType = "";
        }

        // The empty check catches both the initial value and every branch that resets to "", so
        // all fallbacks converge here; a null defaultType is returned as null.
        if (TextUtils.isEmpty(netType)) {
            netType = defaultType;
        }

        return netType;
    }

    /**
     * Scans all networks instead of only the active one and returns true as soon as any Wi-Fi or
     * mobile entry is connected. Other type names are skipped, so a device connected only over
     * another transport reports false.
     */
    public static boolean isNetworkUp(Context act) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoArr = cm.getAllNetworkInfo();
        if (infoArr == null){
            return false;
        }

        for(NetworkInfo info : infoArr){
            // Type names are matched case-insensitively against "WIFI" and "MOBILE".
            if(info .getTypeName().equalsIgnoreCase("WIFI")){
                if(info.isConnected()){
                    return true;
                }
            }else if(info .getTypeName().equalsIgnoreCase("MOBILE")){
                if(info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isNetworkUp, restricted to the Wi-Fi type name.
     */
    public static boolean isWifiNetworkUp(Context act) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoArr = cm.getAllNetworkInfo();
        if (infoArr == null) {
            return false;
        }

        for (NetworkInfo info : infoArr) {
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan restricted to the mobile type name; a connected Wi-Fi network does not count.
     */
    public static boolean isMobileNetworkUp(Context act){
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoArr = cm.getAllNetworkInfo();
        if (infoArr == null) return false;

        for(NetworkInfo info : infoArr){
            if(info .getTypeName().equalsIgnoreCase("MOBILE")){
                if(info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only the active network and uses isAvailable, which reports that a connection is
     * possible rather than established. A null context, a missing service or any exception gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            if (connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;

    }

    /**
     * Unlike isNetworkAvailable, this requires the active network to be connected. An exception
     * while reading it is printed and leaves info null, which gives false.
     */
    public static boolean isNetworkActive(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }
}
