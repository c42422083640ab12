/*
 * Builds the entries of the keyboard's settings page. Each SettingItem pairs a localized title, an
 * icon drawable resource and a MelonsKeyCodes id. The returned list holds them in the order
 * written here, from the selector entry to the general settings entry. Titles are read through the
 * given Context on every call, so they follow that context's current language resources.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.utils.MelonsKeyCodes;

import java.util.Arrays;
import java.util.List;

/**
 * 设置项加载
 */
class SettingItemProvider {
    /**
     * Returns fourteen items in a new list on each call. Arrays.asList makes the list fixed-size:
     * set works, but add or remove throw UnsupportedOperationException. A caller that needs to
     * grow or shrink it must copy it first.
     */
    static List<SettingItem> getAllSettingItem(Context context) {
        // A new entry needs a string resource, a drawable and a key code id, passed in that
        // argument order.
        return Arrays.asList(
                new SettingItem(
                        context.getString(R.string.melons_setting_item_selector),
                        R.drawable.ic_setting_page_selector,
                        MelonsKeyCodes.ID_SELECTOR),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_theme),
                        R.drawable.ic_setting_page_theme,
                        MelonsKeyCodes.ID_THEME),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_emoji),
                        R.drawable.ic_setting_page_emoji,
                        MelonsKeyCodes.ID_EMOJI),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_cool_font),
                        R.drawable.ic_setting_page_font_name,
                        MelonsKeyCodes.ID_FONT),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_clipboard),
                        R.drawable.ic_setting_page_clipboard,
                        MelonsKeyCodes.ID_CLIPBOARD),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_height),
                        R.drawable.ic_setting_page_size,
                        MelonsKeyCodes.ID_KEYBOARD_HEIGHT),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_correct),
                        R.drawable.ic_setting_page_correct,
                        MelonsKeyCodes.ID_AUTO_CORRECT),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_predictive),
                        R.drawable.ic_setting_page_suggestion,
                        MelonsKeyCodes.ID_PREDICTIVE),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_sound),
                        R.drawable.ic_setting_page_sound,
                        MelonsKeyCodes.ID_SOUND),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_vibrate),
                        R.drawable.ic_setting_page_vibrate,
                        MelonsKeyCodes.ID_VIBRATE),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_language),
                        R.drawable.ic_setting_page_language,
                        MelonsKeyCodes.ID_LANGUAGE),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_voice),
                        R.drawable.ic_setting_page_speech,
                        MelonsKeyCodes.ID_VOICE),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_feedback),
                        R.drawable.ic_setting_page_feedback,
                        MelonsKeyCodes.ID_FEEDBACK),
                new SettingItem(
                        context.getString(R.string.melons_setting_item_setting),
                        R.drawable.ic_setting_page_settings,
                        MelonsKeyCodes.ID_SETTING));
    }
}
