/*
 * Shows the settings screen's font grid inside the store: SettingFontListActivity.FontAdapter
 * supplies the rows and this fragment receives the row clicks. A click is saved through
 * SettingFontListActivity.saveFontChoice, the grid is redrawn so the check mark moves, and the
 * try-keyboard field opens.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.listener.OnFontItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.setting.SettingFontListActivity;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

/**
 * Store page "Fonts": the font grid of SettingFontListActivity (assets/fonts plus the system
 * font). A pick is stored the same way, then the host's try-keyboard field opens.
 */
public class StoreFontListFragment extends BaseFragment implements OnFontItemClickListener {

    private static final int ITEM_MARGIN = 4;
    private SettingFontListActivity.FontAdapter mFontAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView fontList = view.findViewById(R.id.recycler_view);
        mFontAdapter = new SettingFontListActivity.FontAdapter(getActivity());
        // The fragment registers itself as the click listener, so every font pick arrives in
        // onFontItemClick below.
        mFontAdapter.setOnFontItemClickListener(this);
        fontList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        fontList.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(getActivity(), ITEM_MARGIN)));
        fontList.setAdapter(mFontAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The font may have been changed elsewhere (settings screen, keyboard panel).
        if (mFontAdapter != null) {
            mFontAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFontItemClick(String fontName, int status, int position) {
        // Saving uses the same helper as the settings screen and passes the row's status and
        // position through unchanged, so both places store a pick the same way.
        SettingFontListActivity.saveFontChoice(getActivity(), fontName, status, position);
        // Every row is redrawn so the old pick loses its mark and the new one gets it before the
        // keyboard opens.
        mFontAdapter.notifyDataSetChanged();
        showTryKeyboard();
    }
}
