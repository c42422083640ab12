/*
 * Loads kaomoji categories from a bundled JSON asset into a list of Kaomoji objects. create opens
 * the asset and reads it into one string with inputStreamToString. It parses that string as a JSON
 * array whose elements each hold a category name and an array of strings, and builds one Kaomoji
 * per element. Known English category names are swapped for localized string resources. On an IO
 * or JSON failure the exception is printed and the entries built so far are returned, so the
 * caller always gets a list, possibly partial or empty.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.renrafen.sticker.lib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaomojiDataCreator {

    public static List<Kaomoji> create(Context context) {
        List<Kaomoji> kaomojis = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            // The stream is not closed here; closing the BufferedReader inside inputStreamToString
            // also closes the reader and stream it wraps.
            InputStream inputStream = assetManager.open("kaomoji/kaomoji.json");
            String kaomojiJson = inputStreamToString(inputStream);
            // Empty content returns the empty list at once instead of reaching the JSONArray
            // parser.
            if (TextUtils.isEmpty(kaomojiJson)) {
                return kaomojis;
            }

            JSONArray jsonArray = new JSONArray(kaomojiJson);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) continue;

                Kaomoji kaomoji = new Kaomoji();
                // getString throws JSONException when "category_name" is missing, which ends the
                // whole loop in the catch below and returns only the categories added before this
                // element.
                String categoryName = jsonObject.getString("category_name");
                // Matching is exact and case-sensitive, so "happy" or "Happy " matches no case;
                // setName is then not called, but the category is still added below.
                switch (categoryName) {
                    case "Surprise":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_surprise));
                        break;
                    case "Greeting":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_greeting));
                        break;

                    case "Happy":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_happy));
                        break;

                    case "Excited":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_excited));
                        break;

                    case "Christmas":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_christmas));
                        break;

                    case "Love":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_love));
                        break;

                    case "Anger":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_anger));
                        break;

                    case "Sadness":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_sadness));
                        break;

                    case "Doubt":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_doubt));
                        break;

                    case "Kissing":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_kissing));
                        break;
                    case "Crying":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_crying));
                        break;
                    case "Winking":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_winking));
                        break;
                    case "Sleeping":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_sleeping));
                        break;
                    case "Music":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_music));
                        break;
                    case "Birthday":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_birthday));
                        break;
                    // This label uses a typographic apostrophe, so the JSON must contain the same
                    // character for this case to match.
                    case "New Year’s":
                        kaomoji.setName(context.getString(R.string.kaomoji_category_new_year));
                        break;
                }

                // Each element of "values" is read in array order, so the strings keep the order
                // they have in the asset.
                JSONArray values = jsonObject.getJSONArray("values");
                List<String> list = new ArrayList<>();
                for (int j = 0; j < values.length(); j++) {
                    list.add(values.getString(j));
                }
                kaomoji.setList(list);
                kaomojis.add(kaomoji);

            }

        } catch (IOException e) {
            // An IOException here comes from a missing or unreadable asset, which leaves the
            // returned list empty.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return kaomojis;
    }

    /**
     * Joins the UTF-8 lines without their line breaks; valid JSON only has raw line breaks between
     * tokens, so the parsed result is unchanged. If reading fails partway, the text read so far is
     * returned and will usually fail to parse afterwards.
     */
    private static String inputStreamToString(InputStream is) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // bufferedReader is still null if the reader constructor threw, so close is only
            // attempted on a reader that was created.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

}
