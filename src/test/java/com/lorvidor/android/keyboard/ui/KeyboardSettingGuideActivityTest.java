/*
 * Robolectric tests for the launcher's setup guide. Step one sends the user to the system
 * input-method settings. Step two waits until this keyboard is the default, and then the guide
 * starts the main screen and finishes. Before each test, only the app's own input method service
 * is registered as installed. Each test moves the guide forward by setting the enabled list and
 * the default secure setting. idle() advances the main looper by a number of milliseconds, so the
 * guide's timed polls and toasts run.
 */
package com.lorvidor.android.keyboard.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorvidor.android.keyboard.view.animbutton.SeparateShapesView;
import com.renrafen.sticker.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher setup guide, its two steps and the hand-over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingGuideActivityTest {
    private Context app;
    private InputMethodManager imm;
    private InputMethodInfo keyboard;

    @Before
    public void installKeyboard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard = new InputMethodInfo(app, app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0));
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(keyboard));
    }

    private ActivityController<KeyboardSettingGuideActivity> launch() {
        // Uses the package's launch intent, so the guide starts as it would from the launcher.
        return Robolectric.buildActivity(KeyboardSettingGuideActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private String step(int text) {
        // The step texts take the app name, in upper case, as their format argument.
        return app.getString(text, app.getString(R.string.keyboard_app_name).toUpperCase());
    }

    private String toastText() {
        // The toast has a custom view, so its text is read from toast_text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void enableThenPickLeadsToMainScreen() {
        ActivityController<KeyboardSettingGuideActivity> controller = launch();
        KeyboardSettingGuideActivity guide = controller.get();
        SeparateShapesView button = guide.findViewById(R.id.step_anim_button);
        assertEquals(step(R.string.step1_text), button.getCenterShapeTitle());

        // The button opens a preview dialog, and its OK button starts the system's input-method
        // settings.
        button.performClick();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.guide_preview_dialog_ok).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        // Pausing and stopping stands in for the settings screen covering the guide. After 1000 ms
        // the step-one text is shown as a toast.
        controller.pause().stop();
        idle(1000);
        assertEquals(step(R.string.step1_text), toastText());

        // The system's input-method settings enable the keyboard; the guide's poll brings it back.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        // Within 200 ms the guide's poll sees the keyboard enabled and starts the guide again with
        // FLAG_ACTIVITY_CLEAR_TOP.
        idle(200);
        Intent back = shadowOf(guide).getNextStartedActivity();
        assertEquals(guide.getComponentName(), back.getComponent());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Delivers that intent and brings the guide back to the front. After 1500 ms the button
        // shows step two.
        controller.newIntent(back).restart().resume();
        idle(1500);
        assertEquals(step(R.string.step2_text), button.getCenterShapeTitle());

        // Step 2 opens the picker; the guide waits until this keyboard is the default.
        button.performClick();
        idle(1500);
        assertEquals(step(R.string.step2_text), toastText());
        assertEquals(step(R.string.step2_text), button.getCenterShapeTitle());
        // Nothing is started while another keyboard is the default.
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Once this keyboard is the default, the poll starts the main screen within 1200 ms and
        // the guide finishes.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        idle(1200);
        assertEquals(KeyboardMainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** Re-launched at step 2: a tap on the button reaches guide_root's listener, which opens the picker. */
    @Test
    public void stepTwoTapOpensPicker() {
        // Enabled before launch, so the guide opens at step two.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        KeyboardSettingGuideActivity guide = launch().get();
        int[] xy = new int[2];
        guide.findViewById(R.id.step_anim_button).getLocationInWindow(xy);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            guide.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 9, xy[1] + 9, 0));
        idle(1500);
        assertEquals(step(R.string.step2_text), toastText());
    }

    @Test
    public void setUpKeyboardGoesStraightToMainScreen() {
        // Enabled and default before launch, so the guide starts the main screen at once and
        // finishes.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        KeyboardSettingGuideActivity guide = launch().get();
        assertEquals(KeyboardMainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void noInputMethodSettingsScreenToasts() {
        // With activity checking on, starting an intent that no activity resolves throws. The
        // guide turns that into the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        KeyboardSettingGuideActivity guide = launch().get();
        guide.findViewById(R.id.step_anim_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_preview_dialog_ok).performClick();
        assertEquals(app.getString(R.string.setup_wizard_step_one_action_error_no_settings_activity),
                ShadowToast.getTextOfLatestToast());
    }
}
