/*
 * Builds the StickerAddOn lists that the sticker panel shows, from three sources: pack folders
 * found under the sticker directory, packs returned by StickerPackLoader, and a plain list of
 * image paths. Each call creates fresh StickerAddOn, StickerPack and Sticker objects and returns
 * them, and no state is kept between calls.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.renrafen.sticker.lib.StickerPackLoader;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerDataCreator {

  /**
   * Each child of the sticker directory is handed to StickerUtil.getStickerAddOn, and children it
   * returns null for are skipped. listFiles returns null when the path is not a readable
   * directory, so a missing directory yields an empty list rather than an exception.
   */
  public static List<StickerAddOn> createStickers(Context context) {
    List<StickerAddOn> stickerAddOns = new ArrayList<>();
    String directory = StickerUtil.getStickerDirectory(context);
    File file = new File(directory);
    File[] files = file.listFiles();
    if (files == null) {
      return stickerAddOns;
    }
    for (File f : files) {
      StickerAddOn stickerAddOn = StickerUtil.getStickerAddOn(f);
      if (stickerAddOn != null) {
        StickerPack stickerPack = stickerAddOn.getStickerPack();
        // The lock flag is worked out per pack here, and StickerNewPagerAdapter later passes it on
        // to the grid adapter.
        stickerAddOn.setLock(StickerUtil.isStickerPackShouldLock(context, stickerPack));
        List<Sticker> stickerList = stickerPack.getStickers();
        for (Sticker sticker : stickerList) {
          // Null entries in the pack's sticker list are skipped and left in the list untouched.
          if (sticker == null) {
            continue;
          }
          String suffix = StickerUtil.getSuffix(sticker.getFullUrl());
          // The local path is built as <pack folder>/sticker/<sticker id><suffix>. For example,
          // folder /d/7, id 30 and a suffix of ".gif" taken from the full URL give
          // /d/7/sticker/30.gif.
          sticker.setLocalUrl((f.getPath() + "/sticker/" + sticker.getId() + suffix));
        }
        stickerAddOns.add(stickerAddOn);
      }
    }
    return stickerAddOns;
  }

  /**
   * Fetches packs through StickerPackLoader and maps them into this app's add-on model.
   */
  public static List<StickerAddOn> getWhatsAppSticker(Context context) {
    ArrayList<com.renrafen.sticker.lib.StickerPack> stickerPacks =
        StickerPackLoader.fetchStickerPacks(context);
    return convertStickerAddOn(stickerPacks);
  }

  private static List<StickerAddOn> convertStickerAddOn(
      ArrayList<com.renrafen.sticker.lib.StickerPack> stickerPacks) {
    List<StickerAddOn> stickerAddOns = new ArrayList<>(stickerPacks.size());
    for (com.renrafen.sticker.lib.StickerPack stickerPack : stickerPacks) {
      StickerAddOn stickerAddOn = new StickerAddOn();
      stickerAddOn.setIdentifier(stickerPack.identifier);
      // The tab icon is the asset URI of the pack's tray image, stored as a string.
      stickerAddOn.setTabIconPath(
          StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile)
              .toString());
      // converting {@link com.renrafen.sticker.lib.StickerPack} to {@link StickerPack}
      StickerPack pack = new StickerPack();
      pack.setIdentifier(stickerPack.identifier);
      List<Sticker> stickers = new ArrayList<>();
      for (com.renrafen.sticker.lib.Sticker s : stickerPack.getStickers()) {
        Sticker sk = new Sticker();
        // Converted stickers carry only an asset URI and a name, which is the image file name. Id,
        // full URL and local URL stay unset.
        sk.setAssetsUri(StickerPackLoader.getStickerAssetUri(stickerPack.identifier,
            s.imageFileName));
        sk.setName(s.imageFileName);
        stickers.add(sk);
      }
      pack.setStickers(stickers);
      stickerAddOn.setStickerPack(pack);
      stickerAddOns.add(stickerAddOn);
    }
    return stickerAddOns;
  }

  /**
   * Wraps each path as a sticker whose full URL is that path. Pack and add-on both get id -10000,
   * which is non-zero, so StickerNewPagerAdapter gives this add-on a grid page rather than the
   * empty page.
   */
  public static StickerAddOn createRecordStickerAddOn(List<String> list) {
    StickerAddOn stickerAddOn = new StickerAddOn();
    StickerPack stickerPack = new StickerPack();
    ArrayList<Sticker> stickers = new ArrayList<>(list.size());
    for (String path : list) {
      Sticker sticker = new Sticker();
      sticker.setFullUrl(path);
      stickers.add(sticker);
    }
    stickerPack.setStickers(stickers);
    stickerPack.setId(-10000);
    stickerAddOn.setId(-10000);
    stickerAddOn.setStickerPack(stickerPack);
    return stickerAddOn;
  }

  private static void createStickerContentProviderOperation(
      String identifier,
      Sticker sticker,
      ArrayList<ContentProviderOperation> operations) {
  }
}
