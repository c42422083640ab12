/*
 * Shows a looping hand demonstration in a toast, either a hand tapping a checkbox or a hand
 * flicking a switch on. showCustomToast sets up one of the two modes and starts a chain: the hand
 * moves down and back up, then after a 400 ms wait either the checkbox gets a ripple and its
 * checked image or the hand slides right while the switch turns on. The end of each run calls
 * cancelAlertDelay, which replays the toast until three shows have been made and then cancels it.
 * The chained steps share one handler and runnable pair, so each step drops the pending runnable
 * before posting its own.
 */
package com.lorvidor.android.keyboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.view.rippleview.RippleView;

public class CustomToast extends Toast {
    private Context context;
    /**
     * The inner toast that showCustomToast configures and shows and that cancelCurrentAlert
     * cancels.
     */
    private Toast toast;
    /** Show the notification for a short period of time.
     * @see #setDuration
     */
    public static final int LENGTH_SHORT = 0;

    /** Show the notification for a long period of time.
     * @see #setDuration
     */
    public static final int LENGTH_LONG = 1;

    private View toastView;
    private SwitchCompat toastSwitch;
    private ImageView toastHand;
    private TextView toastTextView;
    private RippleView toastRippleView;
    private ImageView toastCheckbox;
    private ImageView toastHandLeft;

    /**
     * Handler and runnable of the pending chained step. Each step removes the previous runnable
     * before replacing both, and cancelCurrentAlert removes the last one.
     */
    private Handler handler;
    private Runnable runnable;

    private String toastContent;
    private final int WHAT = 100;
    private boolean isHasCheckbox = false;

    /**
     * Once cancelCurrentAlert sets this it is never cleared, so a cancelled instance ignores later
     * showCustomToast calls.
     */
    private boolean isCanceled = false;
    /**
     * Counts shows, replays included; cancelAlertDelay stops replaying once the count reaches 3.
     */
    private int toastNum = 0;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
        toastView = LayoutInflater.from(context).inflate(R.layout.custom_setting_guide_toast, null);
        toastSwitch = toastView.findViewById(R.id.toast_switch);
        toastHand = toastView.findViewById(R.id.toast_hand);
        toastTextView = toastView.findViewById(R.id.toast_text);
        toastRippleView = toastView.findViewById(R.id.toast_ripple);
        toastCheckbox = toastView.findViewById(R.id.toast_checkbox);
        toastHandLeft = toastView.findViewById(R.id.toast_hand_left);

