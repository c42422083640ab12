/*
 * Callback that receives the response as a String on success.
 */
package com.renrafen.sticker.lib.data.net.callback;

public interface ISuccess {
    void onSuccess(String response);
}
