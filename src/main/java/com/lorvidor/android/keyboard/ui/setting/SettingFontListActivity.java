/*
 * Font picker screen: a two-column grid lists the font files bundled under the assets "fonts"
 * folder, with a system-default entry placed first, and previews each file in its own typeface.
 * Tapping an entry stores it as the keyboard font through saveFontChoice and rebinds the grid so
 * the checkmark moves. It then focuses a test EditText to raise the soft keyboard for trying the
 * font. showKeyboard and hideKeyboard keep isKeyboardShow and the showKeyboard button in step, and
 * a keyboard-change callback calls hideKeyboard whenever the keyboard goes away.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.listener.KeyboardChangeListener;
import com.lorvidor.android.keyboard.listener.OnFontItemClickListener;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingFontListActivity extends KeyboardBaseActivity implements OnFontItemClickListener  {
    /**
     * Flags the adapter passes to onFontItemClick: FONT_UNSELECTED for a tap on an entry that is
     * not the stored font, FONT_SELECTED for the current one.
     */
    private static final int FONT_UNSELECTED = 0;
    private static final int FONT_SELECTED = 1;
    private static final int FONT_DOWNLOAD = 2;
    private static final int ITEM_MARGIN = 4;

    private ImageView showKeyboard;

    private EditText mEditText;
    private FontAdapter fontAdapter;
    /**
     * True between showKeyboard and hideKeyboard; it stops showKeyboard from repeating its focus
     * and input-method requests while the keyboard is already up.
     */
    private boolean isKeyboardShow = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_font_list);
        final Toolbar toolbar = findViewById(R.id.title_rel);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_font);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        showKeyboard = findViewById(R.id.show_keyboard);
        showKeyboard.setOnClickListener(v -> showKeyboard());
        RecyclerView fontList = findViewById(R.id.recycler_view);
        mEditText = findViewById(R.id.item_edit_text);
        fontAdapter = new FontAdapter(this);
        fontAdapter.setOnFontItemClickListener(this);
        fontList.setLayoutManager(new GridLayoutManager(this, 2));
        fontList.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(this, ITEM_MARGIN)));
        fontList.setAdapter(fontAdapter);
        // When the keyboard closes by other means, such as the back key, the callback restores the
        // unfocused state and the showKeyboard button.
        handleKeyboardChangeListener();
    }

    private void handleKeyboardChangeListener() {
        KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (!isShow) {
                    hideKeyboard();
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving the screen; it needs the focused view's window
        // token, so nothing is done when no view has focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (fontAdapter != null) {
            // Rebinding rereads the stored font name, so a choice saved while this screen was away
            // shows as checked on return.
            fontAdapter.notifyDataSetChanged();
        }
    }


    private void showKeyboard() {
        if (!isKeyboardShow) {
            showKeyboard.setVisibility(View.GONE);
            // The test field becomes focusable only here, and focus is requested before asking the
            // input method to show, since showSoftInput targets the currently focused view.
            mEditText.setText(null);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null && imm != null) {
                imm.showSoftInput(view, 0);
            }
            isKeyboardShow = true;
        }
    }

    private void hideKeyboard() {
        // Once focusability is removed, the field can receive focus again only through
        // showKeyboard.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        isKeyboardShow = false;
        showKeyboard.setVisibility(View.VISIBLE);
    }


    @Override
    public void onFontItemClick(String fontName, int flag, int position) {
        // A rebind is needed only when the choice changed; tapping the already checked entry
        // leaves the stored name as it was.
        saveFontChoice(this, fontName, flag, position);
        if (flag == FONT_UNSELECTED) {
            fontAdapter.notifyDataSetChanged();
        }
        showKeyboard();
    }

    /**
     * Stores a font picked in a FontAdapter grid (also used by the store's font page).
     */
    public static void saveFontChoice(Context context, String fontName, int flag, int position) {
        // Only an unselected tap writes preferences. Position 0 is the system-default entry and
        // stores "default_system_font"; any other position stores the asset file name, for example
        // "Sample.ttf". Each new choice also resets the cool font name. The analytics event reads
        // the name after this step, so selected taps log it too.
        if (flag == FONT_UNSELECTED) {
            if (position == 0) {
                SharedPrefsUtil.setKeyboardFontName(context, "default_system_font");
            } else {
                SharedPrefsUtil.setKeyboardFontName(context, fontName);
            }
            SharedPrefsUtil.setKeyboardCoolFontName(context, "cool_font_default");
        }
        AnalysisHelper.onEvent(context, "KeyboardFontSelect",
                SharedPrefsUtil.getKeyboardFontName(context, "default_system_font"));
    }

    public static class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        private Context context;
        private int itemWidth;
        private int itemHeight;

        private ArrayList<String> fontList;

        private OnFontItemClickListener onFontItemClickListener;

        public FontAdapter(Context context) {
            this.context = context;
            // Two columns share the screen width less 24dp of spacing, and the height is two
            // thirds of the width. On a 1080px-wide screen where dip2px gives 72, the width is
            // (1080 - 72) / 2 = 504 and the height 504 * 2 / 3 = 336.
            itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context,  24)) / 2;
            itemHeight = itemWidth * 2 / 3;
            AssetManager am = context.getAssets();
            try {
                // Grid positions index this list directly: entry 0 is the system default and
                // entries from 1 on are file names under assets/fonts.
                fontList = new ArrayList<>(Arrays.asList(am.list("fonts")));
                fontList.add(0, "default_system_font");
            } catch (IOException e) {
                e.printStackTrace();
                // If listing the assets fails, the grid is empty, without even the default entry.
                fontList = new ArrayList<>();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.setting_page_font_list_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            view.setLayoutParams(params);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            Typeface type;
            // Position 0 has no asset file, so it uses Typeface.DEFAULT and a localized label
            // instead of a file name.
            if (position == 0) {
                type = Typeface.DEFAULT;
                holder.itemName.setText(context.getString(R.string.font_default));
            } else {
                try {
                    type = Typeface.createFromAsset(context.getAssets(), "fonts/"+ fontList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                    type = Typeface.DEFAULT;
                }

                // The label is the part before the first dot, so "Sample.ttf" shows as "Sample"; a
                // name without a dot shows whole.
                String[] strs = fontList.get(position).split("\\.");
                if (strs != null && strs.length > 0) {
                    holder.itemName.setText(strs[0]);
                }
            }

            holder.itemCapitalText.setTypeface(type);
            holder.itemNormalText.setTypeface(type);

            // The entry whose list string equals the stored font name gets the selected look and
            // the FONT_SELECTED flag; when nothing is stored, the fallback "default_system_font"
            // matches position 0.
            if (fontList.get(position).equals(
                    SharedPrefsUtil.getKeyboardFontName(context, "default_system_font"))) {
                holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                holder.itemLinearLayoutView.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.setting_page_layout_item_selected_purple_bg));
                setItemClickEvent(holder, position, FONT_SELECTED);
            } else {
                holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                holder.itemLinearLayoutView.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.setting_page_layout_item_unselected_purple_bg));
                setItemClickEvent(holder, position, FONT_UNSELECTED);
            }
        }

        private void setItemClickEvent(FontViewHolder holder, final int position , final int flag )
        {
            // The listener is read at click time, so setOnFontItemClickListener must be called
            // before any tap; the flag is fixed at bind time and changes only when the item is
            // rebound.
            holder.itemLinearLayoutView.setOnClickListener(view -> onFontItemClickListener.onFontItemClick(fontList.get(position), flag, position));
        }

        @Override
        public int getItemCount() {
            return fontList.size();
        }

        public void setOnFontItemClickListener(OnFontItemClickListener onFontItemClickListener) {
            this.onFontItemClickListener = onFontItemClickListener;
        }
    }

    static class FontViewHolder extends RecyclerView.ViewHolder{
        TextView itemCapitalText;
        TextView itemNormalText;
        TextView itemName;
        ImageView itemCheckbox;
        LinearLayout itemLinearLayoutView;

        public FontViewHolder(View view) {
            super(view);
            itemCapitalText = view.findViewById(R.id.item_capital_text);
            itemNormalText = view.findViewById(R.id.item_normal_text);
            itemName = view.findViewById(R.id.item_name);
            itemCheckbox = view.findViewById(R.id.item_checkbox);
            itemLinearLayoutView = view.findViewById(R.id.item_linear_layout_view);
        }
    }


}
