/*
 * Shows one category's kaomoji strings as tappable chips styled with the palette's content color.
 * onCreateViewHolder inflates an item, and the holder gives its TextView a stroked background and
 * text color once. onBindViewHolder sets the text and a click listener. A tap sends the string to
 * the input method when one is present, logs an analytics event and stores the string in the
 * shared history. Each chip grows to share the spare width in its flexbox row.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;

import java.util.List;

public class KaomojiRecyclerAdapter extends RecyclerView.Adapter<KaomojiRecyclerAdapter.KaomojiViewHolder> {
    private Context context;
    /**
     * The list is stored by reference from the category, not copied.
     */
    private List<String> values;
    private KaomojiHistoryRecords records;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;
    private LayoutInflater layoutInflater;

    public KaomojiRecyclerAdapter(Context context, List<String> values,
                                  KaomojiHistoryRecords records, SettingPalettesViewParam settingPalettesViewParam,
                                  LatinIME mLatinIme) {
        this.context = context;
        this.values = values;
        this.records = records;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = mLatinIme;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public KaomojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = layoutInflater.inflate(R.layout.quick_text_kaomoji_flow_item, parent, false);
        return new KaomojiViewHolder(context, item, settingPalettesViewParam);
    }

    @Override
    public void onBindViewHolder(@NonNull KaomojiViewHolder holder, int position) {
        // The listener captures this bound string, so a tap always sends the text that is
        // currently shown.
        final String value = values.get(position);
        holder.textView.setText(value);
        // A new listener is set on every bind and replaces the previous one, so a recycled view
        // never sends text from its earlier position.
        holder.textView.setOnClickListener(view -> {
            if (mLatinIme != null) {
                mLatinIme.onTextInput(value);
                AnalysisHelper.onEvent(context, "KaomojiItemClick");
            }
            // The history is updated even when mLatinIme is null, so the tap is recorded without
            // any text being sent.
            records.store(value);
        });
        ViewGroup.LayoutParams layoutParams = holder.textView.getLayoutParams();
        // flexGrow is only set when the item is laid out by a FlexboxLayoutManager; a grow of 1 on
        // every chip splits the leftover row width evenly so each row spans the full width.
        if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
            ((FlexboxLayoutManager.LayoutParams) layoutParams).setFlexGrow(1f);
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Styling is done once per created holder rather than per bind, because the colors and stroke
     * do not depend on the position.
     */
    static class KaomojiViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public KaomojiViewHolder(Context context, @NonNull View itemView, SettingPalettesViewParam settingPalettesViewParam) {
            super(itemView);
            textView = itemView.findViewById(R.id.flow_item);
            // Drawables loaded from the same resource share constant state unless mutate() is
            // called, so the stroke goes on a mutated copy and leaves other drawables from this
            // resource without it.
            GradientDrawable gradientDrawable = ((GradientDrawable) context.getResources().getDrawable(R.drawable.setting_page_layout_item_unselected_bg).mutate());
            // The stroke width is the divider_height dimension and its color matches the text
            // color set below.
            gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), settingPalettesViewParam.contentColor);
            textView.setBackground(gradientDrawable);
            textView.setTextColor(settingPalettesViewParam.contentColor);
        }
    }


}
