/*
 * start() brings the stub server up, runs every step in run() and stops the server in finally, so
 * a failed step does not leave it running. run() drives each screen through an ActivityController
 * and moves the paused main looper forward with idle() between actions. It reads what a screen
 * asked for from the shadows' records of started activities, dialogs and permission requests.
 * step() and shot() hand a view to draw(), which renders it into a PNG file.
 */
package com.lorvidor.android.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.KeyboardSettingGuideActivity;
import com.lorvidor.stub.server.StubServer;
import com.renrafen.sticker.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: the launcher setup guide, its two steps taken the way
 * the system's input-method settings and picker would, the main screen with each of its tabs, and
 * the keyboard started on the main screen's text field. Writes a PNG of each screen to
 * target/screens/ and prints one line per step. Run with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            run();
        } finally {
            StubServer.stop();
        }
    }

    private void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Made before any screen is drawn; if the folder cannot be made, the first
        // FileOutputStream in draw throws.
        SCREENS.mkdirs();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system knows the input method the manifest declares, not enabled yet.
        InputMethodInfo latinIme = new InputMethodInfo(app, app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0));
        // Only this one input method is listed; get(0) above throws if the package declares no
        // input-method service.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(latinIme));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<KeyboardSettingGuideActivity> guideController =
                Robolectric.buildActivity(KeyboardSettingGuideActivity.class, launcher).setup();
        KeyboardSettingGuideActivity guide = guideController.get();
        idle(1500);
        step("launcher " + launcher.getComponent().getShortClassName() + " created", guide, "01-guide-step1");

        // Step 1: the guide's button, its preview dialog, then the system's input-method settings.
        guide.findViewById(R.id.step_anim_button).performClick();
        // The latest dialog is the one the click just showed; the cast expects an AlertDialog.
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        line("step 1 clicked: preview dialog \"" + text(preview, R.id.title_preview_dialog) + "\"");
        preview.getWindow().findViewById(R.id.guide_preview_dialog_ok).performClick();
        // Robolectric records the started intent without opening settings; getNextStartedActivity
        // takes it off the queue, so the next call returns the next intent.
        Intent settings = shadowOf(guide).getNextStartedActivity();
        guideController.pause().stop();
        line("opened " + settings.getAction());
        idle(1200);
        // Enabled while the guide is stopped, so the guide finds the change when it comes back, as
        // on a device.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(latinIme));
        line("input-method settings: " + latinIme.getId() + " enabled");
        idle(300);
        // The next intent the guide started is delivered back to it; restart() then resume()
        // replay its return to the foreground.
        Intent back = shadowOf(guide).getNextStartedActivity();
        guideController.newIntent(back).restart().resume();
        idle(2000);
        step("back in the guide from " + settings.getAction(), guide, "02-guide-step2");

        // Step 2: the guide's button opens the input-method picker; the user picks this keyboard.
        guide.findViewById(R.id.step_anim_button).performClick();
        idle(600);
        line("step 2 clicked: input-method picker shown");
        // Writing the default input method is what a choice in the system picker does; the idle
        // below gives the guide time to see it and start the main screen.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, latinIme.getId());
        line("input-method picker: " + latinIme.getId() + " chosen as default");
        idle(1500);
        Intent main = shadowOf(guide).getNextStartedActivity();
        line("guide finishing=" + guide.isFinishing() + ", hands over to " + main.getComponent().getShortClassName());
        // Destroyed, as the guide is left for the main screen, which is built from the intent the
        // guide sent so it gets the same extras.
        guideController.pause().stop().destroy();

        // The main screen, with its consent, contacts guide and permission requests.
        ActivityController<KeyboardMainActivity> mainController =
                Robolectric.buildActivity(KeyboardMainActivity.class, main).setup();
        KeyboardMainActivity activity = mainController.get();
        idle(500);
        // The contacts guide dialog may not appear: it is dismissed with its negative button only
        // when the latest dialog is an AlertDialog still showing.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            AlertDialog guideDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            line("main screen: contacts guide \"" + ((TextView) guideDialog.findViewById(android.R.id.message)).getText() + "\"");
            guideDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(100);
        }
        // getLastRequestedPermission is null when the screen requested nothing, which prints an
        // empty list.
        line("main screen: permissions requested "
                + String.join(", ", shadowOf(activity).getLastRequestedPermission() == null ? new String[0]
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Parallel arrays: tabs[i] is clicked and its screen saved under names[i], so both must
        // keep the same length.
        int[] tabs = {R.id.whats_app_sticker, R.id.sticker, R.id.store, R.id.setting};
        String[] names = {"03-tab-whatsapp-stickers", "04-tab-stickers", "05-tab-store", "06-tab-settings"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Three seconds per tab give each tab's loading and animations time to settle before
            // the shot.
            idle(3000);
            step("tab " + activity.getSupportActionBar().getTitle(), activity, names[i]);
        }

        // The keyboard: the floating button opens the try-keyboard field; LatinIME starts on it.
        activity.findViewById(R.id.show_keyboard).performClick();
        EditText field = activity.findViewById(R.id.input_text);
        line("try-keyboard field shown=" + field.isShown() + ", focused=" + field.hasFocus());
        // LatinIME is built as a bare service that nothing binds, so its input view is created and
        // set by hand.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        View inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        // Set after onCreateInputConnection has filled the rest of editorInfo, as the system fills
        // in the client's package.
        editorInfo.packageName = activity.getPackageName();
        ime.onCreateInputMethodInterface().startInput(connection, editorInfo);
        ime.onStartInputView(editorInfo, false);
        for (char c : "hello".toCharArray()) {
            // Keys are found by their tag, the character code as an Integer; findViewWithTag
            // returns null for a missing key, and the click then throws.
            inputView.findViewWithTag((int) c).performClick();
        }
        inputView.findViewWithTag((int) ' ').performClick();
        idle(500);
        line("keyboard typed into the field: \"" + field.getText() + "\"");
        // Drawn at the decor's width so the keyboard image lines up with the screen shots.
        shot(inputView, activity.getWindow().getDecorView().getWidth(), "07-keyboard");
        step("keyboard shown on the main screen's field", activity, "08-main-with-field");
        mainController.pause().stop().destroy();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper clock in 100 ms slices so tasks posted along the way run in order,
     * then runs what is due now. idle(1500) makes 15 slices, idle(250) makes 3 (300 ms), and
     * idle(0) only runs the final pass.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void line(String text) {
        System.out.println("[start] " + text);
    }

    private static void step(String text, Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        File file = draw(decor, decor.getWidth(), decor.getHeight(), name);
        line(text + " -> " + file);
    }

    /**
     * The input view's window cannot be shown here (it has no window token), so the view is
     * measured at the screen's width and given the pre-draw pass a window's traversal would run
     * (single-line TextViews scroll their text into view there).
     */
    private static void shot(View view, int width, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        preDraw(view);
        line("keyboard input view -> " + draw(view, width, view.getMeasuredHeight(), name));
    }

    /**
     * Dispatches on each view in the tree, not only the root: a view without a window keeps its
     * own observer, so listeners added to children are reached only this way.
     */
    private static void preDraw(View view) {
        view.getViewTreeObserver().dispatchOnPreDraw();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                preDraw(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * White is painted first so transparent areas do not come out see-through in the PNG; PNG
     * ignores the quality value. createBitmap throws if width or height is 0, as for a view that
     * was never laid out.
     */
    private static File draw(View view, int width, int height, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
