package com.lorvidor.android.keyboard.quicktext;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.support.v4.view.ViewPager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.TestKeyboardActivity;

import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The keyboard as Android runs it: the app's typing screen with its text field, and LatinIME
 * created as an input method, started on that field (its EditorInfo and InputConnection) with
 * its input view shown.
 */
public final class KeyboardHost {
    public final TestKeyboardActivity activity;
    public final EditText field;
    public final LatinIME ime;
    public final View input;
    /** Content (GIFs, stickers) the field received through commitContent. */
    public final List<ContentInfo> received = new ArrayList<>();

    /** acceptsGif: the field declares image/gif content, as messengers do. */
    public KeyboardHost(boolean acceptsGif) {
        activity = Robolectric.buildActivity(TestKeyboardActivity.class).setup().get();
        field = find(activity.getWindow().getDecorView(), EditText.class);
        if (acceptsGif) {
            field.setOnReceiveContentListener(new String[]{"image/gif"}, (v, payload) -> {
                received.add(payload);
                return null;
            });
        }
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        editorInfo.packageName = activity.getPackageName();
        if (acceptsGif) {
            EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/gif"});
        }
        ime = Robolectric.buildService(LatinIME.class).create().get();
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        // The system hands the input window its token when it binds the input method.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        method.startInput(connection, editorInfo);
        ime.showWindow(true);
        input = ime.getWindow().getWindow().getDecorView();
        layout();
    }

    /** The field focused anew: Android starts input on it again, as on a next field. */
    public void restart() {
        EditorInfo editorInfo = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        layout();
    }

    /** Lets the main looper run for a moment, so layout passes and page scrolls finish. */
    public void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the keyboard key that sends code. */
    public void key(int code) {
        List<View> views = all(input);
        for (View v : views) {
            if (Integer.valueOf(code).equals(v.getTag()) && v.isShown()) {
                v.performClick();
                layout();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** The page a ViewPager shows now. */
    public static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
            if (!params.isDecor && (int) ReflectionHelpers.getField(params, "position") == pager.getCurrentItem()) {
                return child;
            }
        }
        throw new AssertionError("no current page");
    }

    /** Downloads a sticker pack from the sticker server the way the store does (files/stickers/id). */
    public static void download(int id) {
        AtomicReference<String> json = new AtomicReference<>();
        HttpRequestUtils.requestStickerPackById(id, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                json.set(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                json.set(t.toString());
            }
        });
        await("pack " + id, () -> json.get() != null);
        Context app = RuntimeEnvironment.getApplication();
        StickerUtil.cacheStickerPack(app, JsonParserUtils.parseStickerPack(json.get()), null);
        await("pack files " + id, () -> new File(StickerUtil.getStickerDirectory(app) + "/" + id + "/tab_icon.png").exists());
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            key(c);
        }
    }

    /** Idles the main looper while background work (network, Glide, pools) runs, until done. */
    public static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out: " + what);
    }

    public void close() {
        KiwiApplication.isInSearchMode = false;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        for (View v : all(root)) {
            if (type.isInstance(v) && v.isShown()) {
                return type.cast(v);
            }
        }
        return null;
    }

    public static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) out.get(i);
                for (int k = 0; k < group.getChildCount(); k++) {
                    out.add(group.getChildAt(k));
                }
            }
        }
        return out;
    }
}
