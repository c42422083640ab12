package com.lorvidor.android.keyboard.setting;

import android.content.Context;

import com.renrafen.sticker.lib.R;

import java.util.Arrays;
import java.util.List;

/**
 * 设置项加载
 */
class SettingItemProvider {
    /**
     * Builds the setting entries; their order here is the order the list returns. Labels are
     * resolved from the given context each call. The third argument is a distinct negative code
     * per entry. The codes are not in numeric order, so the list order does not follow from them.
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
     */
    static List<SettingItem> getAllSettingItem(Context context) {
        return Arrays.asList(
                new SettingItem(
                        context.getString(R.string.melons_setting_item_selector),
                        R.drawable.ic_setting_page_selector,
                        -10007),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_theme),
                        R.drawable.ic_setting_page_theme,
                        -10001),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_emoji),
                        R.drawable.ic_setting_page_emoji,
                        -10003),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_cool_font),
                        R.drawable.ic_setting_page_font_name,
                        -10002),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_clipboard),
                        R.drawable.ic_setting_page_clipboard,
                        -10017),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_height),
                        R.drawable.ic_setting_page_size,
                        -10014),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_correct),
                        R.drawable.ic_setting_page_correct,
                        -10006),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_predictive),
                        R.drawable.ic_setting_page_suggestion,
                        -10010),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_sound),
                        R.drawable.ic_setting_page_sound,
                        -10008),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_vibrate),
                        R.drawable.ic_setting_page_vibrate,
                        -10009),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_language),
                        R.drawable.ic_setting_page_language,
                        -10011),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_voice),
                        R.drawable.ic_setting_page_speech,
                        -10015),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_feedback),
                        R.drawable.ic_setting_page_feedback,
                        -10013),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_setting),
                        R.drawable.ic_setting_page_settings,
                        -10012));
    }
}
