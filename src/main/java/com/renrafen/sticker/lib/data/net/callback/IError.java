/*
 * Callback that receives an error message string for a request.
 */
package com.renrafen.sticker.lib.data.net.callback;

public interface IError {
    void onError(String errMsg);
}
