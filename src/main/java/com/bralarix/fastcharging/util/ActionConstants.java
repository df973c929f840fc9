/*
 * One broadcast action name, prefixed with the app's package to keep it distinct.
 */
package com.bralarix.fastcharging.util;

public class ActionConstants {
    public static final String ACTION_LANGUAGE_CHANGED = "bestcharger.batterymaster.battery.bralarix.ACTION_LANGUAGE_CHANGED";
}
