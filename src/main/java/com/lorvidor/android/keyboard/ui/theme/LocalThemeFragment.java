/*
 * Lists the keyboard theme add-ons in a two-column grid split into groups, and lets the user
 * choose one as the active theme. On every start, the factory's add-ons are split by package:
 * those from the app's own package form a default group, and all others form a download group that
 * is shown first, but only when it is not empty. The enabled ids are copied into a local set and
 * handed to the adapter together with the groups. Tapping a theme that is not yet enabled makes it
 * the only enabled id, enables it in the factory and picks the keyboard sound package from that
 * theme. The view must exist before onStart runs, because initThemeData uses mAdapter.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.expandable.BaseExpandableRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalThemeFragment extends BaseFragment implements BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<KeyboardThemeGroup, KeyboardThemeAddOn> {
    private static final String TAG = "LocalThemeFragment";
    private List<KeyboardThemeGroup> localThemeList = new ArrayList<>();
    private LocalThemeAdapter mAdapter;

    /**
     * Local copy of the factory's enabled ids, shared with the adapter; after a child click it
     * holds exactly one id.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<>();
    private OnActivityChangeListener listener;
    /**
     * Rebuilt on every initThemeData call and handed to the group objects built there.
     */
    private final List<KeyboardThemeAddOn> mDownloadAddOns = new ArrayList<>();
    private final List<KeyboardThemeAddOn> mDefaultAddOns = new ArrayList<>();

    private AddOnsFactory<KeyboardThemeAddOn> mFactory;

    @NonNull
    protected AddOnsFactory<KeyboardThemeAddOn> getAddOnFactory() {
        return KiwiApplication.getKeyboardThemeFactory(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFactory = getAddOnFactory();
        // Fails fast at creation unless the factory is a SingleAddOnsFactory, which matches the
        // one-id handling in onChildClicked.
        if (!(mFactory instanceof AddOnsFactory.SingleAddOnsFactory))
            throw new IllegalStateException("In single-selection state, factor must be SingleAddOnsFactory!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_local, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the hosting activity does not implement
        // OnActivityChangeListener.
        listener = (OnActivityChangeListener) getActivity();
        Context context = getActivity().getApplicationContext();

        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);

        // The grid has two spans, so the lookup below gives a child one column and a group header
        // both columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // child items take one column, group headers take the whole row
                switch (mAdapter.getItemViewType(position)) {
                    case BaseExpandableRecyclerViewAdapter.TYPE_CHILD:
                        return 1;
                    case BaseExpandableRecyclerViewAdapter.TYPE_GROUP:
                        return 2;
                    default:
                        return 0;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new LocalThemeAdapter(getActivity(), 1000L);
        mAdapter.setListener(this);
        recyclerView.setAdapter(mAdapter);

        // Scrolling the list hides both the keyboard and the floating button through the activity.
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHideKeyboard() {
                listener.hideKeyboard();
                listener.hideFloatButton();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the grid reflects whatever add-ons the factory reports at
        // that moment.
        initThemeData();
    }

    private void initThemeData() {
        final List<KeyboardThemeAddOn> allAddOns = mFactory.getAllAddOns();
        // The lists are cleared first; without this, each restart would append duplicate groups
        // and themes.
        localThemeList.clear();
        mDefaultAddOns.clear();
        mDownloadAddOns.clear();
        for (KeyboardThemeAddOn addOn : allAddOns) {
            // For example, an add-on whose package equals the app's own package goes to the
            // default group, and one from any other package goes to the download group.
            if (getActivity().getPackageName().equals(addOn.getPackageName())) {
                mDefaultAddOns.add(addOn);
            } else {
                mDownloadAddOns.add(addOn);
            }
        }
        if (mDownloadAddOns.size() > 0) {
            KeyboardThemeGroup downloadThemes = new KeyboardThemeGroup(getString(R.string.download_themes), mDownloadAddOns);
            localThemeList.add(downloadThemes);
        }
        // The default group is always added, even when it has no themes.
        KeyboardThemeGroup defaultThemes = new KeyboardThemeGroup(getString(R.string.default_themes), mDefaultAddOns);
        localThemeList.add(defaultThemes);

        mEnabledAddOnsIds.clear();
        mEnabledAddOnsIds.addAll(mFactory.getEnabledIds());

        mAdapter.setEnabledThemeList(mEnabledAddOnsIds);
        mAdapter.setThemesList(localThemeList);
    }

    @Override
    public boolean onInterceptGroupExpandEvent(KeyboardThemeGroup group, boolean isExpand) {
        return false;
    }

    @Override
    public void onGroupClicked(KeyboardThemeGroup theme) {

    }

    @Override
    public boolean onGroupLongClicked(KeyboardThemeGroup theme) {
        return false;
    }

    @Override
    public void onChildClicked(KeyboardThemeGroup theme, KeyboardThemeAddOn child) {
        // If the pre-click check fails, the tap is ignored completely and the keyboard is not
        // shown.
        if (!Utils.preClickCheck(getActivity())) return;

        boolean enabled = mEnabledAddOnsIds.contains(child.getId());
        // 回到键盘
        listener.showKeyboard();
        if (enabled) return;

        // Clearing before adding keeps a single selected id, matching the single-selection
        // factory.
        mEnabledAddOnsIds.clear();
        mEnabledAddOnsIds.add(child.getId());
        mFactory.setAddOnEnabled(child.getId(), true);
        mAdapter.setEnabledThemeList(mEnabledAddOnsIds);

        // setKeyboardSound reads preferences through getActivity, so it is skipped once the
        // fragment is detached.
        if (getActivity() !=null) {
            setKeyboardSound(child.getPackageContext(), child.getPackageName());
        }

        AnalysisHelper.onEvent(getContext(), "MineChooseLocalThemeClick");
        if (getActivity() != null) {
            if (child.getPackageName().equals(getActivity().getPackageName())) {
                // Themes from the app's own package are logged by description, other themes by
                // package name.
                AnalysisHelper.onEvent(getActivity(), "KeyboardThemeSelect", "" + child.getDescription());
            } else {
                AnalysisHelper.onEvent(getActivity(), "KeyboardThemeSelect", child.getPackageName());
            }
        }
    }

    /**
     * Looks up the string resource keyboard_theme_sound_name in the theme's package; getIdentifier
     * returns 0 when it is absent. If the resource exists and is non-empty, sound is switched on
     * and the theme's package becomes the sound package. Otherwise the app's own package is used
     * and the sound-on setting is left as it was.
     */
    public void setKeyboardSound(Context context, String themePackageName) {
        int nameId = context.getResources().getIdentifier("keyboard_theme_sound_name", "string", themePackageName);
        if (nameId != 0 && !TextUtils.isEmpty(context.getString(nameId))) {
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            edit.putBoolean(getString(R.string.settings_key_sound_on), true);
            edit.apply();
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getActivity(), themePackageName);
        } else {
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getActivity(), getActivity().getPackageName());
        }
    }

    /**
     * Public entry point that rebuilds the groups and the enabled set from the factory, the same
     * as on start.
     */
    public void refreshAdapter() {
        initThemeData();
    }
}
