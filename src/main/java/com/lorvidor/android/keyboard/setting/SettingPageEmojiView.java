/*
 * Shows a horizontal strip of emoji theme previews and lets a tap switch the enabled emoji theme
 * through QuickTextKeyFactory. Adapter position 0 is a "more" cell that opens an activity in this
 * app. Positions from 1 map to the factory's package list at index position - 1. Each bind
 * compares that package with the factory's enabled add-on to draw the frame and check mark, and
 * stores the resulting status in the cell's click listener. onEmojiItemClick sets the theme for an
 * unselected cell and rebinds everything; for EMOJI_DOWNLOAD it passes the package to
 * Utils.downloadApp. quickTextKeyFactory must be assigned before EmojiAdapter is built, because
 * the adapter's constructor reads the package list.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.OnEmojiItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SettingPageEmojiView extends SettingPageSecondaryView implements OnEmojiItemClickListener {
    private EmojiAdapter emojiAdapter;
    private QuickTextKeyFactory quickTextKeyFactory;
    private Context mContext;
    /**
     * Status codes that the adapter attaches to each cell's click and that onEmojiItemClick
     * branches on.
     */
    private static final int EMOJI_UNSELECTED = 0;
    private static final int EMOJI_SELECTED = 1;
    private static final int EMOJI_DOWNLOAD = 2;

    public SettingPageEmojiView(Context context) {
        super(context);
        mContext = context;
    }

    public SettingPageEmojiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SettingPageEmojiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void loadingData(Context context) {
        RecyclerView recyclerView = findViewById(R.id.setting_page_content);
        // Must run before the EmojiAdapter is created, because the adapter is an inner class whose
        // constructor calls quickTextKeyFactory.getEmojiThemePkgs().
        quickTextKeyFactory = KiwiApplication.getQuickTextKeyFactory(mContext);
        emojiAdapter = new EmojiAdapter(mContext, mSettingPaletteViewParam);
        emojiAdapter.setOnEmojiItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The 8dp gap is converted to pixels, so spacing looks the same across screen densities.
        recyclerView.addItemDecoration(new RecyclerViewUtil.LinearSpacesItemDecoration(ScreenUtil.dip2px(context, 8)));

        recyclerView.setAdapter(emojiAdapter);
        recyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
    }

    @Override
    public void onEmojiItemClick(View view, int position, ImageView status, String pkgName, int checkCode) {
        // Only an unselected tap switches the theme. notifyDataSetChanged rebinds every cell, so
        // the frame moves from the old package to the new one.
        if (checkCode == EMOJI_UNSELECTED) {
            if (quickTextKeyFactory != null) {
                quickTextKeyFactory.setEmojiTheme(pkgName);
                emojiAdapter.notifyDataSetChanged();
            }

            // The event is logged for every unselected tap, even when the factory is null and no
            // theme was set.
            AnalysisHelper.onEvent(getContext(), "KeyboardEmojiItemClick", pkgName);
        } else if (checkCode == EMOJI_DOWNLOAD) {
            Utils.downloadApp(mContext, pkgName, "keyboard_emoji_app", "emoji_store", null, null, null);
        }
    }

    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView itemEmojiImage;
        ImageView itemEmojiStatus;

        EmojiViewHolder(@NonNull View view) {
            super(view);
            itemEmojiImage = view.findViewById(R.id.item_emoji_preview);
            itemEmojiStatus = view.findViewById(R.id.item_emoji_checkbox);
        }
    }

    /**
     * The click handler is wired once in the constructor, not in onBindViewHolder, because this
     * cell's action does not depend on its position or on the current selection.
     */
    private static class AddNewThemeViewHolder extends RecyclerView.ViewHolder {
        final RoundedImageView mAddImage;
        final TextView mTextView;

        AddNewThemeViewHolder(@NonNull View view, final Context context) {
            super(view);
            mAddImage = view.findViewById(R.id.add_image);
            mAddImage.setImageResource(R.drawable.setting_page_emoji_more);
            mTextView = view.findViewById(R.id.more_themes_text);
            mAddImage.setOnClickListener(v -> {
                // setPackage limits this action intent to activities in this app's own package.
                // NEW_TASK lets startActivity run from a context that is not an Activity, and
                // CLEAR_TOP brings back an existing instance instead of stacking a new one.
                Intent intent = new Intent("com.lorvidor.android.keyboard.ui.keyboardMain");
                intent.putExtra("source", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);
                AnalysisHelper.onEvent(context, "SettingSecondPageEmojiMore");
            });
        }
    }

    /**
     * Not static, because binding and construction read quickTextKeyFactory, mContext and
     * mSettingPaletteViewParam from the outer view.
     */
    class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> list = new ArrayList<>();
        private Context context;
        private OnEmojiItemClickListener onEmojiItemClickListener;
        private SettingPalettesViewParam settingPalettesViewParam;

        EmojiAdapter(Context context, SettingPalettesViewParam settingPalettesViewParam) {
            this.context = context;
            this.settingPalettesViewParam = settingPalettesViewParam;
            // Copies the package list once, so later changes in the factory show only after a new
            // adapter is built.
            list.addAll(quickTextKeyFactory.getEmojiThemePkgs());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemType) {
            // View type 0 is an emoji cell. Any other value, in practice only the 1 returned for
            // position 0, gets the "more" cell.
            if (itemType == 0) {
                View view = setLayout(R.layout.setting_page_emoji_list_item);
                return new EmojiViewHolder(view);
            } else {
                View view = setLayout(R.layout.setting_page_add_theme_view_item);
                return new AddNewThemeViewHolder(view, mContext);
            }
        }

        private View setLayout(int thingToLayout) {
            View view = LayoutInflater.from(context).inflate(thingToLayout, null, true);
            // Set explicitly because inflating with a null parent leaves the view without
            // RecyclerView layout params. The width wraps the content and the height fills the
            // strip.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));

            return view;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int checkCode;
            if (position != 0) {
                EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
                // The placeholder goes in first and stays when the package cannot be found or has
                // no preview drawable.
                emojiViewHolder.itemEmojiImage.setImageDrawable(PlaceHolderUtils
                        .getInstance().getPlaceHolder(context, position));

                // Position 1, which is list index 0, uses this app's own preview drawable.
                // Positions 2 and up load the preview from the theme's package.
                if (position != 1) {
                    try {
                        // CONTEXT_IGNORE_SECURITY lets this app read resources from the theme
                        // package. If that package is not installed, the exception is caught and
                        // the placeholder stays.
                        loadExternalThemePreview(context.createPackageContext(list.get(position - 1), Context.CONTEXT_IGNORE_SECURITY),
                                emojiViewHolder.itemEmojiImage);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    emojiViewHolder.itemEmojiImage.setImageResource(R.drawable.keyboard_emoji_preview);
                }

                checkCode = EMOJI_UNSELECTED;
                // mutate() gives each cell its own state, so the stroke below marks this cell
                // alone.
                GradientDrawable background = (GradientDrawable) ContextCompat.
                        getDrawable(mContext, R.drawable.setting_page_layout_item_unselected_bg).mutate();
                // Selected only when the enabled package is non-null and equals this cell's
                // package; for example, position 3 is compared with list index 2.
                if (quickTextKeyFactory != null && quickTextKeyFactory.getEnabledAddOnPkg() != null && quickTextKeyFactory.getEnabledAddOnPkg().equals(list.get(position - 1))) {
                    checkCode = EMOJI_SELECTED;
                    Drawable drawable = getContext().getResources().
                            getDrawable(R.drawable.ic_setting_item_selected);
                    drawable.setColorFilter(mSettingPaletteViewParam.contentColor, PorterDuff.Mode.SRC_IN);
                    emojiViewHolder.itemEmojiStatus.setVisibility(View.VISIBLE);
                    emojiViewHolder.itemEmojiStatus.setImageDrawable(drawable);
                    // A 1dp stroke with 1dp padding on every side keeps the image inside the frame
                    // instead of drawing over it.
                    int one = ScreenUtil.dip2px(mContext, 1);
                    background.setStroke(one, settingPalettesViewParam.contentColor);
                    emojiViewHolder.itemEmojiImage.setBackground(background);
                    emojiViewHolder.itemEmojiImage.setPadding(one, one, one, one);
                    // Passes the list index, not the adapter position, so the click handler can
                    // use list.get(position) directly.
                    setItemClickEvent(emojiViewHolder, position - 1, checkCode);
                } else {
                    // The check mark is hidden and padding reset explicitly, because a recycled
                    // holder may still carry the selected cell's visibility and padding.
                    emojiViewHolder.itemEmojiStatus.setVisibility(View.GONE);
                    emojiViewHolder.itemEmojiImage.setBackground(background);
                    emojiViewHolder.itemEmojiImage.setPadding(0, 0, 0, 0);
                    setItemClickEvent(emojiViewHolder, position - 1, checkCode);
                }
            } else {
                AddNewThemeViewHolder addNewThemeViewHolder = (AddNewThemeViewHolder) holder;
                // Not mutated and no stroke is set; the "more" cell only takes the shared
                // unselected background.
                GradientDrawable background = (GradientDrawable) ContextCompat.
                        getDrawable(mContext, R.drawable.setting_page_layout_item_unselected_bg);
                addNewThemeViewHolder.mAddImage.setBackground(background);
                addNewThemeViewHolder.mTextView.setText(R.string.more_emoji);

            }
        }

        /**
         * Finds a drawable named keyboard_emoji_preview in the theme package by name.
         * getIdentifier returns 0 when there is none, and then the image keeps what it already
         * shows.
         */
        private void loadExternalThemePreview(Context themeContext, ImageView imageView) {
            Resources resources = themeContext.getResources();
            int identifier = resources.getIdentifier("keyboard_emoji_preview", "drawable", themeContext.getPackageName());
            Drawable preview = null;
            if (identifier != 0) {
                preview = ContextCompat.getDrawable(themeContext, identifier);
            }

            if (preview != null) {
                imageView.setImageDrawable(preview);
            }
        }

        private void setItemClickEvent(EmojiViewHolder holder, final int position, final int code) {
            // Sends the view, list index, status image, package name and the status captured at
            // bind time.
            holder.itemEmojiImage.setOnClickListener((v) ->
                    onEmojiItemClickListener.onEmojiItemClick(v, position, holder.itemEmojiStatus, list.get(position), code));
        }

        @Override
        public int getItemCount() {
            // One extra slot for the "more" cell at position 0, so 3 packages give 4 cells.
            return list.size() + 1;
        }

        void setOnEmojiItemClickListener(OnEmojiItemClickListener onEmojiItemClickListener) {
            this.onEmojiItemClickListener = onEmojiItemClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 gets type 1 (the "more" cell); every other position gets type 0.
            if (position == 0) {
                return 1;
            }
            return 0;
        }
    }
}
