/*
 * Base activity that tints the status bar and, when the static shouldCheck flag is armed, starts
 * polling every 200 ms after onPause to see whether this keyboard has been enabled. Once it is
 * enabled, the activity is brought back to the front. Half a second later, the input method picker
 * opens if the keyboard is not yet the default. Clearing the handler queue in onDestroy ends any
 * polling.
 */
package com.lorvidor.android.keyboard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.SetupSupport;
import com.lorvidor.android.keyboard.utils.StatusBarCompat;
import com.lorvidor.android.keyboard.view.CustomToast;

public class KeyboardBaseActivity extends AppCompatActivity {
    /**
     * Static, so any code can arm the check before sending the user elsewhere; onPause resets it,
     * so one arming starts one polling loop.
     */
    public static boolean shouldCheck = false;
    public static boolean shouldCheckEnable = false;
    private boolean isStatusBarAdded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(ContextCompat.getColor(this, R.color.accent_color));
    }

    public void setStatusBarColor(int color) {
        // Any earlier status bar setup is reset before the new colour is applied, so repeated
        // calls do not stack.
        if (isStatusBarAdded)
            StatusBarCompat.resetStatusBar(this);
        StatusBarCompat.compat(this, color);
        isStatusBarAdded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldCheck) {
            handler.postDelayed(task, 200);
            shouldCheck = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                onCheckEnableState(getApplicationContext());
        }
    };

    private boolean onCheckEnableState(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (SetupSupport.isThisKeyboardEnabled(context, imm)) {
            // These flags bring an existing instance of this activity back to the top instead of
            // stacking a new copy.
            Intent i = new Intent(this, getClass());
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
            handler.removeCallbacks(task);
            // The 500 ms delay lets the relaunched activity come forward before the picker, toast
            // and broadcast follow.
            handler.postDelayed(() -> {
                if (!SetupSupport.isThisKeyboardSetAsDefaultIME(context, imm)) {
                    imm.showInputMethodPicker();
                    CustomToast customToast = new CustomToast(context);
                    customToast.showCustomToast(true, String.format(context.getResources().getString(R.string.step2_text), getString(R.string.keyboard_app_name).toUpperCase()));
                    context.sendBroadcast(new Intent(ToolbarBaseFragment.KEYBAORD_ENABLE_ACTION));
                }
            }, 500);
            return true;
        }
        return false;
    }

    /**
     * Reposts itself every 200 ms and stops once the keyboard is found enabled or the activity is
     * destroyed.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (onCheckEnableState(getApplicationContext()))
                return;
            handler.postDelayed(task, 200);
        }
    };
}
