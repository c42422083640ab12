/*
 * Shows a single-choice list dialog of layout names and reports the tapped row back to a caller,
 * and hands sticker sharing off to an activity. showLanguageDialog builds a LayoutAdapter over a
 * LayoutItemData, shows the dialog, then gives the adapter both the shown dialog and the listener.
 * A row tap dismisses the dialog, writes the chosen position and text into that same
 * LayoutItemData and passes it to the listener, so the caller's object is mutated rather than
 * copied.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.ui.sticker.StickerShareActivity;

import java.util.List;

public class MelonsDialogUtil {

    public static void showLanguageDialog(Context context, LayoutItemData layoutItemData, DialogItemClickListener listener) {
        View contentView = View.inflate(context, R.layout.dialog_languages_layout, null);
        ListView listView = contentView.findViewById(R.id.list);

        LayoutAdapter adapter = new LayoutAdapter(context, layoutItemData);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        builder.setTitle("Layout");
        // show() displays the dialog and returns it; the adapter keeps that instance so a row tap
        // can dismiss it.
        adapter.bindDialog(builder.show());
        adapter.bindListener(listener);
    }

    public static class LayoutItemData {
        public List<String> layoutNames;
        /**
         * Not read by the dialog itself; it travels in the object handed back to the listener.
         */
        public int fatherPosition;
        /**
         * Row whose radio button is drawn checked. It defaults to 0, so the first row appears
         * selected unless the caller sets it, and a tap updates it only when a listener is bound.
         */
        public int selectPosition;
        public String selectText;

        public LayoutItemData(List<String> datas, int fatherPosition) {
            this.layoutNames = datas;
            this.fatherPosition = fatherPosition;
        }
    }

    static class LayoutViewHolder {
        RadioButton checkBox;
        TextView textView;
    }

    static class LayoutAdapter extends BaseAdapter {
        Context context;
        LayoutItemData data;
        AlertDialog dialog;
        DialogItemClickListener listener;

        LayoutAdapter(Context context, LayoutItemData data) {
            this.context = context;
            this.data = data;
        }

        public void bindDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public void bindListener(DialogItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // A null data object yields an empty list, so no rows are built and getView never
            // reaches data.
            return data == null ? 0 : data.layoutNames.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.layoutNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutViewHolder holder;

            // View recycling: a fresh row is inflated and its child views are cached in a holder
            // stored as the tag, and a recycled row reuses that holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.dialog_languages_layout_item, null);
                holder = new LayoutViewHolder();
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.textView = convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (LayoutViewHolder) convertView.getTag();
            }

            final String layoutText = data.layoutNames.get(position);
            holder.textView.setText(layoutText);
            // Both branches are needed because a recycled row keeps the checked state of whatever
            // row it showed before.
            if (position == data.selectPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The radio button ignores taps so they reach the row's click listener below instead
            // of toggling the button on its own.
            holder.checkBox.setClickable(false);

            // A new listener is set on every bind so the captured position and text match the
            // row's current content, not the row it was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens first and regardless of the listener; with no listener
                    // bound the selection stored in data is left unchanged.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        data.selectPosition = position;
                        data.selectText = layoutText;
                        listener.onDialogItemClickListener(data);
                    }
                }
            });
            if (convertView instanceof ViewGroup) {
                ((ViewGroup) convertView).requestDisallowInterceptTouchEvent(false);
            }
            return convertView;
        }
    }

    public interface DialogItemClickListener {
        void onDialogItemClickListener(LayoutItemData layout);
    }

    /**
     * 使用stickShareActivity 透明界面从键盘分享sticker到app
     */
    public static void showStickerShareDialog(Context context, String url, Bundle config) {
        StickerShareActivity.startStickerShareActivity(context, url, config);
    }
}
