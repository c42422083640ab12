/*
 * Defines only string constants, with no methods or state. As interface fields they are implicitly
 * public, static and final. As compile-time constants, their values are copied into each class
 * that reads them, so a changed value takes effect only after those classes are recompiled. Passed
 * to AnalysisHelper.onEvent as the event argument, a value becomes the event name at both Firebase
 * and Facebook, so reports show the text and not the constant's name. Renaming a constant
 * therefore changes nothing there, while editing a value starts a separate series of events.
 */
package com.lorvidor.android.keyboard.utils;

public interface AnalysisConstant {

    /**
     * Values here use mixed case with no separators, apart from the Sd_ entries further down. A
     * new value used as a Firebase event name must start with a letter, hold only letters, digits
     * and underscores, stay within 40 characters and avoid the reserved firebase_, google_ and ga_
     * prefixes.
     */
    String STICKER_KEYBOARD_CLICK = "StickerKeyboard";
    String STICKER_PANEL_CLOSE_CLICK = "StickerPanelCloseClick";
    String STICKER_PANEL_ADD_CLICK = "StickerPanelAddClick";

    String STICKER_FROM = "StickerFrom";
    String STICKER_LOCAL_CLICK = "StickerLocal";
    String STICKER_BANNER_CLICK = "StickerBanner";

    /**
     * Detail-screen values differ in suffix: some end in Click, as StickerDetailShareClick does,
     * and others in a bare word, as StickerDetailDown and StickerDetailLike do. A report filter
     * therefore has to match each exact value rather than a shared ending.
     */
    String STICKER_DETAIL_SHARE_CLICK = "StickerDetailShareClick";
    String STICKER_DETAIL_ITEM_SHARE_CLICK = "StickerDetailItemShareClick";
    String DETAIL_SHARE_STICKER_NAME = "DetailShareStickerName";
    String DETAIL_SHARE_STICKER_PACK_NAME = "DetailShareStickerPackName";
    String STICKER_DETAIL_DOWN_CLICK = "StickerDetailDown";
    String STICKER_DETAIL_AV_CLICK = "StickerDetailAv";
    String STICKER_DETAIL_LIKE_CLICK = "StickerDetailLike";
    String STICKER_DETAIL_DELETE_CLICK = "StickerDetailDelete";
    String STICKER_DETAIL_ACTIVITY_FROM = "StickerDetailFrom";
    String STICKER_DETAIL_All = "StickerDetailAll";
    String STICKER_DETAIL_NAME = "StickerDetailName";
    String STICKER_LIST_LIKE_CLICK = "StickerListLike";
    String STICKER_LIST_DELETE_CLICK = "StickerListDelete";

    String STICKER_NAME = "StickerName";
    String STICKER_BUY = "StickerBuy";
    String STICKER_DOWNLOAD = "StickerDownload";
    /**
     * The value abbreviates Button as Bt, as the value of STICKER_DOWNLOAD_CLICK further down also
     * does, so a text search for Button finds neither.
     */
    String STICKER_DOWNLOAD_BUTTON_NAME = "StickerDownloadBtName";

    String SUBSCRIPTION_MENU_CLICK = "SubscriptionMenuClick";
    String SUBSCRIPTION_BANNER_CLICK = "SubscriptionBannerClick";
    String SUBSCRIPTION_ITEM_CLICK = "SubscriptionItemClick";
    /**
     * SubscriptionSuccess and SubscriptionPurchaseResult are different strings, so events logged
     * under one never add to the other's count.
     */
    String SUBSCRIPTION_SUCCESS = "SubscriptionSuccess";
    String SUBSCRIPTION_PURCHASE_RESULT = "SubscriptionPurchaseResult";

    String CURRENT_KEYBOARD_THEME = "CurrentKeyboardTheme";
    String CURRENT_EDITOR_INFO = "CurrentEditorInfo";

    /**
     * Firebase event names are case-sensitive, so the lowercase pageEmojiStyle here is a different
     * event from a PageEmojiStyle would be. Page values also vary in shape: some start with Page
     * or PageView, and SettingFontStylePage ends in Page instead.
     */
    String SETTING_EMOJI_STYLE_PAGE = "pageEmojiStyle";
    String SETTING_KEYBOARD_FONT_PAGE = "SettingFontStylePage";
    String SETTING_KEYBOARD_SOUNDS_PAGE = "SettingSoundsStylePage";
    String EMOJI_TAB_SELECT = "EmojiTabSelect";

