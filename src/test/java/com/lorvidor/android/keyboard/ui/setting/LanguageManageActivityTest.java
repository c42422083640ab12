/*
 * Exercises the language manager screen under Robolectric, with StubServer running for the class.
 * Rows are found by their shown name in an expandable list that is fully measured and laid out.
 * Tapping a row toggles the language and, when a dictionary must be fetched, queues a
 * DownloadService start. Pausing the screen writes the enabled languages and their layouts to the
 * default preferences, and a fresh screen reads them back. Group 0 of the list holds installed
 * languages and group 1 lists all of them.
 */
package com.lorvidor.android.keyboard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.utils.LanguageUtil;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LanguageManageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Runs tasks posted to the paused main looper, so clicks take effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExpandableListView list(ActivityController<LanguageManageActivity> screen) {
        ExpandableListView list = screen.get().findViewById(R.id.language_manage_list);
        // An AdapterView only has child views after layout, so the list is measured and laid out
        // at an exact 1080 by 6000 pixels. The tall height lets rows far down, in the all group,
        // get views too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The row showing this language, or null; installed rows come before the "all" group. */
    private static View row(ActivityController<LanguageManageActivity> screen, String name) {
        ExpandableListView list = list(screen);
        // Scans the laid-out rows and returns the first whose language_name matches, so for an
        // installed language the installed row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.language_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(ActivityController<LanguageManageActivity> screen, String name) {
        ExpandableListView list = list(screen);
        View row = row(screen, name);
        // The child index doubles as the flat list position, since the laid-out list starts at its
        // top.
        list.performItemClick(row, list.indexOfChild(row), 0);
        idle();
    }

    private static boolean installed(ActivityController<LanguageManageActivity> screen, String name) {
        ExpandableListView list = list(screen);
        // Flat positions run group 0's header at 0, then its children at 1 to n, so an index of at
        // most n lies in the installed group. For example, with English as the only installed
        // language it sits at 1, and 1 <= 1 holds.
        return list.indexOfChild(row(screen, name)) <= list.getExpandableListAdapter().getChildrenCount(0);
    }

    private static boolean enabled(ActivityController<LanguageManageActivity> screen, String name) {
        // The enabled state is read from the check image: its drawable must have been created from
        // choose_emoji_selected.
        return shadowOf(((android.widget.ImageView) row(screen, name).findViewById(R.id.language_check)).getDrawable())
                .getCreatedFromResId() == R.drawable.choose_emoji_selected;
    }

    private Intent nextDictionaryFetch() {
        // Drains the started-service queue until a DownloadService start turns up. Starts of other
        // services are consumed and dropped, and null means none was queued.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private String storedSubtypes() {
        // The subtypes are stored as one string under settings_key_current_subtypes; the result is
        // null when that string was never written.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.settings_key_current_subtypes), null);
    }

    private static ListView layoutDialog() {
        // The latest dialog holds the layout choices. It is laid out like the main list so its
        // rows exist as children.
        ListView layouts = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 1080, 2000);
        return layouts;
    }

    @Test
    public void addedLanguageIsEnabledGetsItsDictionaryAndItsLayoutIsWrittenOnPause() throws Exception {
        ActivityController<LanguageManageActivity> screen = Robolectric.buildActivity(LanguageManageActivity.class).setup();
        ExpandableListView list = list(screen);
        // Before any tap, one language is installed and the all group lists 16.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(16, list.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(installed(screen, "English (United States)") && enabled(screen, "English (United States)"));

        // Tapping German in the all group installs and enables it, and queues its dictionary
        // download with locale "de".
        tap(screen, "German");
        assertTrue(installed(screen, "German") && enabled(screen, "German"));
        Intent fetch = nextDictionaryFetch();
        assertEquals("de", fetch.getStringExtra(DownloadService.LOCAL));
        // The queued intent is run through a real service instance; startCommand(0, 1) passes
        // flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, fetch).create().startCommand(0, 1).get();
        // The download runs off the main thread, so the test waits up to 100 polls of 100 ms,
        // about 10 seconds, for the service to stop itself.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(LanguageUtil.isDictionaryExists(app, "de") && shadowOf(service).isStoppedBySelf());

        // Clicking the row's layout description opens the layout dialog; child 3 is the dvorak
        // choice, as the stored string shows.
        row(screen, "German").findViewById(R.id.language_desc).performClick();
        layoutDialog().getChildAt(3).performClick();
        idle();
        // Pausing writes the subtypes as locale:layout pairs joined by ";", here English with
        // qwerty and German with dvorak.
        screen.pause();
        assertEquals("en_US:qwerty;de:dvorak", storedSubtypes());

        screen.stop().destroy();
        // A fresh screen reads the layout back: the row shows DVORAK and the dialog's row 3 is
        // checked.
        ActivityController<LanguageManageActivity> again = Robolectric.buildActivity(LanguageManageActivity.class).setup();
        TextView layout = row(again, "German").findViewById(R.id.language_desc);
        assertEquals("DVORAK", layout.getText().toString());
        layout.performClick();
        assertTrue(((RadioButton) layoutDialog().getChildAt(3).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void theLastEnabledLanguageCannotBeDisabled() {
        ActivityController<LanguageManageActivity> screen = Robolectric.buildActivity(LanguageManageActivity.class).setup();
        // English is the only enabled language, so tapping it leaves it enabled.
        tap(screen, "English (United States)");
        assertTrue(enabled(screen, "English (United States)"));
        // Traced step by step: French turns on, then English turns off while French stays on.
        // French is then the last enabled language, so tapping it leaves it on, and only
        // "fr:azerty" is written on pause.
        tap(screen, "French");
        tap(screen, "English (United States)");
        tap(screen, "French");
        assertTrue(enabled(screen, "French") && !enabled(screen, "English (United States)"));
        screen.pause();
        assertEquals("fr:azerty", storedSubtypes());
    }

    @Test
    public void aDictionaryIsFetchedOnlyWhenTheLanguageHasOneAndItIsMissing() throws Exception {
        // An empty file at files/dicts/it/it.dict counts as an existing Italian dictionary, so
        // enabling Italian queues no download.
        File italian = new File(app.getFilesDir(), "dicts/it/it.dict");
        italian.getParentFile().mkdirs();
        assertTrue(italian.createNewFile());
        ActivityController<LanguageManageActivity> screen = Robolectric.buildActivity(LanguageManageActivity.class).setup();
        tap(screen, "Italian");
        tap(screen, "Dutch");
        // Neither Italian nor Dutch queued a fetch. This call also drains the queue, so the next
        // fetch found is Portuguese (Brazil)'s.
        assertNull(nextDictionaryFetch());
        tap(screen, "Portuguese (Brazil)");
        assertEquals("pt_BR", nextDictionaryFetch().getStringExtra(DownloadService.LOCAL));
    }
}
