/*
 * Converts sticker-store JSON text into StickerPack, Sticker, StickerTag and Author objects. The
 * public String entry points parse the outer JSON, catch JSONException, print it and fall back to
 * an empty list, false or null. The JSONObject and JSONArray overloads do the field mapping and
 * let JSONException propagate. Every pack goes through parseStickerPack(JSONObject), which fans
 * out to the author, tag, sticker and localized-tag parsers. Most fields are copied only when
 * their key is present, so absent keys leave the model object's defaults in place.
 */
package com.lorvidor.android.keyboard.utils;

import android.text.TextUtils;

import com.lorvidor.android.keyboard.ui.sticker.Author;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.ui.sticker.StickerTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtils {


    /**
     * Reads the "sticker_packs" array from a top-level object; for example
     * {"sticker_packs":[{...},{...}]} yields two packs. Empty input, a missing or null
     * "sticker_packs", or any malformed element yields the immutable empty list, so one bad pack
     * discards the whole page instead of being skipped.
     */
    public static List<StickerPack> parseStickerPackList(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                // isNull is true both when the key is absent and when it maps to JSON null, so
                // both cases fall through to the empty list.
                if (!obj.isNull("sticker_packs")) {
                    JSONArray array = obj.getJSONArray("sticker_packs");
                    List<StickerPack> stickerPacks = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        stickerPacks.add(parseStickerPack(array.getJSONObject(i)));
                    }
                    return stickerPacks;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Returns the top-level "has_next" flag; empty input, a missing key or a parse failure all
     * give false.
     */
    public static boolean parseHasNext(String json) {
        boolean hasNext = false;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                if (obj.has("has_next")) {
                    // A value that cannot be read as a boolean throws here and lands in the catch,
                    // leaving hasNext false.
                    hasNext = obj.getBoolean("has_next");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasNext;
    }

    /**
     * Unlike parseStickerPackList, this expects the input to be a bare JSON array of pack objects,
     * not an object wrapping one.
     */
    public static List<StickerPack> parseStickerBannerList(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                List<StickerPack> stickerPacks = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    stickerPacks.add(parseStickerPack(array.getJSONObject(i)));
                }
                return stickerPacks;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }


    /**
     * Takes a bare array of tag objects and delegates to the private overload, which also returns
     * the empty list for a zero-length array.
     */
    public static List<StickerTag> parseStickerTagList(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return parseStickerTagList(new JSONArray(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Parses a single pack object; returns null rather than an empty pack for empty or malformed
     * input, so callers must null-check.
     */
    public static StickerPack parseStickerPack(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return parseStickerPack(new JSONObject(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析标签
     *
     * @param tags json的标签数据
     * @return 标签集合
     */
    private static List<StickerTag> parseStickerTagList(JSONArray tags) throws JSONException {
        // When reached through parseStickerPack the array is never null, because getJSONArray
        // throws instead of returning null.
        if (tags != null && tags.length() > 0) {
            List<StickerTag> stickerTags = new ArrayList<>(tags.length());
            for (int i = 0; i < tags.length(); i++) {
                // getJSONObject throws if any element is not an object, which aborts the whole
                // list.
                stickerTags.add(parseStickerTag(tags.getJSONObject(i)));
            }
            return stickerTags;
        }
        return Collections.emptyList();
    }


    /**
     * 获取含有的表情资源
     *
     * @param stickers json的表情数据
     * @return 表情资源的集合
     */
    public static List<Sticker> parseStickerList(JSONArray stickers) throws JSONException {
        // Public so a sticker array that has already been extracted can be parsed directly; it
        // follows the same empty-list rule as the tag parser.
        if (stickers != null && stickers.length() > 0) {
            List<Sticker> stickerList = new ArrayList<>(stickers.length());
            for (int i = 0; i < stickers.length(); i++) {
                stickerList.add(parseSticker(stickers.getJSONObject(i)));
            }
            return stickerList;
        }
        return Collections.emptyList();
    }

    /**
     * json的集合数据转化成实体对象
     *
     * @param card json的集合数据
     * @return 实体对象
     */
    private static StickerPack parseStickerPack(JSONObject card) throws JSONException {
        // has() is also true for keys mapped to JSON null, and getInt or getBoolean on such a
        // value throws, which fails the whole pack.
        StickerPack pack = new StickerPack();
        if (card.has("id"))
            pack.setId(card.getInt("id"));

        if (card.has("name"))
            pack.setName(card.getString("name"));

        if (card.has("free"))
            pack.setFree(card.getBoolean("free"));

        if (card.has("icon_url"))
            pack.setIconUrl(card.getString("icon_url"));

        if (card.has("price"))
            pack.setPrice(card.getString("price"));

        if (card.has("orig_price"))
            pack.setOrigPrice(card.getString("orig_price"));

        if (card.has("top_banner_url"))
            pack.setBannerUrl(card.getString("top_banner_url"));

        if (card.has("top_banner"))
            pack.setBanner(card.getBoolean("top_banner"));

        if (card.has("likes"))
            pack.setLikes(card.getInt("likes"));

        if (card.has("downloads"))
            pack.setDownloads(card.getInt("downloads"));

        if (card.has("version_code"))
            pack.setVersion(card.getInt("version_code"));

        // getJSONObject throws if "author" is not an object, so the null branch in
        // parseStickerAuthor is never taken from here.
        if (card.has("author"))
            pack.setAuthor(parseStickerAuthor(card.getJSONObject("author")));

        if (card.has("tags"))
            pack.setTags(parseStickerTagList(card.getJSONArray("tags")));

        if (card.has("stickers"))
            pack.setStickers(parseStickerList(card.getJSONArray("stickers")));

        if (card.has("keyboard_icon_url")) {
            pack.setTabIcon(card.getString("keyboard_icon_url"));
        }

        if (card.has("play_purchase_id")) {
            pack.setPlayPurchaseId(card.getString("play_purchase_id"));
        }

        // optBoolean gives false when "show_author" is missing or not a boolean, so unlike the
        // has() checks above, this field is always set.
        pack.setShowAuthor(card.optBoolean("show_author"));
        // Stores the whole source object re-serialized, so keys not mapped above are still kept
        // with the pack.
        pack.setPackJson(card.toString());

        return pack;
    }

    /**
     * 解析表情
     *
     * @param stickerJson json表情数据
     * @return 解析后的表情
     */
    private static Sticker parseSticker(JSONObject stickerJson) throws JSONException {
        // Returns null only for a null argument; elements passed from parseStickerList are always
        // non-null objects.
        Sticker sticker = null;
        if (stickerJson != null) {
            sticker = new Sticker();
            if (stickerJson.has("id"))
                sticker.setId(stickerJson.getInt("id"));

            if (stickerJson.has("name"))
                sticker.setName(stickerJson.getString("name"));

            if (stickerJson.has("description"))
                sticker.setDescription(stickerJson.getString("description"));

            if (stickerJson.has("url_f"))
                sticker.setFullUrl(stickerJson.getString("url_f"));
        }
        return sticker;
    }

    /**
     * 解析作者
     *
     * @param authorJson Json作者数据
     * @return 解析后的作者
     */
    private static Author parseStickerAuthor(JSONObject authorJson) throws JSONException {
        Author author = null;
        if (authorJson != null) {
            author = new Author();
            if (authorJson.has("id"))
                author.setId(authorJson.getInt("id"));

            if (authorJson.has("name"))
                author.setName(authorJson.getString("name"));

            if (authorJson.has("avatar_url"))
                author.setAvatar(authorJson.getString("avatar_url"));

            if (authorJson.has("bg_url"))
                author.setBackground(authorJson.getString("bg_url"));

            if (authorJson.has("description"))
                author.setDescription(authorJson.getString("description"));

        }
        return author;
    }

    /**
     * 解析标签tag
     *
     * @param tagJson 标签tag
     * @return 解析后的标签
     */
    private static StickerTag parseStickerTag(JSONObject tagJson) throws JSONException {
        StickerTag tag = null;
        if (tagJson != null) {
            tag = new StickerTag();
            if (tagJson.has("id"))
                tag.setId(tagJson.getInt("id"));

            if (tagJson.has("name"))
                tag.setName(tagJson.getString("name"));

            if (tagJson.has("type"))
                tag.setType(tagJson.getInt("type"));

            // An empty "tag_i18n" array leaves the map null rather than empty.
            if (tagJson.has("tag_i18n"))
                tag.setTagI18n(parseTagI18n(tagJson.getJSONArray("tag_i18n")));
        }
        return tag;
    }

    /**
     * 国际化的标签
     *
     * @param tagI18n 国际化的标签
     * @return 不同区域显示的不同标签 map集合
     */
    private static HashMap<String, String> parseTagI18n(JSONArray tagI18n) throws JSONException {
        // Builds a locale-to-name map; for example
        // [{"locale":"de","name":"X"},{"locale":"fr","name":"Y"}] gives {de=X, fr=Y}. Entries that
        // lack either key are skipped, and a repeated locale keeps the last name. Null or
        // zero-length input returns null, not an empty map.
        if (tagI18n != null && tagI18n.length() > 0) {
            HashMap<String, String> tagMaps = new HashMap<>(tagI18n.length());
            for (int i = 0; i < tagI18n.length(); i++) {
                JSONObject object = tagI18n.getJSONObject(i);
                if (object.has("locale") && object.has("name")) {
                    tagMaps.put(object.getString("locale"), object.getString("name"));

                }
            }
            return tagMaps;
        }
        return null;
    }


}
