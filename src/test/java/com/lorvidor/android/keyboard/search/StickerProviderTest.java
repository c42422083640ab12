package com.lorvidor.android.keyboard.search;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerProviderTest {

    @Test
    public void insertedStickerIsFoundByDescriptionThroughTheManifestAuthority() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(StickerDatabaseHelper.FIELD_STICKER_ID, "64");
        values.put(StickerDatabaseHelper.FIELD_DESCRIPTION, "happy cat");
        values.put(StickerDatabaseHelper.FIELD_URL, "http://img.stickerhost.example/64.gif");
        resolver.insert(StickerProvider.getContentUri(RuntimeEnvironment.getApplication()), values);

        Cursor cursor = resolver.query(StickerProvider.getContentUri(RuntimeEnvironment.getApplication()),
                new String[]{StickerDatabaseHelper.FIELD_STICKER_ID}, StickerDatabaseHelper.FIELD_DESCRIPTION + " LIKE ?",
                new String[]{"%cat%"}, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals("64", cursor.getString(0));
        cursor.close();
    }
}
