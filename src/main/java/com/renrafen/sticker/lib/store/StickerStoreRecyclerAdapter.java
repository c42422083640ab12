/*
 * Lists sticker themes below a fixed header row at adapter position 0, so the data index is the
 * position minus one. Clicking the header runs LoadListAsyncTask with this adapter as its
 * callback, and the result opens a pack list or pack details screen. Theme rows show Install or
 * Apply from each theme's isInstall flag. Install goes to Google Play or to the download manager;
 * Apply launches the theme app if it is still present. The fragment feeds pages through addData
 * and replaces all rows with clearData followed by reAddData.
 */
package com.renrafen.sticker.lib.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.sticker.lib.AppContext;
import com.renrafen.sticker.lib.LoadListAsyncTask;
import com.renrafen.sticker.lib.R;
import com.renrafen.sticker.lib.StickerPack;
import com.renrafen.sticker.lib.StickerPackDetailsActivity;
import com.renrafen.sticker.lib.StickerPackListActivity;
import com.renrafen.sticker.lib.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StickerStoreRecyclerAdapter extends RecyclerView.Adapter<StickerStoreRecyclerAdapter.ViewHolder> implements LoadListAsyncTask.LoadListAsyncTaskCallBack {

    private final String TAG = StickerStoreRecyclerAdapter.class.getName();
    /**
     * View types: the header at position 0 uses its own layout.
     */
    private static final int ITEM_TYPE_FIRST = 0;
    private static final int ITEM_TYPE_NORMAL = 1;
    private View mHeaderView;
    /**
     * Passed on to the details screen opened from the header.
     */
    private boolean shouldEnableKeyboard;
    /**
     * Last task started from the header, kept so the callbacks can cancel it if it is not already
     * cancelled.
     */
    private LoadListAsyncTask loadListAsyncTask;
    /**
     * Theme data only; the header has no entry here, so row r maps to index r - 1.
     */
    private ArrayList<StickerStore.ThemesBean> mDataLists = new ArrayList<>();
    private Activity activity;

    /**
     * Copies the given items into its own list, so later changes to the caller's list do not show
     * here.
     */
    public StickerStoreRecyclerAdapter(Activity activity, ArrayList<StickerStore.ThemesBean> themes) {
        this.mDataLists.addAll(themes);
        this.activity = activity;
    }

    public void setShowKeyboardGuide(boolean shouldEnableKeyboard) {
        this.shouldEnableKeyboard = shouldEnableKeyboard;
    }


    /**
     * Always appends to the end and notifies the whole appended range; position is not used.
     */
    public void addData(final int position, ArrayList<StickerStore.ThemesBean> themes) {
        this.mDataLists.addAll(themes);
        // Positions count the header. With 7 themes (8 rows), adding 3 gives 11 rows and notifies
        // positions 8 to 10.
        notifyItemRangeInserted(getItemCount() - themes.size(), themes.size());
    }

    /**
     * Appends the themes and redraws every row. The fragment calls clearData first, so the result
     * replaces all rows. position is not read.
     */
    public void reAddData(final int position, ArrayList<StickerStore.ThemesBean> themes) {
        this.mDataLists.addAll(themes);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == ITEM_TYPE_FIRST) {
            // The header inflates its own layout and is kept in mHeaderView.
            mHeaderView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_store_item_first, parent, false);
            return new ViewHolder(mHeaderView);
        }
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_store_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        getItemViewType(position);
        if (position == 0) {
            // Header row: it always shows Apply, the app's own label and a fixed image, and both
            // the button and the image overlay open the app's packs.
            holder.btnApply.setVisibility(View.VISIBLE);
            holder.btnInstall.setVisibility(View.GONE);
            holder.tvTitle.setText(holder.tvTitle.getContext().getApplicationInfo().labelRes);
            holder.ivContent.setImageResource(R.drawable.store_first_img);
            holder.btnApply.setOnClickListener((View view) -> onFirstItemClick());
            holder.ivMasking.setOnClickListener((View view) -> onFirstItemClick());
        } else {
            // position 0 is the header, so data items are shifted by one
            int index = position - 1;
            getItemViewType(index);
            // Glide shows a loading image until the promotion image arrives, shows an error image
            // if loading fails, and cross-fades in the result.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.store_loading)
                    .error(R.drawable.sticker_error);
            Glide.with(holder.ivContent.getContext())
                    .load(mDataLists.get(index).getPromotion_image())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.ivContent);
            holder.tvTitle.setText(mDataLists.get(index).getName());
            // The isInstall flag, which StickerStoreDataConverter sets for themes in the installed
            // list, picks Install or Apply. Holders are recycled, so the visibility and both
            // listeners are set again on every bind.
            if (!mDataLists.get(index).getIsInstall()) {
                holder.btnApply.setVisibility(View.GONE);
                holder.btnInstall.setVisibility(View.VISIBLE);
                holder.btnInstall.setOnClickListener((View view) -> onInstallClick(mDataLists.get(index), holder, index));
                holder.ivMasking.setOnClickListener((View view) -> onInstallClick(mDataLists.get(index), holder, index));
            } else {
                holder.btnApply.setVisibility(View.VISIBLE);
                holder.btnInstall.setVisibility(View.GONE);
                holder.btnApply.setOnClickListener((View view) -> onApplyClick(mDataLists.get(index), holder, index));
                holder.ivMasking.setOnClickListener((View view) -> onApplyClick(mDataLists.get(index), holder, index));
            }
        }
    }

    /**
     * Reports a click with its position as a string. The header passes 0, and theme rows pass
     * their data index, counted from 0 below the header.
     */
    private void setStatistics(int position) {
        Log.e(TAG, "onBackPressed: " + "click_item_store" + position);
        Map<String, String> value = new HashMap<>();
        value.put("position", "" + position);
        StatisticalManager.getInstance().sendDefaultEvent(AppContext.getContext(), "click_item_store", value);
    }

    private void onFirstItemClick() {
        setStatistics(0);
        // A new task is made for each click; its outcome arrives in the two LoadListAsyncTask
        // callbacks below.
        loadListAsyncTask = new LoadListAsyncTask(activity, this);
        loadListAsyncTask.execute();
    }

    private void onApplyClick(StickerStore.ThemesBean bean, ViewHolder holder, int position) {
        setStatistics(position);
        // The list can be out of date, so the package is checked before launching. If it is gone,
        // the row's Apply button and overlay stop taking clicks and the button turns grey.
        if (AppUtils.appIsExist(activity, bean.getPackage_name())) {
            AppUtils.startApplyedActivity(activity, bean.getPackage_name());
        } else {
            Toast.makeText(activity, "You have uninstalled it", Toast.LENGTH_SHORT).show();
            holder.btnApply.setClickable(false);
            holder.ivMasking.setClickable(false);
            holder.btnApply.setBackgroundColor(Color.parseColor("#FFCACEC8"));
        }
    }

    private void onInstallClick(StickerStore.ThemesBean bean, ViewHolder holder, int position) {
        setStatistics(position);
        String packageName = bean.getPackage_name();
        // One fixed package name opens its Google Play page, with extra strings that include this
        // app's package name. Any other package goes through DownloadAppManager with the source
        // "store".
        if ("a.keyboard".equals(packageName)) {
            AppUtils.openAppInGooglePlay(AppContext.getContext(), bean.getPackage_name(), "amber",
                    AppContext.getContext().getPackageName() + ":" + "a.keyboard");
        } else {
            DownloadAppManager.getInstance().downloadApp(AppContext.getContext(), packageName, "store");
        }
    }

    public void clearData() {
        // Nothing to do when the list is already empty. No change is notified here; reAddData does
        // that.
        if (mDataLists == null || mDataLists.size() == 0) {
            return;
        }
        mDataLists.clear();
    }

    @Override
    public int getItemCount() {
        // The header row comes on top of the data.
        return mDataLists.size() + 1;
    }

    @Override
    public void onLoadListAsyncTaskError(String msg) {
        // Cancels the task if it is not already cancelled, then shows an error dialog whose only
        // button finishes the activity.
        if (loadListAsyncTask != null && !loadListAsyncTask.isCancelled()) {
            loadListAsyncTask.cancel(true);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(msg)
                .setNegativeButton(R.string.finish, (dialog, which) -> activity.finish())
                .show();
    }

    @Override
    public void onLoadListAsyncTaskSuccess(ArrayList<StickerPack> stickerPacks) {
        if (loadListAsyncTask != null && !loadListAsyncTask.isCancelled()) {
            loadListAsyncTask.cancel(true);
        }
        // More than one pack opens the list screen. Otherwise the first pack opens its details
        // directly, with the keyboard-guide flag and no up button.
        if (stickerPacks.size() > 1) {
            Intent intent = new Intent(activity, StickerPackListActivity.class);
            intent.putParcelableArrayListExtra("sticker_pack_list", stickerPacks);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, StickerPackDetailsActivity.class);
            intent.putExtra("shouldEnableKeyboard", shouldEnableKeyboard);
            intent.putExtra("show_up_button", false);
            intent.putExtra("sticker_pack", stickerPacks.get(0));
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a theme row.
        if (position == 0) {
            return ITEM_TYPE_FIRST;
        }
        return ITEM_TYPE_NORMAL;
    }

    /**
     * Holds the views of one row. Header and theme layouts are both bound through these same
     * fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private Button btnApply;
        private Button btnInstall;
        private ImageView ivContent;
        private ImageView ivMasking;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.mStickerStoreItemTitle);
            btnApply = itemView.findViewById(R.id.mStickerStoreItemApply);
            btnInstall = itemView.findViewById(R.id.mStickerStoreItemInstall);
            ivContent = itemView.findViewById(R.id.mStickerStoreItemImg);
            ivMasking = itemView.findViewById(R.id.mStickerStoreItemImgMasking);
        }
    }

}
