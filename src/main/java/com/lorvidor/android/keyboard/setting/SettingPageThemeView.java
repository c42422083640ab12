/*
 * Shows the installed keyboard themes as a horizontal strip of previews and lets the user switch
 * the active theme by tapping one. loadingData reads every theme and the enabled ids from the
 * theme factory on a background pool, moves the enabled theme to the front, then posts creation of
 * the adapter to the UI thread. The adapter reserves position 0 for a "more themes" tile and maps
 * each later position p to mAllAddOns[p - 1]. The outer view, the adapter and its view holders all
 * read and update the same two collections, mAllAddOns and mEnabledAddOnsIds. A tap on a preview
 * writes the new choice to the factory, updates the sound preferences, notifies mLatinIme and
 * redraws the old and new tiles.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The RecyclerView and the palette and input-method fields it uses come from the parent page;
 * loadingData must run before any tile is bound, since it sets mFactory and mRecyclerView.
 */
public class SettingPageThemeView extends SettingPageSecondaryView {

    private AddOnsFactory<KeyboardThemeAddOn> mFactory;
    /**
     * Theme order shown in the strip, with the enabled theme at index 0 after loading; cleared and
     * refilled on each loadingData call.
     */
    private final List<KeyboardThemeAddOn> mAllAddOns = new ArrayList<>();
    /**
     * Ids treated as enabled when tiles are drawn; a tap reduces it to exactly one id.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<>();
    private RecyclerView mRecyclerView;
    private Context mContext;

    public SettingPageThemeView(Context context) {
        super(context);
        mContext = context;
    }

    public SettingPageThemeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SettingPageThemeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void loadingData(final Context context) {
        // The factory is fetched on the calling thread before the background task starts, so the
        // task and later clicks read the same instance.
        mFactory = KiwiApplication.getKeyboardThemeFactory(mContext);
        mRecyclerView = findViewById(R.id.setting_page_content);
        mRecyclerView.setHasFixedSize(false);

        // Lists are filled off the UI thread; the adapter is only created afterwards through post,
        // so it first sees the lists fully built.
        ThreadManager.getInstance().getShortPool().execute(() -> {
            mAllAddOns.clear();
            mAllAddOns.addAll(mFactory.getAllAddOns());

            mEnabledAddOnsIds.clear();
            mEnabledAddOnsIds.addAll(mFactory.getEnabledIds());

            // move the enabled theme to the front of the list
            for(int i = 0; i< mAllAddOns.size(); i++){
                // Only the first match is moved. Example: if the enabled theme sits at index 3, it
                // is removed and reinserted at 0, and the themes at 0..2 shift to 1..3. If none
                // matches, the order from the factory is kept.
                if(mFactory.getEnabledAddOn().getId().equals(mAllAddOns.get(i).getId())){
                    KeyboardThemeAddOn addOn = mAllAddOns.get(i);
                    mAllAddOns.remove(i);
                    mAllAddOns.add(0, addOn);
                    break;
                }
            }
            
            // post runs the lambda on the UI thread, as RecyclerView requires for setAdapter.
            post(() -> mRecyclerView.setAdapter(new DemoKeyboardAdapter(mSettingPaletteViewParam)));
        });

        // The layout manager, spacing and background are set right away on the calling thread, so
        // the strip is laid out and coloured before the adapter arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Adds an 8dp gap, converted to pixels for the screen density, between neighbouring tiles.
        mRecyclerView.addItemDecoration(new RecyclerViewUtil.LinearSpacesItemDecoration(ScreenUtil.dip2px(context, 8)));
        mRecyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);

    }

    private class DemoKeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RequestManager glide;
        private final LayoutInflater mLayoutInflater;
        /**
         * Fixed to FIREBASE_TYPE_1000 here, so bindToAddOn takes the static-flag branch rather
         * than loading the animated GIF.
         */
        private long type;
        private SettingPalettesViewParam settingPalettesViewParam;

