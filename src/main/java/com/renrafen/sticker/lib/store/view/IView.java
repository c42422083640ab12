/*
 * Callbacks a presenter uses to drive a list screen: progress, load-more, no-more and error
 * states, a context, and delivery of loaded items of type T.
 */
package com.renrafen.sticker.lib.store.view;

import android.content.Context;

import java.util.ArrayList;

public interface IView<T> extends IBaseView {
    //展示进度条
    void showProgress();

    //隐藏进度条
    void hideProgress();

    //显示加载更多
    void showLoadMore();

    //显示没有更多
    void showNoMoreData();

    //显示错误信息
    void showErrorMsg();

    //上下文
    Context getContext();

    //加载数据
    void loadData(ArrayList<T> list);


}
