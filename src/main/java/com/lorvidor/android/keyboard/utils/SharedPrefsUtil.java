/*
 * Persists the keyboard's settings and its sticker, subscription, guide and theme state in the
 * default SharedPreferences. Public static getter/setter pairs each map one key constant to one
 * typed private helper. The helpers lazily fill two static fields from the first Context passed
 * in: a SharedPreferences for reads and one shared Editor for writes. Every write ends with
 * apply(). Some keys are prefixes completed at call time with an id, label or theme id. A few
 * setters also notify the audio feedback manager or the application class after writing, and some
 * getters act as once-a-day or run-once checks.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.lorvidor.android.keyboard.KiwiApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPrefsUtil {
    /**
     * Flag key that reads as false while absent; setAdLoaded only ever writes true to it.
     */
    public static final String PREF_FIRST_SHOW_ADS = "first_show_ad";
    public static final String PREF_FIREBASE_UPDATE_TIME = "firebase_update_time";

    public static final String PREF_STICKER_UPDATE_TIME = "sticker_update_time";
    public static final String PREF_STICKER_PURCHASE_SYNC = "sticker_purchase_sync";
    public static final String PREF_STICKER_PURCHASE_SET = "sticker_purchase_set";
    /**
     * Prefix key completed with a sticker id, so id 42 gives "sticker_rewarded_ad_42" and each
     * sticker keeps its own flag.
     */
    public static final String PREF_STICKER_REWARDED_AD = "sticker_rewarded_ad_";
    /**
     * Prefix key completed with a sticker id; a missing entry reads as true and a marked one as
     * false (see getStickerState).
     */
    public static final String PREF_STICKER_DOWNLOAD_STATE = "sticker_download_state_";

    public static final String PREF_STICKER_BUYS_SYNC = "sticker_buys_sync";
    public static final String PREF_STICKER_AD_SYNC = "sticker_ad_sync";
    public static final String PREF_STICKER_SUBSCRIPTION_TIME = "sticker_subscription_time";
    public static final String PREF_STICKER_SUBSCRIPTION_ID = "sticker_subscription_id";
    public static final String PREF_STICKER_SUBSCRIPTION_MENU = "sticker_subscription_menu";
    public static final String PREF_SUBSCRIPTION_SYNC_TIME = "subscription_sync_time";

    public static final String PREF_STICKER_SORT = "sticker_addon_sort";
    public static final String PREF_STICKER_DOWNLOAD_RECORD = "sticker_download_record";
    public static final String PREF_STICKER_CLICK_LIKE_ID = "sticker_click_like_id";
    /**
     * Prefix key completed with a theme id, so each theme stores its own click animation id.
     */
    public static final String PREF_THEME_ANIM_CLICK = "keyboard_theme_click_anim_id_";
    /**
     * Prefix key completed with a key label, giving one scale factor per label.
     */
    public static final String PREF_THEME_TEXT_SIZE = "text_size_factor";
    public static final String PREF_THEME_FUNCTION_TEXT_SIZE = "function_text_size";
    public static final String PREF_24_HOUR_LEFT = "24_hour_left";
    public static final String PREF_IS_FIRST_OPEN = "is_first_open";
    public static final String PREF_CURRENT_THEME = "current_theme_active";
    public static final String PREF_CLIPBOARD = "current_encryption_clipboard";
    public static final String PREF_FIRST_SHOW_SORT_GUIDE = "first_show_sort_guide";
    public static final String PREF_CURRENT_KEYBOARD_SOUND_PACKAGE = "current_sound_package";
    public static final String PREF_CURRENT_KEYBOARD_SOUND = "current_sound_style";
    public static final String PREF_CURRENT_FONT_STYLE = "current_font_style";
    public static final String PREF_CURRENT_COOL_FONT_STYLE = "current_cool_font_style";
    public static final String PREF_LANGUAGE_GUIDE = "language_guide";
    public static final String PREF_CURRENT_LANGUAGE = "current_language";
    public static final String PREF_STICKER_TAB_LAST_REQUEST_TIME = "sticker_tab_last_request_time";
    public static final String PREF_BASE_EXPRESSION_STICKER_DATE = "base_expression_sticker_date";

    public static final String PREF_STICKER_DEFAULT_COPY_TIME = "default_sticker_copied";

    public static final String PREF_KEYBOARD_SUGGESTION_STATUS = "current_keyboard_suggestion_status";
    public static final String PREF_GUIDE_HAS_SHOWN = "guide_has_shown";
    public static final String PREF_MAIN_CACHE_REMAIN_TIME = "main_cache_remain_time";
    public static final String PREF_GDPR_VERSION_REQUEST = "gdpr_request_version";
    public static final String PREF_SHOW_CONTACTS_PERMISSION_GUIDE = "first_show_contacts_guide";
    public static final String PREF_STICKER_SEARCH_INIT = "sticker_search_init";

    /**
     * Read handle filled from the first Context any reader receives and reused afterwards, so the
     * Context passed to later calls no longer matters for reads.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor shared by all typed setters, created on the first write and kept for the life of
     * the process; each setter puts one value and then calls apply().
     */
    private static SharedPreferences.Editor editor;

    /**
     * All typed write helpers follow this pattern: lazily create the shared editor, put the value
     * under the key, then apply(), which updates the in-memory values at once and writes to disk
     * in the background.
     */
    private static void setFloatPref(Context context, float value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * All typed read helpers return defaultValue when the key is absent; a key stored with a
     * different type makes the platform getter throw ClassCastException.
     */
    private static float getFloatPref(Context context, float defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getFloat(key, defaultValue);
    }

    private static void setBooleanPref(Context context, boolean value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static boolean getBooleanPref(Context context, boolean defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private static void setStringPref(Context context, String value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putString(key, value);
        editor.apply();
    }

    private static String getStringPref(Context context, String defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    private static void setLongPref(Context context, long value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLongPref(Context context, long defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getLong(key, defaultValue);
    }

    private static void setIntPref(Context context, int value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putInt(key, value);
        editor.apply();
    }

    private static int getIntPref(Context context, int defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * The set is handed to the platform unchanged; the sticker getters below copy stored sets out
     * into a caller-supplied set.
     */
    private static void setSetPref(Context context, Set<String> value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * Returns null rather than an empty set when nothing is stored, so callers must null-check, as
     * the sticker getters do.
     */
    private static Set<String> getSetPref(Context context, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getStringSet(key, null);
    }

    // Lists are stored as a Base64-encoded JSON array.
    private static void setDataList(Context context, String key, List<String> dataList) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        // A null list leaves the stored value untouched; to clear the entry, pass an empty list,
        // which stores the encoding of "[]".
        if (dataList == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String data : dataList) {
            array.put(data);
        }
        // getBytes() uses the platform default charset and Base64.DEFAULT wraps long output with
        // line breaks; getDataList decodes both back.
        String encode = Base64.encodeToString(array.toString().getBytes(), Base64.DEFAULT);
        editor.putString(key, encode);
        editor.apply();
    }

    /**
     * Returns a new list, empty when the key is absent, holding the strings in the order they were
     * saved.
     */
    private static List<String> getDataList(Context context, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        List<String> list = new ArrayList<>();
        String data = sharedPreferences.getString(key, null);
        if (data == null) {
            return list;
        }
        // Accepts two formats: text that is non-empty and recognised as JSON by Utils.isJson is
        // parsed directly; anything else is treated as the Base64 form written by setDataList and
        // decoded first.
        String jsonString = !TextUtils.isEmpty(data) && Utils.isJson(data) ? data : new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Unparseable data is deleted so later reads return an empty list; any elements added
            // before the failure are still returned this time.
            sharedPreferences.edit().remove(key).apply();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Clipboard history saved as an ordered list; null input is ignored (see setDataList).
     */
    public static void setPrefClipboard(Context context, List<String> dataList) {
        setDataList(context, PREF_CLIPBOARD, dataList);
    }

    public static List<String> getPrefClipboard(Context context) {
        return getDataList(context, PREF_CLIPBOARD);
    }

    public static void setPrefCurrentKeyboardSoundPackage(Context context, String currentSoundPackage) {
        // The package is written before the manager is notified, so the new value is already
        // stored when setAudioFeedbackSound runs.
        setStringPref(context, currentSoundPackage, PREF_CURRENT_KEYBOARD_SOUND_PACKAGE);
        AudioAndHapticFeedbackManager.getInstance().setAudioFeedbackSound();
    }

    public static String getPrefCurrentKeyboardSoundPackage(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, PREF_CURRENT_KEYBOARD_SOUND_PACKAGE);
    }

    public static void setMainCacheNewTime(Context context, long time) {
        setLongPref(context, time, PREF_MAIN_CACHE_REMAIN_TIME);
    }

    /**
     * The time argument is only the fallback returned when no time has been stored.
     */
    public static long getMainCacheNewTime(Context context, long time) {
        return getLongPref(context, time, PREF_MAIN_CACHE_REMAIN_TIME);
    }

    public static void setKeyboardSuggestionStatus(Context context, boolean status) {
        setBooleanPref(context, status, PREF_KEYBOARD_SUGGESTION_STATUS);
    }

    /**
     * The status argument is only the default used when nothing has been stored.
     */
    public static boolean getKeyboardSuggestionStatus(Context context, boolean status) {
        return getBooleanPref(context, status, PREF_KEYBOARD_SUGGESTION_STATUS);
    }

    public static void setKeyboardCoolFontName(Context context, String name) {
        setStringPref(context, name, PREF_CURRENT_COOL_FONT_STYLE);
        // The application class is updated after the preference is written, so its in-process
        // value matches what was saved.
        KiwiApplication.setCoolFontName(context,name);
    }

    public static String getKeyboardCoolFontName(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, PREF_CURRENT_COOL_FONT_STYLE);
    }

    public static void setKeyboardSoundName(Context context, String name) {
        setStringPref(context, name, PREF_CURRENT_KEYBOARD_SOUND);
        // Same store-then-refresh order as setPrefCurrentKeyboardSoundPackage.
        AudioAndHapticFeedbackManager.getInstance().setAudioFeedbackSound();
    }

    public static String getKeyboardSoundName(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, PREF_CURRENT_KEYBOARD_SOUND);
    }

    public static void setKeyboardFontName(Context context, String name) {
        setStringPref(context, name, PREF_CURRENT_FONT_STYLE);
    }

    public static String getKeyboardFontName(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, PREF_CURRENT_FONT_STYLE);
    }

    public static void setKeyboardTextSize(Context context, CharSequence label, float scale) {
        // The label is appended to the key, so label "A" stores under "text_size_factorA"; a null
        // label gives the suffix "null".
        setFloatPref(context, scale, PREF_THEME_TEXT_SIZE + label);
    }

    public static float getKeyboardTextSize(Context context, CharSequence label, float defaultValue) {
        return getFloatPref(context, defaultValue, PREF_THEME_TEXT_SIZE + label);
    }

    public static long getFirebaseConfigLastReqTime(Context context) {
        // Returns 0 when no request has been recorded, so any elapsed-time comparison treats it as
        // long ago.
        return getLongPref(context, 0, PREF_FIREBASE_UPDATE_TIME);
    }

    public static void setFirebaseConfigLastReqTime(Context context) {
        // Stores the current wall-clock time, not a value from the caller.
        setLongPref(context, System.currentTimeMillis(), PREF_FIREBASE_UPDATE_TIME);
    }

    public static String getCurrentTheme(Context context) {
        // Returns null when no theme has been saved.
        return getStringPref(context, null, PREF_CURRENT_THEME);
    }

    public static void setPrefCurrentTheme(Context context, String theme) {
        setStringPref(context, theme, PREF_CURRENT_THEME);
    }

    public static boolean isAdLoaded(Context context) {
        return getBooleanPref(context, false, PREF_FIRST_SHOW_ADS);
    }

    public static void setAdLoaded(Context context) {
        setBooleanPref(context, true, PREF_FIRST_SHOW_ADS);
    }

    public static void setFirstApplicationCreateTime(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Only the first call ever writes, so the stored value stays the time of the earliest
        // call; the key name comes from a string resource rather than a constant.
        if (!sharedPreferences.contains(context.getString(R.string.settings_key_first_create_application))) {
            sharedPreferences.edit().putLong(context.getString(R.string.settings_key_first_create_application), System.currentTimeMillis()).apply();
        }
    }

    public static void setFirstApplicationVersion(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (!sharedPreferences.contains(context.getString(R.string.settings_key_first_create_application_version))) {
            // Stores 1 only when the key is absent and never overwrites an existing value.
            sharedPreferences.edit().putLong(context.getString(R.string.settings_key_first_create_application_version), 1).apply();
        }
    }

    public static Long getFirstApplicationCreateTime(Context context) {
        // Falls back to the current time when setFirstApplicationCreateTime has not run, so an age
        // computed from it is about zero; the primitive result is boxed into Long.
        return getLongPref(context, System.currentTimeMillis(), context.getString(R.string.settings_key_first_create_application));
    }

    public static void setKeyboardHeightScale(Context context, float scale) {
        // Stored under a literal key rather than one of the constants above.
        setFloatPref(context, scale, "pref_keyboard_height_scale");
    }

    public static void setStickerAddOnSort(Context context, String sort) {
        setStringPref(context, sort, PREF_STICKER_SORT);
    }

    public static String getStickerAddOnSort(Context context) {
        // Returns null when no sort order has been saved.
        return getStringPref(context, null, PREF_STICKER_SORT);
    }

    public static void setStickerDownloadRecord(Context context, String record) {
        setStringPref(context, record, PREF_STICKER_DOWNLOAD_RECORD);
    }

    public static String getStickerDownloadRecord(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, PREF_STICKER_DOWNLOAD_RECORD);
    }



    public static void setStickerLikeClickId(Context context, String stickerData) {
        setStringPref(context, stickerData,PREF_STICKER_CLICK_LIKE_ID);
    }

    public static String getStickerLikeClickId(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, PREF_STICKER_CLICK_LIKE_ID);
    }

    public static boolean isSortGuideLoaded(Context context) {
        return getBooleanPref(context, false, PREF_FIRST_SHOW_SORT_GUIDE);
    }
    public static void setSortGuideLoaded(Context context) {
        setBooleanPref(context, true, PREF_FIRST_SHOW_SORT_GUIDE);
    }
    
    public static boolean is24HourLeft(Context context){
        return getBooleanPref(context,false,PREF_24_HOUR_LEFT);
    }

    public static void set24HourLeft(Context context){
        setBooleanPref(context,true,PREF_24_HOUR_LEFT);
    }

    private static void setUpdateStickerTime(Context context){
        setLongPref(context,System.currentTimeMillis(),PREF_STICKER_UPDATE_TIME);
    }

    // Returns true at most once a day and records the time when it does.
    public static boolean shouldUpdateSticker(Context context){
        // With no stored time the default 0 makes the gap larger than a day, so the very first
        // call returns true.
        long lastUpdate = getLongPref(context,0,PREF_STICKER_UPDATE_TIME);
        // 86400000 ms is 24 × 60 × 60 × 1000, one day, and the comparison is strictly
        // greater-than.
        boolean update = System.currentTimeMillis() - lastUpdate > 86400000L;
        if (update){
            // The time is recorded only on true, so the next true comes a full day after this
            // call; a clock set backwards gives a negative gap and false.
            setUpdateStickerTime(context);
        }
        return update;
    }

    public static void getStickerPurchases(Context context, Set<String> outList){
        // Copies the stored ids into the caller's set. When nothing is stored, outList is left
        // unchanged, and ids already present are not duplicated.
        Set<String> purchaseIds = getSetPref(context,PREF_STICKER_PURCHASE_SET);
        if (purchaseIds != null){
            outList.addAll(purchaseIds);
        }
    }

    public static boolean getStickerRewardedAdWatch(Context context, int StickerId){
        // Reads false until setStickerRewardedAdWatch records this sticker id.
        return getBooleanPref(context,false,PREF_STICKER_REWARDED_AD + StickerId);
    }

    public static void setStickerRewardedAdWatch(Context context, int StickerId){
        setBooleanPref(context,true,PREF_STICKER_REWARDED_AD + StickerId);
    }

    public static boolean isPurchaseSynced(Context context){
        return getBooleanPref(context,false,PREF_STICKER_PURCHASE_SYNC);
    }

    public static void setPurchaseSynced(Context context){
        setBooleanPref(context,true,PREF_STICKER_PURCHASE_SYNC);
    }

    public static void setStickerDownloadingState(Context context,int id){
        // Marks the id as false; getStickerState reads true for any id that was never marked or
        // has been cleared by removeStickerState.
        setBooleanPref(context,false,PREF_STICKER_DOWNLOAD_STATE + id);
    }

    public static boolean getStickerState(Context context,int id){
        // Reads through the application context, which only matters on the first read, since the
        // cached handle is reused afterwards.
        return getBooleanPref(context.getApplicationContext(),true,PREF_STICKER_DOWNLOAD_STATE + id);
    }

    public static void removeStickerState(Context context,int id){
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Uses a fresh editor instead of the shared one; removing the key makes this id read as
        // true again.
        sharedPreferences.edit().remove(PREF_STICKER_DOWNLOAD_STATE + id).apply();
    }

    public static void setStickerPurchaseSet(Context context,Set<String> stickerIds){
        setSetPref(context,stickerIds,PREF_STICKER_PURCHASE_SET);
    }

    public static void getStickerBuys(Context context,Set<String> stickerIds){
        // Same copy-into-caller pattern as getStickerPurchases, applied to the bought-sticker set.
        Set<String> list = getSetPref(context,PREF_STICKER_BUYS_SYNC);
        if (list != null){
            stickerIds.addAll(list);
        }
    }

    public static void setStickerBuysSet(Context context, Set<String> ids){
        setSetPref(context,ids,PREF_STICKER_BUYS_SYNC);
    }

    public static void getStickerAd(Context context,Set<String> stickerIds){
        // Same copy-into-caller pattern, applied to the ad-unlocked sticker set.
        Set<String> list = getSetPref(context,PREF_STICKER_AD_SYNC);
        if (list != null){
            stickerIds.addAll(list);
        }
    }

    public static void setStickerAdSet(Context context, Set<String> ids){
        setSetPref(context,ids,PREF_STICKER_AD_SYNC);
    }
    
    public static void setSubscriptionTime(Context context,long time){
        setLongPref(context,time,PREF_STICKER_SUBSCRIPTION_TIME);
    }

    public static long getSubscriptionTime(Context context){
        // Returns 0 when no subscription time has been saved.
        return getLongPref(context,0,PREF_STICKER_SUBSCRIPTION_TIME);
    }

    public static String getSubscriptionId(Context context) {
        // Returns null when no subscription id has been saved.
        return getStringPref(context,null,PREF_STICKER_SUBSCRIPTION_ID);
    }

    public static void setSubscriptionId(Context context, String subscriptionId){
        setStringPref(context,subscriptionId,PREF_STICKER_SUBSCRIPTION_ID);
    }

    public static boolean isSubsMenuShow(Context context){
        return getBooleanPref(context,false,PREF_STICKER_SUBSCRIPTION_MENU);
    }

    public static void setSubsMenuShow(Context context){
        setBooleanPref(context, true, PREF_STICKER_SUBSCRIPTION_MENU);
    }

    private static void setSubsSyncTime(Context context){
        setLongPref(context,System.currentTimeMillis(),PREF_SUBSCRIPTION_SYNC_TIME);
    }

    // Returns true at most once a day and records the time when it does.
    public static boolean shouldSyncSubs(Context context){
        // With nothing stored, the fallback is the current time, so the gap is about zero and the
        // call returns false, unlike shouldUpdateSticker. The time is written only when true is
        // returned.
        long last = getLongPref(context,System.currentTimeMillis(), PREF_SUBSCRIPTION_SYNC_TIME);
        boolean sync = System.currentTimeMillis() - last > 86400000L;
        if (sync){
            setSubsSyncTime(context);
        }
        return sync;
    }

    public static void setLanguageGuideShow(Context context) {
        setBooleanPref(context,true,PREF_LANGUAGE_GUIDE);
    }

    public static boolean getLanguageGuideShow(Context context) {
        return getBooleanPref(context,false,PREF_LANGUAGE_GUIDE);
    }

    public static String getKeyboardLanguage(Context context) {
        // Defaults to "en" when no language has been chosen.
        return getStringPref(context,"en",PREF_CURRENT_LANGUAGE);
    }

    public static void setKeyboardLanguage(Context context,String language) {
        setStringPref(context,language,PREF_CURRENT_LANGUAGE);
        // The application class is told after the write, as in setKeyboardCoolFontName.
        KiwiApplication.setCurrentLanguage(context,language);
    }

    public static boolean getStickerSearchInit(Context context){
        return getBooleanPref(context,false,PREF_STICKER_SEARCH_INIT);
    }

    public static void setStickerSearchInit(Context context){
        setBooleanPref(context,true,PREF_STICKER_SEARCH_INIT);
    }

    public static void setBaseExpressionStickerUpdateDate(Context context){
        setLongPref(context,System.currentTimeMillis(),PREF_BASE_EXPRESSION_STICKER_DATE);
    }

    public static long getBaseExpressionStickerUpdateDate(Context context){
        return getLongPref(context,0,PREF_BASE_EXPRESSION_STICKER_DATE);
    }
    
    public static boolean shouldRequestGDPR(Context context){
        // True until setGDPRRequestVersion stores 1: the default -1, or any other stored int,
        // compares unequal to 1.
        return 1 != getIntPref(context,-1,PREF_GDPR_VERSION_REQUEST);
    }

    public static void setGDPRRequestVersion(Context context){
        setIntPref(context,1,PREF_GDPR_VERSION_REQUEST);
    }

    public static boolean isShowContactsPermissionGuide(Context context) {
        return getBooleanPref(context,false,PREF_SHOW_CONTACTS_PERMISSION_GUIDE);
    }

    public static void setShowContactsPermissionGuide(Context context) {
        setBooleanPref(context,true,PREF_SHOW_CONTACTS_PERMISSION_GUIDE);
    }

    public static void setStickerTabLastRequestTime() {
        // Takes its Context from the application class instead of a parameter.
        setLongPref(KiwiApplication.getContext(),System.currentTimeMillis(),PREF_STICKER_TAB_LAST_REQUEST_TIME);
    }

    public static long getStickerTabLastRequestTime() {
        // Returns -1 when no request time has been recorded.
        return getLongPref(KiwiApplication.getContext(),-1,PREF_STICKER_TAB_LAST_REQUEST_TIME);
    }

    public static boolean isDefaultStickerCopied(Context context) {
        return getBooleanPref(context,false,PREF_STICKER_DEFAULT_COPY_TIME);
    }

    public static void setDefaultStickerCopied(Context context) {
        setBooleanPref(context,true,PREF_STICKER_DEFAULT_COPY_TIME);
    }

    public static boolean isGuideShown(Context context){
        return getBooleanPref(context,false,PREF_GUIDE_HAS_SHOWN);
    }
    
    public static void setGuideShown(Context context) {
        setBooleanPref(context,true,PREF_GUIDE_HAS_SHOWN);
    }
    
    public static String getClickAnimId(Context context,String themeId){
        // Returns an empty string, not null, when the theme has no saved animation.
        return getStringPref(context,"",PREF_THEME_ANIM_CLICK + themeId);
    }

    public static void setCLickAnimId(Context context, String animId,String themeId){
        setStringPref(context,animId,PREF_THEME_ANIM_CLICK + themeId);
    }
    
    public static void setFirstOpen(Context context) {
        // Inverted flag: absent reads as true, and this setter stores false, so isFirstOpen is
        // true only until setFirstOpen has run.
        setBooleanPref(context,false,PREF_IS_FIRST_OPEN);
    }

    public static boolean isFirstOpen(Context context) {
        return getBooleanPref(context,true,PREF_IS_FIRST_OPEN);
    }
}
