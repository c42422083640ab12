/*
 * Robolectric tests for installed sticker packs, shown both in AddOnsManagerActivity and on the
 * LOCAL page of the sticker tab in KeyboardMainActivity. install copies one pack from a JSON data
 * file into the sticker directory as package.json, and the comma-separated id string kept by
 * SharedPrefsUtil decides the order the lists show. The tests cover edit mode with its one-time
 * sort guide and confirmed deletion, a drag move that is saved at once and then seen by the other
 * screen, and leaving the screen while its background load still waits on a busy pool. They also
 * cover the empty-state prompts and StickerUtil.sortStickers on its own. Lists fill off the main
 * thread, so the helpers poll while idling the main looper.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.android.keyboard.ui.AddOnsManagerActivity;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.sticker.helper.ItemTouchHelperAdapter;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.renrafen.sticker.lib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Installed sticker packs (J7 stickers tab, and the sticker tab's LOCAL page). */
@RunWith(RobolectricTestRunner.class)
public class LocalStickerFragmentTest {

    /** Writes the stand-in server's pack as an installed pack: files/stickers/<id>/package.json. */
    private static File install(int id) throws Exception {
        // The pack list is read from a file relative to the working directory. Only the entry
        // whose id matches is written, and an absent id fails with AssertionError.
        JSONArray packs = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/stickers/packs.json")), "UTF-8"));
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            if (pack.getInt("id") != id) continue;
            // Installed layout: <sticker directory>/<id>/package.json, holding the pack's JSON
            // object as found.
            File dir = new File(StickerUtil.getStickerDirectory(RuntimeEnvironment.getApplication()), String.valueOf(id));
            dir.mkdirs();
            try (FileWriter out = new FileWriter(new File(dir, "package.json"))) {
                out.write(pack.toString());
            }
            return dir;
        }
        throw new AssertionError("no pack " + id);
    }

    /**
     * Polls up to 300 times at 30 ms, about nine seconds, idling the main looper each round so
     * results posted from background threads reach the views. The final assert fails the test if
     * the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(Activity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for the exact count, not just a non-empty list, then idles once more so the rows
        // are bound.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        shadowOf(getMainLooper()).idle();
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Assumes each position has a bound view holder, which needs every row laid out; the
            // lists here have at most three rows.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.sticker_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void installedPacksShowInSavedOrderAndEditModeDeletesAfterConfirmationWithGuideOnce() throws Exception {
        install(1);
        install(4);
        File hello = install(17);
        // The saved order is 17, then 1, then 4, which the names below show as Hello Friends,
        // Sweet Hearts and Daily Words.
        SharedPrefsUtil.setStickerAddOnSort(RuntimeEnvironment.getApplication(), "17,1,4");
        AddOnsManagerActivity activity = Robolectric.buildActivity(AddOnsManagerActivity.class).setup().get();
        RecyclerView list = list(activity, 3);
        assertEquals(Arrays.asList("Hello Friends", "Sweet Hearts", "Daily Words"), names(list));

        Toolbar toolbar = activity.findViewById(R.id.toolbar_student_activity);
        activity.onMenuItemClick(toolbar.getMenu().findItem(R.id.sticker_edit));
        shadowOf(getMainLooper()).idle();
        // The first entry into edit mode shows the sort guide dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.sticker_sort).getVisibility());
        // Row 0 is pack 17; confirming its delete removes both its install directory and its row.
        first.findViewById(R.id.sticker_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(hello.exists());
        assertEquals(Arrays.asList("Sweet Hearts", "Daily Words"), names(list));

        // Done, then Edit again: the sort guide is not shown a second time.
        activity.onMenuItemClick(toolbar.getMenu().findItem(R.id.sticker_edit));
        // The click above left edit mode. Counting the shown dialogs before re-entering reveals
        // whether the guide would appear again.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.onMenuItemClick(toolbar.getMenu().findItem(R.id.sticker_edit));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dragSortOnTheStickerTabsLocalPageIsSavedAndKept() throws Exception {
        install(1);
        install(4);
        install(17);
        SharedPrefsUtil.setStickerAddOnSort(RuntimeEnvironment.getApplication(), "17,1,4");
        // Source 4 opens the main activity on the sticker tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardMainActivity.class).putExtra("source", 4);
        KeyboardMainActivity activity = Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup().get();
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sticker);
        ((ViewPager) tab.getView().findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(0);
        View local = null;
        // The LOCAL page is found by its type among the sticker tab's child fragments.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) if (f instanceof LocalStickerFragment) local = f.getView();
        RecyclerView list = local.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        TextView edit = local.findViewById(R.id.edit);
        edit.performClick();
        // In edit mode the button reads Save.
        assertEquals("Save", edit.getText().toString());
        shadowOf(getMainLooper()).idle();
        // The drag handle's ItemTouchHelper reports a one-step move to the adapter.
        ((ItemTouchHelperAdapter) list.getAdapter()).onItemMove(0, 1);
        // Moving position 0 to 1 swaps the first two ids, turning "17,1,4" into "1,17,4". The
        // order is saved on the move, before Save is tapped.
        assertEquals("1,17,4", SharedPrefsUtil.getStickerAddOnSort(RuntimeEnvironment.getApplication()));
        shadowOf(getMainLooper()).idle();
        // Position 0 is now pack 1, so the opened detail carries Sweet Hearts.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StickerPack opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra(StickerDetailActivity.STICKER_PACK);
        assertEquals("Sweet Hearts", opened.getName());
        edit.performClick();
        assertEquals("Edit", edit.getText().toString());

        // A fresh manager screen reads the saved order and lists pack 1 first.
        AddOnsManagerActivity manager = Robolectric.buildActivity(AddOnsManagerActivity.class).setup().get();
        assertEquals(Arrays.asList("Sweet Hearts", "Hello Friends", "Daily Words"), names(list(manager, 3)));
    }

    @Test
    public void leavingBeforeTheBusyListLoadEndsThrowsNothing() throws Exception {
        install(1);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run; the old
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getInstance().getShortPool();
        CountDownLatch busy = new CountDownLatch(1);
        try {
            // One blocked task goes to each core thread, so the list load the activity submits has
            // to wait.
            for (int i = 0; i < pool.getCorePoolSize(); i++) pool.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // Turns an interruption into an error that the handler above records.
                    throw new AssertionError(e);
                }
            });
            // The activity is created and destroyed while its load still waits; the latch then
            // lets that load run against the destroyed screen.
            Robolectric.buildActivity(AddOnsManagerActivity.class).setup().pause().stop().destroy();
            busy.countDown();
            // Waits until the pool has no active or queued task, then sleeps and idles so any
            // callback posted to the main looper also runs.
            await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        } finally {
            // A second countDown is harmless here, and it frees the blocked threads if the test
            // failed before the release above.
            busy.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    @Test
    public void noPacksShowsThePromptThatOpensTheStickerTabAndPersonalStickersOpenTheGallery() throws Exception {
        AddOnsManagerActivity activity = Robolectric.buildActivity(AddOnsManagerActivity.class).setup().get();
        View prompt = activity.findViewById(R.id.add_stickers);
        // With nothing installed, the prompt appears and the list is hidden.
        await(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        activity.findViewById(R.id.add_sticker).performClick();
        Intent main = app.getNextStartedActivity();
        assertEquals(KeyboardMainActivity.class.getName(), main.getComponent().getClassName());
        // The prompt opens the main activity with source 4, the sticker tab.
        assertEquals(4, main.getIntExtra("source", 0));
        activity.findViewById(R.id.ll_add_personal_stickers).performClick();
        assertEquals(GalleryStickerActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortKeepsTheSavedOrderAndPutsUnsavedPacksFirstWhateverTheListingOrder() {
        SharedPrefsUtil.setStickerAddOnSort(RuntimeEnvironment.getApplication(), "17,4,9");
        // Every ordering of ids 1, 4, 9 and 17 must sort the same way. Pack 1 is not in the saved
        // "17,4,9", so it goes first, and the saved ones keep their order, giving 1, 17, 4, 9.
        int[][] listings = {{1, 4, 17, 9}, {4, 1, 9, 17}, {17, 9, 4, 1}, {9, 17, 1, 4}, {4, 17, 1, 9}};
        for (int[] listing : listings) {
            List<StickerAddOn> addOns = new ArrayList<>();
            for (int id : listing) {
                StickerAddOn addOn = new StickerAddOn();
                addOn.setId(id);
                addOn.setFilePath("/nowhere/" + id);
                addOns.add(addOn);
            }
            StickerUtil.sortStickers(RuntimeEnvironment.getApplication(), addOns);
            List<Integer> ids = new ArrayList<>();
            for (StickerAddOn addOn : addOns) ids.add(addOn.getId());
            // The listing is the failure message, so a failure names the ordering that broke.
            assertEquals(Arrays.toString(listing), Arrays.asList(1, 17, 4, 9), ids);
            // Sorting also rewrites the saved string with the unsaved id at the front.
            assertEquals("1,17,4,9", SharedPrefsUtil.getStickerAddOnSort(RuntimeEnvironment.getApplication()));
            // Restored so each listing starts from the same saved order.
            SharedPrefsUtil.setStickerAddOnSort(RuntimeEnvironment.getApplication(), "17,4,9");
        }
    }
}
