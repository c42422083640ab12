package com.lorvidor.android.keyboard.ui.store;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.android.keyboard.ui.BaseFragment;

/**
 * A page that loads only when the user actually sees it. Visibility is the combination of the
 * pager's user-visible hint, the hidden state and the resumed state; each change of it is passed
 * on once: onFragmentFirstVisible (first time only), then onFragmentResume / onFragmentPause.
 */
public abstract class LazyLoadBaseFragment extends BaseFragment {

    protected View mRootView;
    private boolean mViewCreated;
    private boolean mFirstVisible = true;
    private boolean mVisibleNow;

    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * Finds and sets up the views of the inflated layout, once per created view.
     */
    protected abstract void initView(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutRes(), container, false);
            initView(mRootView);
        }
        mViewCreated = true;
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mViewCreated) {
            dispatchVisible(isVisibleToUser && !isHidden() && isResumed());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible(!hidden && getUserVisibleHint() && isResumed());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mFirstVisible = true;
        mVisibleNow = false;
        mRootView = null;
    }

    private void dispatchVisible(boolean visible) {
        if (mVisibleNow == visible) {
            return;
        }
        mVisibleNow = visible;
        if (visible) {
            if (mFirstVisible) {
                mFirstVisible = false;
                onFragmentFirstVisible();
            }
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    /**
     * The first time the page becomes visible; the place for its first data load.
     */
    public void onFragmentFirstVisible() {
        mFirstVisible = false;
    }

    /**
     * Each time the page becomes visible.
     */
    public void onFragmentResume() {
        mVisibleNow = true;
    }

    /**
     * Each time the page stops being visible.
     */
    public void onFragmentPause() {
        mVisibleNow = false;
    }
}
