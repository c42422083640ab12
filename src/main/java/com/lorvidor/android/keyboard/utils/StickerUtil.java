/*
 * Manages sticker packs on disk and in preferences for the keyboard. Bundled archives are copied
 * from another installed package into an external "dump" folder and unzipped into the external
 * "sticker" folder. Downloaded packs live under the internal files directory as
 * stickers/<packId>/, holding package.json, icon.png, tab_icon.png and a sticker/ subfolder. The
 * download, update and default-copy methods run on the download pool and fetch images through
 * Glide with blocking gets, while stickerExistence and checkStickerDownloadState read that layout
 * back. Pack order and liked ids are kept in SharedPrefsUtil as delimited strings of ids.
 */
package com.lorvidor.android.keyboard.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOnComparator;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.ui.sticker.StickerPackData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class StickerUtil {

    public static final String ASSETS_STICKER_NAME = "sticker";

    public static final String STICKER_ZIP_NAME = "dump";

    public static final String STICKER_ZIP_PATH = KiwiApplication.getContext().getExternalFilesDir("") + "/" + STICKER_ZIP_NAME;

    public static final String compress = "?imageView2/0/w/200/h/200";

    public static final String STICKER_ICON = "icon";

    /**
     * True only when the dump folder exists and lists at least one entry; a missing folder and a
     * null listing both mean there is nothing to unzip.
     */
    public static boolean needUnZip() {
        File file = new File(STICKER_ZIP_PATH);
        if (!file.exists()) {
            return false;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0)  {
            return false;
        }

        return true;
    }

    public static String getStickerPath(Context context) {
        return context.getExternalFilesDir("") + "/" + ASSETS_STICKER_NAME;
    }

    /**
     * Each entry of the dump folder is unzipped into the external sticker folder and then deleted.
     * The delete follows the unzip inside the same try, so an archive that fails to unzip stays in
     * place and makes needUnZip true again on the next call. A failure on one entry never stops
     * the remaining entries.
     */
    public static void unZipSticker(Context context) {

        if (context == null) {
            return;
        }

        String localPath = getStickerPath(context);

        if (!needUnZip()) {
            return;
        }

        File file = new File(STICKER_ZIP_PATH);
        File[] files = file.listFiles();
        for (File f : files) {
            if (f == null || !f.exists()) {
                continue;
            }
            try {
                FileUtils.upZipFile(f.getAbsolutePath(), localPath);
                FileUtils.deleteFile(f);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Opens a context on another installed package with its code included and security checks
     * ignored, so that its assets can be read; returns null when no package of that name is
     * installed.
     */
    @SuppressLint("WrongConstant")
    public static Context getStickerPackageContext(String packageName) {
        Context context = null;
        try {
            context = KiwiApplication.getContext().createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return context;
    }


    /**
     * Creates the dump folder before copying the other package's sticker assets into it. Unzipping
     * runs only from onSuccess, after the copy reports completion; onFailed does nothing.
     */
    public static void copyAndUnZipSticker(String packageName) {

        File file = new File(STICKER_ZIP_PATH);

        if (!file.exists()) {
            file.mkdirs();
        }

        FileUtils utils = FileUtils.getInstance(getStickerPackageContext(packageName));
        utils.setFileOperateCallback(new FileUtils.FileOperateCallback() {
            @Override
            public void onSuccess() {
                unZipSticker(KiwiApplication.getContext());
            }

            @Override
            public void onFailed(String error) {

            }
        });

        utils.copyStickerAssetsTo(ASSETS_STICKER_NAME, STICKER_ZIP_NAME);
    }


    /**
     * Root of downloaded packs in internal storage; each pack sits in a subfolder named by its id,
     * so id 4 gives <filesDir>/stickers/4.
     */
    public static String getStickerDirectory(Context context) {
        return context.getFilesDir() + "/stickers";
    }

    public static String getBaseExpressionDirectory(Context context) {
        return context.getFilesDir() + "/" + "glide_copy";
    }


    /**
     * Builds an add-on by parsing the folder's package.json. Icon and tab icon paths are derived
     * from the folder path without checking that the files exist. Returns null for a null folder
     * or when parsing yields no pack.
     */
    public static StickerAddOn getStickerAddOn(File stickerPackDir) {

        if (stickerPackDir == null) return null;

        StickerAddOn addOn = null;
        StickerPack pack = JsonParserUtils.parseStickerPack(readStickerPackFile(stickerPackDir.getPath()));

        if (pack != null) {
            addOn = new StickerAddOn();
            addOn.setId(pack.getId());
            addOn.setName(pack.getName());
            addOn.setFilePath(stickerPackDir.getPath());
            addOn.setIconPath(stickerPackDir.getPath() + "/icon.png");
            addOn.setTabIconPath(stickerPackDir.getPath() + "/tab_icon.png");
            addOn.setStickerPack(pack);
        }

        return addOn;
    }


    /**
     * 读取sticker package
     */
    private static String readStickerPackFile(String stickerPackPath) {
        File json = new File(stickerPackPath, "/package.json");
        StringBuilder builder = null;
        try {
            if (json.length() != 0) {

                FileInputStream fis = new FileInputStream(json);
                InputStreamReader streamReader = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                String readerLine;
                builder = new StringBuilder();

                // readLine strips line breaks, so the JSON text is rebuilt on a single line.
                while ((readerLine = bufferedReader.readLine()) != null) {
                    builder.append(readerLine);
                }

                bufferedReader.close();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When package.json is missing or empty the builder stays null, and String.valueOf then
        // returns the text "null", which is what the parser receives.
        return String.valueOf(builder);

    }


    /**
     * Runs on the download pool. package.json is written first, so stickerExistence() reports the
     * pack as present before its icons finish caching. A listener hears onDownloadFinish on the
     * pool thread once the work is over; stickerExistence() then tells whether the pack was saved.
     */
    public static void cacheStickerPack(Context context, StickerPack pack, StickerDownloadListener listener) {
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            String path = StickerUtil.getStickerDirectory(context) + "/" + pack.getId();

            FileUtils.saveStringToFile(pack.getPackJson(), context, path + "/package.json");

            // saveSticker collects the rows for the sticker database, and insertAll then writes
            // them together in one call.
            ArrayList saveDbStickers = new ArrayList<>();
            for (Sticker sticker : pack.getStickers()) {
                StickerSearchManager.getInstance().saveSticker(context, saveDbStickers, pack.getId() + "", sticker, null);
            }

            StickerSearchManager.getInstance().insertAll(context, saveDbStickers);

            // Icons are cached after package.json and the database rows are written; each
            // cacheImage call blocks this pool thread until Glide returns.
            StickerUtil.cacheImage(context, pack.getIconUrl(), path, "icon.png");
            StickerUtil.cacheImage(context, pack.getTabIcon(), path, "tab_icon.png");

            HttpRequestUtils.requestDownloadedSticker(pack.getId());
            if (listener != null) {
                listener.onDownloadFinish(pack.getId());
            }
        });
    }

    /**
     * Copies a Glide cache file to glide_copy/temp.gif under the internal files dir. The fixed
     * name means each call replaces the previous copy, and the returned path is built whether or
     * not the save succeeded. Returns "" for a null or missing file.
     */
    public static String copyGlideFile(File glideFile) {
        if (glideFile == null || !glideFile.exists()) {
            return "";
        }

        String gifDirectory = StickerUtil.getBaseExpressionDirectory(KiwiApplication.getContext());
        String gifName = "temp.gif";
        File  saveFile = new File(gifDirectory, gifName);

        FileUtils.saveFileToSdcard(glideFile, gifDirectory, gifName);

        return saveFile.getAbsolutePath();
    }


    /**
     * Loads url through Glide as a file and copies it to savePath/saveName. get() blocks until
     * Glide finishes, which is why every caller in this class runs it on the download pool.
     * Returns Glide's own cache file rather than the copy, or null if the wait is interrupted or
     * the load fails.
     */
    public static File cacheImage(Context context, String url, String savePath, String saveName) {

        FutureTarget<File> futureTarget = Glide.with(context.getApplicationContext())
                .asFile()
                .load(url)
                .submit();

        try {
            File glideCacheFile = futureTarget.get();
            FileUtils.saveFileToSdcard(glideCacheFile, savePath, saveName);
            return glideCacheFile;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getSuffix(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String trimUrl = url.trim();

        return trimUrl.substring(trimUrl.lastIndexOf("."));
    }


    /**
     * A pack counts as present as soon as its package.json exists, whatever the state of its
     * icons.
     */
    public static boolean stickerExistence(Context context, int id) {
        String packageJsonPath = getStickerDirectory(context.getApplicationContext()) + "/" + id + "/package" + ".json";
        File file = new File(packageJsonPath);

        return file.exists();
    }

    /**
     * The stored order is a comma-separated list of ids, and each add-on whose id appears at
     * position i gets index i. With "4,1,17", for example, the pack with id 17 gets index 2, and
     * add-ons absent from the list keep the index they already had. After sorting with
     * StickerAddOnComparator, the resulting order is saved back, so the ids of new add-ons enter
     * the stored list.
     */
    public static void sortStickers(Context context, List<StickerAddOn> stickers) {
        String stickerAddOnSort = SharedPrefsUtil.getStickerAddOnSort(context);
        if (!TextUtils.isEmpty(stickerAddOnSort)) {
            String[] sort = stickerAddOnSort.split(",");
            for (StickerAddOn s : stickers) {
                for (int i = 0; i < sort.length; i++) {
                    if (Integer.valueOf(sort[i]) == s.getId()) {
                        s.setIndex(i);
                    }
                }
            }
        }

        Collections.sort(stickers, new StickerAddOnComparator());
        saveStickerSort(context, stickers);
    }

    /**
     * Writes the ids comma-separated in list order, so ids 4, 1 and 17 become "4,1,17"; an empty
     * list stores "".
     */
    public static void saveStickerSort(Context context, List<StickerAddOn> stickers) {
        StringBuilder sb = new StringBuilder();
        for (StickerAddOn addOn : stickers) {
            sb.append(addOn.getId());

            if (!addOn.equals(stickers.get(stickers.size() - 1))) {
                sb.append(",");
            }
        }

        SharedPrefsUtil.setStickerAddOnSort(context, sb.toString());
    }

    /**
     * Same as the String overload, but for a Uri source.
     */
    public static File cacheImage(Context context, Uri url, String savePath, String saveName) {
        FutureTarget<File> futureTarget = Glide.with(context.getApplicationContext())
                .asFile()
                .load(url)
                .submit();

        try {
            File glideCacheFile = futureTarget.get();
            FileUtils.saveFileToSdcard(glideCacheFile, savePath, saveName);
            return glideCacheFile;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Downloads only the tab icon again, into the pack's folder, on the download pool.
     */
    public static void cacheTabIcon(Context context, StickerPack pack) {
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            String path = StickerUtil.getStickerDirectory(context) + "/" + pack.getId();
            StickerUtil.cacheImage(context, pack.getTabIcon(), path, "tab_icon.png");
        });
    }

    /**
     * Saves a sticker's full image as stickers/<packId>/sticker/<stickerId><suffix>; sticker 12 of
     * pack 4 with a .png url becomes stickers/4/sticker/12.png.
     */
    public static void cacheStickerIcon(Context context, Sticker sticker, int packId) {
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            String basePath = StickerUtil.getStickerDirectory(context) + "/" + packId + "/" + ASSETS_STICKER_NAME;
            StickerUtil.cacheImage(context, sticker.getFullUrl(), basePath, sticker.getId() + getSuffix(sticker.getFullUrl()));
        });
    }

    /**
     * Compares the updated pack with the installed one on the download pool; returns without any
     * work when either pack is null.
     */
    public static void updateStickerPack(Context context, StickerPack updatedPack, StickerPack installedPack) {
        if (updatedPack == null || installedPack == null) {
            return;
        }

        ThreadManager.getInstance().getDownloadPool().execute(() -> {

            String cachePath = StickerUtil.getStickerDirectory(context) + "/" + updatedPack.getId();
            ArrayList saveDbStickers = new ArrayList<>();
            //sticker变化
            for (Sticker updatedSticker : updatedPack.getStickers()) {
                for (Sticker installedSticker : installedPack.getStickers()) {
                    // Only a sticker whose id appears in both packs and whose full url differs is
                    // passed to saveSticker; stickers with an unchanged url are skipped.
                    if (updatedSticker.getId() == installedSticker.getId()) {
                        if (updatedSticker.getFullUrl().equals(installedSticker.getFullUrl()))
                            continue;

                        StickerSearchManager.getInstance().saveSticker(context, saveDbStickers, updatedPack.getId() + "", updatedSticker, null);
                    }
                }
            }

            StickerSearchManager.getInstance().insertAll(context, saveDbStickers);

            // Each icon is downloaded again only when its url has changed.
            if (!updatedPack.getIconUrl().equals(installedPack.getIconUrl())) {
                StickerUtil.cacheImage(context, updatedPack.getIconUrl(), cachePath, "icon.png");
            }

            if (!updatedPack.getTabIcon().equals(installedPack.getTabIcon())) {
                StickerUtil.cacheImage(context, updatedPack.getTabIcon(), cachePath, "tab_icon.png");
            }

            // package.json is rewritten last, after the database rows and the icons.
            FileUtils.saveStringToFile(updatedPack.getPackJson(), context, cachePath + "/package.json");
        });
    }


    /**
     * Free packs are never locked. A paid pack is unlocked by any one of these: its Play purchase
     * id in the stored buys, its id as a string in the watched-ad set, or an active subscription.
     */
    public static boolean isStickerPackShouldLock(Context context, StickerPack pack) {

        if (pack.isFree()) {
            return false;
        }

        Set<String> stickerBuys = KiwiApplication.getStickerBuys(context);
        if (stickerBuys.contains(pack.getPlayPurchaseId())) {
            return false;
        }

        Set<String> watchedAdPackIds = KiwiApplication.getStickerAdWatchs(context);
        if (watchedAdPackIds.contains(pack.getId() + "")) {
            return false;
        }

        if (PurchaseUtil.isSubscribed(context)){
            return false;
        }

        return true;
    }

    /**
     * Uses type 3 for every entry.
     */
    public static List<StickerPackData> getStickerPackData(List<StickerPack> stickerPacks) {
        return getStickerPackData(stickerPacks, 3);
    }

    /**
     * Wraps each pack in a StickerPackData of the given type, keeping list order; an empty input
     * gives a new empty list.
     */
    public static List<StickerPackData> getStickerPackData(List<StickerPack> stickerPacks, int type) {
        List<StickerPackData> stickerPackList = new ArrayList<>();
        if (Utils.listIsEmpty(stickerPacks)) {
            return stickerPackList;
        }

        for (StickerPack stickerPack : stickerPacks) {
            StickerPackData packData = new StickerPackData();
            packData.setType(type);
            packData.setStickerPack(stickerPack);
            stickerPackList.add(packData);
        }

        return stickerPackList;
    }

    /**
     * Removes the pack folder first and then its rows from the sticker search database.
     */
    public static void deleteSticker(int packId) {
        FileUtils.deleteDir(getStickerDirectory(KiwiApplication.getContext())+"/"+packId);
        StickerSearchManager.getInstance().deleteStickerDb(packId);
    }

    /**
     * cacheStickerPack passes the pack id to onDownloadFinish, calling it on the download pool
     * thread.
     */
    public interface StickerDownloadListener {
        void onDeleteFinish(int position);

        void onDownloadFinish(int stickerId);
    }

    /**
     * Download states returned by checkStickerDownloadState.
     */
    public static final int DOWNLOADED = 0;
    public static final int VIP_DOWNLOAD = 1;
    public static final int USER_DOWNLOAD = 2;
    public static final int USER_BUY = 3;
    public static final int DOWNLOADEDING = 4;

    /**
     * The checks run in a fixed order. A pack on disk is DOWNLOADED even if it is paid; next, a
     * subscription gives VIP_DOWNLOAD; next, a paid pack that is neither bought nor ad-watched
     * gives USER_BUY; anything left is USER_DOWNLOAD. For example, a paid pack not on disk, with
     * no subscription and its ad watched, gives USER_DOWNLOAD.
     */
    public static int checkStickerDownloadState(StickerPack stickerPack) {
        int state;
        int stickerId = stickerPack.getId();
        if (stickerExistence(KiwiApplication.getContext(), stickerId)) {
            state = DOWNLOADED;
            return state;
        }
        else if (PurchaseUtil.isSubscribed(KiwiApplication.getContext())) {
            state = VIP_DOWNLOAD;
            return state;
        }
        Set<String> stickers = KiwiApplication.getStickerBuys(KiwiApplication.getContext());
        Set<String> stickersAdWatch = KiwiApplication.getStickerAdWatchs(KiwiApplication.getContext());
        if (!stickerPack.isFree() && !stickersAdWatch.contains(stickerId+"") &&
                !stickers.contains(stickerPack.getPlayPurchaseId())) {
            state = USER_BUY;
            return state;
        }
        state = USER_DOWNLOAD;
        return state;
    }

    /**
     * Copies the three bundled packs with ids 4, 1 and 17 from assets into the sticker directory
     * once. The copied flag is written on the pool thread, only after all three copies return.
     */
    public static void copyDefaultStickerToDir(Context context){

        if (SharedPrefsUtil.isDefaultStickerCopied(context)){
            return;
        }

        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            FileUtils.assetToSDcard(context, "sticker/default/4",getStickerDirectory(context)+"/4");
            FileUtils.assetToSDcard(context, "sticker/default/1",getStickerDirectory(context)+"/1");
            FileUtils.assetToSDcard(context, "sticker/default/17",getStickerDirectory(context)+"/17");
            SharedPrefsUtil.setDefaultStickerCopied(context);
        });
    }

    /**
     * Liked ids are stored joined by '#', with a leading '#' from the first write. "#5#12", for
     * example, splits into "", "5" and "12", and the empty piece never equals an id.
     */
    public static boolean getStickerLiked(int id) {

        String clickedIds = SharedPrefsUtil.getStickerLikeClickId(KiwiApplication.getContext(), "");

        if (!TextUtils.isEmpty(clickedIds)) {
            String[] ids = clickedIds.split("#");
            for (String clickedId : ids) {
                if ((id + "").equals(clickedId)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Appends id to the '#' list unless it is already present. "#5" plus 12 gives "#5#12", and an
     * empty store gives "#12".
     */
    public static void setStickerLiked(int id) {

        String clickedIds = SharedPrefsUtil.getStickerLikeClickId(KiwiApplication.getContext(), "");
        String pushIds;
        if (!TextUtils.isEmpty(clickedIds)) {
            String[] ids = clickedIds.split("#");
            for (String clickedId : ids) {
                if ((id + "").equals(clickedId)) {
                    return;
                }
            }
            pushIds = clickedIds + "#" + id;
        } else {
            pushIds = "#" + id;
        }

        SharedPrefsUtil.setStickerLikeClickId(KiwiApplication.getContext(), pushIds);

    }

}
