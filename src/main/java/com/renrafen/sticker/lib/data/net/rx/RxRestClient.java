/*
 * Sends one GET through a Retrofit service that is built on first use and shared by every client.
 * The Builder gathers a URL and a parameter map, build() hands both to a new client, and get()
 * passes them to that service.
 */
package com.renrafen.sticker.lib.data.net.rx;

import java.util.WeakHashMap;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One request on RxRestService, built with builder().url(...).build(). The body comes back as a
 * String; the URL is absolute, so the base URL only satisfies Retrofit.
 */
public class RxRestClient {
    private static final String BASE_URL = "http://store.stickerhost.example/";
    private static RxRestService sService;

    private final String url;
    private final WeakHashMap<String, Object> params;

    private RxRestClient(String url, WeakHashMap<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Synchronized, so threads making the first call build the service only once; every later call
     * returns the same instance.
     */
    private static synchronized RxRestService getService() {
        if (sService == null) {
            // The scalars converter yields the raw body as a String, and the RxJava2 adapter lets
            // the interface return an Observable.
            sService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RxRestService.class);
        }
        return sService;
    }

    public Observable<String> get() {
        return getService().get(url, params);
    }

    public static class Builder {
        private String url;
        private final WeakHashMap<String, Object> params = new WeakHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public RxRestClient build() {
            // The client keeps the builder's own map rather than a copy.
            return new RxRestClient(url, params);
        }
    }
}
