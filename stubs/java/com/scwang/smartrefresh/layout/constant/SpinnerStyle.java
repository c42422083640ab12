// Stand-in for SmartRefreshLayout com.scwang.smartrefresh.layout.constant.SpinnerStyle (not served by
// any registry): how a footer appears while loading. Translate pushes the content up by the footer's
// height; Scale lays the footer over the bottom of the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}
