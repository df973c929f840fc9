/*
 * Image view whose setImageRes swaps the drawable and cancels any running view animation first.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import bestcharger.batterymaster.battery.bralarix.R;

public class RorateImageView extends AppCompatImageView {
    int imageRes = R.drawable.settings_app_screen_light_10;

    public RorateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDuplicateParentStateEnabled(false);
    }

    public void setImageRes(int res) {
        // Compared with the last stored id, which starts as the field's default. An equal id
        // leaves the image and its animation untouched.
        if (this.imageRes != res) {
            clearAnimation();
            this.imageRes = res;
            setImageResource(this.imageRes);
        }
    }
}
