/*
 * Exercises the sticker store's fragment in KeyboardMainActivity and StickerStoreActivity against
 * StubServer: first page, paging to the end, the error dialog and retry, removal while a request
 * is pending, the header's Apply into StickerPackListActivity and StickerPackDetailsActivity, and
 * the Install/Apply switch when a package is added or removed. StubServer is started once for the
 * class and again after each test, since several tests stop it. The helpers advance the main
 * looper because replies arrive from network threads; app() clears queued started activities so
 * the next one read comes from the click under test.
 */
package com.renrafen.sticker.lib.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;
import com.renrafen.sticker.lib.StickerPackDetailsActivity;
import com.renrafen.sticker.lib.StickerPackListActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The WhatsApp sticker store (J10) against the stand-in server: 8 apps, 5 a page, the first is this app. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreFragmentTest {
    /**
     * Package name of the "Cat Stickers" app from the store list.
     */
    private static final String CATS = "com.renrafen.wastickerapps.whatsapp.sticker.emoji.facebook.messenger.line.telegram.cats";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @After
    public void restartServer() throws Exception {
        StubServer.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 30 ms sleep, about 9 s of real time, each followed by running
        // everything due on the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView firstPage(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.myList);
        // The list gets an adapter only after the first page arrives.
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row and, as a device's next frame does, tells the tree's scroll listeners. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
        // Called through ReflectionHelpers on the ViewTreeObserver, so scroll-changed listeners
        // run as a device's next frame would run them.
        ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.mStickerStoreItemTitle)).getText().toString();
    }

    private static ShadowApplication app() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears activities already started, so getNextStartedActivity returns the one caused by
        // the next click.
        app.clearNextStartedActivities();
        return app;
    }

    @Test
    public void mainScreenFirstTabShowsFirstPageAndInstallOpensStorePage() throws Exception {
        Activity activity = Robolectric.buildActivity(KeyboardMainActivity.class).setup().get();
        RecyclerView list = firstPage(activity);
        // Header plus the 4 other apps of page 0 (this app's own entry is dropped); the last one shows too.
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 4 is the last app of the first page and must be bound, not cut off.
        assertEquals("Dog Stickers", title(row(list, 4)));
        View cats = row(list, 1);
        assertEquals("Cat Stickers", title(cats));
        ShadowApplication app = app();
        cats.findViewById(R.id.mStickerStoreItemInstall).performClick();
        // The install button opens the market page with a referrer naming this app and the store
        // campaign, URL-encoded.
        assertEquals("market://details?id=" + CATS + "&referrer=utm_source%3Dcom.lorvidor.android.keyboard%26utm_campaign%3Dstore",
                app.getNextStartedActivity().getDataString());
    }

    @Test
    public void loadMoreAppendsPagesUntilAllLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView list = firstPage(activity);
        // Expected counts after each wait: 5 = header + 4 apps from page 0; 8 = header + the 7
        // other apps once page 1 is appended; the third scroll adds nothing.
        int[] counts = {5, 8, 8};
        for (int expected : counts) {
            await(() -> list.getAdapter().getItemCount() == expected);
            // Scrolling to the end asks for the next page; the footer closes after 1600 ms.
            scrollToEnd(list);
            // 1700 ms of looper time goes past the 1600 ms footer delay, so the footer is closed
            // before the next scroll asks again.
            ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        }
        // Once no more pages come, the store shows the "All loaded" toast, and the last app sits
        // in row 7.
        await(() -> "All loaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Party Stickers", title(row(list, 7)));
    }

    @Test
    public void failedFirstPageShowsErrorAndRetryLoadsIt() throws Exception {
        // StubServer is down before the activity starts, so the first page fails and an
        // AlertDialog appears.
        StubServer.stop();
        Activity activity = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StubServer.start();
        // The server is started before the negative button is clicked, so the retry it triggers
        // gets page 0.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        RecyclerView list = firstPage(activity);
        await(() -> list.getAdapter().getItemCount() == 5);
        // After the retry, paging appends page 1 instead of replacing the list.
        scrollToEnd(list);
        await(() -> list.getAdapter().getItemCount() == 8);
    }

    @Test
    public void removedStoreStopsListeningAndIgnoresALateFailedPage() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView list = firstPage(activity);
        StubServer.stop();
        scrollToEnd(list);
        FragmentManager fm = activity.getSupportFragmentManager();
        // The store fragment is removed while the page-two request against the stopped server is
        // still in flight.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.fragment_sticker_store)).commitNow();
        // The failed page-two request answers after the removal.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // No StickerStoreFragment.PackageReceiver may remain registered after the fragment is
        // gone.
        assertTrue(app().getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof StickerStoreFragment.PackageReceiver));
    }

    @Test
    public void headerApplyOpensThisAppsPacksAndTheirStickers() throws Exception {
        Activity activity = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        // Row 0 is the header, which stands for this app's own sticker packs.
        View header = row(firstPage(activity), 0);
        ShadowApplication app = app();
        header.findViewById(R.id.mStickerStoreItemApply).performClick();
        await(() -> app.peekNextStartedActivity() != null);
        Intent listIntent = app.getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), listIntent.getComponent().getClassName());

        Activity packs = Robolectric.buildActivity(StickerPackListActivity.class, listIntent).setup().get();
        RecyclerView packList = packs.findViewById(R.id.sticker_pack_list);
        // This app has two packs; the second one, "Soft Dots", opens a details screen with three
        // stickers.
        assertEquals(2, packList.getAdapter().getItemCount());
        View second = packList.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Soft Dots", ((TextView) second.findViewById(R.id.sticker_pack_title)).getText().toString());
        second.performClick();
        Intent detailsIntent = shadowOf(packs).getNextStartedActivity();

        Activity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, detailsIntent).setup().get();
        assertEquals("Soft Dots", ((TextView) details.findViewById(R.id.sticker_pack_title)).getText().toString());
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
        // The tray image loads asynchronously, so it is awaited rather than read at once.
        await(() -> ((ImageView) details.findViewById(R.id.sticker_pack_tray)).getDrawable() != null);
    }

    @Test
    public void installedStickerAppShowsApplyWhichLaunchesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView list = firstPage(activity);
        PackageInfo cats = new PackageInfo();
        cats.packageName = CATS;
        // Installs the cat package together with its EntryActivity in the shadow package manager
        // before broadcasting, so the row can launch it.
        shadowOf(activity.getPackageManager()).installPackage(cats);
        ComponentName entry = new ComponentName(CATS, "com.renrafen.sticker.lib.EntryActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(entry);
        // ACTION_PACKAGE_ADDED with a package: URI reaches the fragment's receiver, which switches
        // row 1 to Apply.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CATS)));
        await(() -> row(list, 1).findViewById(R.id.mStickerStoreItemApply).getVisibility() == View.VISIBLE);
        ShadowApplication app = app();
        row(list, 1).findViewById(R.id.mStickerStoreItemApply).performClick();
        Intent launch = app.getNextStartedActivity();
        assertEquals(entry, launch.getComponent());
        // The default is true, so false here proves the launch set isGoStore to false itself.
        assertEquals(false, launch.getBooleanExtra("isGoStore", true));

        // The matching ACTION_PACKAGE_REMOVED switches the row back to Install.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CATS)));
        await(() -> row(list, 1).findViewById(R.id.mStickerStoreItemInstall).getVisibility() == View.VISIBLE);
    }
}
