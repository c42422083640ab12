// Stand-in for SmartRefreshLayout com.scwang.smartrefresh.layout.api.RefreshHeader: the view shown
// above the content while it is pulled down and while refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** The content is pulled down by offset pixels; the refresh starts at headerHeight. */
    void onMoving(int offset, int headerHeight);

    void onRefreshStarted();

    void onRefreshFinished();
}
