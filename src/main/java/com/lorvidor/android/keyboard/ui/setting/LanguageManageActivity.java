/*
 * Runs a settings screen where the user chooses which keyboard languages are installed and
 * enabled, and which layout each one uses. On creation it builds one entry per distinct locale
 * from this input method's subtypes. It then splits off the locales flagged as installed in the
 * default shared preferences and collects the enabled locales into a set. A two-group expandable
 * list draws its rows from those lists and that set. Row taps move languages between groups or
 * toggle them and write per-locale flags straight to preferences, while chosen layouts reach the
 * current-subtypes preference only when the screen pauses. Each creation also requests consent
 * info and may show a consent dialog.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.LanguageUtil;
import com.lorvidor.android.keyboard.utils.MelonsDialogUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LanguageManageActivity extends KeyboardBaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Preference keys are this prefix plus a locale string, e.g. "language_enabled_" + "fr" gives
     * "language_enabled_fr"; the install prefix works the same way.
     */
    public static final String PREFIX_KEYBOARD_ENABLED = "language_enabled_";
    public static final String PREFIX_KEYBOARD_INSTALL = "language_installed_";
    /**
     * A missing key reads as STATE_UNINIT, so the first load treats the app as never set up and
     * runs the first-run branch in getInstalledLanguage.
     */
    public static final String LANGUAGE_INIT_STATE = "language_init_state";
    public static final int STATE_INIT = 0;
    public static final int STATE_UNINIT = 1;
    /**
     * Locale strings of enabled languages; the adapter checks this set to draw checkmarks and
     * saveInputMethodSubtype checks it to pick which layouts to store.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<>();
    /**
     * After initData this holds only languages that are not installed, which is the second list
     * group, because installed entries are removed from it.
     */
    final List<LanguageData> LanguageDatas = new ArrayList<>();
    /**
     * Languages shown in the first group; onChildClick appends to it when a language from the
     * second group is picked.
     */
    final List<LanguageData> mInstallLanguageDatas = new ArrayList<>();
    /**
     * Read and written only for the serialized current-subtypes string; it is assigned before
     * initData because getInstalledLanguage reads it.
     */
    private SharedPreferences mPrefs;
    private LanguageAdapter mAdapter;
    /**
     * Holds the per-locale installed and enabled flags and the init state; it must be assigned
     * before initData runs.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_setting_language_layout);

        // The callback can arrive after the screen is closing, so it returns early when the
        // activity is finishing or destroyed.
        GDPRHelper.requestConsentInfo(this, true, new ConsentInfoUpdateListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus consentInfoStatus) {
                if (isFinishing()) {
                    return;
                }
                // isDestroyed exists only from API 17, so older devices rely on the isFinishing
                // check alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                // A dialog is shown only for EEA users who have no recorded consent choice; every
                // other result leaves settings untouched.
                if (consentInfoStatus != ConsentInfoStatus.EEA) {
                    return;
                }
                ConsentStatus status = GDPRHelper.getGDPRConsentStatus(getApplicationContext());
                if (status != ConsentStatus.UNKNOWN) {
                    return;
                }
                GDPRHelper.showConsentDialog(LanguageManageActivity.this, "#53D41E", consentStatus -> {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    // Analytics collection is turned off for a non-personalized choice and turned
                    // on for any other choice.
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    } else {
                        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    }
                    SharedPrefsUtil.setGDPRRequestVersion(getApplicationContext());
                });
            }

            @Override
            public void onRequestFail() {

            }
        });
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.melons_languages));

        toolbar.setNavigationOnClickListener(v -> LanguageManageActivity.this.onBackPressed());

        ExpandableListView languageList = findViewById(R.id.language_manage_list);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // initData must run before the adapter is created and attached, because the adapter reads
        // both lists and the enabled set directly.
        initData();

        mAdapter = new LanguageAdapter(this);

        languageList.setAdapter(mAdapter);
        languageList.setOnGroupClickListener(this);
        languageList.setOnChildClickListener(this);

        // Both groups start expanded, and onGroupClick consumes group taps, so they stay open.
        languageList.expandGroup(0);
        languageList.expandGroup(1);

        AnalysisHelper.onEvent(this, "PageViewSettingLanguage");
    }

    private void initData() {
        // Order matters: getInstalledLanguage iterates LanguageDatas, so LanguageDatas must be
        // filled first, and the installed entries are removed only at the end.
        LanguageDatas.clear();
        LanguageDatas.addAll(getAllLanguage());
        mInstallLanguageDatas.clear();
        mInstallLanguageDatas.addAll(getInstalledLanguage());
        mEnabledAddOnsIds.clear();
        // getEnabledLanguage scans the full list, so enabled flags of installed languages are
        // collected here before they are removed from LanguageDatas.
        mEnabledAddOnsIds.addAll(getEnabledLanguage());
        // removeAll relies on LanguageData.equals, which matches on locale and display name.
        LanguageDatas.removeAll(mInstallLanguageDatas);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Layout and enable changes made on this screen are stored as subtypes each time it
        // pauses, not on every tap.
        saveInputMethodSubtype();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageUtil.releaseJson();
    }

    /**
     * Serializes one subtype per installed and enabled language, in installed-list order, and
     * writes it to the current-subtypes preference only when it differs from what is stored.
     */
    private void saveInputMethodSubtype() {
        List<InputMethodSubtype> additionalSubtypes = new ArrayList<>();
        for (int i = 0; i < mInstallLanguageDatas.size(); i++) {
            LanguageData languageData = mInstallLanguageDatas.get(i);
            if (!mEnabledAddOnsIds.contains(languageData.mLocale)) {
                continue;
            }
            if (TextUtils.isEmpty(languageData.mLayout)) {
                // The fallback layout is written back into the entry, so the row shows it from
                // then on.
                languageData.mLayout = "qwerty";
            }
            // Layouts are kept uppercase in LanguageData but stored lowercase, e.g. "QWERTZ" is
            // stored as "qwertz".
            InputMethodSubtype inputMethodSubtype = AdditionalSubtypeUtils.createAsciiEmojiCapableAdditionalSubtype(languageData.mLocale, languageData.mLayout.toLowerCase());
            additionalSubtypes.add(inputMethodSubtype);
        }
        // With no enabled installed language, the stored subtypes are left unchanged instead of
        // being overwritten with an empty value.
        if (additionalSubtypes.size() < 1) {
            return;
        }
        InputMethodSubtype[] subtypes = new InputMethodSubtype[additionalSubtypes.size()];
        for (int i = 0; i < additionalSubtypes.size(); i++) {
            subtypes[i] = additionalSubtypes.get(i);
        }
        String prefSubtypes = AdditionalSubtypeUtils.createPrefSubtypes(subtypes);
        // Skips the write when the serialized string already matches the stored one.
        if (prefSubtypes.equals(Settings.readCurrentSubtypes(mPrefs, getResources()))) {
            return;
        }
        Settings.writeCurrentSubtypes(mPrefs, prefSubtypes);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (groupPosition == 0) {
            LanguageData languageData = mInstallLanguageDatas.get(childPosition);
            // The in-memory set and the preference flag are updated together, so the adapter and
            // the next initData agree.
            if (mEnabledAddOnsIds.contains(mInstallLanguageDatas.get(childPosition).mLocale)) {
                // the last enabled language cannot be disabled
                if (mEnabledAddOnsIds.size() != 1) {
                    mEnabledAddOnsIds.remove(languageData.mLocale);
                    AnalysisHelper.onEvent(this, "RemoveLanguage", languageData.mLocale.trim());
                    setAddOnEnabled(languageData.mLocale, false);
                }
            } else {
                mEnabledAddOnsIds.add(languageData.mLocale);
                AnalysisHelper.onEvent(this, "AddLanguage", languageData.mLocale.trim());
                setAddOnEnabled(languageData.mLocale, true);
            }

        } else {
            LanguageData languageData = LanguageDatas.get(childPosition);
            // A dictionary download starts only when LanguageUtil reports the locale has a
            // dictionary and none exists on the device yet.
            if (LanguageUtil.isEffectiveDictionary(getApplicationContext(), languageData.mLocale) && !LanguageUtil.isDictionaryExists(getApplicationContext(), languageData.mLocale)) {
                LanguageUtil.startDownloadDictionary(getApplicationContext(), languageData.mLocale);
            }
            // Moving the entry between lists changes its row position, which is why the adapter is
            // refreshed below.
            LanguageDatas.remove(languageData);
            mInstallLanguageDatas.add(languageData);
            mEnabledAddOnsIds.add(languageData.mLocale);
            AnalysisHelper.onEvent(this, "AddLanguage", languageData.mLocale.trim());
            setLanguageInstalled(languageData.mLocale);
            setAddOnEnabled(languageData.mLocale, true);
        }
        mAdapter.notifyDataSetChanged();
        // Returning true marks the child click as handled.
        return true;
    }

    /**
     * Opens the layout picker for the installed language at this position and preselects a layout.
     */
    private void keyboardLayoutClick(final int position) {
        final LanguageData languageData = mInstallLanguageDatas.get(position);
        if (languageData == null) {
            return;
        }
        List<String> mSupportLayout = languageData.mSupportLayout;
        MelonsDialogUtil.LayoutItemData layoutItemData = new MelonsDialogUtil.LayoutItemData(mSupportLayout, position);
        Map<String, String> stringMap = AdditionalSubtypeUtils.getLayoutMap(Settings.readCurrentSubtypes(mPrefs, getResources()));
        // Preselection order: a choice already made in the dialog during this session wins, then
        // the stored subtype layout, then the first entry when nothing is stored.
        if (languageData.mDialogSelectposition != -1) {
            layoutItemData.selectPosition = languageData.mDialogSelectposition;
        } else {
            String storedLayout = stringMap.get(languageData.mLocale);
            if (TextUtils.isEmpty(storedLayout)) {
                layoutItemData.selectPosition = 0;
            } else {
                // The stored layout is uppercased before comparing with the layout names; if
                // several match, the last index wins, and if none match selectPosition keeps the
                // value LayoutItemData gave it.
                String upperLayout = storedLayout.toUpperCase();
                for (int i = 0; i < layoutItemData.layoutNames.size(); i++) {
                    if (upperLayout.equals(layoutItemData.layoutNames.get(i))) {
                        layoutItemData.selectPosition = i;
                    }
                }
            }
        }
        MelonsDialogUtil.showLanguageDialog(LanguageManageActivity.this, layoutItemData, new MelonsDialogUtil.DialogItemClickListener() {
            @Override
            public void onDialogItemClickListener(MelonsDialogUtil.LayoutItemData itemData) {
                if (languageData != null && itemData != null && mAdapter != null) {
                    // The picked layout lives only in memory until onPause runs
                    // saveInputMethodSubtype, and it is saved only if the language is enabled.
                    languageData.mLayout = itemData.selectText;
                    languageData.mDialogSelectposition = itemData.selectPosition;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the installed list from LanguageDatas: one entry per locale that has an installed
     * flag, with its layout taken from the stored subtypes or else its first supported layout.
     */
    private List<LanguageData> getInstalledLanguage() {
        Map<String, String> stringMap = AdditionalSubtypeUtils.getLayoutMap(Settings.readCurrentSubtypes(mPrefs, getResources()));
        List<LanguageData> languageLocals = new ArrayList<>();
        List<String> addedLocales = new ArrayList<>();
        // on first run, install and enable the current subtype's language
        if (getInitState() == STATE_UNINIT) {
            // RichInputMethodManager was initialized by getAllLanguage, which initData calls
            // first.
            RichInputMethodSubtype subtype = RichInputMethodManager.getInstance().getCurrentSubtype();
            setInitState(STATE_INIT);
            // apply updates the in-memory preferences at once, so isAddInstalled in the loop below
            // already sees this locale as installed.
            setLanguageInstalled(subtype.getLocale().toString());
            setAddOnEnabled(subtype.getLocale().toString(), true);
            boolean isEffective = LanguageUtil.isEffectiveDictionary(getApplicationContext(), subtype.getLocale().toString());
            boolean isDictionary = LanguageUtil.isDictionaryExists(getApplicationContext(), subtype.getLocale().toString());
            if (isEffective && !isDictionary) {
                LanguageUtil.startDownloadDictionary(getApplicationContext(), subtype.getLocale().toString());
            }
        }

        for (LanguageData languageData : LanguageDatas) {
            String language = languageData.mLocale;
            // Guards against a repeated locale so it appears once in the installed group.
            if (addedLocales.contains(language)) {
                continue;
            }
            if (!isAddInstalled(language)) {
                continue;
            }
            // This runs before initData refills mEnabledAddOnsIds, so it sees the set's earlier
            // contents, which are empty on the call from onCreate.
            if (mEnabledAddOnsIds.contains(language)) {
                continue;
            }
            // Example: no stored layout and supported layouts ["qwerty", "azerty"] gives mLayout
            // "QWERTY"; a stored "dvorak" gives "DVORAK".
            String layout = stringMap.get(language);
            if (TextUtils.isEmpty(layout)) {
                if (languageData.mSupportLayout.size() > 0) {
                    layout = languageData.mSupportLayout.get(0);
                }
            }
            if (!TextUtils.isEmpty(layout)) {
                languageData.mLayout = layout.toUpperCase();
            }
            languageLocals.add(languageData);
            addedLocales.add(language);
        }
        // The unmodifiable list is copied into a mutable list by initData, so later add and remove
        // calls on the fields still work.
        return Collections.unmodifiableList(languageLocals);
    }

    /**
     * Collects locales whose enabled flag is true, using false when the flag was never written.
     */
    private Set<CharSequence> getEnabledLanguage() {
        Set<CharSequence> set = new HashSet<>();
        for (LanguageData languageData : LanguageDatas) {
            if (isAddOnEnabled(languageData.mLocale)) {
                set.add(languageData.mLocale);
            }
        }
        return Collections.unmodifiableSet(set);
    }

    private List<LanguageData> getAllLanguage() {
        List<LanguageData> mLanguages = new ArrayList<>();
        // Initializing here lets getInstalledLanguage use getInstance afterwards.
        RichInputMethodManager.init(getApplicationContext());
        InputMethodInfo inputMethodInfo = RichInputMethodManager.getInstance().getInputMethodInfoOfThisIme();
        int subtypeCount = inputMethodInfo.getSubtypeCount();
        for (int i = 0; i < subtypeCount; i++) {
            InputMethodSubtype subtype = inputMethodInfo.getSubtypeAt(i);
            LanguageData data = new LanguageData(getApplicationContext(), subtype);
            // Subtypes sharing a locale, e.g. one locale with two layouts, build equal entries, so
            // only the first is kept.
            if (!mLanguages.contains(data)) {
                mLanguages.add(data);
            }
        }
        return Collections.unmodifiableList(mLanguages);
    }

    /**
     * Caches child row views in the row's tag so recycled rows skip repeated lookups.
     */
    private static class ViewHolder {
        TextView mLanguageName;
        TextView mDisplayName;
        ImageView mLanguageCheck;
        TextView mDesc;
        View mDivider;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    private boolean isAddInstalled(@NonNull CharSequence addOnId) {
        return mSharedPreferences.getBoolean(PREFIX_KEYBOARD_INSTALL + addOnId, false);
    }

    private void setLanguageInstalled(@NonNull CharSequence addOnId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFIX_KEYBOARD_INSTALL + addOnId, true);
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }


    /**
     * When no flag is stored, the default from isAddOnEnabledByDefault is used.
     */
    public boolean isAddOnEnabled(@NonNull CharSequence addOnId) {
        return mSharedPreferences.getBoolean(
                PREFIX_KEYBOARD_ENABLED + addOnId,
                isAddOnEnabledByDefault(addOnId));
    }

    public void setAddOnEnabled(@NonNull CharSequence addOnId, boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREFIX_KEYBOARD_ENABLED + addOnId, enabled);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Returns STATE_UNINIT until setInitState has been called once.
     */
    public int getInitState() {
        return mSharedPreferences.getInt(LANGUAGE_INIT_STATE, STATE_UNINIT);
    }

    public void setInitState(int state) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(LANGUAGE_INIT_STATE, state);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Languages therefore start disabled unless their enabled flag was written.
     */
    protected boolean isAddOnEnabledByDefault(@NonNull CharSequence addOnId) {
        return false;
    }

    /**
     * One selectable language: its locale, system-locale display name, supported layouts and
     * current layout.
     */
    static class LanguageData {
        String mLocale;
        Context mContext;
        String mDisplay;
        List<String> mSupportLayout;
        String mLayout;
        /**
         * -1 means no layout was picked in the dialog yet; keyboardLayoutClick then falls back to
         * the stored layout.
         */
        int mDialogSelectposition = -1;

        LanguageData(Context context, InputMethodSubtype inputMethodSubtype) {
            this.mContext = context;
            mLocale = inputMethodSubtype.getLocale();
            mDisplay = SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(mLocale);
            mSupportLayout = LanguageUtil.getListByKey(mContext, mLocale);
            // With a null or empty layout list, mLayout stays null and the row hides its layout
            // text.
            if (mSupportLayout != null && mSupportLayout.size() > 0) {
                mLayout = mSupportLayout.get(0);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof LanguageData) {
                LanguageData data = (LanguageData) obj;
                if (this.mLocale.equals(data.mLocale) && this.mDisplay.equals(data.mDisplay)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Binds group 0 to the installed list and group 1 to the remaining languages; rows read the
     * activity's lists and enabled set directly.
     */
    private class LanguageAdapter extends BaseExpandableListAdapter {
        private Context context;

        public LanguageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            // The group count is fixed: group 0 for installed languages, group 1 for the rest.
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView mGroupName;
            if (convertView == null) {
                // The title TextView is stored as the tag, so recycled group views reuse it.
                convertView = LayoutInflater.from(context).inflate(R.layout.language_group_layout, null);
                mGroupName = convertView.findViewById(R.id.group_text);
                convertView.setTag(mGroupName);
            } else {
                mGroupName = (TextView) convertView.getTag();
            }
            mGroupName.setText(getGroup(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.language_child_layout, null);
                holder = new ViewHolder();
                holder.mLanguageName = convertView.findViewById(R.id.language_name);
                holder.mDisplayName = convertView.findViewById(R.id.language_display_name);
                holder.mLanguageCheck = convertView.findViewById(R.id.language_check);
                holder.mDesc = convertView.findViewById(R.id.language_desc);
                holder.mDivider = convertView.findViewById(R.id.item_divider_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mLanguageName.setText(getChild(groupPosition, childPosition));

            if (groupPosition == 0) {
                // An installed row shows a checkmark only when its locale is in the enabled set.
                boolean contains = mEnabledAddOnsIds.contains(mInstallLanguageDatas.get(childPosition).mLocale);
                holder.mLanguageCheck.setImageResource(contains ? R.drawable.choose_emoji_selected : R.drawable.choose_emoji_unselected);
                if (TextUtils.isEmpty(mInstallLanguageDatas.get(childPosition).mLayout)) {
                    holder.mDesc.setVisibility(View.INVISIBLE);
                } else {
                    holder.mDesc.setVisibility(View.VISIBLE);
                    holder.mDesc.setText(mInstallLanguageDatas.get(childPosition).mLayout);
                    // The listener is replaced on each bind, so a recycled row opens the dialog
                    // for its current position.
                    holder.mDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            keyboardLayoutClick(childPosition);
                        }
                    });
                }
                // Enabled rows get the normal subtitle color and icon; disabled rows get the other
                // color and the disabled icon.
                if (contains) {
                    holder.mDesc.setTextColor(ContextCompat.getColor(context, R.color.setting_subtitle_color));
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_language_type);
                    holder.mDesc.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    holder.mDesc.setTextColor(ContextCompat.getColor(context, R.color.setting_subtitle_enabled_color));
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_language_type_disabled);
                    holder.mDesc.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                holder.mDisplayName.setText(mInstallLanguageDatas.get(childPosition).mDisplay);
            } else {
                // Rows of not-installed languages always show the same icon and hide the layout
                // text.
                holder.mLanguageCheck.setImageResource(R.drawable.choose_la_selected);
                holder.mDisplayName.setText(LanguageDatas.get(childPosition).mDisplay);
                holder.mDesc.setVisibility(View.INVISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_language_type_disabled);
                holder.mDesc.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            if (isLastChild) {
                // The divider is hidden under the last row of each group.
                holder.mDivider.setVisibility(View.GONE);
            } else {
                holder.mDivider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child counts follow the live list sizes, so notifyDataSetChanged after moving
            // entries updates both groups.
            if (groupPosition == 0) {
                return mInstallLanguageDatas.size();
            } else {
                return LanguageDatas.size();
            }
        }

        @Override
        public CharSequence getGroup(int groupPosition) {
            if (groupPosition == 0) {
                return context.getString(R.string.language_setting_group_install);
            }
            return context.getString(R.string.language_setting_group_all);
        }

        @Override
        public CharSequence getChild(int groupPosition, int childPosition) {
            // Both the title and the display-name views show the display name; this one is
            // trimmed.
            if (groupPosition == 0) {
                return mInstallLanguageDatas.get(childPosition).mDisplay.trim();
            }
            return LanguageDatas.get(childPosition).mDisplay.trim();
        }
    }
}
