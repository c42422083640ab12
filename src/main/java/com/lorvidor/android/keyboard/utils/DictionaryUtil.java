package com.lorvidor.android.keyboard.utils;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded dictionaries live. DownloadService saves dictionary NAME as
 * {@code <disk cache dir>/NAME/NAME.dict}; getDictFileName gives that path relative to the cache
 * dir.
 */
public class DictionaryUtil {
    private static final String DICT_DIR = "dicts";
    private static final String DICT_SUFFIX = ".dict";

    /**
     * The dictionaries folder under the app's files dir (kept out of the cache, so clearing the
     * cache does not drop them).
     */
    public static String getDiskCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), DICT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDictFileName(String dict) {
        return dict + File.separator + dict + DICT_SUFFIX;
    }
}
