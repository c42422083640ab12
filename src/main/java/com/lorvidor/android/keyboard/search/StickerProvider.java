/*
 * Serves the sticker table of StickerDatabaseHelper as a ContentProvider. The helper is created in
 * onCreate, and query, insert, delete and update each open the database through it on every call.
 * Every operation goes to the sticker table whatever URI is passed, and all four run inside a lock
 * on Object.class, so they never overlap with each other.
 */
package com.lorvidor.android.keyboard.search;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class StickerProvider extends ContentProvider {
    private static final String TAG = "StickerProvider";
    public static final boolean DEBUG = false;

    private StickerDatabaseHelper mOpenHelper;
    private SQLiteDatabase db;

    private static final int MARKS = 1;
    private static final int MARK_ITEM = 2;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final Uri getContentUri(Context context) {
        // The authority is the app's package name with ".sticker" appended.
        return Uri.parse("content://" + context.getPackageName() + ".sticker");
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new StickerDatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Object.class is a single monitor for the whole process, so these calls also wait on any
        // other code that locks it.
        synchronized (Object.class){
            return mOpenHelper.getReadableDatabase().query(StickerDatabaseHelper.TABLE_STICKER, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        synchronized (Object.class){
            // The new row id is appended to the given URI; SQLiteDatabase.insert returns -1 on
            // failure, so a failed insert gives a URI ending in -1.
            return ContentUris.withAppendedId(uri, mOpenHelper.getWritableDatabase().insert(StickerDatabaseHelper.TABLE_STICKER, null, values));
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        synchronized (Object.class){
            return mOpenHelper.getWritableDatabase().delete(StickerDatabaseHelper.TABLE_STICKER, selection, selectionArgs);
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        synchronized (Object.class){
            return mOpenHelper.getWritableDatabase().update(StickerDatabaseHelper.TABLE_STICKER, values, selection, selectionArgs);
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
