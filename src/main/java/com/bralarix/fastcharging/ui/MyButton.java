/*
 * Button whose every constructor applies the Sans.ttf font from the app's assets.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MyButton extends AppCompatButton {
    public MyButton(Context context) {
        super(context);
        applyTypeface();
    }



    private void applyTypeface() {
        // Skipped in edit mode, so the layout editor preview keeps the default typeface. Otherwise
        // each instance creates its own Typeface from the asset.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/Sans.ttf"));
        }
    }



    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }


}
