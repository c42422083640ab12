/*
 * Sends sticker analytics events through AnalysisHelper using the application context, tagging
 * each with the pack's id and name and the screen the event came from, such as FROM_MAIN or
 * FROM_DESIGNER.
 */
package com.lorvidor.android.keyboard.utils;

import android.os.Bundle;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

public class StickerReportUtils {
    public static final String FROM_MAIN = "main";
    public static final String FROM_DESIGNER = "designer";

    public static void reportStickerListDownloadButtonClick(StickerPack stickerPack, String from) {
        // A null pack sends nothing.
        if (stickerPack == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Id and name are joined by an underscore, so id 12 and name "Cats" give "12_Cats".
        bundle.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
        bundle.putLong("StickerDownloadBtName", 1);
        bundle.putString("StickerFrom", from);
        AnalysisHelper.onEvent(KiwiApplication.getContext(), "StickerListDownloadBtClick", bundle);
    }

    public static void reportStickerAction(String action, StickerPack stickerPack, String from) {
        // There is no null check here, so stickerPack must be non-null; the action string becomes
        // the event name.
        Bundle bundle = new Bundle();
        bundle.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
        bundle.putString("StickerFrom", from);
        AnalysisHelper.onEvent(KiwiApplication.getContext(), action, bundle);
    }
}
