/*
 * Check-mark image that setStatus shows or hides. Every constructor loads the icon up front.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import bestcharger.batterymaster.battery.bralarix.R;

public class MyStatusImage extends AppCompatImageView {
    int iconRes = R.drawable.ic_check_done;

    public MyStatusImage(Context context) {
        super(context);
        setImageResource(this.iconRes);
    }

    public void setStatus(boolean state) {
        if (state) {
            // iconRes is reapplied on each show, so a changed iconRes takes effect on the next
            // true call.
            setImageResource(this.iconRes);
            setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE rather than GONE keeps the icon's space, so neighbouring text does not shift.
        setVisibility(View.INVISIBLE);
    }

    public MyStatusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(this.iconRes);
    }


    public MyStatusImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageResource(this.iconRes);
    }


}
