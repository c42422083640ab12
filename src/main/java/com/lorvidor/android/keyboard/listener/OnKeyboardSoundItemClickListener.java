/*
 * Callback for a tap on one item of the keyboard sound list.
 */
package com.lorvidor.android.keyboard.listener;

public interface OnKeyboardSoundItemClickListener {
    void onSoundItemClick(String soundName, int isChecked, int position, String soundPackageName);
}
