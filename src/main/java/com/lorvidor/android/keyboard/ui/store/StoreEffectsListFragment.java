/*
 * Lists key-press effects in a two-column grid: a none entry first, then each name in the effects
 * assets folder. Each row reads the stored choice for the enabled keyboard theme to draw its
 * checkbox and background. A tap writes the choice for that same theme, redraws every row and
 * opens the try-keyboard field. Because the choice is stored by theme id, onResume redraws the
 * grid in case the enabled theme changed.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.MelonsConstant;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Store page "Effects": the key-press animations the keyboard can play, i.e. "none" plus the
 * effect files under assets/effects. The pick is stored for the enabled theme
 * (SharedPrefsUtil.setCLickAnimId), then the host's try-keyboard field opens.
 */
public class StoreEffectsListFragment extends BaseFragment {

    private static final int ITEM_MARGIN = 4;
    /**
     * Stored id of the "none" entry; it is also what an unset preference reads as.
     */
    private static final String NO_EFFECT = "";

    /**
     * Effect ids in display order: position 0 is the none entry and the rest are asset file names.
     */
    private final List<String> mEffects = new ArrayList<>();
    private EffectAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The none entry is added before the asset listing, so it stays first and still shows if
        // listing the folder fails.
        mEffects.add(NO_EFFECT);
        // A failed listing is only logged, and the grid then offers just the none entry.
        try {
            mEffects.addAll(Arrays.asList(getActivity().getAssets().list(MelonsConstant.KEYBOARD_EFFECTS_ROOT_FILE_NAME)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        list.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(getActivity(), ITEM_MARGIN)));
        mAdapter = new EffectAdapter(getActivity());
        list.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The enabled theme may have changed, and the choice is kept per theme.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The enabled theme's numeric id as a string. It is the key for both reading and writing the
     * effect choice, so each theme keeps its own pick.
     */
    private static String enabledThemeId(Context context) {
        return String.valueOf(KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn().getId());
    }

    private void onEffectClick(String effect) {
        Context context = getActivity();
        SharedPrefsUtil.setCLickAnimId(context, effect, enabledThemeId(context));
        // Every row is redrawn, not just the tapped one, because the previously selected row must
        // lose its check mark too.
        mAdapter.notifyDataSetChanged();
        AnalysisHelper.onEvent(context, "KeyboardEffectSelect");
        showTryKeyboard();
    }

    private class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {
        private final Context mContext;
        private final int mItemWidth;

        EffectAdapter(Context context) {
            mContext = context;
            // Two columns share the screen width minus 16dp. Example: a 1080px screen at density 3
            // gives 16dp = 48px, so (1080 - 48) / 2 = 516px per item.
            mItemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 16)) / 2;
        }

        @NonNull
        @Override
        public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.keyboard_sound_list_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = mItemWidth;
            // Height is two thirds of the width: 516 * 2 / 3 = 344px in the example above.
            params.height = mItemWidth * 2 / 3;
            view.setLayoutParams(params);
            return new EffectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
            String effect = mEffects.get(position);
            if (NO_EFFECT.equals(effect)) {
                holder.name.setText(R.string.store_effect_none);
            } else {
                // The label is the file name up to its first dot.
                holder.name.setText(effect.split("\\.")[0]);
            }
            holder.icon.setImageResource(R.drawable.ic_store_effect);
            // Selection is read from the stored preference on each bind instead of being kept in
            // the adapter, so a change made elsewhere shows after any redraw.
            boolean selected = effect.equals(SharedPrefsUtil.getClickAnimId(mContext, enabledThemeId(mContext)));
            holder.checkbox.setImageResource(selected ? R.drawable.choose_emoji_selected : R.drawable.choose_emoji_unselected);
            holder.layout.setBackground(ContextCompat.getDrawable(mContext, selected
                    ? R.drawable.setting_page_layout_item_selected_purple_bg
                    : R.drawable.setting_page_layout_item_unselected_purple_bg));
            // The listener captures this row's effect id, so a recycled holder acts on the id it
            // was last bound to.
            holder.layout.setOnClickListener(v -> onEffectClick(effect));
        }

        @Override
        public int getItemCount() {
            return mEffects.size();
        }
    }

    private static class EffectViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView icon;
        final ImageView checkbox;
        final LinearLayout layout;

        EffectViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_name);
            icon = view.findViewById(R.id.item_sound_icon);
            checkbox = view.findViewById(R.id.item_checkbox);
            layout = view.findViewById(R.id.item_linear_layout_view);
        }
    }
}