    String SETTING_FONT = "SettingFontStyleClick";
    String SETTING_EMOJI = "SettingEmojiStyleClick";
    String SETTING_KEYBOARD_SOUNDS = "SettingSoundsStyleClick";
    String SETTING_FONT_SELECT = "KeyboardFontSelect";
    String SETTING_SOUND_SELECT = "KeyboardSoundSelect";
    String SETTING_COOL_FONT_SELECT = "KeyboardCoolFontSelect";

    /**
     * Settings values mostly follow two shapes: entry taps end in Click, and screens start with
     * PageView or Page, as PageSettingInput does without View.
     */
    String SETTING_DISPLAY_PAGE = "PageViewSettingDisplay";
    String SETTING_DICTIONARY = "SettingDictionaryClick";
    String SETTING_DICTIONARY_PAGE = "PageViewSettingDictionary";
    String SETTING_ADD_LANGUAGE_NAME = "AddLanguage";
    String SETTING_REMOVE_LANGUAGE_NAME = "RemoveLanguage";
    String SETTING_LANGUAGE = "SettingLanguageClick";
    String SETTING_LANGUAGE_PAGE = "PageViewSettingLanguage";

    String SETTING_SOUND_VIBRATE = "SettingSoundVibrateClick";
    String SETTING_SOUND_VIBRATE_PAGE = "PageViewSettingSoundVibrate";
    String SETTING_GESTURE = "SettingGestureClick";
    String SETTING_INPUT = "SettingInputClick";
    String SETTING_PERSONAL_DICTIONARY = "SettingPersonalDictClick";
    String SETTING_DISPLAY = "SettingDisplayClick";
    String SETTING_DISPLAY_KEYBOARD_HEIGHT = "SettingKeyboardHeightClick";
    String SETTING_DATA_PROTECTION = "SettingDataProtectionClick";

    String SETTING_INPUT_PAGE = "PageSettingInput";

    String SETTING_GESTURE_PAGE = "PageViewGesture";

    String KEYBOARD_SETTING_TO_PAGE_SETTING = "KeyboardSettingSettingClick";

    String SETTING_FEEDBACK = "SettingFeedbackClick";
    String SETTING_ABOUT = "SettingAboutClick";
    String SETTING_ABOUT_TERM_OF_SERVICE = "SettingTermOfServiceClick";
    String SETTING_ABOUT_EMAIL = "SettingAboutEmailClick";

    /**
     * Guide-flow values are page views and taps. SwitchKeyboardToDefaultIME is the exception among
     * them, with neither a PageView prefix nor a Click suffix.
     */
    String GUIDE_PAGE = "PageViewGuide";
    String GUIDE_SHOW_CHOOSE_KEYBOARD = "PageViewChooseKeyboard";

    String GUIDE_SHOW_SWITCH_KEYBOARD = "PageViewSwitchKeyboard";
    String GUIDE_CHOOSE_KEYBOARD = "GuideChooseKeyboardClick";
    String GUIDE_SWITCH_KEYBOARD = "GuideSwitchKeyboardClick";
    String GUIDE_MAKE_KEYBOARD_DEFAULT_IME = "SwitchKeyboardToDefaultIME";
    String MINE_SETTINGS = "MimeSettings";

    /**
     * Each dictionary toggle has separate on and off values rather than one value with a state
     * parameter, so the chosen state is read from which name arrives. These lowercase Sd_ values
     * with underscores are the only ones of that form in the interface.
     */
    String SETTING_DICTIONARY_CONTACTS_DICTIONARY_ON = "Sd_contacts_dictionary_on";
    String SETTING_DICTIONARY_CONTACTS_DICTIONARY_OFF = "Sd_contacts_dictionary_off";
    String SETTING_DICTIONARY_PERSONALIZED_SUGGESTIONS_ON = "Sd_personalized_suggestion_on";
    String SETTING_DICTIONARY_PERSONALIZED_SUGGESTIONS_OFF = "Sd_personalized_suggestion_off";

    String SETTING_DICTIONARY_PERSONAL_ABBREVIATION_EDITOR = "PersonalAbbreviationClick";
    String SETTING_DICTIONARY_PERSONAL_ABBREVIATION_EDITOR_PAGE = "PagePersonalAbbreviationEditor";
    String SETTING_DICTIONARY_PERSONAL_WORDS_EDITOR = "PersonalWordsEditorClick";
    String SETTING_DICTIONARY_PERSONAL_WORDS_EDITOR_PAGE = "PagePersonalWordsEditor";

    String MAIN_ACTIVITY_CREATE = "MainActivityCreate";
    String SUBSCRIPTION_ACTIVITY_CREATE = "SubscriptionActivityCreate";
    String DICT_DOWNLOAD = "DictionaryDownload";
    String LOCAL_STICKER_FRAGMENT_ADD_STICKER_CLICK = "LocalStickerAddButtonClick";

