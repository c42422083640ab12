package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.lorvidor.android.keyboard.KiwiApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: copies, asset export, unzip, deletion. The instance form copies assets out of a
 * given (possibly another package's) context on a background pool and reports through a callback.
 */
public class FileUtils {
    private static final String GIF_DIR = "gif_share";

    private final Context mContext;
    private FileOperateCallback mCallback;

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }

    private FileUtils(Context context) {
        mContext = context;
    }

    public static FileUtils getInstance(Context context) {
        return new FileUtils(context);
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        mCallback = callback;
    }

    /**
     * Copies the asset folder assetDir of this instance's context into destName under this app's
     * external files dir, on the download pool, then calls the callback there.
     */
    public void copyStickerAssetsTo(final String assetDir, final String destName) {
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            if (mContext == null) {
                if (mCallback != null) mCallback.onFailed("No package context");
                return;
            }
            String dest = KiwiApplication.getContext().getExternalFilesDir("") + "/" + destName;
            try {
                copyAssets(mContext.getAssets(), assetDir, new File(dest));
                if (mCallback != null) mCallback.onSuccess();
            } catch (IOException e) {
                if (mCallback != null) mCallback.onFailed(e.getMessage());
            }
        });
    }

    /**
     * Extracts every entry of the zip file into destDir, keeping the folders.
     */
    public static void upZipFile(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(zip, os);
                    }
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    /**
     * Writes the text (UTF-8) to path, creating its folder.
     */
    public static void saveStringToFile(String content, Context context, String path) {
        if (content == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.e("FileUtils", "save " + path + " failed", e);
        }
    }

    /**
     * Copies src to dir/name, creating dir.
     */
    public static void saveFileToSdcard(File src, String dir, String name) {
        if (src == null || !src.exists()) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(new File(folder, name))) {
            copy(in, os);
        } catch (IOException e) {
            Logger.e("FileUtils", "copy " + src + " failed", e);
        }
    }

    /**
     * Copies a GIF from Glide's cache into the shared files folder (covered by the app's
     * FileProvider) and returns the copy.
     */
    public static File saveGif(Context context, File src, String name) throws IOException {
        File folder = new File(context.getFilesDir(), GIF_DIR);
        folder.mkdirs();
        File target = new File(folder, name.endsWith(".gif") ? name : name + ".gif");
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(target)) {
            copy(in, os);
        }
        return target;
    }

    /**
     * Copies an asset file or folder (recursively) to destPath.
     */
    public static void assetToSDcard(Context context, String assetPath, String destPath) {
        try {
            copyAssets(context.getAssets(), assetPath, new File(destPath));
        } catch (IOException e) {
            Logger.e("FileUtils", "copy asset " + assetPath + " failed", e);
        }
    }

    /**
     * The text of the bundled asset file name (the sticker screens' first-run data), or null.
     */
    public static String readStickerAssetsJson(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.e("FileUtils", "read asset " + name + " failed", e);
            return null;
        }
    }

    private static void copyAssets(AssetManager assets, String assetPath, File dest) throws IOException {
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copyAssets(assets, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        dest.getParentFile().mkdirs();
        try (InputStream in = assets.open(assetPath); OutputStream os = new FileOutputStream(dest)) {
            copy(in, os);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
