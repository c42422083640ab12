/*
 * Shows a two-column grid of sample texts, one for each font key, on a secondary settings page,
 * and saves the chosen key in shared preferences when a cell is tapped. loadingData fills the key
 * list and hands that same list to FontAdapter. The adapter pairs each key with the display string
 * at the same index. It marks the cell whose key equals the stored font name, and passes the
 * status it worked out at bind time back through OnFontItemClickListener. The view saves the
 * preference only for an unselected cell, then rebinds every cell so the check mark moves. Keys
 * and display strings are matched by position, so both lists must keep the same order and length.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.OnFontItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;

public class SettingPageCoolFontView extends SettingPageSecondaryView implements OnFontItemClickListener{
    private Context mContext;
    /**
     * Status codes sent from FontAdapter to onFontItemClick. Only FONT_UNSELECTED leads to a
     * change, so a tap on the cell that is already selected does nothing.
     */
    private static final int FONT_UNSELECTED = 0;
    private static final int FONT_SELECTED = 1;
    private static final int FONT_DOWNLOAD = 2;
    /**
     * Preference values, indexed like the adapter's display strings. FontAdapter keeps this same
     * list object and reads it on every bind to decide which cell is selected.
     */
    private ArrayList <String> coolFontKeys = new ArrayList<>();
    private FontAdapter fontAdapter;

    public SettingPageCoolFontView(Context context) {
        super(context);
        mContext = context;
        // Each constructor logs the page event, so the event is counted however the view is
        // created.
        AnalysisHelper.onEvent(mContext, "PageKeyboardCoolFont");
    }

    public SettingPageCoolFontView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        AnalysisHelper.onEvent(mContext, "PageKeyboardCoolFont");
    }

    public SettingPageCoolFontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        AnalysisHelper.onEvent(mContext, "PageKeyboardCoolFont");
    }

    @Override
    protected void loadingData(Context context) {
        // The keys must be in place before the adapter is built, because the adapter keeps a
        // reference to this list rather than its own copy.
        addCoolFontKeys();
        RecyclerView recyclerView = findViewById(R.id.setting_page_content);
        fontAdapter = new FontAdapter(mContext, coolFontKeys, mSettingPaletteViewParam);
        fontAdapter.setOnFontItemClickListener(this);
        // Two columns. The 24-pixel item spacing and the 24-pixel top padding are raw pixels, not
        // dp, so the gap on screen depends on the display density.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(24));
        recyclerView.setPadding(0, 24, 0, 0);
        recyclerView.setAdapter(fontAdapter);
        recyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
    }

    /**
     * Adds sixteen keys at indices 0 to 15. Index i here must match index i in
     * FontAdapter.addCoolFontNameOnItem, because the grid shows the string from that list but
     * saves the key from this one.
     */
    private void addCoolFontKeys() {
        coolFontKeys.add(0,"cool_font_default");
        coolFontKeys.add(1,"cool_font_1");
        coolFontKeys.add(2,"cool_font_2");
        coolFontKeys.add(3,"cool_font_3");
        coolFontKeys.add(4,"cool_font_4");
        coolFontKeys.add(5,"cool_font_5");
        coolFontKeys.add(6,"cool_font_6");
        coolFontKeys.add(7,"cool_font_7");
        coolFontKeys.add(8,"cool_font_8");
        coolFontKeys.add(9,"cool_font_9");
        coolFontKeys.add(10,"cool_font_10");
        coolFontKeys.add(11,"cool_font_11");
        coolFontKeys.add(12,"cool_font_12");
        coolFontKeys.add(13,"cool_font_13");
        coolFontKeys.add(14,"cool_font_14");
        coolFontKeys.add(15,"cool_font_15");
    }

    @Override
    public void onFontItemClick(String fontName, int status, int position) {
        // Only an unselected cell changes the preference; a FONT_SELECTED tap falls through with
        // no effect.
        if (status == FONT_UNSELECTED) {
            if(mContext != null && coolFontKeys != null) {
                // Saves the key, not fontName. A tap at position 3 stores "cool_font_3", while
                // fontName is the display string at index 3 and is used only for the analytics
                // event.
                SharedPrefsUtil.setKeyboardCoolFontName(mContext, coolFontKeys.get(position));
                // A full refresh is needed because both the old and the new selected cell must be
                // rebound to move the check mark and update the status each click listener
                // carries.
                fontAdapter.notifyDataSetChanged();
                AnalysisHelper.onEvent(mContext, "KeyboardCoolFontSelect", fontName);
            }
        }
    }

    /**
     * Static nested adapter; it reads the selection from shared preferences on every bind instead
     * of keeping its own selected index.
     */
    private static class FontAdapter extends RecyclerView.Adapter <FontViewHolder> {
        private Context context;
        private OnFontItemClickListener onFontItemClickListener;
        /**
         * Display strings for each cell. Its size alone sets getItemCount.
         */
        private ArrayList<String> coolFontList = new ArrayList <>();
        private ArrayList <String> coolFontKeys;
        private SettingPalettesViewParam settingPalettesViewParam;
        FontAdapter(Context context, ArrayList<String> coolFontKeys, SettingPalettesViewParam settingPalettesViewParam) {
            this.context = context;
            this.coolFontKeys = coolFontKeys;
            this.settingPalettesViewParam = settingPalettesViewParam;
            addCoolFontNameOnItem();
        }

        private void addCoolFontNameOnItem() {
            // Clearing first keeps exactly sixteen entries, index-aligned with the keys.
            coolFontList.clear();
            coolFontList.add(0,"Default");
            coolFontList.add(1,"\u0266\u025b\u029f\u029f\u0585");
            coolFontList.add(2,"\u04bb\u0454\u029f\u029fo");
            coolFontList.add(3,"ⓗⓔⓛⓛⓞ");
            coolFontList.add(4,"\u0124\u0114\u0139\u0139o");
            coolFontList.add(5,"\u0570\u04bd\u04c0\u04c0\u0585");
            coolFontList.add(6,"\u0267\u04bd\u026d\u026d\u0277");
            coolFontList.add(7,"ђєll๏");
            coolFontList.add(8,"\u10ea\u025b\u0673\u0673\u01a1");
            coolFontList.add(9,"нello");
            coolFontList.add(10,"∏εll☻");
            coolFontList.add(11,"ĤÊĹĹÕ");
            coolFontList.add(12,"\u0127\u326b\u3057\u3057\u273f");
            coolFontList.add(13,"Ħ€ŁŁØ");
            coolFontList.add(14,"\u0127ELL\u3289");
            coolFontList.add(15,"\u0266\u025b\u0286\u0286\u0473");
        }

        @Override
        @NonNull
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null root the attachToRoot flag has no effect, and the layout's root
            // attributes are not turned into layout params for the parent RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.setting_page_cool_font_list_item, null, true);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {

            holder.itemName.setText(coolFontList.get(position));
            holder.itemName.setTextColor(settingPalettesViewParam.contentColor);
            // mutate() gives this cell its own copy of the drawable state, so setting the stroke
            // does not change other cells that load the same resource.
            GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_unselected_bg).mutate();

            // Compares this cell's key with the stored name. When nothing is stored the fallback
            // is "cool_font_default", so the cell at index 0 shows as selected.
            if (coolFontKeys.get(position).equals(SharedPrefsUtil.getKeyboardCoolFontName(context, "cool_font_default"))) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_setting_item_selected);
                drawable.setColorFilter(settingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);
                holder.itemCheckbox.setImageDrawable(drawable);
                // Both branches draw the same stroke; they differ only in the check icon and the
                // status passed to the click listener.
                background.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), settingPalettesViewParam.contentColor);
                holder.itemLinearLayoutView.setBackground(background);
                // The status is captured at bind time, so it stays correct only until the next
                // rebind, which onFontItemClick triggers after every change.
                setItemClickEvent(holder, position, FONT_SELECTED);

            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_setting_item_unselected);
                drawable.setColorFilter(settingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);
                holder.itemCheckbox.setImageDrawable(drawable);
                background.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), settingPalettesViewParam.contentColor);
                holder.itemLinearLayoutView.setBackground(background);
                setItemClickEvent(holder, position, FONT_UNSELECTED);
            }
        }

        private void setItemClickEvent(FontViewHolder holder, final int position, final int code) {
            // Sends the display string, the captured status and the position. The listener must be
            // set before the first tap; loadingData sets it before attaching the adapter.
            holder.itemLinearLayoutView.setOnClickListener((v) -> onFontItemClickListener.onFontItemClick(coolFontList.get(position), code, position));
        }

        @Override
        public int getItemCount() {
            // The count comes from the display strings, but position also indexes coolFontKeys, so
            // that list must be at least as long.
            return coolFontList.size();
        }

        void setOnFontItemClickListener(OnFontItemClickListener onFontItemClickListener) {
            this.onFontItemClickListener = onFontItemClickListener;
        }

    }
    /**
     * Caches the three child views that onBindViewHolder updates, so each bind skips findViewById.
     */
    private static class FontViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        ImageView itemCheckbox;
        LinearLayout itemLinearLayoutView;
        FontViewHolder(@NonNull View view) {
            super(view);
            itemName = view.findViewById(R.id.item_name);
            itemCheckbox = view.findViewById(R.id.item_checkbox);
            itemLinearLayoutView = view.findViewById(R.id.item_linear_layout_view);
        }
    }
}
