/*
 * Turns a picked image Uri into a filesystem path. getPath sorts document Uris by their provider
 * authority (external storage, downloads, media) and passes all other Uris to getFilePath_below19.
 * Both paths can end in queryDataColumn, which reads the DATA column of the first matching row. A
 * Uri that cannot be resolved gives null.
 */
package com.lorvidor.android.keyboard.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns an image Uri returned by a gallery pick into a file path.
 */
public class ImageUtils {

    /**
     * API 19+: resolves document Uris (external storage, downloads, media) as well as plain
     * content and file Uris. Null when no path can be found.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Example: "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg" and gives
                // the external storage directory plus "/DCIM/a.jpg"; any volume other than primary
                // gives null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the file path itself after the four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // A numeric id is appended to the public downloads content Uri; a non-numeric
                    // id ends in the NumberFormatException below and gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // Example: "image:42" selects the images table with _id = 42. Any type other than
                // video or audio uses the images table, and an id without a colon is used whole as
                // the _id.
                String[] split = docId.split(":");
                Uri contentUri;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : split[0]});
            }
            return null;
        }
        // Uris that are not documents go through the plain content and file handling.
        return getFilePath_below19(context, uri);
    }

    /**
     * Content Uris through the media DATA column, file Uris by their path.
     */
    public static String getFilePath_below19(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Scheme checks ignore case, so "FILE" and "file" both return the path part.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // The DATA column name is shared by the media tables, so the images constant also works
        // for video and audio queries.
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources skips a null resource, so a null cursor needs no extra check before
        // the close.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // Catches, among others, a SecurityException when read access is denied and a missing
            // column from getColumnIndexOrThrow; both give null.
            Logger.e("ImageUtils", "query " + uri + " failed", e);
        }
        return null;
    }
}
