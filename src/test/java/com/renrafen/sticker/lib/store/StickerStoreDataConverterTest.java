/*
 * Feeds StickerStoreDataConverter pages of store themes built as JSON and parsed by fastjson, and
 * checks its rules against the singleton AppInstallationInfo: the activity's own package is
 * dropped, packages added there are flagged installed, each call's result covers only that page,
 * and an empty page gives null. The After method clears the singleton's installed map so a package
 * marked in one test does not carry over.
 */
package com.renrafen.sticker.lib.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The store page converter's rules: own app dropped, installed apps flagged, empty page = null. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreDataConverterTest {
    /**
     * Built without setup; it only supplies a Context and this app's package name.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private static List<StickerStore.ThemesBean> page(String... packages) {
        StringBuilder json = new StringBuilder("{\"themes\":[");
        for (String p : packages) {
            // "{\"themes\":[" is 11 characters long, so a comma goes before every theme except the
            // first; for ("a","b") this yields {"themes":[{...a...},{...b...}]}.
            json.append(json.length() > 11 ? "," : "").append("{\"package_name\":\"").append(p).append("\",\"name\":\"").append(p).append("\"}");
        }
        return JSON.parseObject(json.append("]}").toString(), StickerStore.class).getThemes();
    }

    @After
    public void forgetInstalled() {
        AppInstallationInfo.getInstance().setMapToPackageName(null);
    }

    @Test
    public void dropsThisAppAndFlagsInstalledApps() {
        // Marks sticker.b as installed in the shared singleton before converting.
        AppInstallationInfo.getInstance().addPkgName("sticker.b");
        StickerStoreDataConverter converter = new StickerStoreDataConverter();
        // The middle entry is the activity's own package and must not appear in the result.
        ArrayList<StickerStore.ThemesBean> list = converter.convert(page("sticker.a", activity.getPackageName(), "sticker.b"), activity);
        assertEquals(2, list.size());
        assertEquals("sticker.a", list.get(0).getPackage_name());
        assertFalse(list.get(0).getIsInstall());
        assertEquals("sticker.b", list.get(1).getPackage_name());
        assertTrue(list.get(1).getIsInstall());
        // The next page replaces the previous result rather than adding to it.
        assertEquals(1, converter.convert(page("sticker.c"), activity).size());
    }

    @Test
    public void emptyPageGivesNull() {
        assertNull(new StickerStoreDataConverter().convert(Collections.emptyList(), activity));
    }
}
