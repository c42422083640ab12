/*
 * Shared constants with no state or logic. They cover cache file names, asset folder and file
 * names, relative save paths, action strings, font and sound identifiers, package-style ids and
 * two integer settings.
 */
package com.lorvidor.android.keyboard.utils;

public class MelonsConstant {
    /**
     * Holds the same string as MAIN_TAEGET_URL below.
     */
    public static final String ANALYSE_SOURCE = "com.lorvidor.android.keyboard.ui.keyboardMain";
    public static final String MAIN_EMOJI_LIST_CACHE_FILE_NAME = "main_emoji_list_cache_file_name";
    public static final String MAIN_THEME_LIST_CACHE_FILE_NAME = "main_theme_list_cache_file_name";
    public static final String MAIN_BANNER_LIST_CACHE_FILE_NAME = "main_banner_list_cache_file_name";
    public static final String KEYBOARD_FONT_ROOT_FILE_NAME = "fonts";
    public static final String KEYBOARD_CUSTOM_FONT_ROOT_FILE_NAME = "cfonts";
    public static final String KEYBOARD_EFFECTS_ROOT_FILE_NAME = "effects";
    public static final String KEYBOARD_THEME_FONT_ROOT_FILE_NAME = "themeFonts";
    public static final String ACTION_START_RESIZE_VIEW = "melon_start_resize_view";
    public static final String ACTION_HIDE_KEYBOARD = "melon_hide_keyboard_in_setting";
    public static final String MAIN_STICKER_TAG_LIST_CACHE_FILE_NAME = "main_sticker_tag_list_cache";
    /**
     * Ends in an underscore, as the author cache name below does, while the tag and banner cache
     * names do not.
     */
    public static final String MAIN_STICKER_LIST_CACHE_FILE_NAME = "main_sticker_list_cache_";
    public static final String MAIN_STICKER_AUTHOR_LIST_CACHE_FILE_NAME = "main_sticker_author_list_cache_";
    public static final String MAIN_STICKER_BANNER_LIST_CACHE_FILE_NAME = "main_sticker_banner_list_cache";
    public static final String ANDROID_TWITTER = "com.ex1aw.melons.keyboard.emoji.twitter";
    public static final String ANDROID_OREO = "com.ex1aw.melons.keyboard.emoji.androidoreo";
    public static final String ANDROID_BLOB = "com.ex1aw.melons.keyboard.emoji.androidblob";
    public static final String ANDROID_EMOJI_ONE = "com.ex1aw.melons.keyboard.emoji.emojione";
    /**
     * Holds the same value as APP_ID.
     */
    public static final String ANDROID_SYSTEM = "com.lorvidor.android.keyboard";
    public static final String MAIN_TAEGET_URL = "com.lorvidor.android.keyboard.ui.keyboardMain";
    public static final String KEYBOARD_DEFAULT_FONT_NAME = "default_system_font";
    public static final String DYNAMIC_FILE_NAME_IN_ASSETS = "video";
    /**
     * Asset file name with its extension; DYNAMIC_KEYBOARD_MP4_FILE_NAME below is the same base
     * name without ".mp4".
     */
    public static final String DYNAMIC_KEYBOARD_ASSETS_MP4_FILE_NAME = "keyboard_anim_theme.mp4";
    public static final String DYNAMIC_KEYBOARD_MP4_FILE_NAME = "keyboard_anim_theme";
    public static final String KEYBOARD_SOUND_FILE_NAME_IN_ASSETS = "sound";
    /**
     * Sound file name with its extension; SOUND_NAME_OF_THEME_PACKAGE is the same base name
     * without ".wav".
     */
    public static final String KEYBOARD_SOUND_FILE_NAME = "keyboard_theme_sound.wav";
    public static final String THEME_RENDER_META_NAME = "KEYBOARD_RENDER_TYPE";
    /**
     * Both save paths are relative folders under a shared "melon_keyboard" directory.
     */
    public static final String DYNAMIC_KEYBOARD_SAVE_PATH = "melon_keyboard/videos";
    public static final String KEYBOARD_SOUND_SAVE_PATH = "melon_keyboard/sound";
    /**
     * Has the same value as SOUND_DEFAULT.
     */
    public static final String KEYBOARD_DEFAULT_SOUND_NAME = "default_system_sound";
    /**
     * Fifteen numbered cool-font ids follow, plus COOL_FONT_DEFAULT.
     */
    public static final String COOL_FONT_1 = "cool_font_1";
    public static final String COOL_FONT_2 = "cool_font_2";
    public static final String COOL_FONT_3 = "cool_font_3";
    public static final String COOL_FONT_4 = "cool_font_4";
    public static final String COOL_FONT_5 = "cool_font_5";
    public static final String COOL_FONT_6 = "cool_font_6";
    public static final String COOL_FONT_7 = "cool_font_7";
    public static final String COOL_FONT_8 = "cool_font_8";
    public static final String COOL_FONT_9 = "cool_font_9";
    public static final String COOL_FONT_10 = "cool_font_10";
    public static final String COOL_FONT_11 = "cool_font_11";
    public static final String COOL_FONT_12 = "cool_font_12";
    public static final String COOL_FONT_13 = "cool_font_13";
    public static final String COOL_FONT_14 = "cool_font_14";
    public static final String COOL_FONT_15 = "cool_font_15";
    public static final String COOL_FONT_DEFAULT = "cool_font_default";
    public static final String SOUND_NAME_OF_THEME_PACKAGE = "keyboard_theme_sound";
    public static final String SOUND_DEFAULT = "default_system_sound";
    /**
     * Unlike the snake_case ids above, these sound names use capital letters and, in "OS X", a
     * space.
     */
    public static final String SOUND_WATER = "Water";
    public static final String SOUND_PIANO = "Piano";
    public static final String SOUND_OSX = "OS X";
    public static final String SOUND_TYPE_WRITER = "Typewriter";
    public static final String APP_ID = "com.lorvidor.android.keyboard";
    public static final int VIBRATION_DURATION = 30;
    public static final int AUTO_DICTIONARY_INSERTION_THRESHOLD = 9;

}
