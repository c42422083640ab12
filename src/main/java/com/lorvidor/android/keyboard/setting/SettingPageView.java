/*
 * Shows the keyboard's setting page as a grid of tiles, four per row, built from
 * SettingItemProvider's list plus a text size tile that is added only in portrait.
 * SettingItemAdapter binds each SettingItem to a SettingItemViewHolder. Tiles for suggestions,
 * vibrate, sound, auto correct and top row flip a boolean in SharedPreferences and redraw their
 * own alpha and icon on click. Every other tile is passed to
 * SettingPageActionListener.onItemClick. loadingData reads mLatinIme, settingPageActionListener,
 * isDark and mSettingPaletteViewParam from SettingPageBaseView, so these must be set before it
 * runs, and mSettingPaletteViewParam must not be null. The first time the page is built, it plays
 * a one-off scroll animation and records a preference flag so the animation is not played again.
 */
package com.lorvidor.android.keyboard.setting;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.MelonsKeyCodes;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingPageView extends SettingPageBaseView {
    /**
     * The same list instance is handed to the adapter, so loadingData refills it in place instead
     * of replacing it.
     */
    private List<SettingItem> list = new ArrayList<>();
    private SharedPreferences mSharedPreferences;
    private RecyclerView recyclerView;
    /**
     * Kept as a field so onDetachedFromWindow can stop the intro scroll.
     */
    private ValueAnimator valueAnimator;

    public SettingPageView(Context context) {
        super(context);
    }

    public SettingPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadingData(Context context) {
        // The preferences object is fetched once and reused by later loads and by every view
        // holder.
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Clearing first keeps repeated loads from stacking duplicate tiles.
        list.clear();
        list.addAll(SettingItemProvider.getAllSettingItem(context));
        // The text size tile goes in at index 5, which with four columns is the second tile of the
        // second row. This insert throws IndexOutOfBoundsException if the provider returns fewer
        // than five items.
        if(context.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT){
            list.add(5,new SettingItem(context.getString(R.string.melons_setting_item_text_size),R.drawable.ic_setting_page_font,MelonsKeyCodes.ID_TEXT_SIZE));
        }

        // The adapter's checkIfLastLine hard-codes the same four columns, so both values must
        // change together.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView = findViewById(R.id.setting_page_content);
        recyclerView.setLayoutManager(gridLayoutManager);
        SettingItemAdapter settingItemAdapter = new SettingItemAdapter(context, list, mLatinIme, settingPageActionListener, mSharedPreferences, isDark, mSettingPaletteViewParam);
        recyclerView.setAdapter(settingItemAdapter);

        // The flag is unset the first time, so this block runs once. It is written as true right
        // after start, so later loads skip the animation.
        if (!mSharedPreferences.getBoolean("animation_setting_page", false)) {
            // Jumping to the last item first gives the animation room to scroll back up toward the
            // top.
            recyclerView.scrollToPosition(settingItemAdapter.getItemCount()-1);
            // MyTypeEvaluator ignores the given value and returns the fraction, so over 500 ms the
            // animated value climbs linearly from 0 to 1.
            valueAnimator = ValueAnimator.ofObject(new MyTypeEvaluator(), 0.0f);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new LinearInterpolator());
            // smoothScrollBy is relative, so each frame adds another upward scroll of value times
            // height on top of the earlier ones. With a height of 400 px, a frame at value 0.5
            // asks for 200 px more.
            valueAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                recyclerView.smoothScrollBy(0, -(int) (value * recyclerView.getHeight()));
            });
            valueAnimator.start();
            mSharedPreferences.edit().putBoolean("animation_setting_page", true).apply();
        }

        recyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
        // The back button is hidden because this is the top-level page.
        findViewById(R.id.setting_page_back).setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(valueAnimator!=null&&valueAnimator.isRunning()){
            valueAnimator.cancel();
            valueAnimator=null;
        }
    }

    /**
     * Binds the shared SettingItem list to the grid and hands each holder the listeners and
     * preferences it needs on click.
     */
    public static class SettingItemAdapter extends RecyclerView.Adapter<SettingItemViewHolder> {
        private LayoutInflater mLayoutInflater;
        private Context context;
        private List<SettingItem> list;
        private LatinIME keyboardActionListener;
        private SettingPageActionListener settingPageActionListener;
        private SharedPreferences mSharedPreferences;
        private boolean isDark;
        private SettingPalettesViewParam settingPalettesViewParam;
        SettingItemAdapter(Context context, List<SettingItem> list, LatinIME keyboardActionListener, SettingPageActionListener settingPageActionListener, SharedPreferences sharedPreferences, boolean isDark, SettingPalettesViewParam settingPalettesViewParam) {
            this.mLayoutInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
            this.keyboardActionListener = keyboardActionListener;
            this.settingPageActionListener = settingPageActionListener;
            this.mSharedPreferences = sharedPreferences;
            this.isDark = isDark;
            this.settingPalettesViewParam = settingPalettesViewParam;
        }

        @Override
        public SettingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemContentView = mLayoutInflater.inflate(R.layout.setting_page_item_layout, parent, false);
            return new SettingItemViewHolder(context, itemContentView, isDark, settingPalettesViewParam);
        }

        @Override
        public void onBindViewHolder(SettingItemViewHolder holder, int position) {
            // Each holder is told whether its tile sits in the grid's bottom row.
            holder.bindToData(list.get(position), keyboardActionListener, settingPageActionListener, mSharedPreferences, checkIfLastLine(list.size(), position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * This returns true for the tiles of the final row of four. With 10 items, append is 2 and
         * positions 8 and 9 qualify. With 12 items, append is 0, the row counts as 4 wide, and
         * positions 8 to 11 qualify.
         */
        private boolean checkIfLastLine(int size, int position) {
            int append = size % 4;
            return position >= (size - (append == 0 ? 4 : append));
        }
    }

    /**
     * Draws one tile. It also stores the item, preferences and listeners at bind time, because
     * onClick reads them later.
     */
    public static class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private SettingItem settingItem;
        private SharedPreferences sharedPreferences;
        private LatinIME keyboardActionListener;
        private SettingPageActionListener settingPageActionListener;
        private AppCompatImageView mIcon;
        private TextView mName;
        private boolean isDark;
        private SettingPalettesViewParam settingPalettesViewParam;

        SettingItemViewHolder(Context context, View itemView, boolean isDark, SettingPalettesViewParam settingPalettesViewParam) {
            super(itemView);
            this.context = context;
            this.isDark = isDark;
            this.settingPalettesViewParam = settingPalettesViewParam;

            mName = itemView.findViewById(R.id.setting_name);
            mIcon = itemView.findViewById(R.id.setting_icon);
            // The whole tile is clickable, not just the icon.
            itemView.setOnClickListener(this);
        }

        @SuppressLint("RestrictedApi")
        void bindToData(SettingItem item, LatinIME keyboardActionListener, SettingPageActionListener settingPageActionListener, SharedPreferences sharedPreferences, boolean checkIfLastLine) {
            this.settingItem = item;
            this.keyboardActionListener = keyboardActionListener;
            this.sharedPreferences = sharedPreferences;
            this.settingPageActionListener = settingPageActionListener;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mName.getLayoutParams();
            // Every label gets a 5 dp top margin. Only last-row labels get a 22 dp bottom margin,
            // which leaves space under the grid; other rows reset it to 0 for recycled holders.
            layoutParams.setMargins(0, (int)(5*context.getResources().getDisplayMetrics().density), 0, checkIfLastLine ? (int) (22*context.getResources().getDisplayMetrics().density) : 0);
            mName.setLayoutParams(layoutParams);

            mName.setText(item.getName());
            // This is the item's own icon. The off branch below may replace it with a disabled
            // icon.
            Drawable drawable = ContextCompat.getDrawable(context, item.getResourceId());

            // A res of 0 marks a tile that is not a toggle, so it skips the preference lookup and
            // gets normal alpha.
            int res = 0;
            // Unset suggestions and auto correct count as on and unset sound and top row as off.
            // Vibrate follows Settings.readVibrationEnabled.
            boolean defaultValue = false;
            switch (item.getId()) {
                case MelonsKeyCodes.ID_PREDICTIVE: // suggestions
                    res = R.string.settings_key_next_word_dictionary_type;
                    defaultValue = true;
                    break;
                case MelonsKeyCodes.ID_VIBRATE: // vibrate
                    res = R.string.settings_key_vibrate_on_key_press_duration;
                    defaultValue = Settings.readVibrationEnabled(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
                    break;
                case MelonsKeyCodes.ID_SOUND: // sound
                    res = R.string.settings_key_sound_on;
                    break;
                case MelonsKeyCodes.ID_AUTO_CORRECT: // auto correct
                    res = R.string.settings_key_quick_fix;
                    defaultValue = true;
                    break;
                // Top row has a preference key but no disabled icon below, so when it is off it is
                // only dimmed.
                case MelonsKeyCodes.ID_TOP_ROW: // top row addon
                    res = R.string.settings_key_top_row_addon;
                    break;
                default:
                    break;
            }
            // Only the off state lowers alpha and swaps in the disabled icon. An item that is on
            // keeps the drawable from its SettingItem, at normal alpha: a recycled holder may
            // have shown an item that was off.
            if (res != 0 && !sharedPreferences.getBoolean(context.getString(res), defaultValue)) {
                mIcon.setAlpha(settingPalettesViewParam.disabledAlpha);
                mName.setAlpha(settingPalettesViewParam.disabledAlpha);
                switch (item.getId()) {
                    case MelonsKeyCodes.ID_PREDICTIVE:
                        drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_suggestion_disabled);
                        break;
                    case MelonsKeyCodes.ID_VIBRATE:
                        drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_vibrate_disabled);
                        break;
                    case MelonsKeyCodes.ID_SOUND:
                        drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_sound_disabled);
                        break;
                    case MelonsKeyCodes.ID_AUTO_CORRECT:
                        drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_correct_disabled);
                        break;
                    default:
                        break;
                }
            } else {
                mIcon.setAlpha(settingPalettesViewParam.normalAlpha);
                mName.setAlpha(settingPalettesViewParam.normalAlpha);
            }

            // The icon tint and the label text share one color state list built from the palette's
            // content and disabled colors.
            ColorStateList colorStateList = Utils.createColorStateList(settingPalettesViewParam.contentColor, settingPalettesViewParam.contentDisabledColor);
            mIcon.setSupportImageTintList(colorStateList);
            mIcon.setImageDrawable(drawable);
            mName.setTextColor(colorStateList);
        }

        /**
         * Toggles must use the same keys and defaults as bindToData, or the first click on an
         * unset key would flip a value other than the one shown. For example, unset sound reads
         * false, the click stores true, and the tile goes to normal alpha.
         */
        @Override
        public void onClick(View v) {
            boolean defaultValue = false;
            int res = 0;
            switch (settingItem.getId()) {
                case MelonsKeyCodes.ID_PREDICTIVE: // suggestions
                    res = R.string.settings_key_next_word_dictionary_type;
                    AnalysisHelper.onEvent(context, "KeyboardPredictiveSwitch");
                    defaultValue = true;
                    break;
                case MelonsKeyCodes.ID_VIBRATE: // vibrate
                    res = R.string.settings_key_vibrate_on_key_press_duration;
                    AnalysisHelper.onEvent(context, "KeyboardVibrateSwitch");
                    defaultValue = Settings.readVibrationEnabled(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
                    break;
                case MelonsKeyCodes.ID_SOUND: // sound
                    res = R.string.settings_key_sound_on;
                    AnalysisHelper.onEvent(context, "KeyboardSoundSwitch");
                    break;
                case MelonsKeyCodes.ID_AUTO_CORRECT: // auto correct
                    res = R.string.settings_key_quick_fix;
                    defaultValue = true;
                    AnalysisHelper.onEvent(context, "KeyboardAutoCorrectSwitch");
                    break;
                case MelonsKeyCodes.ID_TOP_ROW: // top row addon
                    res = R.string.settings_key_top_row_addon;
                    break;
                default:
                    // A tile that is not a toggle leaves res at 0, so nothing is written and the
                    // listener handles it.
                    settingPageActionListener.onItemClick(keyboardActionListener, settingItem.getId());
                    break;
            }
            if (res != 0) {
                // Reading with the same default and then writing the inverse makes every click
                // flip the stored state; apply writes in the background.
                boolean isChecked = sharedPreferences.getBoolean(context.getString(res), defaultValue);
                sharedPreferences.edit().putBoolean(context.getString(res), !isChecked).apply();
                // isChecked holds the old value, so the new state is on when isChecked was false,
                // and that case gets normal alpha.
                mIcon.setAlpha(!isChecked ? settingPalettesViewParam.normalAlpha : settingPalettesViewParam.disabledAlpha);
                mName.setAlpha(!isChecked ? settingPalettesViewParam.normalAlpha : settingPalettesViewParam.disabledAlpha);

                // Top row has no icon case, so drawable stays null and the current icon is kept.
                Drawable drawable = null;
                switch (settingItem.getId()) {
                    case MelonsKeyCodes.ID_PREDICTIVE:
                        drawable = context.getResources().getDrawable(!isChecked ? R.drawable.ic_setting_page_suggestion : R.drawable.ic_setting_page_suggestion_disabled);
                        break;
                    case MelonsKeyCodes.ID_VIBRATE:
                        drawable = context.getResources().getDrawable(!isChecked ? R.drawable.ic_setting_page_vibrate : R.drawable.ic_setting_page_vibrate_disabled);
                        break;
                    case MelonsKeyCodes.ID_SOUND:
                        drawable = context.getResources().getDrawable(!isChecked ? R.drawable.ic_setting_page_sound : R.drawable.ic_setting_page_sound_disabled);
                        break;
                    case MelonsKeyCodes.ID_AUTO_CORRECT:
                        drawable = context.getResources().getDrawable(!isChecked ? R.drawable.ic_setting_page_correct : R.drawable.ic_setting_page_correct_disabled);
                        break;
                    default:
                        break;
                }
                if (drawable != null) {
                    mIcon.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Returns the elapsed fraction unchanged, whatever the start and end values are. With a
     * LinearInterpolator this gives 0 to 1 in step with time.
     */
    public static class MyTypeEvaluator implements TypeEvaluator<Float> {
        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            return fraction;
        }
    }
}
