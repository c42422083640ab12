/*
 * Rx version of the REST calls: each returns an Observable of the response string instead of a
 * Call. GET and DELETE put the WeakHashMap entries in the query, and POST and PUT send them as
 * form fields. The target is passed per call through @Url.
 */
package com.renrafen.sticker.lib.data.net.rx;

import io.reactivex.Observable;

import java.util.WeakHashMap;

import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RxRestService {

    @GET
    Observable<String> get(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String url, @FieldMap WeakHashMap<String, Object> params);

    @FormUrlEncoded
    @PUT
    Observable<String> put(@Url String url, @FieldMap WeakHashMap<String, Object> params);

    @DELETE
    Observable<String> delete(@Url String url, @QueryMap WeakHashMap<String, Object> params);
}
