/*
 * Runs one of three background jobs chosen by the start intent. The jobs are downloading a
 * language dictionary, checking local sticker packs against the server for newer versions, or
 * starting the base expression sticker download. onStartCommand checks the "local" extra first and
 * only then the "type" extra. Each job calls stopSelf with its own start id when it finishes. The
 * service therefore stops once the latest started request is done, not the first one.
 */
package com.lorvidor.android.keyboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DictionaryUtil;
import com.lorvidor.android.keyboard.utils.DownloadUtil;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.LanguageUtil;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadService extends Service {
    /**
     * Intent extra holding the language to download a dictionary for; when it is non-empty it wins
     * over any TYPE extra.
     */
    public static final String LOCAL = "local";
    public static final String TAG = "DownloadService";
    /**
     * Dictionary file names are appended directly to this base, so it must end with a slash.
     */
    private final String mBasicUrl = "https://cdn.dictionaries.example/dict/";
    private static final String DICT_SUFFIX = ".dict";
    public static final String TYPE_STICKER_UPDATE = "sticker_update";
    public static final String TYPE_BASE_STICKER_UPDATE = "base_sticker_update";
    /**
     * Intent extra choosing the sticker job; any value other than TYPE_BASE_STICKER_UPDATE,
     * including a missing one, runs the sticker version check.
     */
    public static final String TYPE = "type";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives clients no interface; work arrives only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent, which carries no job, so
        // nothing is done and the service stops.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String localeString = intent.getStringExtra(LOCAL);
        if (!TextUtils.isEmpty(localeString)) {
            startDownload(localeString, startId);
        } else {
            String type = intent.getStringExtra(TYPE);
            if (TextUtils.equals(TYPE_BASE_STICKER_UPDATE, type)) {
                checkBaseExpressionStickerUpdate();
                // The download runs on its own through the manager, which holds nothing of this
                // service, so the service's part ends here.
                stopSelf(startId);
            } else {
                checkStickerUpdate(startId);
            }
        }
        // The default implementation returns a sticky mode, so the system may restart the service
        // later with the null intent handled above.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void checkStickerUpdate(int startId) {
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            try {
                // get local stickers
                File[] files = new File(StickerUtil.getStickerDirectory(DownloadService.this)).listFiles();
                // listFiles gives null when the directory is missing or unreadable; with no local
                // packs there is nothing to compare, so the job ends.
                if (files == null || files.length == 0) {
                    stopSelf(startId);
                    return;
                }

                AnalysisHelper.onEvent(getApplicationContext(), "UpdateStickerExecute");

                JSONArray jsonArray = new JSONArray();
                final List<StickerAddOn> addOnInfo = new ArrayList<>();
                // Files that StickerUtil cannot read as an add-on are skipped. The sent JSON and
                // addOnInfo hold exactly the same packs, for example [{"id":12,"ver":3}], so
                // server replies can be matched back by id.
                for (File file : files) {
                    StickerAddOn addon = StickerUtil.getStickerAddOn(file);
                    if (addon != null) {
                        JSONObject item = new JSONObject();
                        item.put("id", addon.getId());
                        item.put("ver", addon.getStickerPack().getVersion());
                        jsonArray.put(item);
                        addOnInfo.add(addon);
                    }
                }

                // Check for sticker update
                final String param = jsonArray.toString();
                Logger.e(TAG, "sticker update param = " + param);
                HttpRequestUtils.requestStickerVersionUpdate(param, new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        String body = response.body();
                        // The start id is released as soon as any response arrives; the pack
                        // updates below still run inside this callback.
                        stopSelf(startId);
                        if (body == null) {
                            return;
                        }

                        AnalysisHelper.onEvent(getApplicationContext(), "UpdateStickerExecuteSuccess");

                        Logger.e(TAG, "sticker update = " + body);
                        List<StickerPack> packInfo = JsonParserUtils.parseStickerBannerList(body);
                        // Every returned pack is compared with every local add-on, and each id
                        // match updates the local pack from the server's pack.
                        for (StickerPack stickerPack : packInfo) {
                            for (StickerAddOn addon : addOnInfo) {
                                if (stickerPack.getId() == addon.getId()) {
                                    // Update the local sticker pack
                                    StickerUtil.updateStickerPack(getApplicationContext(), stickerPack, addon.getStickerPack());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        Logger.e(TAG, "sticker update = " + t.getMessage());
                        stopSelf(startId);
                    }
                });
            } catch (JSONException e) {
                // Building the request JSON failed, so no request is sent and the job ends here.
                e.printStackTrace();
                stopSelf(startId);
            }
        });
    }

    private void checkBaseExpressionStickerUpdate() {
        StickerSearchManager manager = StickerSearchManager.getInstance();
        manager.downloadBaseExpressionSticker();
    }

    /**
     * For a dictionary name "xx", the URL is the base plus "xx.dict". The target path is the cache
     * directory plus "/xx" without the suffix, while the suffixed name is passed to the downloader
     * separately.
     */
    private void startDownload(final String language, int startId) {
        final String fileName = LanguageUtil.getDictionaryName(getApplicationContext(), language);
        // Download to disk
        String path = DictionaryUtil.getDiskCacheDir(getApplicationContext()) + "/" + fileName;
        final String dictFileName = fileName + DICT_SUFFIX;
        String url = mBasicUrl + dictFileName;
        Logger.e(TAG, "start download dictionary url:" + url);
        // Save to local
        DownloadUtil.get().download(url, path, dictFileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Logger.e(TAG, "onDownloadSuccess:" + file.getAbsolutePath());

                AnalysisHelper.onEvent(getApplicationContext(), "DictionaryDownload", fileName + "(Success)");
                // Success and failure both release the start id; progress reports only log.
                stopSelf(startId);
            }

            @Override
            public void onDownloading(int progress) {
                Logger.e(TAG, "onDownloading:" + progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Logger.e(TAG, "onDownloadFailed:");

                AnalysisHelper.onEvent(getApplicationContext(), "DictionaryDownload", fileName + "(Failed) Exception:" + e.getMessage());
                stopSelf(startId);
            }
        });
    }
}
