/*
 * Hosts two tabbed pages, an emoji store page and a local emoji page, in a ViewPager driven by a
 * TabLayout. onCreateView inflates the layout and calls loadTab, which builds the page list and
 * wires together the tabs, pager and adapter. onViewCreated then casts the host activity to
 * OnActivityChangeListener, which each tab selection uses to hide the keyboard. The local page is
 * kept in a field so refreshLocalEmoji can ask it to refresh, and setTab switches pages from
 * outside while logging the same analytics as a tap.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends Fragment {

    private static final String TAG = "EmojiFragment";
    private TabLayout mTabLayout;
    private ViewPager viewPager;
    private OnActivityChangeListener listener;

    private LocalEmojiFragment localEmojiFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.melons_fragment_parent, container, false);
        mTabLayout = view.findViewById(R.id.tl_index);
        viewPager = view.findViewById(R.id.viewpager);
        loadTab();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must implement OnActivityChangeListener or this cast throws. It runs
        // after loadTab, which works because the tab callback only reads the field on a later
        // selection.
        listener = (OnActivityChangeListener) getActivity();
    }

    private void loadTab() {
        try {
            List<CharSequence> tabTitles = new ArrayList<>();
            List<Fragment> fragments = new ArrayList<>();

            // After a view or activity re-creation the pager shows the page the child fragment
            // manager kept (under the pager adapter's tag), so refreshLocalEmoji must reach that one.
            Fragment kept = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
            localEmojiFragment = kept != null ? (LocalEmojiFragment) kept : (LocalEmojiFragment) Fragment.instantiate(getActivity(),
                    LocalEmojiFragment.class.getName(), null);

            // A fresh store page is created on every call, but FragmentPagerAdapter only calls
            // getItem when the child manager holds no fragment under that position's tag, so after
            // re-creation the kept page is shown instead.
            fragments.add(Fragment.instantiate(getActivity(),
                    EmojiStoreFragment.class.getName(), null));
            fragments.add(localEmojiFragment);

            tabTitles.add(getString(R.string.melons_emoji_hot));
            tabTitles.add(getString(R.string.melons_emoji_local));

            // With two pages, a limit of 2 keeps both alive while the other one is showing.
            viewPager.setOffscreenPageLimit(tabTitles.size());

            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
                    fragments, tabTitles);

            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            // The tabs take their labels from getPageTitle once the adapter is set.
            mTabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(pagerAdapter);

            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Hides the keyboard through the host activity before logging which tab was
                    // chosen; positions other than 0 and 1 log nothing.
                    listener.hideKeyboard();
                    if (tab.getPosition() == 0) {
                        AnalysisHelper.onEvent(getActivity(), "TabEmojiStoreSelect");
                    } else if (tab.getPosition() == 1) {
                        AnalysisHelper.onEvent(getActivity(), "TabEmojiMineSelect");
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } catch (Exception e) {
            // Any exception during setup is printed and swallowed, so onCreateView still returns
            // the view.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until loadTab has assigned the local page.
     */
    public void refreshLocalEmoji() {
        if (localEmojiFragment != null) {
            localEmojiFragment.refreshAdapter();
        }
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private List<CharSequence> tabTitles;
        private List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> tabTitles) {
            super(fm);
            this.fragments = fragments;
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.e(TAG, "get fragment position = " + position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the titles list, so both lists must have the same length for
            // getItem to stay in range.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    public void setTab(int index) {
        // Ignored until onCreateView has found the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
            if (index == 0) {
                AnalysisHelper.onEvent(getActivity(), "TabEmojiStoreSelect");
            } else if (index == 1) {
                AnalysisHelper.onEvent(getActivity(), "TabEmojiMineSelect");
            }
        }
    }
}
