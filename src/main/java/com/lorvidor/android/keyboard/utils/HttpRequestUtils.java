/*
 * Sends one-off asynchronous HTTP calls to a theme host and a sticker host, and hands each raw
 * response body to a Retrofit Callback as a String. Every public method builds a new Retrofit
 * instance with a scalars converter, gets a service proxy from it and enqueues a single call, so
 * no client or connection is shared between requests. Most calls pass through HeaderInterceptor,
 * which adds locale, package and platform headers. Five of them also pass through
 * RequestParamInterceptor, which appends a subscription flag to the query. The like and download
 * calls use EmptyCallback, so their results are dropped.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.StickerService;
import com.lorvidor.android.keyboard.ui.theme.KeyboardThemeService;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpRequestUtils {
    /**
     * Base URL for the theme, theme banner and emoji calls; Retrofit rejects a base URL whose path
     * does not end in a slash.
     */
    private static final String PRODUCT_HOST = "http://themes.example/";

    /**
     * Returns at once; by default on Android, Retrofit runs the callback later on the main thread,
     * with the body as a String or with the failure.
     */
    public static void requestThemes(Context context, int page, int count, Callback<String> callback) {
        // OkHttp runs application interceptors in the order they are added, so HeaderInterceptor
        // adds its headers before RequestParamInterceptor rewrites the URL. The request that goes
        // out carries both changes.
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder()
                        .addInterceptor(new HeaderInterceptor())
                        .addInterceptor(new RequestParamInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(PRODUCT_HOST)
                .build();

        KeyboardThemeService service = retrofit.create(KeyboardThemeService.class);
        // The leading string is a fixed argument passed through unchanged; the two trailing values
        // are read from Utils through the given context each time this is called.
        Call<String> call = service.listThemes("52", page, count, Utils.getVCode(context), Utils.getWidthDimen(context));
        call.enqueue(callback);
    }

    /**
     * No client is set here, so Retrofit falls back to a plain OkHttpClient and this request
     * carries neither the extra headers nor the v query parameter.
     */
    public static void requestThemeBanners(Context context, int page, int count, Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(PRODUCT_HOST)
                .build();

        KeyboardThemeService service = retrofit.create(KeyboardThemeService.class);
        Call<String> call = service.listBanners("42", page, count, Utils.getVCode(context), Utils.getWidthDimen(context));
        call.enqueue(callback);
    }

    /**
     * The emoji store's list, paged and answered like requestThemes.
     */
    public static void requestEmojis(Context context, int page, int count, Callback<String> callback) {
        // Same client setup as requestThemes, but listEmojis takes no leading fixed string.
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder()
                        .addInterceptor(new HeaderInterceptor())
                        .addInterceptor(new RequestParamInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(PRODUCT_HOST)
                .build();

        KeyboardThemeService service = retrofit.create(KeyboardThemeService.class);
        Call<String> call = service.listEmojis(page, count, Utils.getVCode(context), Utils.getWidthDimen(context));
        call.enqueue(callback);
    }

    /**
     * The sticker calls take no Context, because the only device data they send comes from the
     * interceptors.
     */
    public static void requestStickerBanners(Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder()
                        .addInterceptor(new HeaderInterceptor())
                        .addInterceptor(new RequestParamInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.listStickerBanners();
        call.enqueue(callback);
    }

    /**
     * Note that pageSize is passed before pageNum, both here and in the service call.
     */
    public static void requestStickersByTagAndType(int tagId, int type, int pageSize, int pageNum, Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder()
                        .addInterceptor(new HeaderInterceptor())
                        .addInterceptor(new RequestParamInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.listStickersByTag(tagId, type, pageSize, pageNum);
        call.enqueue(callback);
    }

    public static void requestStickersByAuthor(int authorId, int pageSize, int pageNum, Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder()
                        .addInterceptor(new HeaderInterceptor())
                        .addInterceptor(new RequestParamInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.listStickersByAuthor(authorId, pageSize, pageNum);
        call.enqueue(callback);
    }

    /**
     * Only HeaderInterceptor is installed, so the tag list is requested without the v subscription
     * parameter.
     */
    public static void requestStickerTags(Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder().addInterceptor(new HeaderInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.listStickerTags();
        call.enqueue(callback);
    }

    public static void requestStickerPackById(int stickerId, Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder().addInterceptor(new HeaderInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.getSticker(stickerId);
        call.enqueue(callback);
    }

    /**
     * Fire-and-forget: the response is discarded by EmptyCallback, so the caller cannot tell
     * whether the like was recorded.
     */
    public static void requestLikeSticker(int stickerId) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder().addInterceptor(new HeaderInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.likeSticker(stickerId);
        call.enqueue(new EmptyCallback());
    }

    /**
     * The version string is passed to the service verbatim; the callback receives the raw reply to
     * interpret.
     */
    public static void requestStickerVersionUpdate(String stickerVersion, Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder().addInterceptor(new HeaderInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.checkStickersUpdate(stickerVersion);
        call.enqueue(callback);
    }

    /**
     * Fire-and-forget like requestLikeSticker; success and failure are both ignored.
     */
    public static void requestDownloadedSticker(int stickerId) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder().addInterceptor(new HeaderInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.downloadedSticker(stickerId);
        call.enqueue(new EmptyCallback());
    }

    /**
     * Takes no arguments; only the headers identify the device to the server.
     */
    public static void searchBaseExpressionSticker(Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient().newBuilder().addInterceptor(new HeaderInterceptor()).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://stickers.example/")
                .build();

        StickerService service = retrofit.create(StickerService.class);
        Call<String> call = service.searchBaseExpressionSticker();
        call.enqueue(callback);
    }

    /**
     * Copies each outgoing request and attaches five identification headers, computed fresh on
     * every call.
     */
    private static final class HeaderInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Logger.e("Interceptor", "url = " + originalRequest.url());
            // addHeader appends, so if the request already had a header with one of these names,
            // both values are sent. The locale is read per request, so a locale change applies to
            // the next call.
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .addHeader("Package", getPackageName())
                    .addHeader("Language", getLanguage())
                    .addHeader("Country", getCountry())
                    .addHeader("Version_Code", String.valueOf(getAppVersion()))
                    .addHeader("Android_Version", String.valueOf(getAndroidVersion()));

            // Passes the rebuilt request on to the next interceptor or to the network, and returns
            // its response unchanged.
            return chain.proceed(requestBuilder.build());
        }
    }

    /**
     * Appends a v query parameter that is 1 when the user is subscribed and 0 otherwise, checked
     * again on every request.
     */
    private static final class RequestParamInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String oldUrl = originalRequest.url().toString();
            Logger.e("Interceptor", "url = " + oldUrl);
            String newUrl = null;
            // The separator depends on whether a query already exists: ".../list" becomes
            // ".../list?v=1", and ".../list?page=2" becomes ".../list?page=2&v=0".
            if (!oldUrl.contains("?")) {
                newUrl = oldUrl + "?v=" + (PurchaseUtil.isSubscribed(KiwiApplication.getContext()) ? 1 : 0);
            } else {
                newUrl = oldUrl + "&v=" + (PurchaseUtil.isSubscribed(KiwiApplication.getContext()) ? 1 : 0);
            }
            // The rebuilt request keeps the original method, headers and body; only the URL is
            // replaced.
            Request newRequest = originalRequest.newBuilder().url(newUrl).build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Language code of the default locale, such as "en", read when each request is sent.
     */
    private static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Region code of the default locale, such as "US"; it can be empty when the locale has no
     * country.
     */
    private static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Package name of the application context, sent as the Package header.
     */
    private static String getPackageName() {
        return KiwiApplication.getContext().getPackageName();
    }

    /**
     * Platform API level of the running device, sent as the Android_Version header.
     */
    private static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Always returns 1, so the Version_Code header is the string "1" on every request.
     */
    private static int getAppVersion() {
        return 1;
    }

    /**
     * Callback whose success and failure handlers both do nothing, used where no caller needs the
     * outcome.
     */
    private static class EmptyCallback implements retrofit2.Callback<String> {

        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {}

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {}
    }
}