    /**
     * The sound, vibration, predictive and auto-correct switch values are single events with no on
     * or off variant, unlike the Sd_ pairs above. The event name alone therefore does not tell
     * which way a switch went.
     */
    String KEYBOARD_SWITCH = "KeyboardSwitch";
    String SYSTEM_CURRENT_DEFAULT_IME = "SystemCurrentDefaultIME";
    String KEYBOARD_SETTING_BACK_CLICK = "KeyboardSettingBackClick";
    String KEYBOARD_SETTING_BACK_TO_KEYBOARD = "KeyboardSettingBackToKeyboardClick";
    String KEYBOARD_SETTING_SWITCH_SOUND = "KeyboardSoundSwitch";
    String KEYBOARD_SETTING_SWITCH_VIBRATE = "KeyboardVibrateSwitch";
    String KEYBOARD_SETTING_SWITCH_PREDICTIVE = "KeyboardPredictiveSwitch";
    String KEYBOARD_SETTING_SWITCH_AUTO_CORRECT = "KeyboardAutoCorrectSwitch";
    String KEYBOARD_SETTING_PAGE_SELECTOR = "PageKeyboardSettingSelector";

    String KEYBOARD_SETTING_PAGE_LAYOUT = "PageKeyboardSettingLayout";
    String KEYBOARD_SETTING_PAGE_THEME = "PageKeyboardSettingTheme";
    String KEYBOARD_SETTING_PAGE_EMOJI = "PageKeyboardSettingEmoji";
    String KEYBOARD_SETTING_PAGE_FONT = "PageKeyboardSettingFont";
    String KEYBOARD_SETTING_PAGE_COOL_FONT = "PageKeyboardCoolFont";
    String KEYBOARD_SETTING_PAGE_CLIPBOARD = "PageKeyboardClipboard";

    /**
     * Every PAGE_ value above (selector, layout, theme, emoji, font, cool font, clipboard) has a
     * matching TO_ value here. Language, feedback and speech have TO_ values only, with no page
     * counterpart.
     */
    String KEYBOARD_SETTING_TO_PAGE_LAYOUT = "KeyboardSettingLayoutClick";
    String KEYBOARD_SETTING_TO_PAGE_THEME = "KeyboardSettingThemeClick";
    String KEYBOARD_SETTING_TO_PAGE_EMOJI = "KeyboardSettingEmojiClick";
    String KEYBOARD_SETTING_TO_PAGE_FONT = "KeyboardSettingFontClick";
    String KEYBOARD_SETTING_TO_PAGE_COOL_FONT = "KeyboardCoolFontClick";
    String KEYBOARD_SETTING_TO_CLIPBOARD = "KeyboardClipboardClick";
    String KEYBOARD_SETTING_TO_PAGE_SELECTOR = "KeyboardSettingSelectorClick";
    String KEYBOARD_SETTING_TO_PAGE_LANGUAGE = "KeyboardSettingLanguageClick";
    String KEYBOARD_SETTING_TO_PAGE_FEEDBACK = "KeyboardSettingFeedbackClick";
    String KEYBOARD_SETTING_TO_SPEECH_CLICK = "KeyboardSettingSpeechClick";
    String KEYBOARD_SETTING_ADJUST_KEY_SIZE = "KeyboardAdjustKeySize";
    String KEYBOARD_SETTING_ADJUST_KEYBOARD_HEIGHT = "KeyboardAdjustKeyHeight";
    String KEYBOARD_COMMA_POPUP_CLICK = "KeyboardCommaPopupClick";
    String KEYBOARD_WINDOW_SHOW = "KeyboardWindowShown";
    String KEYBOARD_EMOJI_ITEM_CLICK = "KeyboardEmojiItemClick";
    String KEYBOARD_PERSONAL_STICKER_SEND = "KeyboardPersonalStickerSend";
    String KEYBOARD_THEME_COUNT = "KeyboardThemeCount";
    String KEYBOARD_THEME_SELECT = "KeyboardThemeSelect";
    String KEYBOARD_THEME_APPLY_STATUS = "KeyboardThemeApplyStatus";
    String KEYBOARD_THEME_BANNER_SELECT="KeyboardThemeBannerSelect";

