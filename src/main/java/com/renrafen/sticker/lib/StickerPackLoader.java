/*
 * Parses contents.json from the assets into StickerPack and Sticker objects, and builds the
 * content URIs through which StickerContentProvider serves their files. fetchStickerPacks reads
 * the whole asset into memory, decodes it as UTF-8 JSON and walks sticker_packs, then stickers,
 * then emojis. Any read or parse failure leaves as IllegalStateException. getStickerAssetUri needs
 * AppContext to be initialised before its first call.
 */
package com.renrafen.sticker.lib;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the WhatsApp-format packs listed in the asset contents.json; each pack's tray icon and
 * stickers are files in the asset folder named by its identifier.
 */
public class StickerPackLoader {
    private static final String CONTENT_FILE_NAME = "contents.json";
    static final String STICKERS_ASSET = "stickers_asset";

    /**
     * Throws IllegalStateException when contents.json cannot be read or parsed.
     */
    public static ArrayList<StickerPack> fetchStickerPacks(Context context) {
        try (InputStream in = context.getAssets().open(CONTENT_FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1, since the asset's length is not known
            // in advance.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The top-level object must hold a sticker_packs array. An empty array gives an empty
            // list here, which LoadListAsyncTask then reports as an error.
            JSONArray packs = new JSONObject(out.toString("UTF-8")).getJSONArray("sticker_packs");
            ArrayList<StickerPack> stickerPacks = new ArrayList<>();
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                JSONArray stickerArray = pack.getJSONArray("stickers");
                List<Sticker> stickers = new ArrayList<>();
                for (int j = 0; j < stickerArray.length(); j++) {
                    JSONObject sticker = stickerArray.getJSONObject(j);
                    // The emojis array is optional: a missing one leaves the sticker with an empty
                    // list. identifier, name, publisher, tray_image_file, stickers and image_file
                    // are required, and a missing one throws JSONException.
                    JSONArray emojiArray = sticker.optJSONArray("emojis");
                    List<String> emojis = new ArrayList<>();
                    for (int k = 0; emojiArray != null && k < emojiArray.length(); k++) {
                        emojis.add(emojiArray.getString(k));
                    }
                    stickers.add(new Sticker(sticker.getString("image_file"), emojis));
                }
                stickerPacks.add(new StickerPack(pack.getString("identifier"), pack.getString("name"),
                        pack.getString("publisher"), pack.getString("tray_image_file"), stickers));
            }
            return stickerPacks;
        } catch (IOException | JSONException e) {
            // Keeps the cause, and the message names the file and the read or parse error.
            throw new IllegalStateException("could not read " + CONTENT_FILE_NAME + ": " + e.getMessage(), e);
        }
    }

    /**
     * content://&lt;package&gt;.stickercontentprovider/stickers_asset/&lt;identifier&gt;/&lt;file&gt;, served
     * by StickerContentProvider from the asset file &lt;identifier&gt;/&lt;file&gt;.
     */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        // The authority is this app's package name plus AUTHORITY_SUFFIX. appendPath encodes each
        // segment, and the provider's getPathSegments decodes them back.
        return new Uri.Builder().scheme("content")
                .authority(AppContext.getContext().getPackageName() + StickerContentProvider.AUTHORITY_SUFFIX)
                .appendPath(STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }
}
