package com.lorvidor.android.keyboard.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorvidor.android.keyboard.utils.DictionaryUtil;
import com.lorvidor.android.keyboard.utils.LanguageUtil;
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

/** DownloadService's jobs against the stand-in servers: a dictionary download and the sticker pack update check. */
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
    public void dictionaryDownloadLandsWhereLanguageUtilLooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(LanguageUtil.isDictionaryExists(app, "de"));
        LanguageUtil.startDownloadDictionary(app, "de");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        for (int i = 0; i < 200 && !LanguageUtil.isDictionaryExists(app, "de"); i++) Thread.sleep(25);
        assertTrue(LanguageUtil.isDictionaryExists(app, "de"));
        File file = new File(DictionaryUtil.getDiskCacheDir(app), DictionaryUtil.getDictFileName("de"));
        assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA, "dict/de.dict").toPath()),
                Files.readAllBytes(file.toPath()));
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
        Files.write(new File(dir, "package.json").toPath(), pack.toString().getBytes(StandardCharsets.UTF_8));

        // Started as the sticker tab starts its update check.
        Intent intent = new Intent(app, DownloadService.class).putExtra(DownloadService.TYPE, DownloadService.TYPE_STICKER_UPDATE);
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 400 && StickerUtil.getStickerAddOn(dir).getStickerPack().getVersion() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(2, StickerUtil.getStickerAddOn(dir).getStickerPack().getVersion());
    }
}
