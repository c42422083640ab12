/*
 * Robolectric tests for the sticker tab's pages, run against a local HTTP server that StubServer
 * keeps up for the whole class. Each tag page is a StickerHomeFragment inside the tab's view
 * pager, whose first page is LOCAL. page finds a tag page by its TAG_ID argument and waits until
 * its first pack has a given id, which tells the server's answer apart from a list shown earlier
 * from cache or assets. serverCount reads a counter from the server's pack detail JSON, so a test
 * can see that a download or a like reached the server. The tests cover the hot page layout and
 * tag cache, getting and deleting a pack, likes, a locked pack whose free unlock fails, pull to
 * refresh, the path from card to detail, designer and share, and the rules of
 * StickerUtil.checkStickerDownloadState.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The sticker tab (J8) against the stand-in server: tags Hot(2)/Love(5)/Funny(7)/Animals(9); Hot has packs 1, 4, 17, 23; Love has 1 and the locked 22. */
@RunWith(RobolectricTestRunner.class)
public class StickerHomeFragmentTest {

    /**
     * Started once before any test of the class and stopped after the last one, so tests share the
     * server and any counts it has changed.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Polls up to 300 rounds, each a 30 ms sleep and a main-looper idle, then asserts hard.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Source 4 opens the sticker tab; setup runs the activity through create, start and resume.
     */
    static KeyboardMainActivity stickerTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardMainActivity.class).putExtra("source", 4);
        return Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup().get();
    }

    private static ViewPager pager(KeyboardMainActivity activity) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sticker);
        return tab.getView().findViewById(R.id.id_stickynavlayout_viewpager);
    }

    /** The page of tagId, its list loaded from the server (first pack firstId). */
    private static RecyclerView page(KeyboardMainActivity activity, int tagId, int firstId) throws InterruptedException {
        // Only fragments already attached as children of the sticker tab are searched; an absent
        // tag page fails with AssertionError.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sticker);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof StickerHomeFragment && f.getArguments().getInt(StickerHomeFragment.TAG_ID) == tagId) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                StickerHomeAdapter adapter = (StickerHomeAdapter) list.getAdapter();
                // Checking the first pack id, not just a non-empty list, waits past any cached or
                // bundled list until the server's list arrives.
                await(() -> !adapter.getStickerData().isEmpty() && adapter.getStickerData().get(0).getStickerPack().getId() == firstId);
                return list;
            }
        }
        throw new AssertionError("no page for tag " + tagId);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first gets the position laid out, so its view holder exists after the idle.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int serverCount(int packId, String key) throws Exception {
        // The "\\A" delimiter makes the scanner return the whole response as one token, which is
        // parsed as JSON and read at key.
        try (Scanner in = new Scanner(new URL("http://stickers.example/stickerpack/" + packId + "/detail").openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getInt(key);
        }
    }

    private static StickerPack pack(RecyclerView list, int position) {
        // Reads the model behind a position from the adapter's data, independent of what the row
        // currently shows.
        return ((StickerHomeAdapter) list.getAdapter()).getStickerData().get(position).getStickerPack();
    }

    @Test
    public void hotTabShowsServerPacksBannerAndDesignerRowWithoutAdAndCachesTags() throws Exception {
        KeyboardMainActivity activity = stickerTab();
        // LOCAL plus the bundled tags; the hot tab is selected.
        assertEquals(1, pager(activity).getCurrentItem());
        // Tag 2 is Hot, and its server list starts with pack 1.
        RecyclerView list = page(activity, 2, 1);
        // Five items: the four Hot packs as view type 3 and the designer row as type 2 at position
        // 4, with no ad item.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Daily Words", text(row(list, 1), R.id.sticker_name));
        assertEquals(2, list.getAdapter().getItemViewType(4));
        for (int i = 0; i < 4; i++) assertEquals(3, list.getAdapter().getItemViewType(i));
        // The banner lives outside the list, so it is looked up from the root view.
        View banner = ((View) list.getParent().getParent()).getRootView().findViewById(R.id.auto_slides);
        assertNotNull(((ViewPager) banner).getAdapter());
        // The tags the server answered are kept for the next start.
        await(() -> CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_tag_list_cache", false) != null);
    }

    @Test
    public void getCachesPackShowsAddedAndAddedDeletesAfterConfirmation() throws Exception {
        RecyclerView list = page(stickerTab(), 2, 1);
        // The server's count is read before Get, so the single increment can be checked later.
        int downloads = serverCount(1, "downloads");
        View row = row(list, 0);
        assertEquals("Get", text(row, R.id.doanload_state));
        // Two other downloads hold the pool's two threads: Get waits, in the list and in details.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) ThreadManager.getInstance().getDownloadPool().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The detail screen shows pack 4, the second Hot pack, and its download count is recorded
        // before any click.
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class,
                new Intent().putExtra(StickerDetailActivity.STICKER_PACK, pack(list, 1))).setup().get();
        View details = detail.getWindow().getDecorView();
        int detailDownloads = pack(list, 1).getDownloads();
        try {
            row.findViewById(R.id.sticker_get_bt).performClick();
            detail.findViewById(R.id.sticker_get_bt).performClick();
            // Advancing the main looper 2.1 seconds runs delayed UI work while both downloads
            // still wait. The list and the detail show progress, and the detail count has not
            // moved.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
            assertEquals(String.valueOf(detailDownloads), text(details, R.id.top_download_size));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.progress).getVisibility());
        } finally {
            // Released in finally, so a failing assert does not leave the download pool blocked
            // for later tests.
            busy.countDown();
        }
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/1");
        // The Get is done when pack 1's icon is on disk under files/stickers/1 and its row reads
        // Added.
        await(() -> new File(dir, "icon.png").exists() && "Added".equals(text(row, R.id.doanload_state)));
        assertEquals("861", text(row, R.id.download_size));
        await(() -> "Added".equals(text(details, R.id.sticker_get_bt_text)));
        // Once the detail's pack is added, its shown count rises by one.
        assertEquals(String.valueOf(detailDownloads + 1), text(details, R.id.top_download_size));
        await(() -> {
            try {
                // The server's download count for pack 1 rises by exactly one.
                return serverCount(1, "downloads") == downloads + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(StickerUtil.DOWNLOADED, StickerUtil.checkStickerDownloadState(pack(list, 0)));

        row.findViewById(R.id.sticker_get_bt).performClick();
        // Tapping an added pack asks for confirmation; the negative button keeps the install
        // directory.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(dir.exists());
        row.findViewById(R.id.sticker_get_bt).performClick();
        // The positive button deletes the directory, and the row returns to Get.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dir.exists());
        assertEquals("Get", text(row(list, 0), R.id.doanload_state));
    }

    @Test
    public void likePostsOnceAndCountsTheUsersLike() throws Exception {
        // Robolectric's networks carry no type name; a phone's wifi and mobile networks do.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network is registered as connected, and its type name is set by reflection on
        // mTypeName.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
        RecyclerView list = page(stickerTab(), 2, 1);
        int likes = serverCount(4, "likes");
        // Row 1 is pack 4, which the server lists with 95 likes.
        View row = row(list, 1);
        assertEquals("95", text(row, R.id.like_size));
        row.findViewById(R.id.like_size).performClick();
        // The tap raises the shown count at once and marks pack 4 liked locally, before the server
        // answers.
        assertEquals("96", text(row, R.id.like_size));
        assertTrue(StickerUtil.getStickerLiked(4));
        // The server count rises by one, showing that the like was posted.
        await(() -> {
            try {
                return serverCount(4, "likes") == likes + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After five more seconds of main-looper time the row still reads 96, so the like is not
        // counted twice.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("96", text(row(list, 1), R.id.like_size));
    }

    /** A first start caches the server's tags; the second start shows them. */
    private static KeyboardMainActivity serverTags() throws InterruptedException {
        // The first start caches the server's tags; the second start, which is returned, builds
        // its pages from that cache.
        stickerTab();
        await(() -> CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_tag_list_cache", false) != null);
        return stickerTab();
    }

    @Test
    public void lockedPackOpensUnlockSheetWhoseFreeUnlockFindsNoVideoAndStaysLocked() throws Exception {
        KeyboardMainActivity activity = serverTags();
        // Item 2 follows LOCAL and Hot: it is the Love page, tag 5, whose first pack is 1 and
        // second is the locked 22.
        pager(activity).setCurrentItem(2);
        RecyclerView list = page(activity, 5, 1);
        StickerPack gold = pack(list, 1);
        assertEquals(22, gold.getId());
        // USER_BUY is the locked state.
        assertEquals(StickerUtil.USER_BUY, StickerUtil.checkStickerDownloadState(gold));
        row(list, 1).findViewById(R.id.sticker_get_bt).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only the free unlock is offered; the buy choice is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.buy).getVisibility());
        sheet.findViewById(R.id.free).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gold Love", ((TextView) unlock.findViewById(R.id.sticker_name)).getText().toString());
        // Idled so the unlock dialog finishes setting up before its button is tapped.
        shadowOf(getMainLooper()).idle();
        unlock.findViewById(R.id.unlock_bt).performClick();
        shadowOf(getMainLooper()).idle();
        // With no rewarded video to play, the app shows the error tip and leaves the button
        // enabled for another try. The pack stays locked and nothing is downloaded.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rewarded_ad_error_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(unlock.findViewById(R.id.unlock_bt).isEnabled());
        assertEquals(StickerUtil.USER_BUY, StickerUtil.checkStickerDownloadState(gold));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/22").exists());
    }

    @Test
    public void pullToRefreshReloadsThePageAndTheLastPageEndsLoadMore() throws Exception {
        KeyboardMainActivity activity = serverTags();
        pager(activity).setCurrentItem(2);
        RecyclerView list = page(activity, 5, 1);
        View fragmentView = (View) list.getParent();
        while (fragmentView.findViewById(R.id.smart_refresh) == null) fragmentView = (View) fragmentView.getParent();
        // The more tip is shown below the loaded Love list.
        assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.more_tip).getVisibility());
        int likes = pack(list, 0).getLikes();
        // A like posted straight to the server changes pack 1's count, so only a real reload can
        // show likes plus one.
        new URL("http://stickers.example/stickerpack/1/like/").openConnection().getInputStream().close();
        View refresh = fragmentView.findViewById(R.id.smart_refresh);
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}};
        // The touch goes down at y 10, moves to 200 and then 1500, and lifts at 1500, all at x
        // 100: a long downward drag that starts a refresh.
        for (int[] m : moves) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        await(() -> pack(list, 0).getLikes() == likes + 1);
        // The reload still holds just Love's two packs, 1 and 22.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void cardOpensDetailWhoseAuthorOpensDesignerAndStickerOpensShare() throws Exception {
        // The list kept from an earlier start lacks pack 1, which the server then puts first.
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/sticker_home_list")), "UTF-8"));
        // Dropping the first pack makes the cached list start with another id. page can therefore
        // only return once the server's list, led by pack 1, has replaced it.
        kept.getJSONArray("sticker_packs").remove(0);
        // Stored under the cache key of tag 2 with the current time.
        CacheFileUtil.writeJson(RuntimeEnvironment.getApplication(), kept.toString(), "main_sticker_list_cache_2", System.currentTimeMillis(), false);
        RecyclerView list = page(stickerTab(), 2, 1);
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        // Row 2 of Hot is pack 17, whose detail shows Hello Friends with three stickers.
        row(list, 2).performClick();
        Intent detailIntent = app.getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, detailIntent).setup().get();
        assertEquals("Hello Friends", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("Pixel Pals", ((TextView) detail.findViewById(R.id.auther_name)).getText().toString());
        RecyclerView grid = detail.findViewById(R.id.sticker_detail_recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());

        // The author view opens DesignerActivity, which loads the author's three packs.
        detail.findViewById(R.id.auther_view).performClick();
        Intent designerIntent = app.getNextStartedActivity();
        DesignerActivity designer = Robolectric.buildActivity(DesignerActivity.class, designerIntent).setup().get();
        RecyclerView authorPacks = designer.findViewById(R.id.designer_recycler);
        await(() -> authorPacks.getAdapter().getItemCount() == 3);

        grid.scrollToPosition(1);
        shadowOf(getMainLooper()).idle();
        // Tapping the second sticker opens the share screen with that sticker's remote gif URL.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        Intent shareIntent = app.getNextStartedActivity();
        assertEquals("http://img.stickerhost.example/stickerpack/17/sticker/sticker_190_1539142550.gif",
                shareIntent.getBundleExtra("stickerExtra").getString("stickerUrl"));
        StickerShareActivity share = Robolectric.buildActivity(StickerShareActivity.class, shareIntent).setup().get();
        share.findViewById(R.id.share_icon4).performClick();
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/share_sticker/share_temp.gif");
        // Sharing first copies the gif into files/stickers/share_sticker/share_temp.gif and then
        // starts a chooser around ACTION_SEND; the wait covers both.
        await(() -> copy.length() > 0 && app.peekNextStartedActivity() != null);
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void downloadStateIsDownloadedOrLockedUnlessFreeOrAdWatched() throws Exception {
        StickerPack free = new StickerPack();
        free.setId(4);
        free.setFree(true);
        StickerPack locked = new StickerPack();
        locked.setId(22);
        locked.setPlayPurchaseId("sticker_pack_22");
        // Pack 4 is free and not installed, so it can be downloaded. Pack 22 has a purchase id and
        // is not free, so it is locked.
        assertEquals(StickerUtil.USER_DOWNLOAD, StickerUtil.checkStickerDownloadState(free));
        assertEquals(StickerUtil.USER_BUY, StickerUtil.checkStickerDownloadState(locked));
        assertTrue(StickerUtil.isStickerPackShouldLock(RuntimeEnvironment.getApplication(), locked));
        // A watched ad (state set here, by the test alone) unlocks just that pack.
        Set<String> watched = KiwiApplication.getStickerAdWatchs(RuntimeEnvironment.getApplication());
        // The id is held as a string, and it is removed in finally so the set does not carry it
        // past this test.
        watched.add("22");
        try {
            assertEquals(StickerUtil.USER_DOWNLOAD, StickerUtil.checkStickerDownloadState(locked));
            assertFalse(StickerUtil.isStickerPackShouldLock(RuntimeEnvironment.getApplication(), locked));
        } finally {
            watched.remove("22");
        }
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/4").mkdirs();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/4/package.json").createNewFile();
        // An empty package.json under files/stickers/4 is enough for the installed state.
        assertEquals(StickerUtil.DOWNLOADED, StickerUtil.checkStickerDownloadState(free));
    }
}
