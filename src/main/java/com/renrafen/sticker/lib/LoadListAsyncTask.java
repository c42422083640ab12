/*
 * Runs StickerPackLoader.fetchStickerPacks on a background thread and hands the result to the
 * callback on the main thread. doInBackground records an error message on each path that returns
 * null, and onPostExecute chooses error or success by that null. The activity is held weakly, and
 * once it is gone the callback is skipped.
 */
package com.renrafen.sticker.lib;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads this app's sticker packs off the main thread and reports the list, or why there is none,
 * to the callback.
 */
public class LoadListAsyncTask extends AsyncTask<Void, Void, ArrayList<StickerPack>> {
    private final WeakReference<Activity> activityRef;
    private final LoadListAsyncTaskCallBack callBack;
    /**
     * Written in doInBackground and read in onPostExecute; it is set on every path that returns
     * null.
     */
    private String error;

    public LoadListAsyncTask(Activity activity, LoadListAsyncTaskCallBack callBack) {
        this.activityRef = new WeakReference<>(activity);
        this.callBack = callBack;
    }

    @Override
    protected ArrayList<StickerPack> doInBackground(Void... voids) {
        Activity activity = activityRef.get();
        if (activity == null) {
            error = "The screen was closed";
            return null;
        }
        try {
            ArrayList<StickerPack> stickerPacks = StickerPackLoader.fetchStickerPacks(activity);
            // An empty pack list counts as an error, so the success callback always gets at least
            // one pack.
            if (stickerPacks.isEmpty()) {
                error = "Could not find any sticker packs";
                return null;
            }
            return stickerPacks;
        } catch (IllegalStateException e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<StickerPack> stickerPacks) {
        // Once the activity has been collected, neither callback method is called.
        if (activityRef.get() == null) {
            return;
        }
        if (stickerPacks == null) {
            callBack.onLoadListAsyncTaskError(error);
        } else {
            callBack.onLoadListAsyncTaskSuccess(stickerPacks);
        }
    }

    public interface LoadListAsyncTaskCallBack {
        void onLoadListAsyncTaskError(String msg);

        void onLoadListAsyncTaskSuccess(ArrayList<StickerPack> stickerPacks);
    }
}
