/*
 * Runs DownloadService through Robolectric with StubServer started and stopped around each test,
 * and checks what each job leaves behind: sticker pack files on disk and rows in the sticker
 * search database. A third test checks the once-a-day rule for the sticker update. The jobs finish
 * after startCommand returns, so the tests poll up to 400 times, idling the main looper and
 * sleeping 25 ms each time, about ten seconds in all, before asserting.
 */
package com.lorvidor.android.keyboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.search.StickerDatabaseHelper;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.stub.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DownloadService's jobs against the stand-in servers: the sticker pack update check and the base
 * expression stickers, each checked by what the download leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void stickerUpdateRewritesAnOutdatedPackWithTheServersVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Pack 1 as an earlier download left it: version 1, while the server has version 2.
        JSONArray packs = new JSONArray(new String(Files.readAllBytes(
                new File(StubServer.DATA, "stickers/packs.json").toPath()), StandardCharsets.UTF_8));
        JSONObject pack = packs.getJSONObject(0).put("version_code", 1);
        File dir = new File(StickerUtil.getStickerDirectory(app), "1");
        dir.mkdirs();
        // The pack is written as package.json in a directory named after the pack id, which is
        // where StickerUtil.getStickerAddOn reads it from.
        Files.write(new File(dir, "package.json").toPath(), pack.toString().getBytes(StandardCharsets.UTF_8));
        // Pack 4 at the server's version (1), marked so that a rewrite would show.
        File current = new File(StickerUtil.getStickerDirectory(app), "4");
        current.mkdirs();
        Files.write(new File(current, "package.json").toPath(),
                packs.getJSONObject(1).put("name", "kept").toString().getBytes(StandardCharsets.UTF_8));

        // Started as the sticker tab starts its update check.
        Intent intent = new Intent(app, DownloadService.class).putExtra(DownloadService.TYPE, DownloadService.TYPE_STICKER_UPDATE);
        // Starts the command with flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // Stops polling as soon as pack 1 reads as anything other than version 1.
        for (int i = 0; i < 400 && StickerUtil.getStickerAddOn(dir).getStickerPack().getVersion() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(2, StickerUtil.getStickerAddOn(dir).getStickerPack().getVersion());
        // The extra 200 ms gives any later write to pack 4 time to happen before its name is
        // checked.
        Thread.sleep(200);
        assertEquals("kept", StickerUtil.getStickerAddOn(current).getName());
        // The service stops itself once the job is done.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Due on a fresh install, then not again within the day. */
    @Test
    public void stickerUpdateIsDueOncePerDay() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SharedPrefsUtil.shouldUpdateSticker(app));
        // A second call straight after the first already returns false.
        assertFalse(SharedPrefsUtil.shouldUpdateSticker(app));
    }

    @Test
    public void baseStickerUpdateFromTheKeyboardsStartFillsTheStickerSearchDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sent by the keyboard when it starts.
        Robolectric.buildService(LatinIME.class).create();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.TYPE_BASE_STICKER_UPDATE, intent.getStringExtra(DownloadService.TYPE));
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // The service has stopped itself even though the rows arrive later, which is why the count
        // is polled below.
        assertTrue(shadowOf(service).isStoppedBySelf());
        int expected = new JSONObject(new String(Files.readAllBytes(new File(StubServer.DATA,
                "stickers/base_expression.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("stickers").length();
        for (int i = 0; i < 400 && baseStickerRows(app) < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(expected, baseStickerRows(app));
    }

    private static int baseStickerRows(Application app) {
        try (Cursor cursor = app.getContentResolver().query(StickerProvider.getContentUri(app), null,
                StickerDatabaseHelper.FIELD_STICKER_PACK_ID + "=?", new String[]{"1000"}, null)) {
            return cursor.getCount();
        }
    }
}
