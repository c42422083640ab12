/*
 * Lists the request methods, with separate RAW entries for POST and PUT.
 */
package com.renrafen.sticker.lib.data.net;

public enum HttpMethod {
    GET,
    POST,
    POST_RAW,
    PUT,
    PUT_RAW,
    DELETE
}
