// Stand-in for SmartRefreshLayout com.scwang.smartrefresh.layout.SmartRefreshLayout (not served by any
// registry): a layout around one content view. Pulling the content down at its top past the header
// height asks the OnRefreshListener to refresh; scrolling the content to its end asks the
// OnLoadMoreListener for more, while load-more is enabled and there is more data. finishRefresh and
// finishLoadMore end those states.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final float mDensity = getResources().getDisplayMetrics().density;
    private int mHeaderHeight = Math.round(60 * mDensity);
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private int mPullOffset;
    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = this::checkLoadMore;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The content is the first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mFooter == null || child != mFooter.getView())) {
                return child;
            }
        }
        return null;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView());
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        footer.getView().setVisibility(mLoading ? VISIBLE : GONE);
        addView(footer.getView());
        return this;
    }

    /** colors[0] is the header and footer background; colors[1], if given, tints a BallPulseFooter. */
    public SmartRefreshLayout setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            if (mHeader != null) {
                mHeader.getView().setBackgroundColor(colors[0]);
            }
            if (mFooter != null) {
                mFooter.getView().setBackgroundColor(colors[0]);
            }
        }
        if (colors.length > 1 && mFooter instanceof BallPulseFooter) {
            ((BallPulseFooter) mFooter).setAnimatingColor(colors[1]);
        }
        return this;
    }

    /** The pull, in dp, that starts a refresh; 0 turns pulling to refresh off. */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        mHeaderHeight = Math.round(heightDp * mDensity);
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.onRefreshFinished();
        }
        setPullOffset(0);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        if (mLoading) {
            mLoading = false;
            if (mFooter != null) {
                mFooter.onLoadingFinished();
                mFooter.getView().setVisibility(GONE);
            }
            View content = content();
            if (content != null) {
                content.setTranslationY(0);
            }
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(this::finishLoadMore, delayed);
        return this;
    }

    private void checkLoadMore() {
        View content = content();
        View target = scrollTarget(content);
        if (mLoadMoreListener == null || !mEnableLoadMore || mNoMoreData || mLoading || mRefreshing
                || target == null || !isShown() || target.canScrollVertically(1)) {
            return;
        }
        mLoading = true;
        if (mFooter != null) {
            View footer = mFooter.getView();
            footer.setVisibility(VISIBLE);
            mFooter.onLoadingStarted();
            if (mFooter.getSpinnerStyle() == SpinnerStyle.Translate && content != null) {
                content.setTranslationY(-footer.getMeasuredHeight());
            }
        }
        mLoadMoreListener.onLoadMore(this);
    }

    /** The first view, depth first from view, that scrolls vertically; null if none does. */
    private static View scrollTarget(View view) {
        if (view == null || view.canScrollVertically(1) || view.canScrollVertically(-1)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollTarget(group.getChildAt(i));
                if (found != null && (found.canScrollVertically(1) || found.canScrollVertically(-1))) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean canPull() {
        View target = scrollTarget(content());
        return mRefreshListener != null && mHeaderHeight > 0 && !mRefreshing && !mLoading
                && (target == null || !target.canScrollVertically(-1));
    }

    private void setPullOffset(int offset) {
        mPullOffset = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.setTranslationY(offset - header.getMeasuredHeight());
            mHeader.onMoving(offset, mHeaderHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && canPull()) {
            mDownY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canPull();
            case MotionEvent.ACTION_MOVE:
                setPullOffset((int) Math.max(0, Math.min((ev.getY() - mDownY) / 2, 2 * mHeaderHeight)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullOffset >= mHeaderHeight && mRefreshListener != null) {
                    mRefreshing = true;
                    setPullOffset(mHeaderHeight);
                    if (mHeader != null) {
                        mHeader.onRefreshStarted();
                    }
                    mRefreshListener.onRefresh(this);
                } else {
                    setPullOffset(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerW = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                MeasureSpec.EXACTLY);
        View content = content();
        if (content != null) {
            content.measure(innerW, MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        if (mHeader != null) {
            mHeader.getView().measure(innerW, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }
        if (mFooter != null) {
            mFooter.getView().measure(innerW, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = content();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(left, top, left + header.getMeasuredWidth(), top + header.getMeasuredHeight());
            header.setTranslationY(mPullOffset - header.getMeasuredHeight());
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            int bottom = b - t - getPaddingBottom();
            footer.layout(left, bottom - footer.getMeasuredHeight(), left + footer.getMeasuredWidth(), bottom);
        }
    }
}
