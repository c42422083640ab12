/*
 * Adapter for an expandable RecyclerView that lists keyboard themes under group headers as
 * fixed-size cells. The constructor computes the cell size from the screen width. setThemesList
 * and setEnabledThemeList replace the backing data and refresh every row. Each group row shows its
 * name, an expand indicator and a divider. Each child cell shows a placeholder that is then
 * replaced by a preview, chosen by sort index for themes in this app's package or looked up by
 * name in an external theme package. Enabled themes get a frame and check mark, and themes whose
 * package has video assets get a badge.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.view.expandable.BaseExpandableRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalThemeAdapter extends BaseExpandableRecyclerViewAdapter<
        KeyboardThemeGroup, KeyboardThemeAddOn,
        LocalThemeAdapter.LocalThemeGroupViewHolder,
        LocalThemeAdapter.LocalThemeViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private RequestManager glide;
    /**
     * Compared with the type given to the constructor: with this value the video badge is loaded
     * as an animated GIF through Glide, otherwise a static icon is shown.
     */
    private static final int FIREBASE_TYPE_1002 = 1002;
    /**
     * Spacing unit in dp, converted once to the pixel value padding; headers and cells use
     * multiples of it.
     */
    private static final int ITEM_MARGIN = 4;

    private int itemWidth;
    private int itemHeight;
    private int padding;
    private long type;

    /**
     * Sort indexes of themes bundled in this app. loadLocalThemePreview maps each one to its own
     * preview drawable, and any other index gets the generic preview.
     */
    private static final int LOCAL_DARK_WITH_FRAME_THEME_INDEX = 1;
    private static final int LOCAL_DARK_WITHOUT_FRAME_INDEX = 2;
    private static final int LOCAL_LIGHT_WITHOUT_FRAME_INDEX = 3;
    private static final int LOCAL_LIGHT_WITH_FRAME_THEME_INDEX = 4;
    private static final int LOCAL_BLUE_WITHOUT_FRAME_THEME_INDEX = 5;
    private static final int LOCAL_BLUE_RED_WITHOUT_FRAME_THEME_INDEX = 6;

    private ArrayList<KeyboardThemeGroup> groupList = new ArrayList<>();
    /**
     * Ids of enabled themes; a child cell is drawn as enabled when its getId() is in this set.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<CharSequence>();

    LocalThemeAdapter(Context context, long type) {
        this.context = context;
        this.type = type;
        padding = ScreenUtil.dip2px(context, ITEM_MARGIN);
        // Cells are half the screen wide and two-thirds as tall as they are wide, less padding.
        // For example, a width of 1080 px and padding of 12 px give itemWidth 540 and itemHeight
        // (540 − 12) × 2 / 3 = 352.
        itemWidth = ScreenUtil.getScreenWidth(context) / 2;
        itemHeight = (itemWidth - padding) * 2 / 3;
        inflater = LayoutInflater.from(context);
        glide = Glide.with(context);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public KeyboardThemeGroup getGroupItem(int index) {
        return groupList.get(index);
    }

    @Override
    public LocalThemeGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new LocalThemeGroupViewHolder(inflater.inflate(R.layout.theme_local_group_layout, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(LocalThemeGroupViewHolder holder, KeyboardThemeGroup group, boolean expand) {

        if (group.isExpandable()) {
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.mIndicator.setImageResource(expand ? R.drawable.ic_expand : R.drawable.ic_fold);
            // The divider is hidden only while the group is expanded and has children, so it shows
            // beneath collapsed headers.
            holder.mDivider.setVisibility(expand && group.getChildCount() != 0 ? View.GONE : View.VISIBLE);
        } else {
            holder.mIndicator.setVisibility(View.GONE);
        }

        holder.categoryName.setText(group.getName());
        // Matched by reference: only the first group's header gets 4 × padding above it instead of
        // 3 ×, which adds space at the top of the list.
        if (group == groupList.get(0)) {
            holder.categoryName.setPadding(2 * padding, 4 * padding, 2 * padding, 3 * padding);
        } else {
            holder.categoryName.setPadding(2 * padding, 3 * padding, 2 * padding, 3 * padding);
        }

    }

    @Override
    public LocalThemeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.theme_local_child_layout, parent, false);
        // Inflating with the parent but not attaching it gives the view its parent's params type,
        // here RecyclerView.LayoutParams. Width and height are then forced to the computed cell
        // size.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        itemView.setLayoutParams(layoutParams);
        return new LocalThemeViewHolder(itemView);
    }

    @Override
    public void onBindChildViewHolder(LocalThemeViewHolder holder, KeyboardThemeGroup group, KeyboardThemeAddOn child, int[] index) {

        boolean enabled = mEnabledAddOnsIds.contains(child.getId());
        holder.mAddOnEnabledView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        holder.itemRel.setBackgroundResource(enabled ? R.drawable.theme_list_item_dark_blue_frame : R.drawable.theme_list_item_frame);
        // Enabled cells are inset by 2 dp so the framed background shows around the preview.
        int itemPadding = enabled ? ScreenUtil.dip2px(context, 2) : 0;
        holder.itemRel.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

        // index[1], the child's position, picks the placeholder and the column below. The
        // placeholder shows until setThemePreviewBackground finds a preview; if the theme has no
        // package context, it stays.
        Drawable placeHolder = PlaceHolderUtils.getInstance().getPlaceHolder(context, index[1]);
        holder.mViewBackground.setImageDrawable(placeHolder);
        setThemePreviewBackground(holder.mViewBackground, child);

        try {
            if (child.getPackageContext() != null) {
                // themes shipping a video asset get the dynamic-background badge
                String[] videos = child.getPackageContext().getAssets().list("video");
                if (videos != null && videos.length > 0) {
                    holder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                    if (type == FIREBASE_TYPE_1002) {
                        glide.asGif().load(R.drawable.ic_dynamic_flag).into(holder.dynamicBackgroundSign);
                    } else {
                        holder.dynamicBackgroundSign.setImageResource(R.drawable.ic_static_flag);
                    }
                } else {
                    holder.dynamicBackgroundSign.setVisibility(View.GONE);
                }
            } else {
                holder.dynamicBackgroundSign.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Even positions form the left column and odd positions the right. Each cell gets 2 ×
        // padding on its outer side and padding on its inner side, so the gap between columns is
        // also 2 × padding. The first row (0 and 1) has no top padding. For example, position 3
        // gets (padding, padding, 2 × padding, padding).
        int index1 = index[1];
        if (index1 % 2 == 0) {
            if (index1 == 0) {
                holder.itemView.setPadding(2 * padding, 0, padding, padding);
            } else {
                holder.itemView.setPadding(2 * padding, padding, padding, padding);
            }
        } else {
            if (index1 == 1) {
                holder.itemView.setPadding(padding, 0, 2 * padding, padding);
            } else {
                holder.itemView.setPadding(padding, padding, 2 * padding, padding);
            }

        }

    }

    private void setThemePreviewBackground(ImageView background, KeyboardThemeAddOn addOn) {

        if (addOn != null && addOn.getPackageContext() != null) {
            Context themeContext = addOn.getPackageContext();
            // A theme in this app's own package is a bundled one whose preview is picked by sort
            // index. Otherwise the preview is read from the theme package's own resources.
            if (context.getPackageName().equals(themeContext.getPackageName())) {
                loadLocalThemePreview(themeContext, background, addOn);
            } else {
                loadExternalThemePreview(themeContext, background);
            }
        }
    }

    private void loadExternalThemePreview(Context context, ImageView view) {
        // getIdentifier returns 0 when the package has no drawable with this name, and the
        // placeholder then stays.
        int backgroundId = context.getResources().getIdentifier("keyboard_theme_preview", "drawable", context.getPackageName());
        if (backgroundId != 0) {
            loadRoundImage(view, ContextCompat.getDrawable(context, backgroundId));
        }
    }

    private void loadLocalThemePreview(Context context, ImageView view, KeyboardThemeAddOn addOn) {
        Drawable drawable;
        switch (addOn.getSortIndex()) {
            case LOCAL_LIGHT_WITHOUT_FRAME_INDEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.local_light_without_frame_preview);
                loadRoundImage(view, drawable);
                break;
            case LOCAL_LIGHT_WITH_FRAME_THEME_INDEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.local_light_with_frame_preview);
                loadRoundImage(view, drawable);
                break;
            case LOCAL_DARK_WITHOUT_FRAME_INDEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.local_dark_without_frame_preview);
                loadRoundImage(view, drawable);
                break;
            case LOCAL_DARK_WITH_FRAME_THEME_INDEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.local_dark_with_frame_preview);
                loadRoundImage(view, drawable);
                break;
            case LOCAL_BLUE_WITHOUT_FRAME_THEME_INDEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.local_blue_without_frame_preview);
                loadRoundImage(view, drawable);
                break;
            case LOCAL_BLUE_RED_WITHOUT_FRAME_THEME_INDEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.local_blue_red_without_frame_preview);
                loadRoundImage(view, drawable);
                break;
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.keyboard_theme_preview);
                loadRoundImage(view, drawable);
                break;
        }
    }

    /**
     * Sets the drawable directly, with no rounding or scaling applied here.
     */
    private void loadRoundImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /**
     * Copies the given groups into the adapter's own list, so later changes to the caller's list
     * appear only after another call.
     */
    void setThemesList(List<KeyboardThemeGroup> list) {
        groupList.clear();
        groupList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the enabled-id set in the same way and rebinds every row so frames and check marks
     * follow the new set.
     */
    void setEnabledThemeList(Set<CharSequence> list) {
        mEnabledAddOnsIds.clear();
        mEnabledAddOnsIds.addAll(list);
        notifyDataSetChanged();
    }

    static class LocalThemeViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mViewBackground;
        private final ImageView mAddOnEnabledView;
        private final RelativeLayout itemRel;
        private final ImageView dynamicBackgroundSign;

        LocalThemeViewHolder(View itemView) {
            super(itemView);
            mAddOnEnabledView = itemView.findViewById(R.id.enabled_image);
            mViewBackground = itemView.findViewById(R.id.demo_keyboard_view_image);
            itemRel = itemView.findViewById(R.id.item_rel);
            dynamicBackgroundSign = itemView.findViewById(R.id.dynamic_sign);
        }
    }

    public static class LocalThemeGroupViewHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder {
        TextView categoryName;
        ImageView mIndicator;
        View mDivider;

        LocalThemeGroupViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            mIndicator = itemView.findViewById(R.id.indicator);
            mDivider = itemView.findViewById(R.id.item_divider_line);
        }

        /**
         * Runs when the user toggles a group. Unlike onBindGroupViewHolder, it hides the divider
         * whenever the group is expanding, without checking the child count.
         */
        @Override
        protected void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding) {
            mIndicator.setImageResource(isExpanding ? R.drawable.ic_expand : R.drawable.ic_fold);
            mDivider.setVisibility(isExpanding ? View.GONE : View.VISIBLE);
        }
    }

}
