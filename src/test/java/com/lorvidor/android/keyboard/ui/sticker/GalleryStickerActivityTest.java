/*
 * Robolectric tests for the personal sticker gallery. Picking an image through the system content
 * picker adds its path to StickerGalleryRecords and to the grid, and tapping that cell opens
 * StickerShareActivity, which starts a send of the file. Edit mode drops the selected records
 * after a confirmation dialog. The records keep the newest path first, hold each path once, and
 * lose any path whose file is gone when the activity opens.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.renrafen.sticker.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Personal stickers (J9): pictures picked through ACTION_GET_CONTENT, kept in StickerGalleryRecords. */
@RunWith(RobolectricTestRunner.class)
public class GalleryStickerActivityTest {

    /**
     * Creates or overwrites a small file of four fixed bytes in the app cache directory, so the
     * returned path names a file that exists on disk when the records are checked against it.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }

    /**
     * Each call wraps the app's default SharedPreferences anew, so asserts read whatever history
     * the activity has stored there.
     */
    private static StickerGalleryRecords records() {
        return new StickerGalleryRecords(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.gallery_sticker_recycler);
        // Idling runs posted work so the adapter is filled and its rows are laid out before
        // callers ask for view holders by position.
        shadowOf(getMainLooper()).idle();
        return grid;
    }

    @Test
    public void pickedPictureIsAddedRecordedAndSharedOnTap() throws Exception {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // The permission is granted before launch, so the tap on the first cell is expected to
        // start the picker directly.
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryStickerActivity activity = Robolectric.buildActivity(GalleryStickerActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        // With no history the grid holds one cell, position 0, and tapping it starts the pick.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The started intent wraps the picker request in EXTRA_INTENT, so the test unwraps it to
        // check the action and MIME type.
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        File cat = picture("cat.png");
        // The result is delivered for the same request intent and carries a file Uri, as a picker
        // would.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cat)));
        RecyclerView after = grid(activity);
        // There are two cells now: the pick cell at 0 and the new sticker at 1. The record stores
        // the plain path, not the Uri.
        assertEquals(2, after.getAdapter().getItemCount());
        assertEquals(Arrays.asList(cat.getPath()), records().getCurrentHistory());

        after.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(StickerShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("file:///" + cat.getPath(), share.getBundleExtra("stickerExtra").getString("stickerUrl"));
        // Cleared so the next started activity read below can only come from the share screen.
        app.clearNextStartedActivities();
        Robolectric.buildActivity(StickerShareActivity.class, share).setup().get().findViewById(R.id.share_icon4).performClick();
        // The send is not started on the test thread, so this polls up to 100 times at 30 ms each,
        // about three seconds.
        for (int i = 0; i < 100 && app.peekNextStartedActivity() == null; i++) Thread.sleep(30);
        Intent send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("/cache/cat.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void editModeDeletesTheSelectedStickersAfterConfirmation() throws Exception {
        StickerGalleryRecords records = records();
        String cat = picture("cat.png").getPath();
        String dog = picture("dog.png").getPath();
        // Cat is stored first and dog second; newest first puts dog at grid position 1 and cat at
        // 2, after the pick cell.
        records.store(cat);
        records.store(dog);
        GalleryStickerActivity activity = Robolectric.buildActivity(GalleryStickerActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        assertEquals(3, grid.getAdapter().getItemCount());
        Toolbar toolbar = activity.findViewById(R.id.common_toolbar);
        activity.onMenuItemClick(toolbar.getMenu().findItem(R.id.sticker_add_edit));
        // In edit mode the tap selects dog; delete and the positive button then remove only that
        // record.
        grid(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.onMenuItemClick(toolbar.getMenu().findItem(R.id.sticker_add_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        assertEquals(Arrays.asList(cat), records().getCurrentHistory());
        // Deleting drops the record only; the picture file stays on disk.
        assertTrue(new File(dog).exists());
    }

    @Test
    public void recordsKeepTheNewestFirstWithoutDuplicatesAndDropMissingFilesOnOpen() throws Exception {
        StickerGalleryRecords records = records();
        String cat = picture("cat.png").getPath();
        String dog = picture("dog.png").getPath();
        records.store(cat);
        records.store(dog);
        // Trace: cat gives [cat], dog gives [dog, cat], and cat again moves to the front as [cat,
        // dog]. The gone path then goes first.
        records.store(cat);
        records.store("/gone/fox.png");
        assertEquals(Arrays.asList("/gone/fox.png", cat, dog), records().getCurrentHistory());
        // Opening the activity prunes the record whose file does not exist, leaving the two real
        // paths in order.
        Robolectric.buildActivity(GalleryStickerActivity.class).setup();
        assertEquals(Arrays.asList(cat, dog), records().getCurrentHistory());
    }
}