    /**
     * These five values are the only ones starting with SuggestionStrip, so a prefix filter on
     * that text selects exactly this group.
     */
    String QUICK_TEXT_CLOSE_CLICK = "QuickTextCloseClick";
    String QUICK_TEXT_DELETE_CLICK = "QuickTextDeleteClick";
    String SUGGESTION_STRIP_CLEAR = "SuggestionStripClearClick";
    String SUGGESTION_STRIP_THEME = "SuggestionStripThemeStoreClick";
    String SUGGESTION_STRIP_EMOJI = "SuggestionStripEmojiClick";
    String SUGGESTION_STRIP_STICKER = "SuggestionStripStickerClick";
    String SUGGESTION_STRIP_SETTING = "SuggestionStripSettingClick";

    String FACEBOOK_AD_LOAD_ERROR = "FacebookAdLoadError";

    /**
     * These tab values all start with Tab and end in Select. The emoji, sticker, GIF and kaomoji
     * tab values elsewhere in the interface put the feature name first and Tab second, so a Tab
     * prefix filter misses them.
     */
    String TAB_STICKER_SELECT = "TabStickerSelect";
    String TAB_EMOJI_SELECT = "TabEmojiSelect";
    String TAB_EMOJI_MIME_SELECT = "TabEmojiMineSelect";
    String TAB_EMOJI_STORE_SELECT = "TabEmojiStoreSelect";
    String TAB_LOCAL_STICKER_SELECT = "TabLocalStickerSelect";
    String TAB_LOCAL_EMOJI_SELECT = "TabLocalEmojiSelect";
    String TAB_LOCAL_THEME_SELECT = "TabLocalThemeSelect";
    String TAB_STORE_SELECT = "TabStoreSelect";
    String TAB_THEME_SELECT = "TabThemeSelect";
    String TAB_EFFECT_SELECT = "TabEffectSelect";

    String STICKER_TAB_SELECT = "StickerTabSelect";
    String STICKER_FRAGMENT_TAB_SELECT = "StickerTabSelect";
    String CHOOSE_KEYBOARD_PREVIEW_DIALOG = "GuidePreviewDialogOkClick";
    String LAUNCH_PAGE = "PageViewWelcome";
    String STICKER_REWARDED_AD_WATCH = "StickerRewardedAdWatch";
    /**
     * A parallel set further down uses List where these values use Detail, for example
     * StickerDetailBuyClick against StickerListBuyClick. Totals across both screens need the
     * values of both sets added together.
     */
    String STICKER_DETAIL_REWARDED_CLICK = "StickerDetailRewardedClick";
    String STICKER_DETAIL_NO_DOWNLOAD = "StickerDetailNoDown";
    String STICKER_DETAIL_REWARDED_DIALOG_UNLOCK_CLICK = "StickerDialogUnlockClick";
    String STICKER_DETAIL_BUY_CLICK = "StickerDetailBuyClick";
    String STICKER_DETAIL_BUY_SUCCESS = "StickerDetailBuySuccess";
    String STICKER_DETAIL_REWARDED_SUCCESS = "StickerDetailRewardedSuccess";

    String HOME_PAGE_TO_EMOJI_LIST = "PageHomeToEmojiListClick";
    String STICKER_ITEM_SEND = "StickerItemSend";
    String PERSONAL_STICKER_SHARE_CLICK = "PersonalStickerShareClick";
    String PERSONAL_STICKER_ADD_CLICK = "AddPersonalStickerClick";
    String STICKERPACK_ITEM_DELETE = "StickerPackItemDelete";
    String PERSONAL_STICKER_ADD_KEYBOARD_CLICK = "KeyboardPersonalStickerAddClick";
    String MINE_THEME_TAB = "MineThemeTabClick";
    String MINE_EMOJI_ON_ITEM_CLICK = "MineEmojiOnItemClick";
    String MINE_CHOOSE_LOCAL_THEME = "MineChooseLocalThemeClick";
    String MINE_PERSONAL_STICKER_ADD_CLICK = "MinePersonalStickerAddClick";
    String MINE_PAGE = "PageViewMine";
    String MINE_SETTING_TAB = "MineSettingTabClick";
    String MINE_SUBSCRIPTION = "MimeSubscription";
     String MINE_STICKER_ITEM_CLICK="MineStickerItemClick";
    String EFFECT_ITEM_CLICK = "EffectItemClick";
    String THEME_STORE_MINE_ENTRANCE = "ThemeStoreToMineClick";

    String EMOJI_STORE_ON_ITEM_CLICK = "EmojiStoreOnItemClick";
    String EMOJI_DETAIL_DOWNLOAD = "EmojiDetailDownload";
    String EMOJI_DETAIL_APPLY = "EmojiDetailApply";
    String EMOJI_ITEM_CLICK = "EmojiItemClick";

