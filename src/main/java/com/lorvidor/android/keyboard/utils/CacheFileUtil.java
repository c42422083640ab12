package com.lorvidor.android.keyboard.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server responses kept as files so a screen can show its last list before the network answers.
 * The file's modification time is the time the caller gives when writing. With external true the
 * file goes to the external cache dir (falling back to the internal one when there is none).
 * Clearing the cache (DataCleanManager) removes these files.
 */
public class CacheFileUtil {

    /**
     * The cached text, or null when there is none.
     */
    public static String readJson(Context context, String name, boolean external) {
        File file = new File(getDir(context, external), name);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < data.length && (read = in.read(data, off, data.length - off)) != -1) {
                off += read;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            Logger.e("CacheFileUtil", "read " + name + " failed", e);
            return null;
        }
    }

    public static void writeJson(Context context, String json, String name, long time, boolean external) {
        if (context == null || json == null) {
            return;
        }
        File file = new File(getDir(context, external), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.e("CacheFileUtil", "write " + name + " failed", e);
            return;
        }
        file.setLastModified(time);
    }

    private static File getDir(Context context, boolean external) {
        File dir = external ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
