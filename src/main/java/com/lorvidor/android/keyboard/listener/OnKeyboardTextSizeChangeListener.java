package com.lorvidor.android.keyboard.listener;

/**
 * Told by the text-size dialog (DialogUtils.showResizeTextSizeDialog) each time the key text
 * scale changes; 1.0 is the theme's own size. The dialog has already stored the scale.
 */
public interface OnKeyboardTextSizeChangeListener {
    void onTextSizeChanged(float textSize);
}
