/*
 * Argument-free callback for a failed request; it carries no details.
 */
package com.renrafen.sticker.lib.data.net.callback;

public interface IFailure {
    void onFailure();
}
