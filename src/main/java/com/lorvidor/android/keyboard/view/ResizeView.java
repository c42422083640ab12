package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.listener.OnKeyboardHeightChangeListener;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

/**
 * Overlay laid over the keyboard to change its height: a drag bar along the top edge and a done
 * button. Dragging resizes the overlay (between half and all of the maximum height) and the
 * keyboard follows; done hands the chosen height to the keyboard and removes the overlay.
 */
public class ResizeView extends FrameLayout implements ResizeBar.OnSizeChangeListener {

    private OnKeyboardHeightChangeListener mListener;
    private int mMaxHeight;
    private int mStartHeight;
    private int mHeight;

    public ResizeView(Context context) {
        this(context, null);
    }

    public ResizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ContextCompat.getColor(context, R.color.resize_view_background));
        setClickable(true);
    }

    public void setOnKeyboardHeightChangeListener(OnKeyboardHeightChangeListener listener) {
        mListener = listener;
    }

    /**
     * Builds the overlay at the keyboard's current height; maxHeight is the tallest it may grow.
     */
    public void loadView(int maxHeight) {
        mMaxHeight = maxHeight;
        mHeight = mListener != null ? mListener.getKeyboardHeight() : maxHeight;
        mStartHeight = mHeight;
        setHeight(mHeight);
        removeAllViews();

        Context context = getContext();
        ResizeBar bar = new ResizeBar(context, null);
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.resize_bar_color));
        bar.setOnSizeChangeListener(this);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 24), Gravity.TOP));

        TextView done = new TextView(context);
        done.setText(R.string.resize_view_done);
        done.setTextColor(ContextCompat.getColor(context, R.color.white));
        done.setBackgroundColor(ContextCompat.getColor(context, R.color.accent_color));
        int padding = ScreenUtil.dip2px(context, 12);
        done.setPadding(2 * padding, padding, 2 * padding, padding);
        done.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onKeyboardHeightConfirmed(mHeight);
            }
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
        addView(done, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onSizeChanging(int dy) {
        resizeBy(dy);
    }

    @Override
    public void onSizeChanged(int dy) {
        resizeBy(dy);
        mStartHeight = mHeight;
    }

    /**
     * dy is measured from the press and is positive when dragging down, which makes the keyboard
     * lower.
     */
    private void resizeBy(int dy) {
        mHeight = Math.max(mMaxHeight / 2, Math.min(mMaxHeight, mStartHeight - dy));
        setHeight(mHeight);
        if (mListener != null) {
            mListener.onKeyboardHeightChanged(mHeight);
        }
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
