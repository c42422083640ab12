/*
 * Maps a single Latin letter to its counterpart in a letter table chosen by a font name, and
 * offers a whole-text entry point that reads the chosen name from keyboard preferences.
 * getCoolFontLabel checks that the text is one letter a–z or A–Z and turns it into an index 0–25
 * by subtracting the code of 'a' or 'A'. It then asks getCoolName for the table of the given name
 * and has getLabel pick the character at that index. replaceInputText reads the name through
 * SharedPrefsUtil and returns the input unchanged for the default name; otherwise it turns the
 * lowercased text into decimal character codes with stringToAscii and walks their digits.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 酷辣字体-数据
 */
public class CoolFontDataUtil {

    private static final String TAG = "CoolFontDataUtil";


    /**
     * 原始字体
     */
    private static final String coolFontNormalArrays = "abcdefghijklmnopqrstuvwxyz";

    /**
     * 大写字体
     */
    private static final String coolFontLargeArrays = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";


    private static final String coolFont1 = "";

    private static final String coolFont2 = "";

    private static final String coolFont3 = "\u24d0\u24d1\u24d2\u24d3\u24d4\u24d5\u24d6\u24d7\u24d8\u24d9\u24da\u24db\u24dc\u24dd\u24de\u24df\u24e0\u24e1\u24e2\u24e3\u24e4\u24e5\u24e6\u24e7\u24e8\u24e9"; // ⓐⓑⓒ

    private static final String coolFont4 = "";

    private static final String coolFont5 = "";

    private static final String coolFont6 = "";

    private static final String coolFont7 = "";

    private static final String coolFont8 = "";

    private static final String coolFont9 = "";

    private static final String coolFont10 = "";

    private static final String coolFont11 = "";

    private static final String coolFont12 = "";

    private static final String coolFont13 = "";

    private static final String coolFont14 = "";

    private static final String coolFont15 = "";

    /**
     * 小写 'a' is 0
     */
    public static final int LOWER_CASE_A_ASCII_INDEX = 97;
    /**
     * 小写 'z' is 25
     */
    public static final int LOWER_CASE_Z_ASCII_INDEX = 122;


    /**
     * 大写 'a' is 0
     */
    public static final int UPPER_CASE_A_ASCII_INDEX = 65;

    /**
     * 大写 'z' is 25
     */
    public static final int UPPER_CASE_Z_ASCII_INDEX = 90;


    //  a-z / A-Z
    public static String getCoolFontLabel(String text, String coolFontName) {

        // Null or empty text gives null, the same result as text longer than one character or a
        // single non-letter.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        if (text.length() == 1) {

            // Example: "c" is code 99, and 99 - 97 gives index 2; "C" is 67, and 67 - 65 gives the
            // same index 2, so case only selects which table is used.
            char c = text.charAt(0);

            // 当 char c ： 在 a ~ z 之间
            if (c >= 'a' && c <= 'z') {
                // 返回小写
                return getLabel(c - LOWER_CASE_A_ASCII_INDEX, getCoolName(coolFontName, false));

            }
            // 当 char c ： 在 A ~ Z 之间
            else if (c >= 'A' && c <= 'Z') {

                // 返回大写
                return getLabel(c - UPPER_CASE_A_ASCII_INDEX, getCoolName(coolFontName, true));

            }
        }

