/*
 * Walks the user through two setup steps for this keyboard: first enabling it in the system input
 * method settings, then picking it as the default input method. One animated button shows the
 * current step's title, and taps lead either to a preview dialog that opens the settings screen or
 * to the system input method picker. While the user is in those screens, mGetBackHereHandler polls
 * the keyboard state. When enabling succeeds, this activity is brought back to the front. When
 * choosing succeeds, the animations stop, and once the button reports it is done,
 * KeyboardMainActivity opens. A ripple-then-jump animation loop runs on the button; onResume
 * starts it and onPause stops it.
 */
package com.lorvidor.android.keyboard.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SetupSupport;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.CustomToast;
import com.lorvidor.android.keyboard.view.animbutton.JumpAnimationUtil;
import com.lorvidor.android.keyboard.view.animbutton.SeparateShapesView;
import com.lorvidor.android.keyboard.view.rippleview.RippleView;

/**
 * Implements the button's animation listener so the button can report when its expand animation
 * finishes and when the whole sequence is done.
 */
public class KeyboardSettingGuideActivity extends Activity
        implements SeparateShapesView.OnButtonAnimationListener {
    /**
     * Step codes stored in keyboardSettingStatus; checkKeyboardSettingStatus assigns the first
     * two.
     */
    private static final int KEYBOARD_UN_CHOOSE = 0;
    private static final int KEYBOARD_UN_SWITCH = 1;
    private static final int KEYBOARD_CHOSE_AND_SWITCHED = 2;
    private static final String TAG = KeyboardSettingGuideActivity.class.getSimpleName();
    /**
     * Message code for the enable-state poll. onStart removes any pending copies, so this poll
     * stops once the activity is visible again.
     */
    private static final int KEY_MESSAGE_RETURN_TO_APP = 446;
    /**
     * This message triggers onCheckChooseState, which checks whether the
     * keyboard is now the default input method.
     */
    private static final int KEY_MESSAGE_CHECK_CHOOSE_STATE = 447;
    /**
     * Ripple starts are posted here rather than on mGetBackHereHandler, so onDestroy's removal
     * does not reach them; only clearRippleAndJumpAnimation removes them, using the last stored
     * rippleRunnable.
     */
    private static Handler rippleHandler = new Handler();
    private InputMethodManager inputMethodManager;
    private TextView stepAnimTextView;
    private RippleView rippleView;
    /**
     * Half the ripple view's measured size. Height is read only as a "measured yet" flag: zero
     * means setRippleAndJumpAnimation must wait for a layout pass first.
     */
    private float rippleViewWidth = 0.0f;
    private float rippleViewHeight = 0.0f;
    /**
     * Gates every stage of the ripple/jump loop. Each stage checks it before scheduling the next,
     * so setting it false ends the loop at its next step.
     */
    private boolean isShowButtonAnimation = true;
    /**
     * Chooses the delay before the next ripple: 1000 ms when true, 200 ms after that.
     * clearRippleAndJumpAnimation sets it back to true.
     */
    private boolean isFirstShowButtonAnimation = true;
    /**
     * Set false once both setup steps pass. From then on, the ripple runnable clears the ripple
     * view instead of animating it.
     */
    private boolean isShowLastTime = true;
    /**
     * Drives the polling that notices the user's choices in other screens. Each check runs 200 ms
     * after it is queued, and while the step is not done it queues itself again, so it repeats
     * every 200 ms until that step succeeds or onDestroy drops what is queued.
     */
    private Handler mGetBackHereHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case KEY_MESSAGE_RETURN_TO_APP:
                            KeyboardSettingGuideActivity.this.onCheckEnableState();
                            break;
                        case KEY_MESSAGE_CHECK_CHOOSE_STATE:
                            KeyboardSettingGuideActivity.this.onCheckChooseState();
                            break;
                        default:
                            super.handleMessage(msg);
                    }
                }
            };
    private SeparateShapesView stepAnimButton;
    private JumpAnimationUtil jumpAnimationUtil;
    private AlertDialog previewToSettingPageDialog;
    private Runnable rippleRunnable;
    /**
     * Written by checkKeyboardSettingStatus; nothing in this class reads it back.
     */
    private int keyboardSettingStatus;
    /**
     * Refreshed from getApplicationContext on every poll before the SetupSupport checks use it.
     */
    private Context mAppContext;
    /**
     * At most one CustomToast is kept. cancelToast drops it, so the next showToast builds a new
     * one.
     */
    private CustomToast toast;

    /**
     * Runs 200 ms after each checkEnableState. If the keyboard is enabled, it brings this activity
     * forward and updates the button. Otherwise it queues another check, so polling continues
     * until enabling succeeds, onStart removes the message, or onDestroy clears the handler.
     */
    private void onCheckEnableState() {
        mAppContext = getApplicationContext();
        if (mAppContext != null
                && SetupSupport.isThisKeyboardEnabled(mAppContext, inputMethodManager)) {
            // CLEAR_TOP with SINGLE_TOP brings the existing instance to the front instead of
            // stacking a new one on top of the settings screen.
            Intent intent = new Intent(KeyboardSettingGuideActivity.this, getClass());
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            KeyboardSettingGuideActivity.this.startActivity(intent);
            isShowButtonAnimation = false;

            // The button title is the step marker. Only when it still reads the formatted step1
            // text (step1_text with the upper-cased app name) does the button expand after 500 ms
            // and get its new title.
            if (stepAnimButton != null
                    && stepAnimButton
                    .getCenterShapeTitle()
                    .equals(
                            String.format(
                                    getResources().getString(R.string.step1_text),
                                    getResources().getString(R.string.keyboard_app_name).toUpperCase()))) {
                mGetBackHereHandler.postDelayed(
                        () -> {
                            stepAnimButton.expand(true);
                            // Checked again inside the delayed block because the state may have
                            // changed during the 500 ms wait. Still enabled gives the step2 title;
                            // otherwise the step1 title stays.
                            if (!SetupSupport.isThisKeyboardEnabled(
                                    KeyboardSettingGuideActivity.this, inputMethodManager)) {
                                stepAnimButton.setCenterShapeTitle(
                                        String.format(
                                                KeyboardSettingGuideActivity.this
                                                        .getResources()
                                                        .getString(R.string.step1_text),
                                                KeyboardSettingGuideActivity.this
                                                        .getResources()
                                                        .getString(R.string.keyboard_app_name)
                                                        .toUpperCase()));
                            } else {
                                stepAnimButton.setCenterShapeTitle(
                                        String.format(
                                                KeyboardSettingGuideActivity.this
                                                        .getResources()
                                                        .getString(R.string.step2_text),
                                                KeyboardSettingGuideActivity.this
                                                        .getResources()
                                                        .getString(R.string.keyboard_app_name)
                                                        .toUpperCase()));
                            }
                            stepAnimButton.setCenterShapeTitleToButton();
                        },
                        500);
            }
            cancelToast();
        } else {
            // Not enabled yet: queue the next check 200 ms out, which loops back into this method.
            checkEnableState();
        }
    }

    /**
     * Runs 200 ms after each checkChooseState. Both steps must pass. Success stops the toast and
     * the animation loop and collapses the button with expand(false). Failure resets the step2
     * title and queues another check.
     */
    private void onCheckChooseState() {
        mAppContext = getApplicationContext();
        if (SetupSupport.isThisKeyboardEnabled(mAppContext, inputMethodManager)
                && SetupSupport.isThisKeyboardSetAsDefaultIME(mAppContext, inputMethodManager)) {
            cancelToast();
            isShowButtonAnimation = false;
            isShowLastTime = false;
            clearRippleAndJumpAnimation();
            if (stepAnimButton != null) {
                stepAnimButton.expand(false);
            }
        } else {
            // Only the step2 title is set here, because this poll starts only after the keyboard
            // is already enabled.
            if (stepAnimButton != null) {
                stepAnimButton.setCenterShapeTitle(
                        String.format(
                                getResources().getString(R.string.step2_text),
                                getResources().getString(R.string.keyboard_app_name).toUpperCase()));
                stepAnimButton.setCenterShapeTitleToButton();
            }
            checkChooseState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        PurchaseUtil.SyncPurchaseAfterInstall(this);
        PurchaseUtil.SyncPurchaseSubscriptions(this);

        // Marks the guide as shown before the early-exit check, so the flag is stored even when
        // this screen is left at once.
        SharedPrefsUtil.setGuideShown(getApplicationContext());
        // Both steps are already done, so go straight to the main screen. finish() does not end
        // onCreate, so the layout and view setup below still run.
        if (SetupSupport.isThisKeyboardEnabled(this, inputMethodManager)
                && SetupSupport.isThisKeyboardSetAsDefaultIME(this, inputMethodManager)) {
            startActivity(new Intent(KeyboardSettingGuideActivity.this, KeyboardMainActivity.class));
            KeyboardSettingGuideActivity.this.finish();
        } else {
            // The call is made only when no ad is recorded as loaded, the user is not subscribed,
            // and the device runs below Android 8.1.
            if (!SharedPrefsUtil.isAdLoaded(this)
                    && !PurchaseUtil.isSubscribed(this)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                cacheAdmobInterstitial();
            }
        }
        setContentView(R.layout.melons_activity_keyboard_guide_static);
        initView();
        AnalysisHelper.onEvent(KeyboardSettingGuideActivity.this, "PageViewGuide");
    }

    private void cacheAdmobInterstitial() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the enable poll is dropped here. A pending choose-state poll keeps running.
        mGetBackHereHandler.removeMessages(KEY_MESSAGE_RETURN_TO_APP);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the animation loop and hides the toast while another screen or the picker covers
        // this one. onResume starts both again.
        clearRippleAndJumpAnimation();
        cancelToast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop before the status check so the button animates again after coming back
        // from settings. The status check then refreshes the title and, when the keyboard is not
        // enabled, the click targets.
        startGuideButtonAnimation();
        checkKeyboardSettingStatus();
        cancelToast();
    }

    /**
     * Wraps the button in JumpAnimationUtil only once and reuses it on later resumes.
     */
    private void startGuideButtonAnimation() {
        if (jumpAnimationUtil == null) {
            jumpAnimationUtil = JumpAnimationUtil.with(stepAnimButton);
        }
        setRippleAndJumpAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every queued poll, the 500 ms expand block and delayed toasts, since all of them
        // were posted on this handler.
        mGetBackHereHandler.removeCallbacksAndMessages(null);
        Logger.e(TAG, "onDestroy");
    }

    /**
     * Safe to call repeatedly; once the toast is null, later calls do nothing.
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancelCurrentAlert();
            toast = null;
        }
    }

    /**
     * Reuses the existing CustomToast if there is one, so repeated hints replace each other
     * instead of piling up.
     */
    private void showToast(boolean isChose, String message) {
        if (toast == null) {
            toast = new CustomToast(this);
        }
        toast.showCustomToast(isChose, message);
    }

    /**
     * Finds the views, fills the HTML hint texts, sets the initial step state, and then installs
     * the click handling.
     */
    private void initView() {
        TextView guideServiceText = findViewById(R.id.guide_service_text);
        stepAnimButton = findViewById(R.id.step_anim_button);
        stepAnimButton.setOnButtonAnimationListener(this);
        stepAnimTextView = findViewById(R.id.step_anim_text);
        rippleView = findViewById(R.id.ripple_view);

        final TextView text = findViewById(R.id.text);
        text.setText(Html.fromHtml(getString(R.string.custom_guide_hint_text_static)));
        guideServiceText.setText(Html.fromHtml(getString(R.string.custom_guide_bottom_text)));
        guideServiceText.setMovementMethod(LinkMovementMethod.getInstance());
        // Order matters: on step1 this sets guide_root's listener to goToDeviceLanguageSettings,
        // and initStepAnimTextViewClick then replaces it with the listener that checks the state
        // at click time.
        checkKeyboardSettingStatus();
        initStepAnimTextViewClick();

        ImageView keyboardNameView = findViewById(R.id.keyboard_name);
        ViewGroup.LayoutParams layoutParams = keyboardNameView.getLayoutParams();
        // Both sides are set to the screen width, so the image is always a square as wide as the
        // screen.
        layoutParams.height = ScreenUtil.getScreenWidth(this);
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        keyboardNameView.setLayoutParams(layoutParams);
    }

    private void onGuideAnimationReady(
            RelativeLayout layout, TextView customTextView, TextView enableTextView) {
        buttonAnimation(layout, customTextView, enableTextView);
        initStepAnimTextViewClick();
    }

    private void buttonAnimation(View v1, View v2, View v3) {
        AnimatorSet animator1 = startAnim(v1);
        AnimatorSet animator2 = startAnim(v2);
        Animator animator3 = startServiceAnim(v3);
        animator1.setStartDelay(0);
        animator2.setStartDelay(150);
        animator3.setStartDelay(300);
        animator1.start();
        animator2.start();
        animator3.start();
    }

    private AnimatorSet startAnim(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 300f, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animatorSet.setDuration(500);
        animatorSet.play(translationY).with(alpha);
        animatorSet.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        return animatorSet;
    }

    private Animator startServiceAnim(final View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alpha.setDuration(500);
        alpha.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        return alpha;
    }

    /**
     * The hint appears over the screen the user was sent to: 400 ms after opening the picker
     * (isChose true, step2 text) or 1000 ms after opening settings (false, step1 text).
     */
    private void showCustomToastOfGesture(boolean isChose) {
        int delayMillis = 400;
        if (!isChose) {
            delayMillis = 1000;
        }
        mGetBackHereHandler.postDelayed(
                () -> {
                    if (isChose) {
                        showToast(
                                isChose,
                                String.format(
                                        getResources().getString(R.string.step2_text),
                                        getResources().getString(R.string.keyboard_app_name).toUpperCase()));
                    } else {
                        showToast(
                                isChose,
                                String.format(
                                        getResources().getString(R.string.step1_text),
                                        getResources().getString(R.string.keyboard_app_name).toUpperCase()));
                    }
                },
                delayMillis);
    }

    /**
     * The listener checks the enabled state on each click rather than at setup, so one listener
     * serves both steps: not enabled opens the preview dialog, enabled opens the picker.
     */
    private void initStepAnimTextViewClick() {
        final View.OnClickListener listener =
                v -> {
                    if (!SetupSupport.isThisKeyboardEnabled(
                            KeyboardSettingGuideActivity.this, inputMethodManager)) {
                        showPreviewDialog();
                    } else {
                        handleSelectLanguageDialog();
                    }
                };

        findViewById(R.id.guide_root).setOnClickListener(listener);
        stepAnimTextView.setOnClickListener(listener);
    }

    /**
     * Sets the title from the live state. When the keyboard is not enabled, it shows step1 and
     * points guide_root and the button at the preview dialog. When it is enabled but not the
     * default, it shows step2 and leaves the click targets as they are. When both steps pass, the
     * title is left unchanged.
     */
    private void checkKeyboardSettingStatus() {
        if (!SetupSupport.isThisKeyboardEnabled(this, inputMethodManager)
                && stepAnimButton != null) {
            stepAnimButton.setCenterShapeTitle(
                    String.format(
                            getResources().getString(R.string.step1_text),
                            getResources().getString(R.string.keyboard_app_name).toUpperCase()));
            findViewById(R.id.guide_root).setOnClickListener(goToDeviceLanguageSettings);
            stepAnimButton.setOnClickListener(goToDeviceLanguageSettings);
            keyboardSettingStatus = KEYBOARD_UN_CHOOSE;
        } else if (!SetupSupport.isThisKeyboardSetAsDefaultIME(this, inputMethodManager)
                && stepAnimButton != null) {
            stepAnimButton.setCenterShapeTitle(
                    String.format(
                            getResources().getString(R.string.step2_text),
                            getResources().getString(R.string.keyboard_app_name).toUpperCase()));
            keyboardSettingStatus = KEYBOARD_UN_SWITCH;
        }
        // Runs in all three cases, including when the title was not changed, so the button always
        // shows the current title.
        if (stepAnimButton != null) {
            stepAnimButton.setCenterShapeTitleToButton();
        }
    }

    /**
     * The choose-state poll is queued before the picker opens, so the first check lands 200 ms
     * later while the picker is still showing.
     */
    private void handleSelectLanguageDialog() {
        AnalysisHelper.onEvent(this, "GuideSwitchKeyboardClick");
        checkChooseState();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        showCustomToastOfGesture(true);
        AnalysisHelper.onEvent(KeyboardSettingGuideActivity.this, "PageViewSwitchKeyboard");
    }

    /**
     * Starts the enable poll first, then opens the system input method settings screen and
     * schedules the step1 hint.
     */
    private void handleDeviceLanguageSettings() {
        checkEnableState();
        AnalysisHelper.onEvent(this, "GuideChooseKeyboardClick");
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // NO_HISTORY drops the settings screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
            showCustomToastOfGesture(false);
            AnalysisHelper.onEvent(KeyboardSettingGuideActivity.this, "PageViewChooseKeyboard");
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(
                    getApplicationContext(), R.string.setup_wizard_step_one_action_error_no_settings_activity, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Replaces this guide with the main screen using the custom enter and exit animations, and
     * finishes it so Back does not return here.
     */
    private void toKeyboardMainActivity() {
        startActivity(new Intent(KeyboardSettingGuideActivity.this, KeyboardMainActivity.class));
        overridePendingTransition(R.anim.activity_anim_enter, R.anim.activity_anim_exit);
        KeyboardSettingGuideActivity.this.finish();
        Logger.e(TAG, "finish");
    }

    /**
     * Each call queues its own message. Two calls therefore start two poll chains, and each runs
     * until success, onStart or onDestroy.
     */
    private void checkEnableState() {
        mGetBackHereHandler.sendMessageDelayed(
                mGetBackHereHandler.obtainMessage(KEY_MESSAGE_RETURN_TO_APP), 200);
    }

    /**
     * Unlike the enable poll, onStart does not remove these messages. Only success in
     * onCheckChooseState or onDestroy ends the chain.
     */
    private void checkChooseState() {
        mGetBackHereHandler.sendMessageDelayed(
                mGetBackHereHandler.obtainMessage(KEY_MESSAGE_CHECK_CHOOSE_STATE), 200);
    }

    /**
     * Called when the button's expand animation ends. It restarts the loop and sets the click
     * targets from the title: the step2 text leads to the picker, and any other title leads to the
     * preview dialog.
     */
    @Override
    public void onButtonAnimationFinished() {
        isShowButtonAnimation = true;
        startGuideButtonAnimation();
        if (stepAnimButton != null) {
            if (stepAnimButton
                    .getCenterShapeTitle()
                    .equals(
                            String.format(
                                    getResources().getString(R.string.step2_text),
                                    getResources().getString(R.string.keyboard_app_name).toUpperCase()))) {
                findViewById(R.id.guide_root).setOnClickListener(showSwitchImeDialogListener);
                stepAnimButton.setOnClickListener(showSwitchImeDialogListener);
            } else {
                findViewById(R.id.guide_root).setOnClickListener(goToDeviceLanguageSettings);
                stepAnimButton.setOnClickListener(goToDeviceLanguageSettings);
            }
        }
    }

    /**
     * Before the ripple view has been measured, startRippleViewAnimation waits for the next layout
     * pass; after that it starts directly.
     */
    private void setRippleAndJumpAnimation() {
        if (isShowButtonAnimation) {
            if (rippleViewHeight == 0.0f) {
                rippleView
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // The listener is removed on its first call, so each
                                        // registration measures the view only once.
                                        Utils.removeGlobalLayoutListener(rippleView, this);
                                        // Integer division happens before the float conversion.
                                        // For example, a height of 301 px stores 150. A height of
                                        // 0 or 1 px stores 0, so the next call registers a new
                                        // listener.
                                        rippleViewWidth = rippleView.getWidth() / 2;
                                        rippleViewHeight = rippleView.getHeight() / 2;
                                        startRippleViewAnimation();
                                    }
                                });
            } else {
                startRippleViewAnimation();
            }
        }
    }

    /**
     * Schedules one ripple. When the ripple completes it starts the jump, and the jump's
     * completion calls this method again, forming the loop. The loop runs only while
     * isShowButtonAnimation is true.
     */
    private void startRippleViewAnimation() {
        if (isShowButtonAnimation) {
            rippleRunnable =
                    () -> {
                        rippleView.setOnRippleCompleteListener(
                                rippleView -> {
                                    if (isShowButtonAnimation) {
                                        startJumpAnimation();
                                    }
                                });
                        rippleView.setCentered(true);
                        if (isShowLastTime) {
                            rippleView.animateRipple(0, 0);
                        } else {
                            rippleView.clearAnimation();
                        }
                    };
            // The first ripple after a start or a clear waits 1000 ms; later rounds wait 200 ms.
            // For example, a start followed by three rounds gives waits of 1000, 200, 200 and 200
            // ms.
            if (isFirstShowButtonAnimation) {
                rippleHandler.postDelayed(rippleRunnable, 1000);
                isFirstShowButtonAnimation = false;
            } else {
                rippleHandler.postDelayed(rippleRunnable, 200);
            }
        }
    }

    /**
     * Pulses the button between 104% and 96% scale over 200 ms, starting after 300 ms, and then
     * hands control back to startRippleViewAnimation.
     */
    private void startJumpAnimation() {
        jumpAnimationUtil
                .scaleFrom(1.04f)
                .scaleTo(0.96f)
                .in(200)
                .after(300L)
                .start();
        jumpAnimationUtil.setOnJumpAnimationCompleteListener(
                () -> KeyboardSettingGuideActivity.this.startRippleViewAnimation());
    }

    private void clearRippleAndJumpAnimation() {
        // Resetting this flag means the next start waits the full 1000 ms again.
        isFirstShowButtonAnimation = true;
        if (jumpAnimationUtil != null) {
            jumpAnimationUtil.clearAnimation();
        }
        if (rippleHandler != null && rippleRunnable != null) {
            rippleHandler.removeCallbacks(rippleRunnable);
        }
        rippleView.clearAnimation();
    }

    /**
     * Called by the button when its sequence is done. The loop stops whatever the state, and the
     * main screen opens only if both steps pass.
     */
    @Override
    public void onButtonAnimationDone() {
        isShowButtonAnimation = false;
        clearRippleAndJumpAnimation();
        if (SetupSupport.isThisKeyboardEnabled(this, inputMethodManager)
                && SetupSupport.isThisKeyboardSetAsDefaultIME(this, inputMethodManager)) {
            toKeyboardMainActivity();
            AnalysisHelper.onEvent(this, "SwitchKeyboardToDefaultIME");
        }
    }

    /**
     * Pauses the animation loop while the dialog shows. Its OK button dismisses the dialog and
     * opens the settings screen.
     */
    public void showPreviewDialog() {
        isShowButtonAnimation = false;
        previewToSettingPageDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window gets the custom layout, so the views looked up
        // below come from that layout.
        previewToSettingPageDialog.show();
        Window window = previewToSettingPageDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.guide_preview_to_setting_page);
            // title
            ((TextView) (window.findViewById(R.id.title_preview_dialog)))
                    .setText(
                            String.format(
                                    getString(R.string.guide_preview_dialog_content_title),
                                    getString(R.string.keyboard_app_name)));
            // content
            ((TextView) (window.findViewById(R.id.content_preview_dialog)))
                    .setText(
                            String.format(
                                    getString(R.string.guide_preview_dialog_content),
                                    getString(R.string.keyboard_app_name),
                                    getString(R.string.keyboard_app_name)));
            // ok btn
            window.findViewById(R.id.guide_preview_dialog_ok)
                    .setOnClickListener(
                            v -> {
                                previewToSettingPageDialog.dismiss();
                                handleDeviceLanguageSettings();
                                AnalysisHelper.onEvent(this, "GuidePreviewDialogOkClick");
                            });
        } else {
            // No window to fill, so the dialog is skipped and the settings screen opens directly.
            handleDeviceLanguageSettings();
        }
        // Any dismissal, including the one from OK, turns the flag back on and restarts the ripple
        // loop.
        previewToSettingPageDialog.setOnDismissListener(
                dialog -> {
                    isShowButtonAnimation = true;
                    setRippleAndJumpAnimation();
                });
    }

    /**
     * Used while the keyboard is not yet enabled; leads to the preview dialog and then the
     * settings screen.
     */
    private final View.OnClickListener goToDeviceLanguageSettings = v -> showPreviewDialog();

    /**
     * Used once the title shows step2; opens the input method picker and starts the choose-state
     * poll.
     */
    private final View.OnClickListener showSwitchImeDialogListener =
            v -> handleSelectLanguageDialog();
}
