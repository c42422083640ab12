// Stand-in for Google Flexbox com.google.android.flexbox.FlexDirection (not served by any registry):
// the main axis of a FlexboxLayoutManager. This stand-in lays out rows only.
package com.google.android.flexbox;

public @interface FlexDirection {
    int ROW = 0;
    int ROW_REVERSE = 1;
}
