package com.renrafen.sticker.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.data.net.rx.RxRestClient;
import com.renrafen.sticker.lib.store.StickerStore;
import com.renrafen.sticker.lib.store.StickerStoreDataConverter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sticker app store's pages, fetched as the store's presenter fetches them, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreDataRequestTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Page as the store asks for it (0 and 1 both mean the first), converted as its presenter does. */
    private List<String> names(int page) {
        String json = RxRestClient.builder().url(StickerStoreDataRequest.getStickerStoreUrl(activity, page))
                .build().get().blockingFirst();
        List<StickerStore.ThemesBean> beans = new StickerStoreDataConverter()
                .convert(JSON.parseObject(json, StickerStore.class).getThemes(), activity);
        if (beans == null) return null;
        List<String> names = new ArrayList<>();
        for (StickerStore.ThemesBean bean : beans) names.add(bean.getName());
        return names;
    }

    @Test
    public void storeIsPagedAndLeavesOutThisApp() {
        // The first page holds five apps; this app's own entry is dropped by the converter.
        assertEquals(List.of("Cat Stickers", "Love Stickers", "Meme Stickers", "Dog Stickers"), names(0));
        // After the first page the store asks for page 2, the server's second page of five.
        assertEquals(List.of("Food Stickers", "Word Stickers", "Party Stickers"), names(2));
        assertNull(names(3));
    }
}