        toastHand.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.guide_cursor_move_icon_hand));
        setToastCheckboxUncheckedImage();

        isCanceled = false;
        toast = new Toast(context);
    }

    /**
     * Must run on a thread with a Looper, because the chained steps create Handlers with the
     * no-argument constructor. The checkbox mode animates toastHandLeft and resets the checkbox
     * image; the switch mode animates toastHand and unchecks the switch.
     */
    public void showCustomToast(boolean hasCheckbox, String content) {
        if (isCanceled) {
            return;
        }
        toastNum++;
        isHasCheckbox = hasCheckbox;
        this.toastContent = content;

        if (hasCheckbox) {
            toastCheckbox.setVisibility(View.VISIBLE);
            toastHandLeft.setVisibility(View.VISIBLE);
            toastSwitch.setVisibility(View.GONE);
            toastHand.setVisibility(View.GONE);
            setToastCheckboxUncheckedImage();
        } else {
            toastCheckbox.setVisibility(View.GONE);
            toastHandLeft.setVisibility(View.GONE);
            toastSwitch.setVisibility(View.VISIBLE);
            toastSwitch.setChecked(false);
            toastHand.setVisibility(View.VISIBLE);
        }

        if (hasCheckbox) {
            handMoveAnimationYDown(toastHandLeft, hasCheckbox);
        } else {
            handMoveAnimationYDown(toastHand, hasCheckbox);
        }
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        toastTextView.setText(content);
        toast.setView(toastView);
        toast.show();
    }

    private void setToastCheckboxUncheckedImage() {
        Drawable image = ContextCompat.getDrawable(context, R.drawable.ic_choose_kiwi);
        toastCheckbox.setImageDrawable(image);
    }

    /**
     * Hides the hand, then posts the downward 50dp move; the hand reappears only when that move
     * ends and the upward move begins.
     */
    private void handMoveAnimationYDown(final ImageView handImageView, final boolean hasCheckbox) {
        handImageView.setVisibility(View.INVISIBLE);
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        toastSwitch.setChecked(false);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                ObjectAnimator transYAnim = ObjectAnimator.ofFloat(handImageView,
                        "translationY", handImageView.getTranslationY(), ScreenUtil.dip2px(context, 50));
                transYAnim.setDuration(200);
                transYAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        handImageView.setVisibility(View.VISIBLE);
                        handMoveAnimationYup(handImageView, hasCheckbox);
                    }
                });
                transYAnim.start();
            }
        };
        handler.post(runnable);
    }

    /**
     * Returns the hand to its resting height, then branches on the mode.
     */
    private void handMoveAnimationYup(ImageView handImageView, final boolean hasCheckbox) {

        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(handImageView,
                "translationY", handImageView.getTranslationY(), 0);
        transYAnim.setDuration(300);
        transYAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!hasCheckbox) {
                    handMoveAnimationX();
                } else {
                    setToastCheckboxChecked();
                }
            }
        });
        transYAnim.start();
    }

    /**
     * After 400 ms this plays the ripple, swaps in the checked image 300 ms later through
     * checkboxChecked, hides the left hand and starts the replay step.
     */
    private void setToastCheckboxChecked() {
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        toastSwitch.setChecked(false);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                toastRippleView.animateRipple(ScreenUtil.dip2px(context, 20), ScreenUtil.dip2px(context, 10));
                checkboxChecked();
                setToastHandInvisible(toastHandLeft);
                cancelAlertDelay();
            }
        };
        handler.postDelayed(runnable, 400);
    }

    /**
     * After 400 ms this slides toastHand 20dp right while checking the switch; when the slide ends
     * it schedules the replay and hides the hand.
     */
    private void handMoveAnimationX() {
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        toastSwitch.setChecked(false);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                ObjectAnimator transXAnim = ObjectAnimator.ofFloat(toastHand,
                        "translationX", toastHand.getTranslationX(), ScreenUtil.dip2px(context, 20));
                transXAnim.setDuration(250);
                transXAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        cancelAlertDelay();
                        setToastHandInvisible(toastHand);
                    }
                });
                transXAnim.start();
                toastSwitch.setChecked(true);
            }
        };
        handler.postDelayed(runnable, 400);
    }

    public void checkboxChecked() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Drawable image = ContextCompat.getDrawable(context, R.drawable.toast_switch_selected);
                toastCheckbox.setImageDrawable(image);
            }
        }, 300);
    }

    public void setToastHandInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides toastHand back to translationX 0 so the next show starts from rest. Because toastNum
     * is incremented before this runs, the first show gives 1 and replays, the second gives 2 and
     * replays, and the third gives 3 and schedules cancellation, so the chain makes at most three
     * shows.
     */
    public void cancelAlertDelay() {
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(toastHand,
                "translationX", toastHand.getTranslationX(), 0);
        transYAnim.setDuration(250);
        transYAnim.start();

        if (toastNum < 3) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, because cancellation may arrive during the
                    // 500 ms wait.
                    if (!isCanceled) {
                        showCustomToast(isHasCheckbox, toastContent);
                    }
                }
            }, 500);
        } else {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelCurrentAlert();
                }
            }, 600);
        }
    }

    /**
     * Only the runnable in the shared field is removed here. Delayed posts from checkboxChecked
     * and cancelAlertDelay still run, and the isCanceled flag holds back the replay.
     */
    public void cancelCurrentAlert() {
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        if (toastView != null) {
            isCanceled = true;
            toast.cancel();
        }
    }
}
