package com.renrafen.sticker.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Serves the pack files behind StickerPackLoader.getStickerAssetUri, read only. An asset is copied
 * once into the cache, since a compressed asset has no file descriptor of its own.
 */
public class StickerContentProvider extends ContentProvider {
    static final String AUTHORITY_SUFFIX = ".stickercontentprovider";

    @Override
    public boolean onCreate() {
        // Nothing to set up here; files are copied lazily in openFile.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The path must have exactly three segments, and the first must be stickers_asset. A URI
        // ending in stickers_asset/pack1/tray.png gives the asset path pack1/tray.png. Anything
        // else is reported as a missing file.
        if (segments.size() != 3 || !StickerPackLoader.STICKERS_ASSET.equals(segments.get(0))) {
            throw new FileNotFoundException(uri.toString());
        }
        String assetPath = segments.get(1) + "/" + segments.get(2);
        // The cached copy mirrors the URI path under the cache directory. Once it exists, it is
        // reused without reading the asset again.
        File file = new File(getContext().getCacheDir(), StickerPackLoader.STICKERS_ASSET + "/" + assetPath);
        if (!file.exists()) {
            // Creates the identifier folder the first time a file of that pack is requested.
            file.getParentFile().mkdirs();
            try (InputStream in = getContext().getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // Removes the partial copy so the next request copies the asset again instead of
                // serving a truncated file.
                file.delete();
                throw new FileNotFoundException(uri + ": " + e.getMessage());
            }
        }
        // The requested mode is not consulted; the descriptor is always read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String name = uri.getLastPathSegment();
        if (name != null && name.endsWith(".webp")) {
            return "image/webp";
        }
        // Only .webp and .png names get a MIME type; any other name, or a URI with no path, gets
        // null.
        return name != null && name.endsWith(".png") ? "image/png" : null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("pack files only");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
