// Stand-in for SmartRefreshLayout com.scwang.smartrefresh.layout.api.RefreshFooter: the view shown
// below the content while more is loading.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshFooter {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void onLoadingStarted();

    void onLoadingFinished();
}
