package com.renrafen.sticker.lib.store.presenter;

import com.renrafen.sticker.lib.store.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly between attachView and detachView, so a late result cannot keep a closed
 * screen alive.
 */
public class BasePresenter<V extends IBaseView> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }
}
