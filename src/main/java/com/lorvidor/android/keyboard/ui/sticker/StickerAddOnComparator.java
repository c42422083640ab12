package com.lorvidor.android.keyboard.ui.sticker;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders add-ons with nulls last, then packs with no saved place (DEFAULT_INDEX) first, then by
 * ascending index. Equal indexes put the newer file first by lastModified.
 */
public class StickerAddOnComparator implements Comparator<StickerAddOn>, Serializable {
    static final long serialVersionUID = 1276823;

    {
        // This sets a JVM-wide property on every construction. Arrays reads it to choose legacy
        // merge sort over TimSort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }

    @Override
    public int compare(StickerAddOn sca1, StickerAddOn sca2) {
        //处理异常情况
        if (sca1 == null && sca2 == null) {
            return 0;
        } else if (sca1 == null) {
            return 1;
        } else if (sca2 == null) {
            return -1;
        }

        //索引相同时，修改时间越新越靠前
        if (sca1.getIndex() == sca2.getIndex()) {
            String path1 = sca1.getFilePath();
            String path2 = sca2.getFilePath();
            return Long.compare(new File(path2).lastModified(), new File(path1).lastModified());
        }

        if (sca1.getIndex() == StickerAddOn.DEFAULT_INDEX) {
            return sca2.getIndex() - sca1.getIndex();
        }
        if (sca2.getIndex() == StickerAddOn.DEFAULT_INDEX) {
            return sca2.getIndex() - sca1.getIndex();
        }

        return sca1.getIndex() - sca2.getIndex();
    }
}
