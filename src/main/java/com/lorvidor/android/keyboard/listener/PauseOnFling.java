package com.lorvidor.android.keyboard.listener;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/**
 * Pauses Glide's image requests while a list flings and resumes them when it is dragged or comes
 * to rest.
 */
public class PauseOnFling extends RecyclerView.OnScrollListener {
    private final RequestManager requestManager;

    public PauseOnFling(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            requestManager.pauseRequests();
        } else if (requestManager.isPaused()) {
            requestManager.resumeRequests();
        }
    }
}
