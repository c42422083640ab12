/*
 * Shows a two-tab screen: a theme store page at position 0 and a local themes page at position 1,
 * held in a ViewPager linked to a TabLayout. onCreateView inflates the layout, logs a page view
 * and builds the pager; onViewCreated then takes the host activity as the listener that hides the
 * keyboard when a tab is selected. setTab and refreshLocalTheme let the host switch pages and
 * reload the local page, and do nothing until the pager has been built.
 */
package com.lorvidor.android.keyboard.ui.theme;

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
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends BaseFragment{

    private static final String TAG = "ThemeFragment";

    private TabLayout mTabLayout;
    private ViewPager viewPager;
    /**
     * Assigned in onViewCreated, which runs after loadTab; it is read only inside the
     * tab-selection callback.
     */
    private OnActivityChangeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.melons_fragment_parent, container, false);
        analysis("PageViewSetting");
        mTabLayout = view.findViewById(R.id.tl_index);
        viewPager = view.findViewById(R.id.viewpager);
        loadTab();
        return view;
    }


    /**
     * Skips the event when the fragment is not attached, since getActivity() then returns null.
     */
    private void analysis(String eventId) {
        if (getActivity() != null) {
            AnalysisHelper.onEvent(getActivity(), eventId);
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must implement OnActivityChangeListener, or this cast throws
        // ClassCastException.
        listener = (OnActivityChangeListener) getActivity();
    }

    private LocalThemeFragment localThemeFragment;

    private void loadTab(){
        try {
            List<CharSequence> tabTitles = new ArrayList<>();
            List<Fragment> fragments = new ArrayList<>();

            // If the child fragment manager already keeps a page at position 0,
            // FragmentPagerAdapter shows that one and this new instance goes unused.
            Fragment fragment = Fragment.instantiate(getActivity(), ThemeStoreFragment.class.getName(), null);
            fragments.add(fragment);


            // This reference is kept so refreshLocalTheme can reach the local page. It stays null
            // if loadTab fails before this line. After a view or activity re-creation the pager
            // shows the page the child fragment manager kept (under the pager adapter's tag).
            Fragment kept = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
            localThemeFragment = kept != null ? (LocalThemeFragment) kept : (LocalThemeFragment) Fragment.instantiate(getActivity(),
                    LocalThemeFragment.class.getName(), null);
            fragments.add(localThemeFragment);

            tabTitles.add(getString(R.string.melons_theme));
            tabTitles.add(getString(R.string.melons_emoji_local));

            // With two pages, a limit of 2 keeps both alive, so switching tabs never destroys the
            // other page's view.
            viewPager.setOffscreenPageLimit(tabTitles.size());

            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);

            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            // Linking before setAdapter lets the tab layout build its tabs from getPageTitle once
            // the adapter arrives.
            mTabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(pagerAdapter);


            // Added after the adapter has already selected the first tab, so that initial
            // selection does not reach this listener; later selections hide the keyboard and log
            // an event.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    listener.hideKeyboard();
                    if (tab.getPosition() == 0) {
                        AnalysisHelper.onEvent(ThemeFragment.this.getActivity(), "PageViewThemeStore");
                    }else if(tab.getPosition() == 1){
                        AnalysisHelper.onEvent(ThemeFragment.this.getActivity(), "MineThemeTabClick");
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
            e.printStackTrace();
        }
    }
    /**
     * getCount reads the title list while getItem indexes the fragment list, so both lists must
     * match in length and order.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<CharSequence> tabTitles;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> tabTitles) {
            super(fm);
            this.fragments = fragments;
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * Moving the pager also moves the linked tab; positions 0 and 1 log the same events as tab
     * clicks, other positions log nothing.
     */
    public void setTab(int position) {
    	if (this.viewPager != null) {
	        this.viewPager.setCurrentItem(position);
	        if (position == 0) {
	            AnalysisHelper.onEvent(getActivity(), "PageViewThemeStore");
	        }else if(position == 1){
	            AnalysisHelper.onEvent(getActivity(), "MineThemeTabClick");
	        }

    	}
    }

    /**
     * Null until loadTab reaches the local page, in which case the call does nothing.
     */
    public void refreshLocalTheme() {
        if (localThemeFragment != null) {
            localThemeFragment.refreshAdapter();
        }
    }

}
