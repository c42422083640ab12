/*
 * Sends an image or GIF file from the keyboard into the app that owns the current text field. The
 * asynchronous entry points check their arguments and then work on a short-task thread pool. If
 * the editor's EditorInfo accepts image/gif content, the file is committed through the input
 * connection as a FileProvider content URI. Otherwise an ACTION_SEND intent is aimed at the
 * editor's own package, provided that package has an activity accepting image/gif sends. Failures
 * reach the optional ShareListener. Separate helpers open share or email choosers and read files
 * from Glide's disk cache.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.dictionarypack.DictionaryPackConstants;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class ShareUtil {

    /**
     * Returns silently, without calling the listener, when any argument is null or the url is
     * empty. The listener itself may be null. The work runs on the pool because getFileFromCache
     * blocks while Glide resolves the cached file.
     */
    public static void shareGifFromGlide(Context context,
                                         final RequestManager glide,
                                         final String url,
                                         final EditorInfo editorInfo,
                                         final LatinIME latinIME,
                                         final ShareListener listener) {
        if (context == null || editorInfo == null || latinIME == null || glide == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The background task holds the application context rather than the caller's context,
        // which may be an Activity or the service.
        final Context appContext = context.getApplicationContext();
        ThreadManager.getInstance().getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = getFileFromCache(glide, url);
                // A url that is not cached yields null here, and the task ends without reporting
                // failure to the listener.
                if (file == null || !file.exists() || TextUtils.isEmpty(file.getAbsolutePath())) {
                    return;
                }
                // The path returned by StickerUtil.copyGlideFile, not the cache file itself, is
                // what gets committed or shared.
                String copyFilePath = StickerUtil.copyGlideFile(file);
                if (isSendGif(editorInfo)) {
                    sendGif(appContext, copyFilePath, editorInfo, latinIME, listener);
                } else {
                    boolean shareResult = share(appContext, editorInfo, copyFilePath);
                    if (!shareResult && listener != null) {
                        listener.onFail(copyFilePath);
                    }
                }
            }
        });
    }

    /**
     * Follows the same dispatch as shareGifFromGlide but starts from a local file path, so no
     * cache lookup happens. Invalid arguments return early without notifying the listener.
     */
    public static void share(Context context,
                             String path,
                             final EditorInfo editorInfo,
                             final LatinIME latinIME,
                             final ShareListener listener) {
        if (context == null || TextUtils.isEmpty(path) || editorInfo == null || latinIME == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        ThreadManager.getInstance().getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                if (isSendGif(editorInfo)) {
                    sendGif(appContext, path, editorInfo, latinIME, listener);
                } else {
                    boolean shareResult = share(appContext, editorInfo, path);
                    if (!shareResult && listener != null) {
                        listener.onFail(path);
                    }
                }
            }
        });
    }


    /**
     * Returns true only when the editor's package has an activity among those answering an
     * image/gif ACTION_SEND. For example, if that package has two matching activities, the first
     * is launched and the loop stops. Any exception from startActivity propagates to the caller.
     */
    private static boolean share(final Context context, EditorInfo editorInfo, String path) {
        List<ResolveInfo> list = getShareApps(context);
        if (!Utils.listIsEmpty(list)) {
            boolean shareResult = false;
            for (ResolveInfo resolveInfo : list) {
                if (!resolveInfo.activityInfo.packageName.equals(editorInfo.packageName)) {
                    continue;
                }
                Uri fileUri = FileProvider.getUriForFile(context, DictionaryPackConstants.getFileProviderAuthority(context), new File(path));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                if (editorInfo.packageName.equals("com.tencent.mm") || editorInfo.packageName.equals("com.tencent.tim")) {
                    sendIntent.setType("application/*");
                } else {
                    sendIntent.setType("image/*");
                }
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                sendIntent.setPackage(editorInfo.packageName);
                ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                sendIntent.setComponent(componentName);
                // The context here is the application context, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sendIntent);
                shareResult = true;
                break;
            }
            return shareResult;
        }
        return false;
    }

    /**
     * Calls onFail whenever the listener is non-null and something fails: an empty path, a
     * commitContent result of false, or any exception. The empty-path case reports null instead of
     * the path. Nothing is called on success.
     */
    private static void sendGif(final Context context, final String path, final EditorInfo editorInfo, final LatinIME latinIME, final ShareListener listener) {
        try {
            if (TextUtils.isEmpty(path)) {
                if (listener != null) {
                    listener.onFail(null);
                }
                return;
            }
            Uri contentUri = FileProvider.getUriForFile(context, DictionaryPackConstants.getFileProviderAuthority(context), new File(path));
            // Read access must be arranged before the commit, because the editor opens the URI
            // from its own process.
            int flags = getFlagForProvider(contentUri, context, editorInfo);
            ClipDescription clipDescription = new ClipDescription("a gif", new String[]{"image/gif"});
            InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(contentUri, clipDescription, null);
            if (!InputConnectionCompat.commitContent(latinIME.getCurrentInputConnection(), editorInfo, inputContentInfo, flags, null)
                    && listener != null) {
                listener.onFail(path);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(path);
            }
        }
    }

    /**
     * On API 25 and above, returns the grant flag so commitContent passes temporary read
     * permission along with the content. Below that it returns 0 and grants read permission on the
     * URI directly to the editor's package. A failed grant is only logged, and the commit is still
     * attempted.
     */
    private static int getFlagForProvider(Uri contentUri, Context context, EditorInfo editorInfo) {
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                context.grantUriPermission(
                        editorInfo.packageName
                        , contentUri
                        , Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Logger.e("tag", "grantUriPermission failed packageName=" + editorInfo.packageName + " contentUri=" + contentUri, e);
            }
        }
        return flags;
    }

    private static boolean isSendGif(EditorInfo editorInfo) {
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        // getContentMimeTypes returns an empty array when the editor declares no content types, so
        // the result is then false.
        for (String mimeType : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, "image/gif")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for an empty image path. Otherwise it shows the system chooser with the file as
     * a stream plus the given subject and text. The context is not null-checked here.
     */
    public static void shareMsg(Context context, String activityTitle, String msgTitle,
                                String msgText, String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        Uri uri = FileProvider.getUriForFile(context, DictionaryPackConstants.getFileProviderAuthority(context), new File(imgPath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        Intent chooserIntent = Intent.createChooser(intent, activityTitle);
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    /**
     * Lists every activity in the default category that accepts ACTION_SEND with image/gif. The
     * two share methods use this list to test whether a target package can receive the file.
     */
    public static List<ResolveInfo> getShareApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/gif");
        PackageManager pManager = context.getPackageManager();
        return pManager.queryIntentActivities(intent, 0);
    }

    /**
     * Opens an email chooser pre-addressed from a string resource. Any exception, such as no mail
     * app being installed, is printed and swallowed.
     */
    public static void shareStickerDesignerEmail(Context context) {
        try {
            Intent sendMail = new Intent(Intent.ACTION_SEND);
            sendMail.setType("message/rfc822");
            sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.sticker_email_address)});
            context.startActivity(Intent.createChooser(sendMail, "Send Email").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean share(Context context, String packageName, String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<ResolveInfo> list = getShareApps(context);
        if (!Utils.listIsEmpty(list)) {
            boolean shareResult = false;
            for (ResolveInfo resolveInfo : list) {
                if (!resolveInfo.activityInfo.packageName.equals(packageName)) {
                    continue;
                }
                Uri fileUri = FileProvider.getUriForFile(context, DictionaryPackConstants.getFileProviderAuthority(context), new File(path));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                sendIntent.setPackage(packageName);
                ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                sendIntent.setComponent(componentName);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sendIntent);
                shareResult = true;
                break;
            }
            return shareResult;
        }
        return false;
    }

    /**
     * Blocks the calling thread until Glide answers, so it should run off the main thread, as
     * shareGifFromGlide does. Because of onlyRetrieveFromCache, an uncached url fails instead of
     * downloading. That failure surfaces from get(), is caught, and produces a null result.
     */
    public static File getFileFromCache(final RequestManager glide, final String url) {
        if (glide == null) {
            return null;
        }
        FutureTarget<File> futureTarget = glide
                .load(url)
                .apply(new RequestOptions().onlyRetrieveFromCache(true))
                .downloadOnly(1, 1);
        File cacheFile = null;
        try {
            cacheFile = futureTarget.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The future target is released on both the success and failure paths.
        glide.clear(futureTarget);
        return cacheFile;
    }

    /**
     * Reports failures only and has no success callback. The path is null when sendGif was given
     * an empty path.
     */
    public interface ShareListener {
        void onFail(String path);
    }
}
