/*
 * Language list row showing a title and a check image, both read from the MyLanguageView styleable
 * attributes. Each constructor stores the context and calls readAttributes, which inflates
 * item_language into this view, binds the label and status image and applies both values. setState
 * afterwards updates only the image.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.StyleableAttrs;

public class MyLanguageView extends LinearLayout {

    /**
     * Shown when no title attribute is set, which is always the case for the code-only constructor
     * because it passes null attributes.
     */
    private String title = "English";
    private boolean checked = false;
    private Context context;
    private MyStatusImage statusImage;
    private MyTextView label;

    public MyLanguageView(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    /**
     * Both constructors call this, and label and statusImage exist only after it runs, which
     * setState relies on.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, StyleableAttrs.MyLanguageView);
        // Indexes 0 and 1 follow StyleableAttrs.MyLanguageView. An unset title keeps "English".
        if (typedArray.hasValue(1)) this.title = typedArray.getString(1);
        this.checked = typedArray.getBoolean(0, false);
        typedArray.recycle();
        LinearLayout.inflate(this.context, R.layout.item_language, this);
        this.label = (MyTextView) findViewById(R.id.item_language_text);
        this.statusImage = (MyStatusImage) findViewById(R.id.item_language_status);
        this.label.setText(this.title);
        this.statusImage.setStatus(this.checked);
    }

    public void setState(boolean state) {
        // An equal value is ignored, so repeated calls leave the image alone.
        if (this.checked != state) {
            this.checked = state;
            this.statusImage.setStatus(state);
        }
    }

    public MyLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }


}
