/*
 * Maps keyboard language names to layout names and dictionaries. getListByKey lazily loads a JSON
 * asset into the static JSON_STR cache, and releaseJson clears it so the next call reads the asset
 * again. getDictionaryName reduces a language string to a dictionary name by substring match
 * against string resources. isEffectiveDictionary checks that name against a lazily filled static
 * list, isDictionaryExists looks for its file in the disk cache, and startDownloadDictionary hands
 * a name to DownloadService. The caches are static fields shared by every caller in the process.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.service.DownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageUtil {


    public static final String LANGUAGES_TO_LAYOUT_JSON_FILE =
            "languages_to_keyboard_layout_names_map.json";
    /**
     * The same instance is returned by getListByKey for every failure or empty result, so callers
     * must not modify it.
     */
    public static List<String> EMPTY_LAYOUT = new ArrayList<>(0);
    /**
     * Filled once, on the first isEffectiveDictionary call, with six dictionary names read from
     * string resources.
     */
    public static List<String> EFFECTIVE_DICTIONARY = new ArrayList<>();

    /**
     * Cached asset text; null or empty means it has not been loaded yet.
     */
    public static String JSON_STR ;


    /**
     * get json from assets
     * */
    private static String getJson(Context context, String fileName) {

        // Lines are joined without their line breaks, which does not affect JSON parsing because
        // newlines only act as whitespace between tokens. On IOException, such as a missing asset,
        // whatever was read so far is returned, possibly an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    public static List<String> getListByKey(Context context, String key) {
        // An empty cached string, for example one left by a failed read, triggers another read on
        // the next call.
        if(null == JSON_STR || JSON_STR.length() == 0){
            JSON_STR = getJson(context, LANGUAGES_TO_LAYOUT_JSON_FILE);
        }
        try {
            JSONObject jsonObject = new JSONObject(JSON_STR);
            // getJSONArray throws for a missing key or a non-array value, and the catch below
            // turns that into EMPTY_LAYOUT.
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (null == jsonArray || jsonArray.length() == 0) {
                return EMPTY_LAYOUT;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // The cast throws ClassCastException for a non-string entry; the broad catch then
                // returns EMPTY_LAYOUT for the whole key.
                list.add((String) jsonArray.get(i));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_LAYOUT;
        }
    }

    /**
     * Drops the cached text, so the next getListByKey call reads the asset again.
     */
    public static void releaseJson(){
        JSON_STR = null;
    }

    /**
     * get a suitable keyboard layout according to pre-defined language code map
     */
    public static String getKeyboardLayoutSetName(String languageCode) {
        // Lowercasing first makes matching case-insensitive: "Farsi" gives "persian", and a name
        // with no special case comes back lowercased, so "English" gives "english". A null
        // argument throws NullPointerException here.
        String newLanguageCode = languageCode.toLowerCase();
        if (newLanguageCode.equals("russian_compact") || newLanguageCode.equals("ukrainian")) {
            return "east_slavic";
        } else if (newLanguageCode.equals("macedonian") || newLanguageCode.equals("serbian_cyrillic")) {
            return "south_slavic";
        } else if (newLanguageCode.equals("nepali")) {
            return "nepali_romanized";
        } else if (newLanguageCode.equals("qwerty(ñ)") || newLanguageCode.equals("qwerty(ç)")) {
            return "spanish";
        } else if (newLanguageCode.equals("qwerty(æ)") || newLanguageCode.equals("qwerty(å)")) {
            return "nordic";
        } else if (newLanguageCode.equals("qwerty(ä)") || newLanguageCode.equals("qwertz(à)")) {
            return "swiss";
        } else if (newLanguageCode.equals("qüerty")) {
            return "az_qu";
        } else if (newLanguageCode.equals("farsi")) {
            return "persian";
        } else if (newLanguageCode.equals("tr")) {
            return "turkish";
        } else {
            return newLanguageCode;
        }
    }

    /**
     * Determine whether a language is effective
     */
    public static boolean isEffectiveDictionary(Context context, String language) {
        // Null or empty input is treated as not effective.
        if (TextUtils.isEmpty(language) || null == context) {
            return false;
        }
        Context app = context.getApplicationContext();
        String dict = getDictionaryName(app, language);
        // The list is filled only while it is empty, so it is built once per process.
        if (EFFECTIVE_DICTIONARY.size() == 0) {
            EFFECTIVE_DICTIONARY.add(app.getResources().getString(R.string.effective_dictionary_de));
            EFFECTIVE_DICTIONARY.add(app.getResources().getString(R.string.effective_dictionary_fr));
            EFFECTIVE_DICTIONARY.add(app.getResources().getString(R.string.effective_dictionary_it));
            EFFECTIVE_DICTIONARY.add(app.getResources().getString(R.string.effective_dictionary_ru));
            EFFECTIVE_DICTIONARY.add(app.getResources().getString(R.string.effective_dictionary_es));
            EFFECTIVE_DICTIONARY.add(app.getResources().getString(R.string.effective_dictionary_pt));
        }
        if (!EFFECTIVE_DICTIONARY.contains(dict)) {
            return false;
        }
        return true;
    }

    /**
     * Determine whether a language is downloaded
     */
    public static boolean isDictionaryExists(Context context, String language) {
        if (TextUtils.isEmpty(language) || null == context) {
            return false;
        }
        String dict = getDictionaryName(context, language);
        // The path is the disk cache directory, a slash, and DictionaryUtil's file name for the
        // normalized name. Only existence is checked, not size or content.
        String storepath = DictionaryUtil.getDiskCacheDir(context.getApplicationContext()) + "/" + DictionaryUtil.getDictFileName(dict);
        File file = new File(storepath);
        return file.exists();
    }

    /**
     * Starts the background dictionary download service
     */
    public static void startDownloadDictionary(Context context, String dict) {
        // The Intent is built on the application context, and the dictionary name is passed under
        // the extra key "local".
        Context app = context.getApplicationContext();
        Intent dictService = new Intent(app, DownloadService.class);
        dictService.putExtra("local", dict);
        app.startService(dictService);
    }

    /**
     * Substrings are checked in a fixed order and the first match wins, so a language string
     * containing several codes resolves to the earliest check. The en and pt cases return a
     * different, region-specific resource rather than the matched one. Empty input returns null,
     * and an unmatched language is returned unchanged.
     */
    public static String getDictionaryName(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        if (language.contains(context.getResources().getString(R.string.effective_dictionary_de))) {
            return context.getResources().getString(R.string.effective_dictionary_de);
        }
        if (language.contains(context.getResources().getString(R.string.effective_dictionary_en))) {
            return context.getResources().getString(R.string.effective_dictionary_en_us);
        }
        if (language.contains(context.getResources().getString(R.string.effective_dictionary_es))) {
            return context.getResources().getString(R.string.effective_dictionary_es);
        }
        if (language.contains(context.getResources().getString(R.string.effective_dictionary_fr))) {
            return context.getResources().getString(R.string.effective_dictionary_fr);
        }
        if (language.contains(context.getResources().getString(R.string.effective_dictionary_it))) {
            return context.getResources().getString(R.string.effective_dictionary_it);
        }
        if (language.contains(context.getResources().getString(R.string.effective_dictionary_pt))) {
            return context.getResources().getString(R.string.effective_dictionary_pt_br);
        }
        if (language.contains(context.getResources().getString(R.string.effective_dictionary_ru))) {
            return context.getResources().getString(R.string.effective_dictionary_ru);
        }
        return language;
    }

}
