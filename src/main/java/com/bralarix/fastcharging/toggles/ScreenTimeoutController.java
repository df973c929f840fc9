/*
 * Shows and steps the system screen-off timeout as a toggle, with one icon per step. The single
 * instance maps the current system value to one of four steps. The first addListener call
 * registers a content observer on the setting, and on each change the observer refreshes the step
 * and icon before notifying listeners. cycleTimeout only writes the next step's value and leaves
 * the display to that observer.
 */
package com.bralarix.fastcharging.toggles;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;

import bestcharger.batterymaster.battery.bralarix.R;

import java.util.ArrayList;

public class ScreenTimeoutController extends SettingToggle {
    private static ScreenTimeoutController instance;

    private int level;
    private ArrayList<Pair<Integer, Integer>> levels = new ArrayList<>();
    ContentResolver resolver;
    ContentObserver observer;

    private ScreenTimeoutController(Context context) {
        super(context);

        this.initLevels();

        // The Handler made here posts onChange to the looper of the thread that builds the
        // instance.
        this.observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                refreshTimeout();
                notifyListeners();
            }
        };

        this.resolver = this.context.getContentResolver();
    }

    public static ScreenTimeoutController getInstance(Context context) {
        if (instance == null) instance = new ScreenTimeoutController(context);

        return instance;
    }

    public void refreshTimeout() {
        // If the setting can't be read, the value falls back to 15000 ms, the first step.
        this.level = levelForTimeout(Settings.System.getInt(this.resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000));

        this.iconRes = this.levels.get(this.level).second;
    }

    /** Timeouts in milliseconds, each with its icon: 15 s, 30 s, 1 min, 5 min. */
    void initLevels() {
        this.levels.clear();

        this.levels.add(new Pair<Integer, Integer>(15000, R.drawable.settings_app_timeout_15s));
        this.levels.add(new Pair<Integer, Integer>(30000, R.drawable.settings_app_timeout_30s));
        this.levels.add(new Pair<Integer, Integer>(60000, R.drawable.settings_app_timeout_1m));
        this.levels.add(new Pair<Integer, Integer>(300000, R.drawable.settings_app_timeout_5m));
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            this.context.startActivity(intent);
        }
    }

    @Override
    public void addListener(StateListener listener) {
        super.addListener(listener);

        // The inherited registered flag stops a second listener from registering the observer
        // twice. Each call still refreshes and notifies, so a new listener gets the current state.
        if (!this.registered) this.resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), false, this.observer);
        this.registered = true;

        refreshTimeout();
        notifyListeners();
    }

    /** Steps to the next timeout; the observer reports the new one once the system has it. */
    public void cycleTimeout() {
        this.level++;
        // Wraps after the last step: 300000 ms goes back to 15000 ms.
        if (this.level >= this.levels.size()) this.level = 0;

        try {
            // Writing system settings can throw without permission; the exception is only printed.
            Settings.System.putInt(this.resolver, Settings.System.SCREEN_OFF_TIMEOUT, this.levels.get(this.level).first);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The highest step not longer than the given timeout; shorter ones count as the first. */
    private int levelForTimeout(int timeout) {
        int level = 0;
        // Keeps the last step the timeout reaches. For example, 120000 ms gives step 2 (60000),
        // 600000 gives step 3, and 10000 stays at step 0.
        for (int i = 0; i < this.levels.size(); i++) {
            if (timeout >= this.levels.get(i).first) level = i;
        }

        return level;
    }
}
