/*
 * Lists the emoji theme packages known to the shared QuickTextKeyFactory in a two-column grid and
 * lets the user switch the active one. The inner adapter copies the factory's package list and
 * reloads it on every onResume through refreshAdapter. It marks the item that equals the factory's
 * enabled package with a border and a status icon. Position 0 shows the bundled preview, while
 * other positions load a drawable named keyboard_emoji_preview from that package's own resources.
 * Tapping an unselected item makes it the emoji theme and rebinds the grid, and scrolling beyond a
 * small threshold hides the keyboard and floating button through the host activity.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnEmojiItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji本地界面
 */

public class LocalEmojiFragment extends BaseFragment implements OnEmojiItemClickListener {
    private EmojiAdapter emojiAdapter;
    private QuickTextKeyFactory quickTextKeyFactory;
    /**
     * Minimum vertical scroll distance, in pixels per onScrolled call, that hides the keyboard and
     * floating button.
     */
    private static final int SCROLLED_DY = 20;
    private OnActivityChangeListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_local, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must implement OnActivityChangeListener, or this cast throws
        // ClassCastException.
        listener = (OnActivityChangeListener) getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Must be assigned before the adapter is constructed, because the EmojiAdapter constructor
        // reads quickTextKeyFactory.getEmojiThemePkgs().
        quickTextKeyFactory = KiwiApplication.getQuickTextKeyFactory(getActivity());
        View emptyView = view.findViewById(R.id.empty_view);
        // The empty view is always hidden, even when the list has no items.
        emptyView.setVisibility(View.GONE);
        emojiAdapter = new EmojiAdapter(getActivity());
        emojiAdapter.setOnEmojiItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new RecyclerViewUtil.CommonItemDecoration(ScreenUtil.dip2px(getActivity(), 4f)));
        recyclerView.setAdapter(emojiAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Math.abs makes the check work in both directions. A dy of -25 triggers it, while
                // a dy of 15 does not.
                if (Math.abs(dy) > SCROLLED_DY) {
                    listener.hideKeyboard();
                    listener.hideFloatButton();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so packages installed or removed while the fragment was away
        // appear or disappear.
        refreshAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        // Hides the soft input only when some view has focus and the input method service was
        // obtained.
        if (currentFocusView != null && imm != null)
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Status codes that the adapter attaches to each click. The adapter only ever sets
     * EMOJI_SELECTED or EMOJI_UNSELECTED.
     */
    private static final int EMOJI_UNSELECTED = 0;
    private static final int EMOJI_SELECTED = 1;
    private static final int EMOJI_DOWNLOAD = 2;

    @Override
    public void onEmojiItemClick(View view, int position, ImageView imageView, String packageName, int status) {
        // When preClickCheck returns false, the analytics event and keyboard hiding below are
        // skipped as well.
        if (!Utils.preClickCheck(getActivity())) {
            return;
        }
        switch (status) {

            case EMOJI_UNSELECTED:
                if (quickTextKeyFactory != null) {
                    quickTextKeyFactory.setEmojiTheme(packageName);
                    // Only rebinds the items so the border moves to the new enabled package; the
                    // package list itself is not reloaded.
                    emojiAdapter.notifyDataSetChanged();
                }
                // The toast is shown even when the factory is null and nothing was applied.
                Toast.makeText(getActivity(), getActivity().getString(R.string.apply_notification), Toast.LENGTH_SHORT).show();
                break;
            case EMOJI_SELECTED:
                break;
            case EMOJI_DOWNLOAD:
                break;
        }
        // Logged for every status once preClickCheck passes, including taps on the already
        // selected item.
        AnalysisHelper.onEvent(getActivity(), "MineEmojiOnItemClick", packageName);
        listener.hideKeyboard();
    }

    public void refreshAdapter() {
        // The adapter is null until onViewCreated has run, so an early call does nothing.
        if (emojiAdapter != null)
            emojiAdapter.notifyChanged();
    }

    class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

        private List<String> list = new ArrayList<>();
        private OnEmojiItemClickListener onEmojiItemClickListener;
        private Context context;
        private int padding;
        private int itemWidth;
        private int itemHeight;

        public EmojiAdapter(Context context) {
            this.context = context;
            padding = ScreenUtil.dip2px(context, 4f);
            // Subtracts six paddings from the screen width and splits the rest into two columns.
            // For example, with 1080 px and a 12 px padding, each item is (1080 - 72) / 2 = 504
            // wide.
            this.itemWidth = (ScreenUtil.getScreenWidth(context) - 6 * padding) / 2;
            // The height is two thirds of the width, so 504 gives 336.
            this.itemHeight = itemWidth * 2 / 3;
            // Depends on the outer quickTextKeyFactory already being set, because it is read here
            // without a null check.
            list.addAll(quickTextKeyFactory.getEmojiThemePkgs());
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_local_emoji, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) item.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            item.setLayoutParams(lp);
            return new EmojiViewHolder(item);
        }

        public void notifyChanged() {
            list.clear();
            // loadData runs before the list is read, so the copy reflects the factory's freshly
            // loaded state.
            quickTextKeyFactory.loadData();
            list.addAll(quickTextKeyFactory.getEmojiThemePkgs());
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            // 设置占位图
            holder.itemEmojiImage.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            // The enabled package is null-checked before equals, so no item is highlighted when
            // nothing is enabled.
            if (quickTextKeyFactory != null && quickTextKeyFactory.getEnabledAddOnPkg() != null && quickTextKeyFactory.getEnabledAddOnPkg().equals(list.get(position))) {
                // 设置展示边框
                holder.itemEmojiStatus.setVisibility(View.VISIBLE);
                holder.itemEmojiImage.setBorderColor(ContextCompat.getColor(context, R.color.primary_color));
                holder.itemEmojiImage.setBorderWidth((float) ScreenUtil.dip2px(context, 2f));
                // The click status is fixed at bind time. After a theme change,
                // notifyDataSetChanged rebinds every item so the statuses follow the new
                // selection.
                setItemClickEvent(holder, position, EMOJI_SELECTED);
            } else {
                holder.itemEmojiStatus.setVisibility(View.GONE);
                holder.itemEmojiImage.setBorderColor(ContextCompat.getColor(context, R.color.unchecked_border_color));
                holder.itemEmojiImage.setBorderWidth(0f);
                setItemClickEvent(holder, position, EMOJI_UNSELECTED);
            }
            // The first item is the built-in emoji set; the others come from installed theme packages
            if (position == 0) {
                holder.itemEmojiImage.setImageResource(R.drawable.keyboard_emoji_preview);
            } else {
                try {
                    // If the package is no longer installed, NameNotFoundException is caught and
                    // the placeholder stays in place.
                    Context packageContext = context.createPackageContext(list.get(position), Context.CONTEXT_IGNORE_SECURITY);
                    loadExternalThemePreview(packageContext, holder.itemEmojiImage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        private void setItemClickEvent(EmojiViewHolder holder, int position, int status) {
            holder.itemEmojiImage.setOnClickListener(v -> {
                // Position and status are captured when the item is bound, while the package name
                // is looked up in the list at the moment of the click.
                onEmojiItemClickListener.onEmojiItemClick(v, position, holder.itemEmojiStatus, EmojiAdapter.this.list.get(position), status);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setOnEmojiItemClickListener(OnEmojiItemClickListener onEmojiItemClickListener) {
            this.onEmojiItemClickListener = onEmojiItemClickListener;
        }

        private void loadExternalThemePreview(Context themeContext, ImageView imageView) {
            int resourceIdentifier = themeContext.getResources().getIdentifier(
                    "keyboard_emoji_preview", "drawable", themeContext
                            .getPackageName());
            Drawable drawable = null;
            // getIdentifier returns 0 when the package has no such drawable. In that case, or when
            // loading yields null, the image keeps its placeholder.
            if (resourceIdentifier != 0) {
                drawable = ContextCompat.getDrawable(themeContext, resourceIdentifier);
            }
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView itemEmojiImage;
        ImageView itemEmojiStatus;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            // The rounded preview image is the click target. The status icon is only shown for the
            // enabled package.
            itemEmojiImage = itemView.findViewById(R.id.item_emoji_preview);
            itemEmojiStatus = itemView.findViewById(R.id.item_emoji_checkbox);
        }
    }


}
