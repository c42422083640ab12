// Stand-in for Google Flexbox com.google.android.flexbox.AlignItems: how items sit across a row.
package com.google.android.flexbox;

public @interface AlignItems {
    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
    int STRETCH = 4;
}
