/*
 * Single-method callback for switching to a page identified by an int.
 */
package com.lorvidor.android.keyboard.listener;

public interface OnPageSwitchListener {
    void switchPage(int i);
}
