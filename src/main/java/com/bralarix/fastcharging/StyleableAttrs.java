package com.bralarix.fastcharging;

import bestcharger.batterymaster.battery.bralarix.R;

/**
 * The styleable arrays the custom widgets read, taken from aapt's ids in res/values/attrs.xml.
 */
public final class StyleableAttrs {
    /**
     * MySwitchView: index 0 checked, 1 off colour, 2 on colour.
     */
    public static final int[] MySwitchView = R.styleable.MySwitchView;
    /**
     * MyLanguageView: index 0 checked, 1 title.
     */
    public static final int[] MyLanguageView = R.styleable.MyLanguageView;

    /**
     * Holds constants only. The arrays are R's own arrays, shared rather than copied.
     */
    private StyleableAttrs() {
    }
}
