/*
 * Hosts the sticker store screen from a layout resource, without a title bar and with an immersive
 * status bar, and sends a pv_store page-view event on creation.
 */
package com.renrafen.sticker.lib.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.sticker.lib.R;
import com.renrafen.sticker.lib.utils.AppUtils;

public class StickerStoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sticker_store_activity);
        AppUtils.setInmmersiveStatusBar(this);

        StatisticalManager.getInstance().sendDefaultEvent(this, "pv_store");
    }
}
