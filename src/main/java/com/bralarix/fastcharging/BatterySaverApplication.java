/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before that.
 */
package com.bralarix.fastcharging;

import android.app.Application;

public class BatterySaverApplication extends Application {
    private static BatterySaverApplication instance;

    public static BatterySaverApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
