package com.lorvidor.android.keyboard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.ui.sticker.StickerTag;
import com.lorvidor.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The theme and sticker servers' answers, fetched through HttpRequestUtils from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Runs one request and waits (idling the main looper, where Retrofit calls back) for its body. */
    private static String body(Consumer<Callback<String>> request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                result.set(response.isSuccessful() ? response.body() : new AssertionError(response.code()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                result.set(t);
            }
        });
        for (int i = 0; i < 400 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        assertNotNull("no answer", result.get());
        return (String) result.get();
    }

    private static List<String> themeIds(String json) throws Exception {
        JSONArray themes = new JSONObject(json).getJSONArray("themes");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < themes.length(); i++) ids.add(themes.getJSONObject(i).getString("id"));
        return ids;
    }

    private static List<Integer> packIds(List<StickerPack> packs) {
        List<Integer> ids = new ArrayList<>();
        for (StickerPack pack : packs) ids.add(pack.getId());
        return ids;
    }

    @Test
    public void themeListIsPagedByOffsetBannersComeFromTheirCategoryAndEmojisAreListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The store asks for the next page from the number of items it already holds.
        assertEquals(List.of("303", "304"), themeIds(body(cb -> HttpRequestUtils.requestThemes(context, 2, 2, cb))));
        // Banners are the themes of category 42.
        assertEquals(List.of("301", "302", "303"), themeIds(body(cb -> HttpRequestUtils.requestThemeBanners(context, 0, 50, cb))));
        assertEquals(List.of("401", "402", "403", "404"), themeIds(body(cb -> HttpRequestUtils.requestEmojis(context, 0, 50, cb))));
    }

    @Test
    public void stickerTabGetsTagsBannersAndPacksOfATagOrAuthorPageByPage() throws Exception {
        List<StickerTag> tags = JsonParserUtils.parseStickerTagList(body(HttpRequestUtils::requestStickerTags));
        assertEquals(4, tags.size());
        assertEquals(2, tags.get(0).getId());
        assertEquals(1, tags.get(0).getType());
        assertEquals("Popular", tags.get(0).getLocalName("es"));

        assertEquals(List.of(1, 4, 22), packIds(JsonParserUtils.parseStickerBannerList(
                body(HttpRequestUtils::requestStickerBanners))));

        // Hot (tag 2, type 1) holds four packs: two pages of two.
        String page1 = body(cb -> HttpRequestUtils.requestStickersByTagAndType(2, 1, 2, 1, cb));
        assertEquals(List.of(1, 4), packIds(JsonParserUtils.parseStickerPackList(page1)));
        assertTrue(JsonParserUtils.parseHasNext(page1));
        String page2 = body(cb -> HttpRequestUtils.requestStickersByTagAndType(2, 1, 2, 2, cb));
        assertEquals(List.of(17, 23), packIds(JsonParserUtils.parseStickerPackList(page2)));
        assertFalse(JsonParserUtils.parseHasNext(page2));
        // Animals (tag 9, type 0); the same tag id with another type matches nothing.
        assertEquals(List.of(17, 21), packIds(JsonParserUtils.parseStickerPackList(
                body(cb -> HttpRequestUtils.requestStickersByTagAndType(9, 0, 20, 1, cb)))));
        assertEquals(0, JsonParserUtils.parseStickerPackList(
                body(cb -> HttpRequestUtils.requestStickersByTagAndType(9, 1, 20, 1, cb))).size());
        // The designer page lists one author's packs.
        assertEquals(List.of(17, 21, 23), packIds(JsonParserUtils.parseStickerPackList(
                body(cb -> HttpRequestUtils.requestStickersByAuthor(2, 20, 1, cb)))));

        StickerPack pack = JsonParserUtils.parseStickerPackList(page1).get(0);
        assertEquals(3, pack.getStickers().size());
        assertEquals("Studio One", pack.getAuthor().getName());
    }

    @Test
    public void likeAndDownloadAreCountedByTheServer() throws Exception {
        IntSupplier likes = () -> detail(4).getLikes();
        IntSupplier downloads = () -> detail(4).getDownloads();
        int likesBefore = likes.getAsInt();
        int downloadsBefore = downloads.getAsInt();
        // Both calls are fire-and-forget: wait until the detail shows them.
        HttpRequestUtils.requestLikeSticker(4);
        HttpRequestUtils.requestDownloadedSticker(4);
        for (int i = 0; i < 40 && (likes.getAsInt() == likesBefore || downloads.getAsInt() == downloadsBefore); i++) {
            Thread.sleep(50);
        }
        assertEquals(likesBefore + 1, likes.getAsInt());
        assertEquals(downloadsBefore + 1, downloads.getAsInt());
    }

    private static StickerPack detail(int id) {
        try {
            return JsonParserUtils.parseStickerPack(body(cb -> HttpRequestUtils.requestStickerPackById(id, cb)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void versionCheckAnswersOnlyPacksWithANewerVersion() throws Exception {
        // Pack 1 is at version 2 on the server, pack 4 at version 1.
        List<StickerPack> newer = JsonParserUtils.parseStickerBannerList(body(cb -> HttpRequestUtils
                .requestStickerVersionUpdate("[{\"id\":1,\"ver\":1},{\"id\":4,\"ver\":1}]", cb)));
        assertEquals(List.of(1), packIds(newer));
        assertEquals(2, newer.get(0).getVersion());

        StickerPack base = JsonParserUtils.parseStickerPack(body(HttpRequestUtils::searchBaseExpressionSticker));
        assertTrue(base.getStickers().size() > 0);
    }
}