    /**
     * The three install-age values are separate events, so the age bucket is fixed by which
     * constant the caller passes, not by a parameter.
     */
    String SHOW_KEYBOARD_DISPLAY = "ShowKeyboardDisplay";
    String SHOW_KEYBOARD_EFFECT = "ShowKeyboardEffect";
    String THEME_INSTALLED_WITHIN_24_HOURS = "ThemeInstalledWithin24Hours";
    String THEME_INSTALLED_WITHIN_A_WEEK ="ThemeInstalledWithinAWeek";
    String THEME_INSTALLED_AFTER_A_WEEK="ThemeInstalledAfterAWeek";
    String KIWI_KEYBOARD_LEFT_AFTER_24_HOUR="KeyboardLeftAfter24Hour";

    String LAYOUT_SET_RESOURCE_NOT_FOUND = "LayoutSetResourceNotFound";

    String REMOTE_CONFIG_DYNAMIC_PREVIEW = "RemoteConfigDynamicPreview";

    String SEARCH_STICKER_SHOW = "SearchStickerShow";
    String SEARCH_STICKER_SEND = "SearchStickerSend";


    String STICKER_LIST_BUY_CLICK = "StickerListBuyClick";
    String STICKER_LIST_BUY_SUCCESS = "StickerListBuySuccess";
    String STICKER_LIST_REWARDED_CLICK = "StickerListRewardedClick";
    String STICKER_LIST_REWARDED_SUCCESS = "StickerListRewardedSuccess";
    String STICKER_LIST_REWARDED_DIALOG_UNLOCK_CLICK = "StickerListDialogUnlockClick";
    String STICKER_LIST_DESIGNER_CARD_CLICK = "StickerListDesignerClick";
    String STICKER_DOWNLOAD_CLICK="StickerListDownloadBtClick";

    /**
     * Theme store values use a PageView prefix for screens and a Click suffix for taps, while
     * ThemeStoreRefresh and ThemeStoreLoadMore have neither.
     */
    String THEME_STORE_PAGE = "PageViewThemeStore";
    String THEME_DETAIL_PAGE = "PageViewThemeDetail";
    String THEME_STORE_DOWNLOAD_THEME_ON_ITEM = "ThemeStoreItemDownloadClick";
    String THEME_DETAIL_DOWNLOAD = "ThemeDetailDownloadClick";
    String THEME_DETAIL_APPLY = "ThemeDetailApplyClick";
    String THEME_STORE_HIDE_KEYBOARD = "ThemeStoreHideKeyboardClick";
    String THEME_STORE_SHOW_KEYBOARD = "ThemeStoreShowKeyboardClick";
    String THEME_STORE_REFRESH = "ThemeStoreRefresh";
    String THEME_STORE_LOAD_MORE = "ThemeStoreLoadMore";
	String THEME_STORE_LIST_TO_THEME_DETAIL="ThemeStoreOnItemClick";


    /**
     * The second value extends the first, so a prefix filter on UpdateStickerExecute returns both
     * events.
     */
    String UPDATE_STICKER_EXECUTE="UpdateStickerExecute";
    String UPDATE_STICKER_EXECUTE_SUCCESS="UpdateStickerExecuteSuccess";


    String SETTING_PAGE = "PageViewSetting";
    /**
     * GIF values match the kaomoji set below in having tab, category and item values. The GIF set
     * adds a search click and GifSearchKey, which the kaomoji set lacks.
     */
    String GIF_TAB_SELECT="GifTabSelect";
    String GIF_SEARCH_CLICK="GifSearchClick";
    String GIF_SEARCH_KEY="GifSearchKey";
    String GIF_CATEGORY_TAB_SELECT = "GifCategorySelect";
    String GIF_ITEM_CLICK = "GifItemClick";

    String KAOMOJI_TAB_SELECT = "KaomojiTabSelect";
    String KAOMOJI_CATEGORY_TAB_SELECT = "KaomojiCategorySelect";
    String KAOMOJI_ITEM_CLICK = "KaomojiItemClick";

    String SETTING_PAGE_MORE_THEME_BUTTON="SettingSecondPageMore";
    String SETTING_PAGE_MORE_EMOJI_BUTTON="SettingSecondPageEmojiMore";

    /**
     * SettingClearCacheClick, SettingShareClick and SettingRatingClick keep the Setting…Click
     * shape of the settings entries near the top, so a filter on that shape picks them up with the
     * rest.
     */
    String SETTING_CLEAR_CACHE = "SettingClearCacheClick";
    String SETTING_SHARE = "SettingShareClick";
    String SETTING_RATING = "SettingRatingClick";
}
