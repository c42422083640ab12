/*
 * Shows a two-column grid of keyboard click sounds, lets the user pick one, stores the choice in
 * shared preferences and plays a short preview. getSoundData builds three parallel lists (name,
 * icon, package). They hold five built-in sounds, plus one theme entry when the enabled theme
 * add-on ships a raw keyboard_theme_sound resource. SoundAdapter binds the lists by index. A tap
 * on an unchecked tile goes through onSoundItemClick to selectSound, which writes the preferences,
 * loads the sample into a SoundPool that plays it once loaded, rebinds the grid and opens an input
 * field so the sound can be tried. The activity owns the pool and releases it in onDestroy.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.KeyboardChangeListener;
import com.lorvidor.android.keyboard.listener.OnKeyboardSoundItemClickListener;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingSoundsListActivity extends KeyboardBaseActivity implements Toolbar.OnMenuItemClickListener, OnKeyboardSoundItemClickListener {
    /**
     * Values passed as isChecked to onSoundItemClick; only SOUND_UNSELECTED starts a new
     * selection, so tapping the tile that is already checked does nothing.
     */
    private static final int SOUND_SELECTED = 1;
    private static final int SOUND_UNSELECTED = 0;
    /**
     * Spacing between grid tiles in dp, converted to pixels in loadSoundList.
     */
    private static final int ITEM_MARGIN = 4;

    private EditText mEditText;
    private ImageView showKeyboard;
    /**
     * Tracks whether showKeyboard has opened the soft keyboard; showKeyboard does nothing while
     * this is true, and hideKeyboard resets it.
     */
    private boolean isKeyboardShow = false;

    private RecyclerView mRecyclerView;

    private SoundPool mSoundPool;
    private SoundAdapter soundAdapter;
    /**
     * Id of the sample currently held in mSoundPool, unloaded before the next one is loaded; its
     * value at that moment is also passed as the stream count when the pool is first created.
     */
    private int soundID = 1;
    /**
     * Preview volume in percent, divided by 100 in selectSound; overwritten from preferences at
     * the end of onCreate, with 30 when nothing is stored.
     */
    private int mSoundVolume = 30;
    /**
     * Parallel lists: index i of each one describes the same tile, and the adapter reads them by
     * position.
     */
    private ArrayList<String> soundNames = new ArrayList<>();
    private ArrayList<String> soundPackageNames = new ArrayList<>();
    private ArrayList<Drawable> soundImages = new ArrayList<>();

    /**
     * Installed theme add-ons, used here only to check that a stored theme sound package still
     * exists.
     */
    private List<KeyboardThemeAddOn> mAllAddOns = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_keyboard_sound_list);
        initView();
        getSoundData();
        loadSoundList();
        handleKeyboardChangeListener();

        // The volume is read after the grid is built because it is only needed once a sound is
        // tapped.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mSoundVolume = prefs.getInt(getString(R.string.settings_key_sound_size), 30);
    }

    private void getSoundData() {
        getSoundData(this, soundNames, soundImages, soundPackageNames);
    }

    /**
     * Fills the three parallel lists (also used by the store's sound page).
     */
    public static void getSoundData(Context context, ArrayList<String> soundNames, ArrayList<Drawable> soundImages,
            ArrayList<String> soundPackageNames) {
        // Index 0 is "default_system_sound"; onBindViewHolder shows the localized default label
        // for position 0 instead of this key. The built-in names also serve as the keys matched in
        // selectSound's switch.
        soundNames.clear();
        soundImages.clear();
        // sound
        soundNames.add(0, "default_system_sound");
        soundNames.add(1, "Typewriter");
        soundNames.add(2, "Piano");
        soundNames.add(3, "OS X");
        soundNames.add(4, "Water");

        // package
        soundPackageNames.add(0, context.getPackageName());
        soundPackageNames.add(1, context.getPackageName());
        soundPackageNames.add(2, context.getPackageName());
        soundPackageNames.add(3, context.getPackageName());
        soundPackageNames.add(4, context.getPackageName());

        // image
        soundImages.add(0, ContextCompat.getDrawable(context, R.drawable.sound_default));
        soundImages.add(1, ContextCompat.getDrawable(context, R.drawable.sound_typewritter));
        soundImages.add(2, ContextCompat.getDrawable(context, R.drawable.sound_piano));
        soundImages.add(3, ContextCompat.getDrawable(context, R.drawable.sound_osx));
        soundImages.add(4, ContextCompat.getDrawable(context, R.drawable.sound_water));

        // from theme.apk
        String themePackageName = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn().getPackageName();
        if (!themePackageName.equals(context.getPackageName())) {
            Context mContext;
            try {
                // A context for the theme package is needed to look up its resources by name and
                // read them.
                mContext = context.createPackageContext(themePackageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                int resId = mContext.getResources().getIdentifier("keyboard_theme_sound", "raw", themePackageName);
                int soundIcon = mContext.getResources().getIdentifier("keyboard_theme_sound_icon", "drawable", mContext.getPackageName());
                int soundName = mContext.getResources().getIdentifier("keyboard_theme_sound_name", "string", mContext.getPackageName());

                // Without the raw sound resource no tile is added, so names, images and packages
                // all gain an entry or none do, keeping the indexes aligned. The name and icon
                // fall back to app defaults when the theme lacks them.
                if (resId != 0) {
                    if (soundName != 0 && !TextUtils.isEmpty(mContext.getString(soundName))) {
                        soundNames.add(mContext.getString(soundName));
                    } else {
                        soundNames.add(context.getString(R.string.default_theme_sound_name));
                    }

                    if (soundIcon != 0) {
                        soundImages.add(ContextCompat.getDrawable(mContext, soundIcon));
                    } else {
                        soundImages.add(ContextCompat.getDrawable(context, R.drawable.ic_default_sound_theme));
                    }

                    soundPackageNames.add(mContext.getPackageName());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadSoundList() {
        soundAdapter = new SoundAdapter(this);
        soundAdapter.setSoundNamesAndImages(soundNames, soundImages, soundPackageNames);

        soundAdapter.setOnSoundItemClickListener(this);
        // Two columns; SoundAdapter sizes each tile to half the screen width to match.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        final int margin = ScreenUtil.dip2px(this, ITEM_MARGIN);
        mRecyclerView.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(margin));
        mRecyclerView.setAdapter(soundAdapter);

        String packageName = SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(this, getPackageName());
        mAllAddOns = KiwiApplication.getKeyboardThemeFactory(this).getAllAddOns();

        // The stored sound package decides which tile is checked. A theme package that is no
        // longer among the add-ons is reset to the app package, so a built-in tile is checked
        // instead.
        if (!packageName.equals(getPackageName())) //Theme Pack
        {
            boolean isInstalled = false;
            if (mAllAddOns != null && mAllAddOns.size() > 0) {
                // Compares the stored package with each add-on's package context name; the loop
                // does not stop at a match.
                for (int i = 0; i < mAllAddOns.size(); i++) {
                    if (packageName.equals(mAllAddOns.get(i).getPackageContext().getPackageName())) {
                        isInstalled = true;
                    }
                }
            }

            if (!isInstalled) {
                //Reset to use internal theme
                SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, getPackageName());
                // Rebinds so the checkmarks reflect the reset preference.
                soundAdapter.notifyDataSetChanged();
            }
        } else {
            // Writes the app package even when it is already stored, for example when the
            // preference was unset and the default was returned.
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, getPackageName());
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.title_rel);
        setSupportActionBar(toolbar);

        SettingSoundsListActivity mActivity = SettingSoundsListActivity.this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_my_sound);
        }

        // The up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        showKeyboard = findViewById(R.id.show_keyboard);
        // The floating keyboard icon opens the input field; showKeyboard hides the icon while the
        // keyboard is up.
        showKeyboard.setOnClickListener(v -> mActivity.showKeyboard());

        mEditText = findViewById(R.id.item_edit_text);
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    private void handleKeyboardChangeListener() {
        KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(this);
        // Whenever the soft keyboard closes, hideKeyboard runs so the field loses focus and the
        // icon comes back.
        keyboardChangeListener.setKeyBoardListener((isShow, keyboardHeight) -> {
            if (!isShow) {
                SettingSoundsListActivity.this.hideKeyboard();
            }
        });
    }

    @Override protected void onPause() {
        super.onPause();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // Hides the soft keyboard when leaving the screen; the focused view supplies the window
        // token.
        if (v != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Puts the field back into its unfocusable state on every return, so the keyboard does not
        // pop up on its own.
        hideKeyboard();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }


    private void showKeyboard() {
        if (!isKeyboardShow) {  //Hide the keyboard icon when the keyboard is displayed
            showKeyboard.setVisibility(View.GONE);
            // Clears earlier typing so each trial starts empty; focusability is turned back on
            // here because hideKeyboard turned it off.
            mEditText.setText(null);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            if (v != null && inputMethodManager != null) {
                // Shows the keyboard for whatever view holds focus; isKeyboardShow becomes true
                // even when no view has focus and nothing is shown.
                inputMethodManager.showSoftInput(v, 0);
            }
            isKeyboardShow = true;
        }
    }

    /*hideKeyboard*/
    private void hideKeyboard() {
        // Turning focusability off, not just clearing focus, stops the field from regaining focus
        // until showKeyboard enables it again.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.clearFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        isKeyboardShow = false;
        showKeyboard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSoundItemClick(String soundName, int isChecked, int position, String soundPackageName) {
        // Taps on the tile that is already checked arrive with SOUND_SELECTED and are ignored.
        if (isChecked == SOUND_UNSELECTED) {
            selectSound(soundName, soundPackageName);
            // Logged after selectSound so the event carries the newly stored sound name; a theme
            // sound leaves the stored name unchanged.
            AnalysisHelper.onEvent(this, "KeyboardSoundSelect", SharedPrefsUtil.getKeyboardSoundName(this, "default_system_sound"));
        }
    }

    private void selectSound(String soundName, String packageName) {
        // The pool is created on the first selection and reused afterwards; onDestroy releases it.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(soundID, AudioManager.STREAM_SYSTEM, 0);
        }
        // The returned id is kept so the next selection can unload this sample.
        soundID = selectSound(this, mSoundPool, soundID, mSoundVolume, soundName, packageName);
        soundAdapter.notifyDataSetChanged();
        showKeyboard();
    }

    /**
     * Stores the picked sound, turns key sounds on and plays a preview from the pool (also used
     * by the store's sound page). Returns the id of the sample now loaded in the pool.
     */
    public static int selectSound(Context context, SoundPool mSoundPool, int soundID, int mSoundVolume,
            String soundName, String packageName) {
        // Every selection also switches key sounds on, even if the user had turned them off.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.settings_key_sound_on), true);
        editor.apply();

        // Frees the previous sample before loading another. For the system sound nothing new is
        // loaded, so the returned id still names the unloaded sample.
        mSoundPool.unload(soundID);

        // Example: a stored volume of 30 gives 0.3 for both the left and right channels.
        final float volume = mSoundVolume / 100f;

        // The preview plays only once loading finishes. The listener is replaced on every call,
        // and play uses priority 1, no loop and normal rate.
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> soundPool.play(sampleId, volume, volume, 1, 0, 1.0f));


        switch (soundName) {
            // The system click uses the AudioManager effect rather than the pool, so no sample is
            // loaded and the load listener never fires.
            case "default_system_sound":
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR, volume);
                }

                setSelectedSound(context, soundName, context.getPackageName());
                break;
            case "Typewriter":
                // Each built-in sample is loaded from this app's raw resources, and the load
                // listener then plays it.
                soundID = mSoundPool.load(context, R.raw.type_writer, 0);
                setSelectedSound(context, soundName, context.getPackageName());
                break;
            case "Piano":
                soundID = mSoundPool.load(context, R.raw.piano, 0);
                setSelectedSound(context, soundName, context.getPackageName());
                break;
            case "OS X":
                soundID = mSoundPool.load(context, R.raw.ios, 0);
                setSelectedSound(context, soundName, context.getPackageName());
                break;
            case "Water":
                soundID = mSoundPool.load(context, R.raw.water_drop, 0);
                setSelectedSound(context, soundName, context.getPackageName());
                break;
        }


        // Sound provided by a theme package
        if (!soundName.equals("default_system_sound") && !soundName.equals("Typewriter") && !soundName.equals("Piano") && !soundName.equals("OS X") && !soundName.equals("Water")) {
            Context mContext;
            try {
                mContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                int resId = mContext.getResources().getIdentifier("keyboard_theme_sound", "raw", packageName);
                // If the theme has no raw sound, nothing is loaded, yet the package preference is
                // still stored.
                if (resId != 0) {
                    soundID = mSoundPool.load(mContext, resId, 0);
                }

                SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(context, packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return soundID;
    }


    /**
     * Both prefs drive the checkmarks in onBindViewHolder, so the caller rebinds the whole grid
     * and then opens the keyboard so the sound can be tried.
     */
    private static void setSelectedSound(Context context, String soundName, String packageName) {
        SharedPrefsUtil.setKeyboardSoundName(context, soundName);
        SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(context, packageName);
    }


    @Override public boolean onMenuItemClick(MenuItem menuItem) {
        Intent settingsIntent = new Intent(this, SettingTweaksActivity.class);
        // Opens the tweaks screen on its effect page.
        settingsIntent.putExtra("SETTING_PAGE", SettingsFragment.SETTING_EFFECT);
        startActivity(settingsIntent);
        return true;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }


    /**
     * Decides each tile's checkmark from the stored sound package and name when the tile is bound,
     * so notifyDataSetChanged is how the selection on screen gets refreshed.
     */
    public static class SoundAdapter extends RecyclerView.Adapter<SoundViewHolder> {
        private ArrayList<String> soundNames = new ArrayList<>();
        private ArrayList<String> soundPackageNames = new ArrayList<>();
        private ArrayList<Drawable> soundImages = new ArrayList<>();
        private Context context;
        private int itemWidth;
        private int itemHeight;
        private OnKeyboardSoundItemClickListener onSoundItemClickListener;

        public SoundAdapter(Context context) {
            this.context = context;
            // Half the screen width after subtracting 16 dp. For example, on a 1080 px screen
            // where 16 dp is 48 px, tiles are (1080 - 48) / 2 = 516 px wide and 516 * 2 / 3 = 344
            // px high.
            itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 16)) / 2;
            itemHeight = itemWidth * 2 / 3;
        }

        /**
         * Keeps references to the caller's lists rather than copies, so those lists must stay the
         * same length and in the same index order.
         */
        public void setSoundNamesAndImages(ArrayList<String> soundNames, ArrayList<Drawable> soundImages,
                ArrayList<String> soundPackageNames) {
            this.soundNames = soundNames;
            this.soundImages = soundImages;
            this.soundPackageNames = soundPackageNames;
        }

        @Override public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.keyboard_sound_list_item, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // Overrides the inflated size so the grid shows two fixed-size tiles per row.
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            view.setLayoutParams(layoutParams);

            return new SoundViewHolder(view);
        }

        @Override public void onBindViewHolder(SoundViewHolder holder, int position) {
            // Tile 0 shows the localized default label, while its list name stays the key
            // "default_system_sound".
            if (position == 0) {
                holder.itemSoundName.setText(context.getString(R.string.font_default));
            } else {
                holder.itemSoundName.setText(soundNames.get(position));
            }

            holder.itemSoundImage.setImageDrawable(soundImages.get(position));

            String currentSoundPackage = SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(context, context.getPackageName());

            // When the stored package is this app, the tile whose name equals the stored sound
            // name is checked; otherwise only position 5, the theme tile, is checked.
            if (currentSoundPackage.equals(context.getPackageName())) {
                String currentSoundName = SharedPrefsUtil.getKeyboardSoundName(context, "default_system_sound");
                if (currentSoundName.equals(soundNames.get(position))) {
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_selected_purple_bg));
                    setItemClickEvent(holder, position, SOUND_SELECTED);
                } else {
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_unselected_purple_bg));
                    setItemClickEvent(holder, position, SOUND_UNSELECTED);
                }
            } else { //others
                // Position 5 exists only when getSoundData added a theme tile after the five
                // built-ins.
                if (position == 5) { //theme package sound
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_selected_purple_bg));
                    setItemClickEvent(holder, position, SOUND_SELECTED);
                } else {
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_unselected_purple_bg));
                    setItemClickEvent(holder, position, SOUND_UNSELECTED);
                }
            }

        }

        private void setItemClickEvent(SoundViewHolder holder, int position, int isChecked) {
            // The checked state and position are captured at bind time, so a tile must be rebound
            // after the selection changes before it passes the new state.
            holder.itemLayout.setOnClickListener(v -> onSoundItemClickListener.onSoundItemClick(soundNames.get(position), isChecked, position, soundPackageNames.get(position)));
        }

        @Override public int getItemCount() {
            // The names list sets the count; the image and package lists are read at the same
            // positions.
            return soundNames.size();
        }

        public void setOnSoundItemClickListener(OnKeyboardSoundItemClickListener onSoundItemClickListener) {
            this.onSoundItemClickListener = onSoundItemClickListener;
        }
    }

    /**
     * Holds each tile's views, found once when the holder is created, so binding does not search
     * the layout again.
     */
    static class SoundViewHolder extends RecyclerView.ViewHolder {
        TextView itemSoundName;
        ImageView itemCheckbox;
        ImageView itemSoundImage;
        LinearLayout itemLayout;

        SoundViewHolder(View view) {
            super(view);
            itemSoundName = view.findViewById(R.id.item_name);
            itemSoundImage = view.findViewById(R.id.item_sound_icon);
            itemCheckbox = view.findViewById(R.id.item_checkbox);
            itemLayout = view.findViewById(R.id.item_linear_layout_view);
        }
    }
}
