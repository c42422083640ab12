package com.lorvidor.android.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small static helpers shared by the app screens and the keyboard panels.
 */
public class Utils {

    /**
     * Today's date as yyyy-MM-dd.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gate before an action that needs this keyboard in use. When the keyboard is not enabled the
     * system input-method settings open; when it is enabled but not the current one the picker
     * opens. Either way the action is dropped (false); the user repeats it after the setup step.
     */
    public static boolean preClickCheck(Activity activity) {
        if (activity == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!SetupSupport.isThisKeyboardEnabled(activity, imm)) {
            KeyboardBaseActivity.shouldCheck = true;
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(intent);
            return false;
        }
        if (!SetupSupport.isThisKeyboardSetAsDefaultIME(activity, imm)) {
            imm.showInputMethodPicker();
            return false;
        }
        return true;
    }

    /**
     * The app's version code, sent to the theme server.
     */
    public static int getVCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The screen width in pixels, so the theme server can pick preview images of a fitting size.
     */
    public static int getWidthDimen(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static boolean listIsEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            if (text.trim().startsWith("[")) {
                new JSONArray(text);
            } else {
                new JSONObject(text);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Normal colour when enabled, the second colour when disabled.
     */
    public static ColorStateList createColorStateList(int normal, int disabled) {
        int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}};
        return new ColorStateList(states, new int[]{disabled, normal});
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * Opens the store page of a package; source and medium (and any of the optional campaign,
     * term and content) go into the install referrer.
     */
    public static void downloadApp(Context context, String packageName, String source, String medium,
                                   String campaign, String term, String content) {
        StringBuilder referrer = new StringBuilder("utm_source=").append(source).append("&utm_medium=").append(medium);
        if (campaign != null) referrer.append("&utm_campaign=").append(campaign);
        if (term != null) referrer.append("&utm_term=").append(term);
        if (content != null) referrer.append("&utm_content=").append(content);
        Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=" + Uri.encode(referrer.toString()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No store app: the same page on the web.
            Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName
                    + "&referrer=" + Uri.encode(referrer.toString()));
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, web).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ex) {
                Logger.e("Utils", "Could not open the store page", ex);
            }
        }
    }

    /**
     * Opens an e-mail to the app's support address, with the app version and device in the
     * subject. Works from the keyboard service too (new task).
     */
    public static void feedbackForUs(Context context) {
        String subject = context.getString(R.string.keyboard_app_name) + " " + getVCode(context)
                + " (Android " + Build.VERSION.RELEASE + ", " + Build.MODEL + ")";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.sticker_email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("Utils", "No e-mail app", e);
        }
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Lets a popup over the keyboard extend past the decor (the input view's window is small).
     */
    public static void setPopupUnattachedToDecor(PopupWindow window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.setAttachedInDecor(false);
        }
    }
}
