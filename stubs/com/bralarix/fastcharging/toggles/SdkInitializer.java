/*
 * Stand-in for starting the ad SDK, which is not rebuilt here: there is nothing to start.
 */
package com.bralarix.fastcharging.toggles;

import android.content.Context;

public class SdkInitializer {

    public static void init(Context context) {
    }
}
