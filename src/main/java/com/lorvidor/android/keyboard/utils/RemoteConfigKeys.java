/*
 * String key names for remote configuration values covering ads, subscription banners, stickers
 * and themes. Each value is the lowercase form of its constant name, except the four Facebook
 * keys, whose values add "feed_".
 */
package com.lorvidor.android.keyboard.utils;

public class RemoteConfigKeys {

    public static final String ADMOB_AD_NEW_USER_TERM = "admob_ad_new_user_term";

    public static final String SUBSCRIPTION_BANNER_FOR_MAIN = "subscription_banner_for_main";
    public static final String DESIGNER_DELIVERY_BG = "designer_delivery_bg";
    public static final String LOAD_KEYBOARD_AD_ON_SEARCH_MODE = "load_keyboard_ad_on_search_mode";

    public static final String STICKER_ADD_TEXT_FLAG = "sticker_add_text_flag";
    public static final String FIRST_LOAD_STICKER_REWARDED_AD = "first_load_sticker_rewarded_ad";
    public static final String DYNAMIC_THEME_COVER_MARK_TYPE = "dynamic_theme_cover_mark_type";
    public static final String STICKER_TAB_REQUEST_TIME = "sticker_tab_request_time";

    public static final String THEME_FEED_AD_POSITION = "theme_feed_ad_position";
    /**
     * Lookups must go through these constants, because the key text here does not match the
     * lowercased constant name.
     */
    public static final String FACEBOOK_AD_TITLE_CLICKABLE = "facebook_feed_ad_title_clickable";
    public static final String FACEBOOK_AD_LOGO_CLICKABLE = "facebook_feed_ad_logo_clickable";
    public static final String FACEBOOK_AD_MEDIA_CLICKABLE = "facebook_feed_ad_media_clickable";
    public static final String FACEBOOK_AD_CTA_CLICKABLE = "facebook_feed_ad_cta_clickable";
}
