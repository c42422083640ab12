/*
 * Static helpers for checking, launching and installing other apps, opening Play Store pages,
 * listing installed packages and styling the status bar. Two helpers target the fixed component
 * com.renrafen.sticker.lib.EntryActivity inside a given package, so they only apply to apps that
 * declare that activity. The methods share no state; each takes the Context or PackageManager it
 * needs as an argument.
 */
package com.renrafen.sticker.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    public static final String PACKAGE_NAME_GOOGLE_PLAY = "com.android.vending";
    private static final String TAG = AppUtils.class.getName();

    //判断应该是否安装
    public static boolean isAppInstalled(PackageManager pkManager, String packageName) {
        try {
            // Flag 0 asks for no extra metadata; an installed but disabled app counts as not
            // installed, and a missing one throws and falls through to false.
            ApplicationInfo app = pkManager.getApplicationInfo(packageName, 0);
            if (app != null) {
                return app.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //开启app
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    //开始应用，参数isGoStore
    public static void startApplyedActivity(Context context, String packageName) {
        Intent intent = new Intent();
        // Starts the entry activity of another package directly with isGoStore set to false;
        // appIsExist resolves the same component and can be checked first.
        intent.setComponent(new ComponentName(packageName, "com.renrafen.sticker.lib.EntryActivity"));
        intent.putExtra("isGoStore", false);
        context.startActivity(intent);
    }


    //app是否存在
    public static boolean appIsExist(Context context, String pkName) {
        final Intent intent = new Intent();
        intent.setClassName(pkName, "com.renrafen.sticker.lib.EntryActivity");
        // True when the system can resolve that explicit component, meaning the package is
        // installed and declares EntryActivity.
        return context.getPackageManager().resolveActivity(intent, 0) != null;

    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flag) {
        List<PackageInfo> packInfos;
        PackageManager pm = context.getPackageManager();
        // From API 22 the direct call is used as is; on older versions a failure of that call
        // falls back to the pm shell command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            packInfos = pm.getInstalledPackages(flag);
        } else {
            try {
                packInfos = pm.getInstalledPackages(flag);
            } catch (Exception e) {
                packInfos = new ArrayList<>();
                BufferedReader bufferedReader = null;
                try {
                    Process process = Runtime.getRuntime().exec("pm list packages");
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            process.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each output line looks like package:com.example.app, so the text after
                        // the first colon is the package name; a lookup failure ends the loop but
                        // keeps the packages already added.
                        PackageInfo info = pm.getPackageInfo(line.substring(line.indexOf(':') + 1),
                                flag);
                        packInfos.add(info);
                    }
                    process.waitFor();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        return packInfos;
    }

    public static void installApp(Context context, Uri uri) {

        // NEW_TASK lets this start from a non-activity context; the APK mime type routes the data
        // to a package installer.
        Intent promptInstall = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(promptInstall);
    }

    /**
     * 打开GooglePlay指定app
     */
    public static void openAppInGooglePlay(@NonNull Context context, @NonNull String appId, @NonNull String source,
                                           @NonNull String campaign) {
        // %3D and %26 decode to = and &, so source "ads" and campaign "spring" give a referrer of
        // utm_source=ads&utm_campaign=spring; a null value becomes empty.
        String urlParameters = "&referrer=utm_source%3D" + (source == null ? "" : source) +
                "%26utm_campaign%3D" + (campaign == null ? "" : campaign);

        try {
            Uri uri = Uri.parse("market://details?id=" + appId + urlParameters);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + appId + urlParameters;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(context, "Error !", Toast.LENGTH_LONG).show();
            }
        }
    }


    public static String getAppPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task and returns the package name of that task's top activity.
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        Log.e("Apputils", "当前应用:" + componentName.getPackageName());
        return componentName.getPackageName();
    }

    /**
     * 是否为贴纸软件
     */
    public static boolean isStickerApp(String packageName) {
        // Lower-casing with a fixed English locale makes the match case-insensitive regardless of
        // device locale; any name containing this segment counts as a sticker app.
        String name = packageName.toLowerCase(Locale.ENGLISH);
        if (name.contains("wastickerapps.whatsapp.sticker.emoji.facebook.messenger.line.telegram")) {
            return true;
        }
        return false;
    }

    /**
     * 設置沉浸式狀態欄
     */
    public static void setInmmersiveStatusBar(Activity activity) {
        // Holds a colour resource id, resolved to an actual colour by getColor below.
        int bgColor = R.color.colorAccent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            View decorView = activity.getWindow().getDecorView();
            // These flags let the layout extend behind the status bar with stable insets; below
            // 5.0 the window is left unchanged.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(bgColor));
        }
    }

}
