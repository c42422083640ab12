/*
 * Pair of hooks around a request: start first, then end.
 */
package com.renrafen.sticker.lib.data.net.callback;

public interface IRequest {
    void onRequestStart();

    void onRequestEnd();
}
