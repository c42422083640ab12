package com.lorvidor.android.keyboard.ui.theme;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Theme server API (base URL in HttpRequestUtils). Both calls answer JSON as a raw string.
 * category is the list's id on the server, page and count select a page of items, vcode is the
 * app's version code and width the screen width in pixels (for the preview image size).
 */
public interface KeyboardThemeService {

    @GET("themes")
    Call<String> listThemes(@Query("category") String category, @Query("page") int page,
                            @Query("count") int count, @Query("vcode") int vcode,
                            @Query("width") int width);

    @GET("themes/banners")
    Call<String> listBanners(@Query("category") String category, @Query("page") int page,
                             @Query("count") int count, @Query("vcode") int vcode,
                             @Query("width") int width);

    @GET("emojis")
    Call<String> listEmojis(@Query("page") int page, @Query("count") int count,
                            @Query("vcode") int vcode, @Query("width") int width);
}
