/*
 * Keeps up to eight recently sent stickers in SharedPreferences as a single comma-separated string
 * of id, name, path triples. The constructor and getCurrentHistory decode that string, and fall
 * back to a built-in list of four stickers when nothing is stored. store moves the sticker to the
 * newest end, drops the oldest past the cap, re-encodes and writes asynchronously. All of these
 * work on one shared in-memory list, mLoadedKeys.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** This class is storing and loading the performed key history. */
public class StickerHistoryRecords {
  private static final String TAG = "StickerHistoryRecords";
  private static final String HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY = "sticker_history_key";
  /**
   * Cap on entries kept both when decoding and when storing.
   */
  private static final int MAX_LIST_SIZE = 8;
  /**
   * Four id, name, URL triples, each ending with the separator, in the same format
   * encodeForOldDevices writes.
   */
  private static final String DEFAULT_HISTORY =
      "30,Bye,http://img.stickerhost.example/stickerpack/4/sticker/sticker_30_1539150852.gif,"
          + "3,Love u,http://img.stickerhost.example/stickerpack/1/sticker/sticker_3_1539151189.gif,"
          + "189,hello,http://img.stickerhost.example/stickerpack/17/sticker/sticker_189_1539142545.gif,"
          + "190,Hi,http://img.stickerhost.example/stickerpack/17/sticker/sticker_190_1539142550.gif,";
  private static final String HISTORY_TOKEN_SEPARATOR = ",";
  @NonNull private final SharedPreferences mSharedPreferences;
  private final List<HistorySticker> mLoadedKeys;

  public StickerHistoryRecords(@NonNull SharedPreferences sharedPreferences) {
    mSharedPreferences = sharedPreferences;
    mLoadedKeys = new ArrayList<>(MAX_LIST_SIZE);

    // load the basic record
    final String previouslyEncodedKeys =
        sharedPreferences.getString(
            HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, DEFAULT_HISTORY);

    if (!TextUtils.isEmpty(previouslyEncodedKeys)) {
      decodeForOldDevices(previouslyEncodedKeys, mLoadedKeys);
    }
  }

  /**
   * Reads triples only while a full id, name, path group remains. split drops trailing empty
   * tokens, so "30,Bye,u," becomes three tokens and one entry. A leftover partial group is
   * ignored, and a non-numeric id makes Integer.valueOf throw NumberFormatException. A name or
   * path containing a comma shifts every later token.
   */
  private static void decodeForOldDevices(
      @NonNull final String previouslyEncodedKeys,
      @NonNull final List<HistorySticker> outKeys) {
    final String[] splitKeys = previouslyEncodedKeys.split(HISTORY_TOKEN_SEPARATOR);
    // Do we have (at least) enough tokens for one item?
    for (int cursor = 0;
        ((cursor + 2) < splitKeys.length) && outKeys.size() < MAX_LIST_SIZE;
        cursor += 3) {
      String id = splitKeys[cursor];
      String name = splitKeys[cursor + 1];
      String path = splitKeys[cursor + 2];

      HistorySticker key =
          new HistorySticker(name, Integer.valueOf(id), path);
      outKeys.add(key);
    }
  }

  /** Store performed sticker into the user's record. */
  public void store(@NonNull String path, @NonNull int id, @NonNull String name) {
    HistorySticker key =
            new HistorySticker(name, id, path);

    // Any entry equal to the new one (as HistorySticker.equals defines it) is removed before
    // appending, so a re-sent sticker moves to the newest end.
    mLoadedKeys.remove(key);
    mLoadedKeys.add(key);
    // ensure we don't cross our list maximum size
    while (mLoadedKeys.size() > MAX_LIST_SIZE) {
      mLoadedKeys.remove(0);
    }

    final String reEncodedKeys = encodeForOldDevices(mLoadedKeys);

    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putString(HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, reEncodedKeys);
    // apply writes asynchronously, so the call returns before the preference is saved to disk.
    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
  }

  /**
   * Writes each entry as id,name,path, so the result always ends with a separator, or is empty for
   * an empty list.
   */
  private static String encodeForOldDevices(@NonNull List<HistorySticker> allKeys) {
    StringBuilder encoded = new StringBuilder();
    final int count = allKeys.size();
    for (int cursor = 0; cursor < count; ++cursor) {
      HistorySticker key = allKeys.get(cursor);
      encoded
          .append(key.id)
          .append(",")
          .append(key.name)
          .append(",")
          .append(key.path)
          .append(",");
    }

    return encoded.toString();
  }

  public List<HistorySticker> getCurrentHistory() {
    // The in-memory list is rebuilt from preferences, so it reflects the last saved value rather
    // than unsaved state.
    mLoadedKeys.clear();
    final String previouslyEncodedKeys =
        mSharedPreferences.getString(
            HISTORY_QUICK_TEXT_KEY_ENCODED_HISTORY_KEY, DEFAULT_HISTORY);

    if (!TextUtils.isEmpty(previouslyEncodedKeys)) {
      decodeForOldDevices(previouslyEncodedKeys, mLoadedKeys);
    }

    // The result is a read-only view of mLoadedKeys, not a copy, so a later store or
    // getCurrentHistory call changes what an earlier caller holds.
    return Collections.unmodifiableList(mLoadedKeys);
  }
}
