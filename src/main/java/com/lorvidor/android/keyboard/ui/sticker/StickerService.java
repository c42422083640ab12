/*
 * Declares the sticker HTTP endpoints as a Retrofit interface: each method builds a Call that the
 * caller runs with execute or enqueue, paths are resolved against the Retrofit base URL, and every
 * response body is handed back as a String for the caller to parse.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 贴图相关的API
 */
public interface StickerService {

    @GET("stickerpack/banners")
    Call<String> listStickerBanners();

    /**
     * Tag and type go in the path while page size and page number go in the query string, e.g. tag
     * 3, type 1, size 20, page 2 gives v2/stickerpack/tag/3/type/1?page_size=20&page_num=2.
     */
    @GET("v2/stickerpack/tag/{tag}/type/{type}")
    Call<String> listStickersByTag(
            @Path("tag") int tag,
            @Path("type") int type,
            @Query("page_size") int pageSize,
            @Query("page_num") int pageNum
    );

    @GET("stickerpack/{stickerId}/detail")
    Call<String> getSticker(@Path("stickerId") int stickerId);

    @GET("stickerpack/tags")
    Call<String> listStickerTags();

    @POST("stickerpack/{stickerId}/like/")
    Call<String> likeSticker(@Path("stickerId") int stickerId);

    @POST("stickerpack/{stickerId}/downloaded/")
    Call<String> downloadedSticker(@Path("stickerId") int stickerId);

    @GET("sticker/base-expression/")
    Call<String> searchBaseExpressionSticker();

    /**
     * Sends one form field named versions; the caller must already have packed all pack versions
     * into that single string.
     */
    @FormUrlEncoded
    @POST("stickerpack/versions/")
    Call<String> checkStickersUpdate(@Field("versions") String stickerVersions);

    @GET("author/{authorId}/stickerpacks/")
    Call<String> listStickersByAuthor(
            @Path("authorId") int authorId,
            @Query("page_size") int pageSize,
            @Query("page_num") int pageNum
    );
}
