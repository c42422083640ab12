/*
 * Fills one emoji page: each Emoji becomes a square grid cell, drawn as text when it has no tags
 * and as a drawable from packageContext when it has them, with getItemViewType choosing the
 * holder. A tap sends the emoji text to the LatinIME and stores it in the history records with its
 * first tag; a long press on an emoji with a popup resource opens a row of variants built by
 * showPop, whose entries act like taps and then close the row. The latest popup is kept in
 * popupWindow so dismissCurrentPopupWindow can close it when the pager tears down its pages.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.addons.AddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.List;

public class EmojiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "EmojiRecyclerAdapter";
    private List<Emoji> values;
    private QuickKeyHistoryRecords records;
    private Context context;
    /**
     * Cell edge in pixels: one seventh of the screen width after 16dp is taken off, matching the
     * seven-column grid; at 1080px wide with 16dp as 48px, (1080 - 48) / 7 = 147.
     */
    private int size;
    private LayoutInflater layoutInflater;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;
    /**
     * Holds only the window returned by the latest long press, which is null when showPop built
     * none.
     */
    private PopupWindow popupWindow;
    private AddOn.AddOnResourceMapping resourceMapping;
    private Context packageContext;

    public EmojiRecyclerAdapter(Context context, Context packageContext, List<Emoji> values,
                                QuickKeyHistoryRecords records,
                                SettingPalettesViewParam settingPalettesViewParam,
                                LatinIME mLatinIme, AddOn.AddOnResourceMapping resourceMapping) {
        this.context = context;
        this.values = values;
        this.records = records;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = mLatinIme;
        this.resourceMapping = resourceMapping;
        layoutInflater = LayoutInflater.from(context);
        this.packageContext = packageContext;
        DisplayMetrics dm = context.getResources().getDisplayMetrics(); //得到宽度
        int screenWidth = dm.widthPixels;
        size = (screenWidth - ScreenUtil.dip2px(context, 16.0F)) / 7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a text cell for untagged emoji; any other type is an image cell padded by a
        // sixth of the edge on each side.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.quick_text_emoji_tab_item, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = size;
            lp.height = size;
            view.setLayoutParams(lp);
            return new EmojiViewHolder(view, settingPalettesViewParam);
        } else {
            View view = layoutInflater.inflate(R.layout.quick_text_external_emoji_tab_item, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = size;
            lp.height = size;
            view.setLayoutParams(lp);
            view.setPadding(size / 6, size / 6, size / 6, size / 6);
            return new ExternalEmojiViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmojiViewHolder) {
            final EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
            final Emoji emoji = values.get(position);
            // Text is half the cell edge, converted from pixels to sp because setTextSize takes
            // sp.
            viewHolder.textView.setTextSize(ScreenUtil.px2sp(context, size / 2));
            viewHolder.textView.setText(emoji.getText());

            // Listeners are set on every bind, so a recycled holder acts on the emoji at its new
            // position; returning false without a popup resource leaves the long press unconsumed.
            viewHolder.textView.setOnLongClickListener(view -> {
                if (emoji.getPopResId() != 0) {
                    popupWindow = showPop(emoji, viewHolder.textView);
                    return true;
                }

                return false;
            });

            viewHolder.textView.setOnClickListener(view -> onClick(emoji));

        } else {
            final ExternalEmojiViewHolder externalViewHolder = (ExternalEmojiViewHolder) holder;
            final Emoji emoji = values.get(position);

            Drawable drawable = null;
            // The first tag is used as a drawable name in packageContext. Without packageContext
            // the id is 0 and the cell gets no image.
            int resId = packageContext != null ? packageContext.getResources().
                    getIdentifier(emoji.getTag().get(0), "drawable", packageContext.getPackageName()) : 0;
            // A missing drawable leaves the cell empty, and setting null also clears an image left
            // from a recycled view.
            if (resId == 0) {
                Logger.e(TAG, "emoji key id s% not found" + emoji.getTag().get(0));
            } else {
                drawable = ContextCompat.getDrawable(packageContext, resId);
            }
            externalViewHolder.imageView.setImageDrawable(drawable);

            externalViewHolder.imageView.setOnLongClickListener(view -> {
                if (emoji.getPopResId() != 0) {
                    popupWindow = showPop(emoji, externalViewHolder.imageView);
                    return true;
                }

                return false;
            });

            externalViewHolder.imageView.setOnClickListener(view -> onClick(emoji));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null tags mean a text cell and any tag list means an image cell, matching the holder
        // check in onBindViewHolder.
        final Emoji emoji = values.get(position);
        if (emoji.getTag() == null) {
            return 1;
        } else {
            return 2;
        }
    }

    private void onClick(Emoji emoji) {
        // Without an input method nothing is typed, but the emoji is still stored in history
        // below.
        if (mLatinIme != null) {
            mLatinIme.onTextInput(emoji.getText().toString());
            AnalysisHelper.onEvent(context, "EmojiItemClick");
        }
        // Untagged emoji are stored with an empty icon, which getHistoryEmojiList treats as no
        // icon and resolves again by resource name.
        if (emoji.getTag() == null) {
            records.store(emoji.getText().toString(),
                    emoji.getText().toString(), "");
        } else {
            records.store(emoji.getText().toString(),
                    emoji.getText().toString(), emoji.getTag().get(0));
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * The popup XML is parsed again from packageContext on every long press. No window is created
     * when the parse yields nothing.
     */
    private PopupWindow showPop(final Emoji emoji, View anchorView) {
        List<Emoji> emojiList = EmojiQuickTextKey.loadEmojiFromXml(packageContext, emoji.getPopResId(), resourceMapping);
        if (emojiList.isEmpty()) {
            return null;
        }

        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.quick_text_emoji_popup_layout, null);
        final PopupWindow window = new PopupWindow(linearLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // The popup background is stroked with the palette content color and filled with the dark
        // setting background color.
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.emoji_popup_bg_dark);
        drawable.setStroke(context.getResources().
                        getDimensionPixelSize(R.dimen.divider_height),
                settingPalettesViewParam.contentColor);
        drawable.setColor(context.getResources().getColor(R.color.default_dark_setting_background_color));
        linearLayout.setBackground(drawable);

        for (final Emoji e : emojiList) {
            if (e.getTag() != null) {
                ImageView imageView = (ImageView) layoutInflater.
                        inflate(R.layout.quick_text_external_emoji_tab_item, linearLayout, false);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = size;
                lp.height = size;
                imageView.setLayoutParams(lp);
                // Variant images are padded by a quarter of the edge, against a sixth in the grid.
                imageView.setPadding(size / 4, size / 4, size / 4, size / 4);

                // packageContext is not null-checked here because loadEmojiFromXml returns an
                // empty list for a null context, so this loop is never reached without one.
                int resId = packageContext.getResources().
                        getIdentifier(e.getTag().get(0), "drawable", packageContext.getPackageName());
                Drawable drawable2 = null;
                if (resId == 0) {
                    Logger.e(TAG, "emoji key id s% not found");
                } else {
                    drawable2 = ContextCompat.getDrawable(packageContext, resId);
                }
                imageView.setImageDrawable(drawable2);

                imageView.setOnClickListener(view -> {
                    // A variant types itself like a tap and then closes the popup.
                    onClick(e);
                    window.dismiss();
                });

                linearLayout.addView(imageView);
            } else {
                TextView textView = (TextView) layoutInflater.
                        inflate(R.layout.quick_text_emoji_tab_item, linearLayout, false);
                ViewGroup.LayoutParams lp = textView.getLayoutParams();
                lp.width = size;
                lp.height = size;
                textView.setLayoutParams(lp);
                // About half the cell edge in sp, close to the grid's text cells, though rounding
                // can differ by the order of conversion and division.
                textView.setTextSize(ScreenUtil.px2sp(context, size) * 2 / 4);
                textView.setText(e.getText());

                textView.setOnClickListener(view -> {
                    onClick(e);
                    window.dismiss();
                });

                linearLayout.addView(textView);
            }
        }

        window.setContentView(linearLayout);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.setting_page_selector_item_bg_selector));
        Utils.setPopupUnattachedToDecor(window);
        // showAsDropDown places the row under the anchor; an offset of minus twice the anchor
        // height moves a one-cell row to sit just above the pressed cell.
        window.showAsDropDown(anchorView, 0, anchorView.getHeight() * -2);
        return window;
    }

    public void dismissCurrentPopupWindow() {
        // Does nothing when no popup was shown or it is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public EmojiViewHolder(View itemView, SettingPalettesViewParam settingPalettesViewParam) {
            super(itemView);
            textView = itemView.findViewById(R.id.flow_item);
            // The palette text color is applied once per holder, not on each bind.
            textView.setTextColor(settingPalettesViewParam.contentColor);
        }
    }

    static class ExternalEmojiViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ExternalEmojiViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.flow_item);
        }
    }
}
