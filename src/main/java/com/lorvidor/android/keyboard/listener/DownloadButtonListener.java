package com.lorvidor.android.keyboard.listener;

/**
 * Button of the theme/emoji preview sheet: installed tells whether the package is on the device
 * (apply) or not (download).
 */
public interface DownloadButtonListener {
    void onClicked(String packageName, boolean installed);
}