        // Strings of two or more characters and single characters outside a–z and A–Z end here.
        return null;
    }


    /**
     * 获取酷辣字体
     *
     * @param labelIndex
     */
    private static String getLabel(int labelIndex, char[] coolFont) {

        // The empty tables have no letters: null, as for other characters.
        if (coolFont != null && labelIndex < coolFont.length) {
            // labelIndex comes from getCoolFontLabel and is always 0–25 there, so only the upper
            // bound against the table length is checked.
            return  String.valueOf(coolFont[labelIndex]);
        }

        return null;
    }


    /**
     * 根据名字获取
     *
     * @param name
     */
    private static char[] getCoolName(String name, boolean upperCase) {

        // Only cool_font_default has separate uppercase and lowercase tables; every numbered name
        // returns one table for both, so 'a' and 'A' map to the same character. Switching on a
        // null name throws NullPointerException.
        char[] chars = null;

        switch (name) {
            case "cool_font_default": // 默认(A-Z / a-z)
                if (upperCase) { // trun为大写
                    chars = coolFontLargeArrays.toCharArray();
                } else { // false为小写
                    chars = coolFontNormalArrays.toCharArray();
                }
                break;
            case "cool_font_1":
                chars = coolFont1.toCharArray();
                break;
            case "cool_font_2":
                chars = coolFont2.toCharArray();
                break;
            case "cool_font_3":
                chars = coolFont3.toCharArray();
                break;
            case "cool_font_4":
                chars = coolFont4.toCharArray();
                break;
            case "cool_font_5":
                chars = coolFont5.toCharArray();
                break;
            case "cool_font_6":
                chars = coolFont6.toCharArray();
                break;
            case "cool_font_7":
                chars = coolFont7.toCharArray();
                break;
            case "cool_font_8":
                chars = coolFont8.toCharArray();
                break;
            case "cool_font_9":
                chars = coolFont9.toCharArray();
                break;
            case "cool_font_10":
                chars = coolFont10.toCharArray();
                break;
            case "cool_font_11":
                chars = coolFont11.toCharArray();
                break;
            case "cool_font_12":
                chars = coolFont12.toCharArray();
                break;
            case "cool_font_13":
                chars = coolFont13.toCharArray();
                break;
            case "cool_font_14":
                chars = coolFont14.toCharArray();
                break;
            case "cool_font_15":
                chars = coolFont15.toCharArray();
                break;
            default:
                // Unknown names fall back to the lowercase alphabet whatever upperCase is, so "B"
                // with an unknown name yields "b".
                chars = coolFontNormalArrays.toCharArray();
                break;
        }


        return chars;
    }


    public static CharSequence replaceInputText(Context mainContext,String originalInputText) {

        // Stays in effect when no context is given, which makes the method return the input as is.
        String coolFontName = "cool_font_default";

        if (mainContext != null) {
            coolFontName = SharedPrefsUtil.getKeyboardCoolFontName(mainContext, "cool_font_default");
        }

        // 判断当前是不是默认字体，是的话返回原始输入
        if (coolFontName.equals("cool_font_default")) {
            return originalInputText;
        }

        // 对整个字符串生成ascii码
        String asciiText = stringToAscii(originalInputText.toLowerCase());

        // 然后将ascii转成字符数组
        String[] arrays = asciiText.split("");

        StringBuilder stringBuilder = new StringBuilder();

        int length ;
        // originalInputText must not be null, since toLowerCase is called on it above; an empty
        // input gives an empty code string and falls through to return the input.
        if (!TextUtils.isEmpty(asciiText)) {
            length = arrays.length;

            // Each element is one decimal digit, because stringToAscii joins codes with no
            // separator: "ab" becomes "9798" and the elements "9", "7", "9", "8".
            for (int i = 0; i < length; i++) {

                // 先转数字（结果未使用，非数字时抛出 NumberFormatException）
                Integer.valueOf(arrays[i]).intValue();

            }
            // An empty builder means no replacement text was produced, so the original input is
            // returned instead of an empty string.
            if (TextUtils.isEmpty(stringBuilder.toString())) {
                return originalInputText;
            } else {
                return stringBuilder.toString();
            }

        }

        return originalInputText;
    }


    /**
     * 字符串转换为ascii
     *
     * @param value
     */
    private static String stringToAscii(String value) {

        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        // Each char is appended as its decimal UTF-16 code, and the empty string appended between
        // codes adds nothing, so "a!" gives "9733".
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sbu.append((int) chars[i]).append("");
            } else {
                sbu.append((int) chars[i]);
            }
        }
        return sbu.toString();
    }



}
