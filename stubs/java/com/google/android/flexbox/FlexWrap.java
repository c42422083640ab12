// Stand-in for Google Flexbox com.google.android.flexbox.FlexWrap: whether items wrap into new rows.
package com.google.android.flexbox;

public @interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
}
