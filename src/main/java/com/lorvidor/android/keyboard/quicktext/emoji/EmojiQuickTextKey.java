/*
 * Builds Emoji lists for the quick-text panel from two sources: XML layouts of Key elements whose
 * attributes resolve through an add-on resource mapping, and the stored history records. Both
 * paths drop entries whose text the shared Paint cannot draw, as checked by PaintCompat.hasGlyph,
 * so emoji the device font lacks never reach the grid. loadEmojiFromXml drives the parser, passing
 * each Key start tag to createEmojiFromXml, which decodes the label with parseLabel, while
 * skipToEndOfKey moves past a rejected key. getHistoryEmojiList turns history entries into Emoji,
 * tagging each with an image name when one is found. A null context makes either public method
 * return an empty list.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.support.v4.graphics.PaintCompat;
import android.text.TextUtils;
import android.util.Xml;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.addons.AddOn;
import com.lorvidor.android.keyboard.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * Manages and creates emoji data loaded from XML resources and from the history records.
 */
public class EmojiQuickTextKey {
    private static final String TAG = EmojiQuickTextKey.class.getSimpleName();

    private static final String TAG_KEY = "Key";
    /**
     * Joined below into the regex backslash-bar, which matches a literal '|' so labels can be
     * split on it.
     */
    private static final char[] REGEX_CHARS_NEED_ESCAPE = new char[]{
            '\\', '|',
    };
    private static final String VERTICAL_BAR_REGEX = new String(REGEX_CHARS_NEED_ESCAPE);
    /**
     * One shared Paint with default settings, used only to test whether a glyph can be drawn.
     */
    private static Paint paint = new Paint();

    public static List<Emoji> loadEmojiFromXml(Context context, int xmlRes, AddOn.AddOnResourceMapping resourceMapping) {
        List<Emoji> emojiList = new ArrayList<>();

        if (context == null) {
            return emojiList;
        }

        Resources res = context.getResources();
        // try-with-resources closes the parser on every exit, including the exceptions caught
        // below.
        try (XmlResourceParser parser = res.getXml(xmlRes)) {

            boolean isParsingKeyboard = false;
            boolean hasUnexpectedEndTag = false;
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (TAG_KEY.equals(tag)) {
                        Emoji emoji = createEmojiFromXml(context, parser, resourceMapping);
                        // A key is kept only if it decoded to non-empty, drawable text; otherwise
                        // the parser is moved past the key's end tag so its inner tags are not
                        // read as further keys.
                        if (emoji != null && !TextUtils.isEmpty(emoji.getText()) && PaintCompat.hasGlyph(paint, emoji.getText().toString())) {
                            emojiList.add(emoji);
                            isParsingKeyboard = true;
                        } else {
                            skipToEndOfKey(parser);
                            isParsingKeyboard = false;
                        }
                    } else {
                        // Non-Key tags, such as a root element, are logged and parsing continues
                        // into their children.
                        Logger.w(TAG, "Unknown tag '%s' while parsing mKeyboard!", tag);
                        hasUnexpectedEndTag = true;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (isParsingKeyboard) {
                        isParsingKeyboard = false;
                    } else if (hasUnexpectedEndTag) {
                        hasUnexpectedEndTag = false;
                    }
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            Logger.e(TAG, e, "Parse error: %s", e.getMessage());
        } catch (IOException e) {
            Logger.e(TAG, e, "Read error: %s", e.getMessage());
        } catch (Exception e) {
            // Any other failure, for instance a label piece that is not hex making parseLabel
            // throw NumberFormatException, also ends parsing; the emoji collected so far are still
            // returned.
            Logger.e(TAG, e, "Read error: %s", e.getMessage());
        }

        return emojiList;
    }

    private static void skipToEndOfKey(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int event;
        // Stops at the first Key end tag, or at the end of the document if none follows.
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            if (event == XmlResourceParser.END_TAG && parser.getName().equals(TAG_KEY)) {
                break;
            }
        }
    }

