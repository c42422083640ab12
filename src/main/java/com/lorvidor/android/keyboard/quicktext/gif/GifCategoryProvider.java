/*
 * Builds the ordered list of 62 GIF category names in two forms. One form is resolved from string
 * resources through a Context, so it follows the locale in effect when called. The other is made
 * of fixed literals and needs no Context. Both lists hold the same categories in the same order,
 * so index i names the same category in each. A category added, removed or moved in one must
 * change in the other at the same place. Each call builds a new list and keeps no state.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.Context;

import com.renrafen.sticker.lib.R;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static methods and no fields, so nothing has to be created or set up before calling
 * them.
 */
public class GifCategoryProvider {

  /**
   * Resolves each category's string resource against the given context at call time, so the text
   * depends on the configuration in effect then; keep this order matched entry for entry with the
   * literal list below.
   */
  public static List<String> getAllGifCategories(Context context) {
    // Arrays.asList returns a fixed-size list backed by the array: set replaces an entry, but add,
    // remove and clear throw UnsupportedOperationException, so a caller that needs to change the
    // size must copy it first.
    return Arrays.asList(
        context.getString(R.string.gif_category_trending),
        context.getString(R.string.gif_category_wow),
        context.getString(R.string.gif_category_ths),
        context.getString(R.string.gif_category_sorry),
        context.getString(R.string.gif_category_clapping),
        context.getString(R.string.gif_category_five),
        context.getString(R.string.gif_category_thumb),
        context.getString(R.string.gif_category_cool),
        context.getString(R.string.gif_category_ygt),
        context.getString(R.string.gif_category_ew),
        context.getString(R.string.gif_category_omg),
        context.getString(R.string.gif_category_win),
        context.getString(R.string.gif_category_no),
        context.getString(R.string.gif_category_yes),
        context.getString(R.string.gif_category_idk),
        context.getString(R.string.gif_category_agree),
        context.getString(R.string.gif_category_shrug),
        context.getString(R.string.gif_category_duh),
        context.getString(R.string.gif_category_excuse_me),
        context.getString(R.string.gif_category_what),
        context.getString(R.string.gif_category_ouch),
        context.getString(R.string.gif_category_aww),
        context.getString(R.string.gif_category_awkward),
        context.getString(R.string.gif_category_crazy),
        context.getString(R.string.gif_category_creep),
        context.getString(R.string.gif_category_wink),
        context.getString(R.string.gif_category_smile),
        context.getString(R.string.gif_category_happy),
        context.getString(R.string.gif_category_angry),
        context.getString(R.string.gif_category_sad),
        context.getString(R.string.gif_category_shocked),
        context.getString(R.string.gif_category_nervous),
        context.getString(R.string.gif_category_scared),
        context.getString(R.string.gif_category_relaxed),
        context.getString(R.string.gif_category_bored),
        context.getString(R.string.gif_category_hungry),
        context.getString(R.string.gif_category_sleepy),
        context.getString(R.string.gif_category_sick),
        context.getString(R.string.gif_category_mic_drop),
        context.getString(R.string.gif_category_dance),
        context.getString(R.string.gif_category_cheers),
        context.getString(R.string.gif_category_party),
        context.getString(R.string.gif_category_yikes),
        context.getString(R.string.gif_category_flirty),
        context.getString(R.string.gif_category_lol),
        context.getString(R.string.gif_category_crying),
        context.getString(R.string.gif_category_oops),
        context.getString(R.string.gif_category_seriously),
        context.getString(R.string.gif_category_good),
        context.getString(R.string.gif_category_please),
        context.getString(R.string.gif_category_stop),
        context.getString(R.string.gif_category_miss_you),
        context.getString(R.string.gif_category_hello),
        context.getString(R.string.gif_category_hugs),
        context.getString(R.string.gif_category_kiss),
        context.getString(R.string.gif_category_bye),
        context.getString(R.string.gif_category_goodnight),
        context.getString(R.string.gif_category_waiting),
        context.getString(R.string.gif_category_loser),
        context.getString(R.string.gif_category_kittens),
        context.getString(R.string.gif_category_puppies),
        context.getString(R.string.gif_category_done)
    );

  }

  /**
   * Returns the categories as literals that stay the same whatever the device locale; entry 0,
   * "Trending", is the value GifPagerAdapter.requestData compares case-insensitively to call the
   * trending endpoint instead of a search, so renaming it changes which request that page makes.
   */
  public static List<String> getAllGifCategories() {
    // Same fixed-size behaviour as the list above; a fresh list is built on every call, so
    // changing one caller's list never affects another's.
    return Arrays.asList(
        "Trending",
        "wow",
        "thank you",
        "sorry",
        "clapping",
        "high five",
        "thumbs up",
        "cool",
        "you got this",
        "ew",
        "omg",
        "win",
        "no",
        "yes",
        "idk",
        "agree",
        "shrug",
        "duh",
        "excuse me",
        "what",
        "ouch",
        "aww",
        "awkward",
        "crazy",
        "creep",
        "wink",
        "smile",
        "happy",
        "angry",
        "sad",
        "shocked",
        "nervous",
        "scared",
        "relaxed",
        "bored",
        "hungry",
        "sleepy",
        "sick",
        "mic drop",
        "dance",
        "cheers",
        "party",
        "yikes",
        "flirty",
        "lol",
        "crying",
        "oops",
        "seriously",
        "good",
        "please",
        "stop",
        "miss you",
        "hello",
        "hugs",
        "kiss",
        "bye",
        "goodnight",
        "waiting",
        "loser",
        "kittens",
        "puppies",
        "done"
    );

  }
}
