/*
 * Holds one OkHttpClient in a lazily created shared instance. download enqueues an asynchronous
 * GET: a transport failure is reported at once, and a response body is streamed in 8 KB chunks
 * with a progress report after each chunk. When streaming ends, any old target is deleted and the
 * temporary file takes its name. Any IOException along the way removes the temporary file and
 * reports failure, so each call ends in exactly one success or failure callback. The listener must
 * not be null.
 */
package com.lorvidor.android.keyboard.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with OkHttp into saveDir/fileName. The data goes to a ".tmp" file first and is
 * renamed when complete, so a broken download never leaves a file that looks finished. Callbacks
 * come on OkHttp's thread.
 */
public class DownloadUtil {
    private static DownloadUtil sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /**
         * @param progress percent, 0..100 (stays 0 when the server sends no length)
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    /**
     * Synchronized, so two threads making the first call at the same moment still share one
     * instance.
     */
    public static synchronized DownloadUtil get() {
        if (sInstance == null) {
            sInstance = new DownloadUtil();
        }
        return sInstance;
    }

    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and timeouts; no file has been created at this point.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(saveDir);
                File target = new File(dir, fileName);
                File temp = new File(dir, fileName + ".tmp");
                // try-with-resources closes the body on every path, including the HTTP-error throw
                // below.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status goes through the same catch as write errors; deleting a
                        // temp file that was never made does no harm.
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("Cannot create " + dir);
                    }
                    // contentLength is -1 when the server sends no length, which keeps progress at
                    // 0 below.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(temp)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Multiplies before dividing, in long. Example: total 20000 after one
                            // 8192-byte read gives 819200 / 20000 = 40. The same percent can be
                            // reported more than once.
                            listener.onDownloading(total > 0 ? (int) (done * 100 / total) : 0);
                        }
                    }
                    // File.renameTo depends on the platform and can fail when the destination
                    // exists, so the old file is removed first.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!temp.renameTo(target)) {
                        throw new IOException("Cannot rename " + temp + " to " + target);
                    }
                    listener.onDownloadSuccess(target);
                } catch (IOException e) {
                    // Drops the partial data so the next attempt starts from an empty temporary
                    // file.
                    temp.delete();
                    listener.onDownloadFailed(e);
                }
            }
        });
    }
}
