package com.bralarix.fastcharging.junkcleaner.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Holds only static helpers and keeps no state.
 */
public class CleanUtil {

    /**
     * A short size for the lists, such as "1.5 MB", in the platform's units and locale.
     */
    public static String formatShortFileSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }
}
