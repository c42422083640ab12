/*
 * Single-method callback that is handed a search string.
 */
package com.lorvidor.android.keyboard.listener;

public interface SearchModeInputListener {
    void search(String str);
}
