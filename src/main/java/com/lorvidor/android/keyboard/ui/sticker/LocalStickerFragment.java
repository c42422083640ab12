/*
 * Lists the sticker packs stored on the device as rows that can be dragged into a new order or
 * deleted, and shows an add prompt when there are none. On each resume the pack folder is scanned
 * on a background pool and sorted. The result goes to a fresh inner adapter, and an
 * ItemTouchHelper drags rows when their sort handle is touched. A single state field switches
 * between normal and edit mode; each switch rebinds every row so the delete and sort handles
 * appear or vanish. The host activity or parent StoreFragment is told so it can update its own
 * edit controls. Deletes and moves are passed to StickerUtil as they happen.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerAddonClickListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.ui.AddOnsManagerActivity;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.sticker.helper.ItemTouchHelperAdapter;
import com.lorvidor.android.keyboard.ui.sticker.helper.ItemTouchHelperViewHolder;
import com.lorvidor.android.keyboard.ui.sticker.helper.OnStartDragListener;
import com.lorvidor.android.keyboard.ui.sticker.helper.SimpleItemTouchHelperCallback;
import com.lorvidor.android.keyboard.ui.store.LazyLoadBaseFragment;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own adapter's click listener and drag starter. The host activity must implement
 * OnActivityChangeListener and OnStickerStateListener, because initView casts the activity to
 * both.
 */
public class LocalStickerFragment extends LazyLoadBaseFragment implements OnStickerAddonClickListener, OnStartDragListener {
    private static final String TAG = "LocalStickerFragment";
    /**
     * Argument key for where the fragment is shown. VIEWPAGE enables the edit label, the edit
     * group and page switching in a parent StoreFragment. TOOLBAR, the default, opens
     * KeyboardMainActivity to add stickers.
     */
    public static final String FROM = "from";
    public static final int TOOLBAR = 0;
    public static final int VIEWPAGE = 1;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * In STATE_EDIT each row shows delete and sort handles instead of the arrow.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EDIT = 1;
    private int state = STATE_NORMAL;
    private int mFrom = TOOLBAR;
    private LocalStickerAdapter mLocalStickerAdapter;
    private TextView mEdit;
    private RelativeLayout mStickerEditGroup;
    private View mBottomMarginView;
    private View mAddStickerView;
    private OnActivityChangeListener listener;
    private OnStickerStateListener stateListener;
    private RequestManager glide;

    /**
     * Vertical scroll distance in pixels per callback above which the keyboard and float button
     * are hidden. A delta of 25 hides them; a delta of 15 does not.
     */
    private static final int SCROLLED_DY = 20;

    /**
     * Puts the origin in the arguments, where Android keeps it when the fragment is recreated.
     */
    public static LocalStickerFragment newInstance(int from) {
        LocalStickerFragment fragment = new LocalStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM, from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.melons_fragment_local;
    }