    private static Emoji createEmojiFromXml(Context context, XmlResourceParser parser, AddOn.AddOnResourceMapping resourceMapping) {
        // The local styleable array is translated to the add-on's attribute ids; attrId below is
        // still read from the local array by index, which relies on both arrays keeping the same
        // order.
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser),
                resourceMapping.getRemoteStyleableArrayFromLocal(R.styleable.EmojiLayout_Key));
        final int N = a.getIndexCount();

        Emoji emoji = new Emoji();
        for (int i = 0; i < N; i++) {
            int attrIndex = a.getIndex(i);
            int attrId = R.styleable.EmojiLayout_Key[attrIndex];
            // popupKeyboard names the XML resource of the long-press variants; 0 when absent,
            // which later disables the popup.
            if (attrId == android.R.attr.popupKeyboard) {
                emoji.setPopResId(a.getResourceId(attrIndex, 0));
            } else if (attrId == android.R.attr.keyLabel) {
                emoji.setText(parseLabel(a.getText(attrIndex).toString()));
            } else {
                if (attrId == R.attr.tags) {
                    String tag = a.getString(attrIndex);
                    if (!TextUtils.isEmpty(tag)) {
                        // The comma-separated list is split without trimming; a tagged emoji is
                        // later drawn as an image whose drawable name is the first tag.
                        emoji.setTag(Arrays.asList(tag.split(",")));
                    }
                }
            }
        }
        // Must come after every read from the TypedArray.
        a.recycle();
        if (TextUtils.isEmpty(emoji.getText())) {
            return null;
        }
        return emoji;
    }


    // The label holds hexadecimal code points separated by '|'.
    private static String parseLabel(String label) {
        StringBuilder builder = new StringBuilder();
        String[] split = label.split(VERTICAL_BAR_REGEX);
        for (String s : split) {
            // Each piece is parsed in base 16 and appended as a whole code point, so values above
            // 0xFFFF become a surrogate pair; a label "30|20e3" gives two code points, and an
            // empty piece throws.
            builder.appendCodePoint(Integer.parseInt(s, 16));
        }
        return builder.toString();
    }

    public static List<Emoji> getHistoryEmojiList(Context context, QuickKeyHistoryRecords records, String packageName) {
        List<Emoji> emojiList = new ArrayList<>();

        if (context == null) {
            return emojiList;
        }
        // Entries are processed in the order the records return them.
        List<QuickKeyHistoryRecords.HistoryKey> historyList = records.getCurrentHistory();
        for (int i = 0; i < historyList.size(); i++) {
            if (!PaintCompat.hasGlyph(paint, historyList.get(i).name.toString())) {
                continue;
            }

            Emoji emoji = new Emoji();
            emoji.setText(historyList.get(i).name);
            String resource = historyList.get(i).icon;
            // With no stored icon, a string resource named by stringToUnicode of the text is
            // looked up in this context's package, and its value, if any, becomes the image name.
            if (TextUtils.isEmpty(resource)) {
                int resId = context.getResources().getIdentifier(
                        EmojiQuickTextKey.stringToUnicode(historyList.get(i).name),
                        "string", context.getPackageName());
                if (resId != 0) {
                    resource = context.getString(resId);
                }
            }
            // An entry still lacking an image name is kept only when this context's package equals
            // packageName; otherwise it is skipped.
            if (TextUtils.isEmpty(resource)) {
                if (!context.getPackageName().equals(packageName)) {
                    continue;
                }
            } else {
                Logger.e(TAG, "resource = " + resource);
                // A single tag makes the grid show this entry as an image, since getItemViewType
                // returns 2 for any non-null tag list.
                List<String> tags = new ArrayList<>();
                tags.add(resource);
                emoji.setTag(tags);
            }

            emojiList.add(emoji);
        }
        return emojiList;
    }

    private static String stringToUnicode(String string) {
        StringBuilder unicode = new StringBuilder();
        // Each UTF-16 unit is written as lowercase hex, with a 'u' prefix when above 255; for
        // example "é€" gives "e9" then "u20ac", so "e9u20ac".
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c > 255) {
                unicode.append("u");
                unicode.append(Integer.toHexString(c));
            } else {
                unicode.append("");
                unicode.append(Integer.toHexString(c));
            }
        }
        return unicode.toString();
    }
}