        DemoKeyboardAdapter(SettingPalettesViewParam settingPalettesViewParam) {
            this.settingPalettesViewParam = settingPalettesViewParam;
            this.glide = Glide.with(SettingPageThemeView.this.mContext);
            this.type = KeyboardAddOnViewHolder.FIREBASE_TYPE_1000;
            mLayoutInflater = LayoutInflater.from(SettingPageThemeView.this.mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 0 is a theme tile; any other value, in practice
            // AddNewThemeViewHolder.TYPE, is the more-themes tile.
            if (viewType == 0) {
                return new KeyboardAddOnViewHolder(setLayout(R.layout.setting_page_select_theme_view_item));
            } else {
                return new AddNewThemeViewHolder(mLayoutInflater.inflate(R.layout.setting_page_add_theme_view_item, viewGroup, false), SettingPageThemeView.this.mContext);
            }
        }

        /**
         * Inflating with a null parent drops the root layout params from the XML, so new ones are
         * set: width wraps the content and height fills the horizontal strip.
         */
        private View setLayout(int resId) {
            final View res = mLayoutInflater.inflate(resId, null, true);
            res.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return res;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (this.getItemViewType(position) == 0) {
                KeyboardAddOnViewHolder holder = (KeyboardAddOnViewHolder) viewHolder;
                // Adapter positions are shifted by one for the more-themes tile. Example: position
                // 1 binds mAllAddOns[0], the enabled theme after reordering.
                final KeyboardThemeAddOn addOn = mAllAddOns.get(position - 1);

                holder.bindToAddOn(addOn, type, glide, position);

                boolean enabled = mEnabledAddOnsIds.contains(addOn.getId());

                // mutate() gives each item its own state, so the stroke below marks this item
                // alone.
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.setting_page_layout_item_unselected_bg).mutate();
                // The enabled tile gets a 1dp stroke in the palette's content colour, and the same
                // 1dp of padding keeps the content inside the stroke. Others get no padding, so a
                // recycled tile loses any earlier stroke spacing.
                if (enabled) {
                    int strokeWidth = ScreenUtil.dip2px(mContext, 1);
                    gradientDrawable.setStroke(strokeWidth, settingPalettesViewParam.contentColor);
                    holder.itemRel.setBackground(gradientDrawable);
                    holder.itemRel.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                } else {
                    holder.itemRel.setBackground(gradientDrawable);
                    holder.itemRel.setPadding(0, 0, 0, 0);
                }
            } else {
                // This drawable is not mutated because no stroke or other change is applied to it.
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.setting_page_layout_item_unselected_bg);
                AddNewThemeViewHolder holder = (AddNewThemeViewHolder) viewHolder;
                holder.mAddImage.setBackground(gradientDrawable);
                holder.mTextView.setText(R.string.more_theme);
            }
        }

        @Override
        public int getItemCount() {
            // One slot more than the theme count for the more-themes tile, so an empty list still
            // gives a count of 1.
            return mAllAddOns == null ? 0 : mAllAddOns.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the more-themes tile; every other position is a theme.
            return position == 0 ? AddNewThemeViewHolder.TYPE : 0;
        }

        class KeyboardAddOnViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Sort indexes 1 to 6 of themes bundled with this app, each mapped to a preview
             * drawable in loadLocalThemePreview.
             */
            private static final int LOCAL_DARK_WITH_FRAME_THEME_INDEX = 1;
            private static final int LOCAL_DARK_WITHOUT_FRAME_INDEX = 2;
            private static final int LOCAL_LIGHT_WITHOUT_FRAME_INDEX = 3;
            private static final int LOCAL_LIGHT_WITH_FRAME_THEME_INDEX = 4;
            private static final int LOCAL_BLUE_WITHOUT_FRAME_THEME_INDEX = 5;
            private static final int LOCAL_BLUE_RED_WITHOUT_FRAME_THEME_INDEX = 6;

            private final ImageView mAddOnEnabledView;
            private final ImageView mViewBackground;
            private final ImageView dynamicBackgroundSign;
            private final RelativeLayout itemRel;
            private KeyboardThemeAddOn mAddOn;

            /**
             * Compared against the adapter's type in bindToAddOn; only 1002 selects the animated
             * flag.
             */
            private static final int FIREBASE_TYPE_1000 = 1000;
            private static final int FIREBASE_TYPE_1001 = 1001;
            private static final int FIREBASE_TYPE_1002 = 1002;

            public KeyboardAddOnViewHolder(View view) {
                super(view);

                mAddOnEnabledView = view.findViewById(R.id.enabled_image);
                mViewBackground = view.findViewById(R.id.demo_keyboard_view_image);
                itemRel = view.findViewById(R.id.item_rel);
                dynamicBackgroundSign = view.findViewById(R.id.dynamic_sign);

                // Only the preview image reacts to taps, not the whole tile.
                mViewBackground.setOnClickListener(this);
            }

            /**
             * Rebinds a possibly recycled holder, so every view state set here is reset for each
             * theme: check-mark visibility, preview image and dynamic flag.
             */
            public void bindToAddOn(@NonNull KeyboardThemeAddOn addOn, long typeTheme, RequestManager glide, int position) {
                mAddOn = addOn;

                boolean enabled = mEnabledAddOnsIds.contains(addOn.getId());
                mAddOnEnabledView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);

                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_setting_item_selected);
                // SRC_IN keeps the icon's shape and replaces its colours with the palette's
                // content colour.
                drawable.setColorFilter(mSettingPaletteViewParam.contentColor, PorterDuff.Mode.SRC_IN);
                mAddOnEnabledView.setImageDrawable(drawable);

                setThemePreviewBackground(mAddOn.getPackageContext(), mViewBackground, mAddOn, position);
                // a theme with video assets is a dynamic theme
                try {
                    String[] list = addOn.getPackageContext().getAssets().list("video");
                    if (list != null && list.length > 0) {
                        dynamicBackgroundSign.setVisibility(VISIBLE);
                        if (typeTheme == FIREBASE_TYPE_1002) {
                            glide.asGif().load(R.drawable.ic_dynamic_flag).into(dynamicBackgroundSign);
                        } else {
                            dynamicBackgroundSign.setImageResource(R.drawable.ic_static_flag);
                        }
                    } else {
                        dynamicBackgroundSign.setVisibility(GONE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            /**
             * Themes from this app's own package use bundled previews chosen by sort index; themes
             * from other packages are read from that package's resources. With a null context or
             * theme, nothing is set and the old image stays.
             */
            private void setThemePreviewBackground(Context addOnContext, ImageView keyBackView, KeyboardThemeAddOn keyboardThemeAddOn, int position) {
                if (addOnContext != null && keyboardThemeAddOn != null) {
                    if (SettingPageThemeView.this.getContext().getPackageName().equals(addOnContext.getPackageName())) {
                        loadLocalThemePreview(addOnContext, keyBackView, keyboardThemeAddOn);
                    } else {
                        loadExternalThemePreview(addOnContext, keyBackView, position);
                    }
                }
            }

            private void loadExternalThemePreview(Context addOnContext, ImageView keyBackView, int position) {
                // getIdentifier returns 0 when the theme package has no drawable named
                // keyboard_theme_preview; then a placeholder chosen by position is used instead.
                int keyboardThemePreview = addOnContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", addOnContext.getPackageName());
                loadRoundImage(addOnContext, keyBackView, keyboardThemePreview == 0 ? PlaceHolderUtils.getInstance().getPlaceHolder(addOnContext, position) : ContextCompat.getDrawable(addOnContext, keyboardThemePreview));
            }

            private void loadLocalThemePreview(Context addOnContext, ImageView imageView, KeyboardThemeAddOn keyboardThemeAddOn) {
                // Any sort index outside 1..6 falls to the default keyboard_theme_preview
                // drawable.
                switch (keyboardThemeAddOn.getSortIndex()) {
                    case LOCAL_DARK_WITH_FRAME_THEME_INDEX:
                        loadRoundImage(imageView, ContextCompat.getDrawable(addOnContext, R.drawable.local_dark_with_frame_preview));
                        break;
                    case LOCAL_DARK_WITHOUT_FRAME_INDEX:
                        loadRoundImage(imageView, ContextCompat.getDrawable(addOnContext, R.drawable.local_dark_without_frame_preview));
                        break;
                    case LOCAL_LIGHT_WITHOUT_FRAME_INDEX:
                        loadRoundImage(imageView, ContextCompat.getDrawable(addOnContext, R.drawable.local_light_without_frame_preview));
                        break;
                    case LOCAL_LIGHT_WITH_FRAME_THEME_INDEX:
                        loadRoundImage(imageView, ContextCompat.getDrawable(addOnContext, R.drawable.local_light_with_frame_preview));
                        break;
                    case LOCAL_BLUE_WITHOUT_FRAME_THEME_INDEX:
                        loadRoundImage(imageView, ContextCompat.getDrawable(addOnContext, R.drawable.local_blue_without_frame_preview));
                        break;
                    case LOCAL_BLUE_RED_WITHOUT_FRAME_THEME_INDEX:
                        loadRoundImage(imageView, ContextCompat.getDrawable(addOnContext, R.drawable.local_blue_red_without_frame_preview));
                        break;
                    default:
                        loadRoundImage(imageView, ContextCompat.getDrawable(addOnContext, R.drawable.keyboard_theme_preview));
                        break;
                }
            }

            private void loadRoundImage(ImageView imageView, Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }

            /**
             * The drawable is set before the asset listing, so the preview shows whether the
             * listing succeeds or throws.
             */
            public void loadRoundImage(Context addOnContext, ImageView imageView, Drawable drawable){
                imageView.setImageDrawable(drawable);
                try {
                    int length = addOnContext.getAssets().list("video").length;
                } catch (IOException e) {
                    e.printStackTrace();
                    imageView.setImageDrawable(drawable);
                }
            }

            @Override
            public void onClick(View v) {
                // The strip scrolls to the tapped tile even when that theme is already enabled;
                // only then does the method return early.
                boolean enabled = mEnabledAddOnsIds.contains(mAddOn.getId());
                mRecyclerView.scrollToPosition(getAdapterPosition());
                if (enabled) return;

                // The previous theme is read before setAddOnEnabled changes it. indexOf plus one
                // gives its adapter position; if it is not found, -1 + 1 = 0 refreshes the
                // more-themes tile instead.
                KeyboardThemeAddOn prevAddOn = mFactory.getEnabledAddOn();
                int oldPosition = mAllAddOns.indexOf(prevAddOn);
                // The local set is updated before the notify calls, so the rebound tiles draw the
                // new selection.
                mEnabledAddOnsIds.clear();
                mEnabledAddOnsIds.add(mAddOn.getId());
                mFactory.setAddOnEnabled(mAddOn.getId(), true);

                if (mContext != null) {
                    setKeyboardSound(mAddOn.getPackageContext(), mAddOn.getPackageName());
                }

                // Passes a fixed key code with -1 coordinates to mLatinIme after the factory holds
                // the new theme.
                mLatinIme.onCodeInput(-14, -1, -1, false);
                // adapter position 0 is the "more themes" item
                mRecyclerView.getAdapter().notifyItemChanged(oldPosition + 1);
                mRecyclerView.getAdapter().notifyItemChanged(getAdapterPosition());

                if (mContext != null)
                    AnalysisHelper.onEvent(mContext, "KeyboardThemeSelect", mAddOn.getPackageName());
            }

        }
    }

    /**
     * Looks up a string named keyboard_theme_sound_name in the theme package. If it exists and is
     * not empty, sound is switched on and that package becomes the sound source. Otherwise this
     * app's own package is recorded and the sound-on setting is left as it was.
     */
    public void setKeyboardSound(Context context, String pkName) {
        // if the theme package has a keyboard_theme_sound_name string then set sound on
        int resID = context.getResources().getIdentifier("keyboard_theme_sound_name", "string", pkName);

        if (resID != 0 && !TextUtils.isEmpty(context.getString(resID))) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(mContext.getString(R.string.settings_key_sound_on), true);
            // The edit is applied through the compat helper, which writes asynchronously where
            // apply is available.
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);

            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(mContext, pkName);
        } else {
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(mContext, mContext.getPackageName());
        }
    }

    /**
     * The more-themes tile opens an activity in this app by action name, limited to this package
     * by setPackage.
     */
    private static class AddNewThemeViewHolder extends RecyclerView.ViewHolder {
        public static final int TYPE = 1;
        private final TextView mTextView;
        private final RoundedImageView mAddImage;

        public AddNewThemeViewHolder(View itemView, final Context context) {
            super(itemView);
            mAddImage = itemView.findViewById(R.id.add_image);
            mTextView = itemView.findViewById(R.id.more_themes_text);

            mAddImage.setImageResource(R.drawable.setting_page_theme_more);

            mAddImage.setOnClickListener(view -> {
                Intent intent = new Intent("com.lorvidor.android.keyboard.ui.keyboardMain");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_NEW_TASK lets the context start the activity even when it is not
                // an Activity; CLEAR_TOP reuses an existing instance by closing the activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source", 3);
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);
                AnalysisHelper.onEvent(context, "SettingSecondPageMore");
            });
        }
    }
}
