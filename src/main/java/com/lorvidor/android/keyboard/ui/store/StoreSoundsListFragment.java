/*
 * Shows the keyboard sound choices in a two-column grid, reusing the adapter, the data loader and
 * the selection call of SettingSoundsListActivity. The same three list objects are handed to the
 * adapter once, in onViewCreated, and are refilled by getSoundData on every resume before the grid
 * is told to redraw. A click on an unselected item creates the SoundPool if there is none, passes
 * the choice to selectSound, logs the stored sound name and opens the try-keyboard field.
 * onDestroy releases the pool.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.listener.OnKeyboardSoundItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.setting.SettingSoundsListActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;

/**
 * Store page "Sounds": the sound grid of SettingSoundsListActivity (built-in sounds and the
 * enabled theme's own). A pick is previewed and stored the same way, then the host's
 * try-keyboard field opens.
 */
public class StoreSoundsListFragment extends BaseFragment implements OnKeyboardSoundItemClickListener {

    private static final int ITEM_MARGIN = 4;
    /**
     * The isChecked value that means an item is not the current one; clicks that carry any other
     * value are ignored.
     */
    private static final int SOUND_UNSELECTED = 0;

    private final ArrayList<String> mSoundNames = new ArrayList<>();
    private final ArrayList<Drawable> mSoundImages = new ArrayList<>();
    private final ArrayList<String> mSoundPackageNames = new ArrayList<>();
    private SettingSoundsListActivity.SoundAdapter mSoundAdapter;
    private SoundPool mSoundPool;
    /**
     * Passed to each selectSound call and replaced by its return value, so every pick receives the
     * id returned by the previous one; it starts at 1.
     */
    private int mSoundId = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView soundList = view.findViewById(R.id.recycler_view);
        mSoundAdapter = new SettingSoundsListActivity.SoundAdapter(getActivity());
        mSoundAdapter.setSoundNamesAndImages(mSoundNames, mSoundImages, mSoundPackageNames);
        mSoundAdapter.setOnSoundItemClickListener(this);
        // Two columns; the spacing decoration reads this span count to split the gaps between
        // columns.
        soundList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // ITEM_MARGIN is in dp and is converted to pixels, because the decoration works in pixels.
        soundList.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(getActivity(), ITEM_MARGIN)));
        soundList.setAdapter(mSoundAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The enabled theme (and so its own sound) may have changed since the page was built.
        mSoundPackageNames.clear();
        SettingSoundsListActivity.getSoundData(getActivity(), mSoundNames, mSoundImages, mSoundPackageNames);
        mSoundAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSoundItemClick(String soundName, int isChecked, int position, String soundPackageName) {
        // Clicking the current item stops here, so no preview, analytics event or try-keyboard
        // field follows.
        if (isChecked != SOUND_UNSELECTED) {
            return;
        }
        // Created on the first accepted click and kept for later clicks; with a single stream,
        // only one sound plays at a time.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }
        // Falls back to 30 when the user has never set the sound size.
        int volume = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt(getString(R.string.settings_key_sound_size), 30);
        mSoundId = SettingSoundsListActivity.selectSound(getActivity(), mSoundPool, mSoundId, volume, soundName, soundPackageName);
        mSoundAdapter.notifyDataSetChanged();
        // Reads the name back after selectSound, so the event logs what was stored;
        // "default_system_sound" is logged when nothing is stored.
        AnalysisHelper.onEvent(getActivity(), "KeyboardSoundSelect", SharedPrefsUtil.getKeyboardSoundName(getActivity(), "default_system_sound"));
        showTryKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after release so that a later click builds a new pool instead of using the
        // released one.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
