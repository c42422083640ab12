/*
 * Bare AppCompat activity that only inflates the melons_activity_test layout and adds no behavior
 * of its own.
 */
package com.lorvidor.android.keyboard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renrafen.sticker.lib.R;

public class TestKeyboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melons_activity_test);
    }
}