    @Override
    protected void initView(View view) {
        // If the fragment is not attached, nothing is set up and every view field stays null.
        if (getActivity() == null) {
            return;
        }

        // Without arguments mFrom stays TOOLBAR.
        if (getArguments() != null) {
            mFrom = getArguments().getInt(FROM);
        }
        glide = Glide.with(getActivity());
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mAddStickerView = view.findViewById(R.id.add_stickers);
        ImageView addSticker = view.findViewById(R.id.add_sticker);
        addSticker.setOnClickListener((v) -> {
            addSticker();
            AnalysisHelper.onEvent(KiwiApplication.getContext(), "LocalStickerAddButtonClick");
        });
        LinearLayout personalAdd = view.findViewById(R.id.ll_add_personal_stickers);
        personalAdd.setOnClickListener((v) -> {
            startActivity(new Intent(getActivity(), GalleryStickerActivity.class));
            AnalysisHelper.onEvent(getActivity(), "MinePersonalStickerAddClick");
        });
        personalAdd.setVisibility(View.VISIBLE);
        mStickerEditGroup = view.findViewById(R.id.sticker_edit_group);
        mEdit = view.findViewById(R.id.edit);
        // Only the view-page layout reacts to its own edit label. In other hosts, edit mode is
        // switched through editClick or toggleEditState from outside.
        if (mFrom == VIEWPAGE) {
            mEdit.setOnClickListener((v) -> {
                editClick();
            });
        }
        // Asks DownloadService for a sticker update each time the view is built.
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("type", "sticker_update");
        getActivity().startService(intent);
        // Throws ClassCastException if the activity does not implement these listeners.
        listener = (OnActivityChangeListener) getActivity();
        stateListener = (OnStickerStateListener) getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration deco = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        deco.setDrawable(getResources().getDrawable(R.drawable.sticker_divider_bg));
        mRecyclerView.addItemDecoration(deco);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Math.abs makes fast scrolling in either direction hide the keyboard and the
                // float button.
                if (Math.abs(dy) > SCROLLED_DY) {
                    listener.hideKeyboard();
                    listener.hideFloatButton();
                }
            }
        });
        mBottomMarginView = view.findViewById(R.id.bottom_margin_view);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Requires mLocalStickerAdapter to be set, because it reads the adapter's count. An empty list
     * hides the recycler and shows the add view. In view-page mode it also hides the edit group,
     * expands the parent's app bar and sizes the bottom spacer to the toolbar height. A non-empty
     * list reverses the visibility.
     */
    private void checkEmptyList() {
        if (mLocalStickerAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mAddStickerView.setVisibility(View.VISIBLE);
            if (stateListener != null) {
                stateListener.refreshEditState();
            }
            if (mFrom == VIEWPAGE) {
                mStickerEditGroup.setVisibility(View.GONE);
                if (getParentFragment() != null && getParentFragment() instanceof StoreFragment) {
                    StoreFragment storeFragment = (StoreFragment) getParentFragment();
                    storeFragment.setAppBarExpanded(true);
                    mBottomMarginView.setLayoutParams(new LinearLayout.LayoutParams(1, storeFragment.getToolBarHeight()));
                    mBottomMarginView.requestLayout();
                }
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mAddStickerView.setVisibility(View.GONE);
            if (mFrom == VIEWPAGE) {
                mStickerEditGroup.setVisibility(View.VISIBLE);
                if (getParentFragment() == null) {
                    return;
                }
                if (getParentFragment() instanceof StoreFragment) {

                }
            }

        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Reads the sticker directory off the UI thread. On every resume a new adapter and a new
        // ItemTouchHelper replace the old ones, so the list always reflects the files on disk. The
        // activity is taken here, as getActivity() is null once the user has left the screen.
        Activity activity = getActivity();
        // Runs on a short-task pool. The UI work is posted back through the captured activity.
        ThreadManager.getInstance().getShortPool().execute(() -> {
            List<StickerAddOn> list = loadStickerAddons(activity);
            activity.runOnUiThread(() -> {
                mLocalStickerAdapter = new LocalStickerAdapter(getActivity(), list, LocalStickerFragment.this);
                mLocalStickerAdapter.setOnStickerItemClickListener(this);
                mRecyclerView.setAdapter(mLocalStickerAdapter);
                ItemTouchHelper.Callback callback =
                        new SimpleItemTouchHelperCallback(mLocalStickerAdapter);
                // Detaches the previous helper so that only one helper handles touches on the
                // recycler.
                if (mItemTouchHelper != null) {
                    mItemTouchHelper.attachToRecyclerView(null);
                }
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
                // Runs after the new adapter is set, because it reads that adapter's count.
                checkEmptyList();
                if (getActivity() instanceof AddOnsManagerActivity) {
                    ((AddOnsManagerActivity) getActivity()).updateStickerEditState();
                }
            });

        });
        // Runs at once, before the background load finishes. It prunes deleted packs from the
        // previous adapter; on the first resume there is no adapter and it does nothing.
        refreshAdapter();
    }

    /**
     * Leaving the page always drops edit mode and hides any soft keyboard shown for the focused
     * view.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        resumeState();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null && imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the detail screen with the pack's URLs rewritten to local file paths.
     */
    @Override
    public void onItemClick(View v, int position, StickerAddOn stickerAddOn) {
        StickerDetailActivity.startStickerDetailActivity(getActivity(), createStickerPackForDetail(stickerAddOn), StickerDetailActivity.FROM_LOCAL);
        AnalysisHelper.onEvent(getActivity(), "MineStickerItemClick", stickerAddOn.getName());
        listener.hideKeyboard();
    }

    /**
     * Only enters edit mode; a long press while already editing does nothing. In
     * AddOnsManagerActivity the activity's edit icon is updated; elsewhere the fragment's own edit
     * label is flipped.
     */
    @Override
    public void onItemLongClick() {
        if (state == STATE_NORMAL) {
            if (getActivity() instanceof AddOnsManagerActivity) {
                toggleEditState();
                ((AddOnsManagerActivity) getActivity()).setStickerEditIconEditState();
            } else {
                editClick();
            }
        }
    }

    /**
     * Reads only the direct entries of the sticker directory. A null listing, such as a missing
     * directory, yields an empty list. Entries for which StickerUtil returns no add-on are
     * skipped, and the rest are ordered by StickerUtil.sortStickers.
     */
    private List<StickerAddOn> loadStickerAddons(Context context) {
        List<StickerAddOn> list = new ArrayList<>();
        String dir = StickerUtil.getStickerDirectory(context);
        File stickerPath = new File(dir);
        File[] files = stickerPath.listFiles();
        if (files == null) {
            return list;
        }

        for (File file : files) {
            StickerAddOn stickerAddOn = StickerUtil.getStickerAddOn(file);
            if (stickerAddOn != null) {
                list.add(stickerAddOn);
            }
        }

        StickerUtil.sortStickers(context, list);

        return list;
    }

    /**
     * Positions at or beyond the item count are ignored. On OK the pack is deleted and the empty
     * state is checked again, so deleting the last pack shows the add prompt.
     */
    private void showDeleteDialog(final int position) {
        if (position >= mLocalStickerAdapter.getItemCount()) {
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.delete_dialog_message), getString(R.string.keyboard_app_name)))
                .setTitle(R.string.delete_dialog_title)
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
                })
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    mLocalStickerAdapter.deleteItem(position);
                    checkEmptyList();
                })
                .create();
        dialog.show();
    }

    /**
     * Changes the pack held by the add-on in place and returns it, or returns null when the add-on
     * has no pack. The icon becomes the local icon path. Each sticker's local URL becomes the pack
     * folder plus "/sticker/" plus the sticker id plus the full URL's suffix. For example, folder
     * "/d/p", id "7" and suffix ".png" give "/d/p/sticker/7.png".
     */
    private StickerPack createStickerPackForDetail(StickerAddOn stickerAddOn) {
        StickerPack stickerPack = stickerAddOn.getStickerPack();
        if (stickerPack != null) {
            stickerPack.setIconUrl(stickerAddOn.getIconPath());
            List<Sticker> stickers = stickerPack.getStickers();
            for (Sticker sticker : stickers) {
                String fullUrl = sticker.getFullUrl();
                String fileName = fullUrl.substring(fullUrl.lastIndexOf("/"));
                sticker.setLocalUrl(stickerAddOn.getFilePath() + "/sticker/" + sticker.getId() + StickerUtil.getSuffix(sticker.getFullUrl()));
                Logger.e(TAG, stickerAddOn.getFilePath() + "/sticker/" + fileName);
            }
        }
        return stickerPack;
    }

    /**
     * Called by the adapter when a sort handle is touched. It relies on mItemTouchHelper created
     * in onFragmentResume.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Caches the row's views once per holder. The drag callbacks are empty, so dragged rows get no
     * extra styling.
     */
    private static class LocalStickerViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView stickerName;
        ImageView deleteSticker;
        ImageView sortSticker;
        ImageView stickerIcon;
        ImageView arrowIcon;
        ProgressBar stickerProgress;

        LocalStickerViewHolder(View itemView) {
            super(itemView);
            stickerName = itemView.findViewById(R.id.sticker_name);
            deleteSticker = itemView.findViewById(R.id.sticker_delete);
            sortSticker = itemView.findViewById(R.id.sticker_sort);
            stickerIcon = itemView.findViewById(R.id.sticker_icon);
            arrowIcon = itemView.findViewById(R.id.sticker_arrow);
            stickerProgress = itemView.findViewById(R.id.sticker_progress);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * An inner class, because binding reads the fragment's state, glide and showDeleteDialog. Its
     * list is returned by getData and pruned in place by refreshAdapter.
     */
    class LocalStickerAdapter extends RecyclerView.Adapter<LocalStickerViewHolder> implements ItemTouchHelperAdapter {

        private Context context;
        private OnStickerAddonClickListener onStickerItemClickListener;

        private List<StickerAddOn> list;
        private OnStartDragListener onStartDragListener;

        LocalStickerAdapter(Context context, List<StickerAddOn> list, OnStartDragListener onStartDragListener) {
            this.context = context;
            this.onStartDragListener = onStartDragListener;
            this.list = list;
        }

        @Override
        public LocalStickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, so the row gets RecyclerView layout
            // params.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_local_sticker_addon, parent, false);
            RecyclerView.LayoutParams oldParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            itemView.setLayoutParams(oldParams);
            return new LocalStickerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LocalStickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            StickerAddOn sticker = list.get(position);
            holder.stickerName.setText(sticker.getName());
            // Placeholder and error images are chosen by row position. RESOURCE caching stores
            // only the decoded image on disk.
            glide.load(sticker.getIconPath())
                    .apply(new RequestOptions()
                            .placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))
                            .error(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(holder.stickerIcon);

            if (state == STATE_EDIT) {
                holder.deleteSticker.setVisibility(View.VISIBLE);
                holder.sortSticker.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.GONE);
                holder.stickerProgress.setVisibility(View.GONE);
                // Starts the drag on touch-down, so no long press is needed. Returning false
                // leaves the event to the view's other handling.
                holder.sortSticker.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onStartDragListener.onStartDrag(holder);
                    }
                    return false;
                });
                holder.deleteSticker.setOnClickListener((v) -> {
                    // Uses the holder's current position, because a drag may have moved the row
                    // since it was bound.
                    showDeleteDialog(holder.getAdapterPosition());
                });
            } else {
                // Listeners set in edit mode stay attached, but their views are hidden, so they
                // cannot be tapped.
                holder.deleteSticker.setVisibility(View.GONE);
                holder.sortSticker.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.stickerProgress.setVisibility(View.GONE);
            }

            // The click listener reads the row's position at click time, because drags move rows
            // without rebinding them.
            setItemClickEvent(holder, position);
        }

        /**
         * Deletes the pack's stored data by pack id before removing the row. The analytics name
         * joins the add-on id and name with an underscore.
         */
        void deleteItem(int position) {
            StickerAddOn stickerAddOn = list.get(position);
            StickerUtil.deleteSticker(stickerAddOn.getStickerPack().getId());
            list.remove(position);

            notifyItemRemoved(position);
            // Rebinds every row after the removed one at its new position. Example: deleting index 2
            // of 5 leaves 4 items and rebinds positions 2 and 3.
            notifyItemRangeChanged(position, list.size() - position);

            Bundle bundle = new Bundle();
            bundle.putString("name", stickerAddOn.getId() + "_" + stickerAddOn.getName());
            AnalysisHelper.onEvent(context, "StickerPackItemDelete", bundle);
        }


        @Override
        public void onItemDismiss(int position) {

        }

        /**
         * Each call swaps two neighbouring entries; a drag across several rows arrives as several
         * calls. The full order is saved after every swap, so it survives a reload. Returning true
         * accepts the move.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            Collections.swap(list, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            StickerUtil.saveStickerSort(getActivity(), list);
            return true;
        }

        private void setItemClickEvent(LocalStickerViewHolder holder, final int position) {
            // Reads the live adapter position for the same reason as the delete button.
            holder.itemView.setOnClickListener((v) -> {
                int at = holder.getAdapterPosition();
                onStickerItemClickListener.onItemClick(v, at, list.get(at));
            });
            // Returning true consumes the long press, so no click follows it.
            holder.itemView.setOnLongClickListener((v) -> {
                onStickerItemClickListener.onItemLongClick();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        void setOnStickerItemClickListener(OnStickerAddonClickListener onStickerItemClickListener) {
            this.onStickerItemClickListener = onStickerItemClickListener;
        }

        List<StickerAddOn> getData() {
            return list;
        }
    }

    /**
     * Removes entries whose pack folder no longer exists from the adapter's own list, then checks
     * the empty state and rebinds every row. toggleEditState also relies on the rebind to redraw
     * rows in the new mode. It does nothing before the first load.
     */
    public void refreshAdapter() {
        if (mLocalStickerAdapter != null) {
            List<StickerAddOn> stickerAddOnList = mLocalStickerAdapter.getData();
            List<StickerAddOn> waitDeleteList = new ArrayList<>();
            for (StickerAddOn stickerAddOn : stickerAddOnList) {
               String filePath = stickerAddOn.getFilePath();
               if (!(new File(filePath).exists())) {
                   waitDeleteList.add(stickerAddOn);
               }
            }
            stickerAddOnList.removeAll(waitDeleteList);
            checkEmptyList();
            mLocalStickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips between the two modes and rebinds all rows, so every row shows the handles that match
     * the new mode.
     */
    public void toggleEditState() {
        if (state == STATE_EDIT) {
            state = STATE_NORMAL;
        } else {
            state = STATE_EDIT;
        }
        refreshAdapter();
    }

    /**
     * False before the first load, because getItemCount then returns 0.
     */
    public boolean hasStickerData() {
        return getItemCount() > 0;
    }

    public int getItemCount() {
        return mLocalStickerAdapter != null ? mLocalStickerAdapter.getItemCount() : 0;
    }

    /**
     * Returns true only when edit mode was active and has been left; it then resets the edit label
     * and the activity icon too.
     */
    public boolean resumeState() {
        if (state == STATE_EDIT) {
            toggleEditState();
            toggleEditText();
            toggleEditIcon();
            return true;
        }
        return false;
    }

    private void toggleEditIcon() {
        if (getActivity() instanceof AddOnsManagerActivity) {
            ((AddOnsManagerActivity) getActivity()).setStickerEditIconDefaultState();
        }
    }

    /**
     * Flips the mode and the label together, so both stay in step.
     */
    public void editClick() {
        toggleEditState();
        toggleEditText();
    }

    /**
     * The current label text, not the state field, decides the direction. Entering edit mode shows
     * the sort guide the first time that there are at least two packs, then records that it was
     * shown. With three packs the guide appears once; later entries skip it.
     */
    private void toggleEditText() {
        if (mEdit != null) {
            if (getString(R.string.sticker_edit).equals(mEdit.getText().toString())) {
                mEdit.setText(R.string.local_sticker_save);
                if (getItemCount() > 1 && !SharedPrefsUtil.isSortGuideLoaded(getContext())) {
                    DialogUtils.showSortGuideDialog(getActivity());
                    SharedPrefsUtil.setSortGuideLoaded(getContext());
                }
            } else {
                mEdit.setText(R.string.local_sticker_edit);
            }
        }
    }

    /**
     * In view-page mode it switches the parent StoreFragment to page 1 and does nothing without a
     * parent. Otherwise it opens KeyboardMainActivity marked with the sticker source.
     */
    public void addSticker() {
        if (mFrom == VIEWPAGE) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment == null) {
                return;
            }
            if (parentFragment instanceof StoreFragment) {
                StoreFragment storeFragment = (StoreFragment) parentFragment;
                storeFragment.switchPage(1);
            }
        } else {
            Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
            intent.putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_STICKER);
            getActivity().startActivity(intent);
        }

    }
}
