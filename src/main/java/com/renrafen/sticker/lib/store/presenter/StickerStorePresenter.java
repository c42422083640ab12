/*
 * Fetches sticker store pages over the network and hands the converted theme lists to the attached
 * fragment. Each load builds a URL for a page number, fetches the response on an io thread, parses
 * it with fastjson into a StickerStore and runs its themes through one shared converter, then
 * delivers the list on the main thread. Both load methods call clearData on that converter before
 * converting, and results are only passed on while isViewAttached reports true. An empty first
 * page is shown as an error, while an empty later page is shown as no more data.
 */
package com.renrafen.sticker.lib.store.presenter;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renrafen.sticker.lib.data.StickerStoreDataRequest;
import com.renrafen.sticker.lib.data.net.rx.RxRestClient;
import com.renrafen.sticker.lib.store.StickerStore;
import com.renrafen.sticker.lib.store.StickerStoreDataConverter;
import com.renrafen.sticker.lib.store.StickerStoreFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class StickerStorePresenter extends BasePresenter<StickerStoreFragment> {

    private static final String TAG = "StickerStorePresenter";
    /**
     * One converter instance serves both loads, so its clearData call is part of every conversion.
     */
    private final StickerStoreDataConverter CONVERTER = new StickerStoreDataConverter();

    //加载第一页
    @SuppressLint("CheckResult")
    public void loadFirstPage() {

        //设置获取数据的网址
        Log.e(TAG, "loadFirstPage:+xyz");
        // Page 0 is requested as the first page; fetching and mapping run on an io thread and
        // results are observed on the main thread.
        RxRestClient.builder().url(StickerStoreDataRequest.getStickerStoreUrl(getView().getActivity(), 0))
                .build().get()//获取数据
                .subscribeOn(Schedulers.io())//在子线程中执行
                .map(new Function<String, ArrayList>() {
                    @Override
                    public ArrayList apply(String response) throws Exception {

                        // Cleared here on the io thread, just before this response is converted.
                        CONVERTER.clearData();

                        StickerStore stickerStore = JSON.parseObject(response, StickerStore.class);

                        // 通过解析后获得列表子项
                        return CONVERTER.convert(stickerStore.getThemes(),
                                getView().getActivity());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList list) {

                if (isViewAttached()) {
                    // On the first page an empty list means nothing to show at all, so it is
                    // reported as an error rather than as the end of the list.
                    if (list.size() == 0) {
                        // 没有数据那就提示错误
                        getView().showErrorMsg();
                    } else {

                        // 如果成功就加载数据
                        getView().loadData(list);

                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                if (isViewAttached()) {
                    getView().showErrorMsg();
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * Loads the given page; unlike the first page, an empty result here is shown as no more data,
     * and the converter is cleared on the calling thread before the request starts.
     */
    public void loadMoreData(int page) {
        CONVERTER.clearData();
        RxRestClient.builder().url(StickerStoreDataRequest.getStickerStoreUrl(getView().getActivity(), page)).build().get()
                .subscribeOn(Schedulers.io())
                .map(new Function<String, ArrayList>() {
                    @Override
                    public ArrayList apply(String response) throws Exception {

                        StickerStore stickerStore = JSON.parseObject(response, StickerStore.class);

                        ArrayList<StickerStore.ThemesBean> themesList = CONVERTER.convert(stickerStore.getThemes(),
                                getView().getActivity());

                        // A null or empty conversion becomes a fresh empty list, so onNext can
                        // call size() without a null check.
                        return themesList == null || themesList.size() == 0 ? new ArrayList<StickerStore.ThemesBean>() : themesList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList list) {
                        if (isViewAttached()) {
                            if (list.size() == 0) {
                                getView().showNoMoreData();

                            } else {
                                getView().loadData(list);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures and exceptions thrown while parsing in map arrive here
                        // and show the same error as an empty first page.
                        if (isViewAttached()) {
                            getView().showErrorMsg();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
