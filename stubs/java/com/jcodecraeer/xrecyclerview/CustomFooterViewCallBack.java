// Stand-in for com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack (XRecyclerView, not served by
// any registry): lets the app show and hide its own load-more footer view.
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {
    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}
