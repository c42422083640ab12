/*
 * Integer key codes shared across the keyboard. The non-negative ones are the character codes of
 * the punctuation they name. The negative ones stand for actions, settings panel entries and
 * navigation keys, which keeps them apart from any typed character's code.
 */
package com.lorvidor.android.keyboard.utils;

public class MelonsKeyCodes {
    /**
     * Equals the character code of '.'; likewise 44 is ',', 64 '@', 45 '-' and 95 '_' below.
     */
    public static final int KEYCODE_FULL_STOP = 46;
    /**
     * Three consecutive codes, -10000 to -9998, for leaving or returning between settings pages.
     */
    public static final int KEYCODE_CANCEL_SETTING_PAGE = -10000;
    public static final int KEYCODE_CANCEL_SETTING_SECONDARY_PAGE = -9999;
    public static final int KEYCODE_RETURN_SETTING_PAGE = -9998;
    public static final int KEYCODE_COMMA_SYMBOL = 44;
    public static final int KEYCODE_AT = 64;
    public static final int KEYCODE_HYPHEN = 45;
    public static final int KEYCODE_UNDERSCORE = 95;
    /**
     * Codes -1001 through -1010 are keyboard-level actions, numbered consecutively without gaps.
     */
    public static final int HIDE_KEYBOARD = -1001;
    public static final int EMOJI = -1002;
    public static final int OTHER_OPTIONS = -1003;
    public static final int SKIN_STORE = -1004;
    public static final int REPRESENT = -1005;
    public static final int HIDE_SUGGESTION = -1006;
    public static final int SWITCH_LANGUAGE = -1007;
    public static final int SWITCH_KEYBOARD_TO_ALPHABET = -1008;
    public static final int SWITCH_BETWEEN_SYMBOLS_NUMBER = -1009;
    public static final int PREVIOUS_ALPHABET_KEYBOARD = -1010;
    /**
     * Same value as KEYCODE_GIF_SEARCH_CLEAR, so a key code of -902 matches both constants.
     */
    public static final int KEYCODE_SHOW_POP = -902;

    public static final int KEYCODE_GIF_SEARCH = -901;
    public static final int KEYCODE_GIF_SEARCH_CLEAR = -902;

    /**
     * Arrow and clipboard codes run from -10021 to -10029 and, together with the space codes and
     * the ID_ codes, fill -10001 to -10029 without repeats.
     */
    public static final int ARROW_RIGHT = -10021;
    public static final int ARROW_UP = -10022;
    public static final int ARROW_DOWN = -10023;
    public static final int ARROW_LEFT = -10024;
    public static final int CLIPBOARD_SELECT = -10025;
    public static final int CLIPBOARD_COPY = -10026;
    public static final int CLIPBOARD_CUT = -10027;
    public static final int CLIPBOARD_PASTE = -10028;
    public static final int CLIPBOARD_SELECT_ALL = -10029;

    public static final int KEYCODE_SPACE_NEXT = -10018;
    public static final int KEYCODE_SPACE_PREVIOUS = -10019;
    public static final int KEYCODE_MAGICAL = -10020;

    public static final int ID_THEME = -10001;
    public static final int ID_FONT = -10002;
    public static final int ID_EMOJI = -10003;
    public static final int ID_LAYOUT = -10004;
    public static final int ID_TOP_ROW = -10005;
    public static final int ID_AUTO_CORRECT = -10006;
    public static final int ID_SELECTOR = -10007;
    public static final int ID_SOUND = -10008;
    public static final int ID_VIBRATE = -10009;
    public static final int ID_PREDICTIVE = -10010;
    public static final int ID_LANGUAGE = -10011;
    public static final int ID_SETTING = -10012;
    public static final int ID_FEEDBACK = -10013;
    public static final int ID_KEYBOARD_HEIGHT = -10014;
    public static final int ID_VOICE = -10015;
    public static final int ID_TEXT_SIZE = -10016;
    public static final int ID_CLIPBOARD = -10017;
}
