/*
 * Checks PurchaseUtil.isSubscribed and the subscription screen through SharedPrefsUtil's stored
 * subscription id and purchase time. One test walks from the main screen's menu into
 * SubscriptionActivity, where tapping each plan button neither finishes the screen nor stores
 * anything, and back returns result 0; a result of 1 delivered to the main screen then hides the
 * menu entry. The other sets each plan id with a purchase time just inside and just outside its
 * window in days. The After method resets both preferences, because the values persist between
 * tests.
 */
package com.lorvidor.android.keyboard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.SubscriptionActivity;
import com.renrafen.sticker.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** SharedPrefsUtil keeps its preferences in statics that outlive a test: leave them unpaid. */
    @After
    public void unpaid() {
        SharedPrefsUtil.setSubscriptionId(app, null);
        SharedPrefsUtil.setSubscriptionTime(app, 0);
    }

    @Test
    public void subscriptionScreenFromTheMenuEndsUnpaidAndStoresNothing() {
        KeyboardMainActivity main = Robolectric.buildActivity(KeyboardMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar belongs to whichever fragment is visible on the main screen; get() throws if
        // no fragment is visible.
        Toolbar bar = main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible)
                .findFirst().get().getView().findViewById(R.id.toolbar_main);
        assertTrue(bar.getMenu().findItem(R.id.menu_subs).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_subs);
        // The menu item starts SubscriptionActivity for a result, and the same intent is reused to
        // build that activity below.
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, start.requestCode);

        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class, start.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int plan : new int[]{R.id.bt_subscriptions_1_month, R.id.bt_subscriptions_3_month,
                R.id.bt_subscriptions_6_month, R.id.bt_subscriptions_12_month}) {
            // performClick returns true only when a click listener is attached, so each plan
            // button must have one.
            assertTrue(plans.findViewById(plan).performClick());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(plans.isFinishing());
        plans.onBackPressed();
        // 0 is the result code when the screen finishes without a purchase.
        assertEquals(0, shadowOf(plans).getResultCode());
        assertNull(SharedPrefsUtil.getSubscriptionId(app));
        assertEquals(0, SharedPrefsUtil.getSubscriptionTime(app));
        assertFalse(PurchaseUtil.isSubscribed(app));
        // The subscription screen answers 1 once paid: the menu entry goes.
        shadowOf(main).receiveResult(start.intent, 1, null);
        assertFalse(bar.getMenu().findItem(R.id.menu_subs).isVisible());
    }

    @Test
    public void aSubscriptionLastsItsPlansWindowFromThePurchase() {
        // Each pair is a plan id string resource and its window in days.
        int[][] windows = {{R.string.subscriptions_id_1_month, 31}, {R.string.subscriptions_id_3_month, 93},
                {R.string.subscriptions_id_6_month, 186}, {R.string.subscriptions_id_12_month, 366}};
        // One day is 86,400,000 ms; the long literal keeps the multiplication out of int overflow.
        long day = 24 * 3600 * 1000L;
        for (int[] window : windows) {
            SharedPrefsUtil.setSubscriptionId(app, app.getString(window[0]));
            // Purchase time one minute inside the window, for example for the 31-day plan now
            // minus 31 days plus 60 s, must count as subscribed; one minute past it must not.
            SharedPrefsUtil.setSubscriptionTime(app, System.currentTimeMillis() - window[1] * day + 60000);
            assertTrue(PurchaseUtil.isSubscribed(app));
            SharedPrefsUtil.setSubscriptionTime(app, System.currentTimeMillis() - window[1] * day - 60000);
            assertFalse(PurchaseUtil.isSubscribed(app));
        }
        // An id that matches no plan is not a subscription, even when bought just now.
        SharedPrefsUtil.setSubscriptionId(app, "stickerpack_test");
        SharedPrefsUtil.setSubscriptionTime(app, System.currentTimeMillis());
        assertFalse(PurchaseUtil.isSubscribed(app));
    }
}
