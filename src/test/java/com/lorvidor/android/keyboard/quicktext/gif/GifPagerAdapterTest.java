package com.lorvidor.android.keyboard.quicktext.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GIF tab's trending and category pages, fetched by the GIPHY client with the app's key from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GifPagerAdapterTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void trendingAndCategoryPagesFillFromGiphy() throws Exception {
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        List<String> pages = List.of("Trending", "wow");
        GifPagerAdapter adapter = new GifPagerAdapter(ime, new GPHApiClient(ime.getString(R.string.giphy_api_key)),
                pages, pages, ime, new GifHistoryRecords(PreferenceManager.getDefaultSharedPreferences(ime)),
                new SettingPalettesViewParam());
        FrameLayout container = new FrameLayout(ime);
        RecyclerView trending = ((View) adapter.instantiateItem(container, 0)).findViewById(R.id.flow_recycler_view);
        RecyclerView wow = ((View) adapter.instantiateItem(container, 1)).findViewById(R.id.flow_recycler_view);
        for (int i = 0; i < 400 && (trending.getAdapter() == null || wow.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(trending.getAdapter());
        assertNotNull(wow.getAdapter());
        // All ten GIFs trend (plus the GIPHY logo row); one matches "wow".
        assertEquals(11, trending.getAdapter().getItemCount());
        assertEquals(1, wow.getAdapter().getItemCount());
    }
}
