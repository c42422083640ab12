/*
 * Shows saved clipboard texts as a list where tapping a row expands paste, share and delete
 * actions for it. Entries come from SharedPrefsUtil's stored clipboard list. On the first load two
 * tip strings are appended and saved, and a preference flag stops that from happening again. The
 * adapter remembers the expanded row by the MD5 of its text, and a delete writes a copy of the
 * remaining list back to storage. All colours come from the palette set on the base view.
 */
package com.lorvidor.android.keyboard.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingPageClipboardView extends SettingPageSecondaryView {

    private RecyclerView recyclerView;
    private SharedPreferences mSharedPreferences;

    public SettingPageClipboardView(Context context) {
        super(context);
    }

    public SettingPageClipboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageClipboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One decoration object per view, spacing rows by 8 dp converted to pixels.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerViewUtil.LinearVerticalSpacesItemDecoration(ScreenUtil.dip2px(getContext(), 8));

    @Override
    protected void loadingData(Context context) {
        // loadingData runs again on every refresh; removing the decoration added last time keeps
        // the spacing from doubling with each reload.
        if (recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        recyclerView = findViewById(R.id.setting_page_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // The flag defaults to true, so the tips are added on the very first load and never after
        // the flag is saved as false.
        boolean showTip = mSharedPreferences.getBoolean("clipboard_first_show", true);
        List<String> itemDataList = SharedPrefsUtil.getPrefClipboard(context);
        // The tips are appended after any saved entries, tips2 before tips1, and that order is
        // what gets stored.
        if (showTip) {
            itemDataList.add(context.getString(R.string.item_clipboard_tips2));
            itemDataList.add(context.getString(R.string.item_clipboard_tips1));
            List<String> newData = new ArrayList<>(itemDataList);
            mSharedPreferences.edit().putBoolean("clipboard_first_show", false).apply();
            SharedPrefsUtil.setPrefClipboard(context, newData);
        }

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // A new adapter is built on every load, so any expanded row collapses on refresh.
        ClipboardAdapter clipboardAdapter = new ClipboardAdapter(context, itemDataList, mLatinIme, mSettingPaletteViewParam);
        recyclerView.setAdapter(clipboardAdapter);

        // Reads the palette, so setSettingPaletteViewParam must have been called before loading.
        recyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
    }

    @Override
    public void refreshData() {
        loadingData(getContext());
    }

    /**
     * Works directly on the list it is given: deletes remove entries from it and then save a copy.
     */
    public static class ClipboardAdapter extends RecyclerView.Adapter<ClipboardViewHolder> implements View.OnClickListener {

        private List<String> dataList;
        private Context context;
        private LatinIME latinIME;
        /**
         * MD5 of the expanded row's text, or null when no row is expanded.
         */
        private String selectItemId = null;
        private SettingPalettesViewParam settingPalettesViewParam;

        ClipboardAdapter(Context context, List<String> data, LatinIME latinIME, SettingPalettesViewParam settingPalettesViewParam) {
            this.settingPalettesViewParam = settingPalettesViewParam;
            this.context = context;
            dataList = data;
            this.latinIME = latinIME;
        }

        @NonNull
        @Override
        public ClipboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_page_clipboard_item, parent, false);
            return new ClipboardViewHolder(view);
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(@NonNull final ClipboardViewHolder holder, final int position) {
            Resources resources = context.getResources();
            int strokeWidth = resources.getDimensionPixelSize(R.dimen.divider_height);
            int contentColor = resources.getColor(android.R.color.white);
            // Keeps the RGB of contentColor and forces alpha to 0xb2. White 0xFFFFFFFF becomes
            // 0xb2FFFFFF, about 70% opacity (178/255).
            int disabledColor = 0xb2000000 | (contentColor & 0x00FFFFFF);
            // Styling is applied on every bind and before the empty-text check, so every row gets
            // the palette colours.
            GradientDrawable itemParentDrawableDark = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark);
            itemParentDrawableDark.setStroke(strokeWidth, settingPalettesViewParam.contentColor);
            Drawable itemChildViewDrawableDark = ContextCompat.getDrawable(context, R.drawable.item_clipboard_child_view_dark);
            itemChildViewDrawableDark.setColorFilter(settingPalettesViewParam.contentBackgroundColor, PorterDuff.Mode.SRC_IN);
            holder.clipboardContent.setBackground(itemParentDrawableDark);
            holder.clipboardContent.setTextColor(settingPalettesViewParam.contentColor);
            holder.clipboardContent.setHintTextColor(settingPalettesViewParam.contentDisabledColor);
            holder.childTriangle.setBackground(itemChildViewDrawableDark);

            GradientDrawable itemParentDrawableLight = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_light);
            itemParentDrawableLight.setStroke(strokeWidth, settingPalettesViewParam.contentColor);
            // Only the stroke of the action bar follows the palette; its fill is a fixed
            // translucent colour resource.
            itemParentDrawableLight.setColor(context.getResources().getColor(R.color.dark_high_translucent_setting_background_color));

            holder.clipboardOpt.setBackground(itemParentDrawableLight);
            ColorStateList colorStateList = Utils.createColorStateList(contentColor, disabledColor);
            holder.childDelete.setTextColor(colorStateList);
            holder.childPaste.setTextColor(colorStateList);
            holder.childShare.setTextColor(colorStateList);
            holder.imagePaste.setSupportImageTintList(colorStateList);
            holder.imageDelete.setSupportImageTintList(colorStateList);
            holder.imageShare.setSupportImageTintList(colorStateList);

            final String data = dataList.get(position);
            // An empty entry keeps the styling but gets no text, expansion state or click
            // handlers.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // Tip entries are recognized by this prefix and shown as hint text in the disabled
            // colour rather than as content.
            if (data.startsWith(context.getString(R.string.item_clipboard_tip))) {
                holder.clipboardContent.setHint(data);
                holder.clipboardContent.setText(null);
            } else {
                holder.clipboardContent.setHint("");
                holder.clipboardContent.setText(data);
            }
            // Expansion is decided by hash, so rows with identical text share a hash and expand
            // together.
            if (selectItemId != null && selectItemId.equals(Utils.md5(data))) {
                holder.clipboardChild.setVisibility(View.VISIBLE);
            } else {
                holder.clipboardChild.setVisibility(View.GONE);
            }
            // Opening a row rebinds every row so that a previously open row collapses; closing one
            // rebinds only that row.
            holder.clipboardParent.setOnClickListener(v -> {
                if (holder.clipboardChild.getVisibility() == GONE) {
                    selectItemId = Utils.md5(data);
                    notifyItemRangeChanged(0, dataList.size());
                } else {
                    selectItemId = null;
                    notifyItemChanged(position);
                }
            });
            holder.itemPaste.setOnClickListener(v -> {
                // Sends the text into the current editor through the input method, then collapses
                // the row.
                latinIME.onTextInput(data);
                selectItemId = null;
                notifyItemChanged(position);
            });
            holder.itemShare.setOnClickListener(v -> {
                // share text
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.melons_share));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, data);

                    Intent it = Intent.createChooser(sendIntent, context.getString(R.string.melons_share));
                    // The chooser is started from a non-Activity context, which requires a new
                    // task. Any failure to launch is caught, and the row still collapses.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectItemId = null;
                notifyItemChanged(position);
            });
            holder.itemDelete.setOnClickListener(v -> {
                selectItemId = null;
                // position was captured at bind time. Deleting index 2 of 5 leaves 4 items, and
                // notifyItemRangeChanged(2, 2) rebinds rows 2 and 3 so their click handlers get
                // their new positions.
                dataList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, dataList.size() - position);

                // Stores a separate copy, so later changes to the adapter's list do not touch the
                // saved list object.
                List<String> newData = new ArrayList<>(dataList);
                SharedPrefsUtil.setPrefClipboard(context, newData);
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_clipboard_group_parent) {
                // clicks are handled by the listeners set in onBindViewHolder
            }
        }
    }

    /**
     * Looks up each row's child views once per inflated row so binds reuse them.
     */
    static class ClipboardViewHolder extends RecyclerView.ViewHolder {

        private TextView clipboardContent;
        private RelativeLayout clipboardParent;
        private TextView childPaste;
        private TextView childShare;
        private TextView childDelete;
        private TextView childTriangle;
        private LinearLayout clipboardChild;
        private LinearLayout clipboardOpt;
        private AppCompatImageView imagePaste, imageShare, imageDelete;
        private LinearLayout itemPaste, itemDelete, itemShare;

        ClipboardViewHolder(View itemView) {
            super(itemView);
            clipboardContent = itemView.findViewById(R.id.item_clipboard_group_content);
            clipboardParent = itemView.findViewById(R.id.item_clipboard_group_parent);
            childPaste = itemView.findViewById(R.id.item_clipboard_child_paste);
            childShare = itemView.findViewById(R.id.item_clipboard_child_share);
            childDelete = itemView.findViewById(R.id.item_clipboard_child_delete);
            childTriangle = itemView.findViewById(R.id.item_clipboard_child_triangle);
            clipboardChild = itemView.findViewById(R.id.item_clipboard_child);
            clipboardOpt = itemView.findViewById(R.id.item_clipboard_child_ll);
            imagePaste = itemView.findViewById(R.id.item_clipboard_image_paste);
            imageShare = itemView.findViewById(R.id.item_clipboard_image_share);
            imageDelete = itemView.findViewById(R.id.item_clipboard_image_delete);
            itemPaste = itemView.findViewById(R.id.item_paste);
            itemDelete = itemView.findViewById(R.id.item_delete);
            itemShare = itemView.findViewById(R.id.item_share);
        }
    }
}
