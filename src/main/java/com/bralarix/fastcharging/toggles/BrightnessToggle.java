/*
 * Singleton toggle that maps the system screen brightness to one of three levels, each a pair of
 * brightness value and icon. One content observer watches both the brightness value and the
 * brightness mode, registered on the first addListener call. On every change it re-reads the level
 * and notifies listeners. cycleBrightness moves to the next level and writes its value to the
 * system setting and to the given window. If that write throws, the toggle falls back to the level
 * really stored.
 */
package com.bralarix.fastcharging.toggles;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;

import bestcharger.batterymaster.battery.bralarix.R;

import java.util.ArrayList;

public class BrightnessToggle extends SettingToggle {
    private static BrightnessToggle instance;

    /**
     * An index into levels from 0 to 2; refreshBrightness and cycleBrightness both keep it in that
     * range.
     */
    private int level;
    /**
     * The list order matches the values in cycleBrightness (60, 180, 255); only each pair's icon
     * is read from it.
     */
    private ArrayList<Pair<Integer, Integer>> levels = new ArrayList<>();
    ContentResolver resolver;
    ContentObserver observer;

    private BrightnessToggle(Context context) {
        super(context);

        this.initLevels();

        // The Handler binds to the constructing thread's Looper, so getInstance must first run on
        // a Looper thread, and onChange runs there.
        this.observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                refreshBrightness();
                notifyListeners();
            }
        };

        this.resolver = this.context.getContentResolver();
    }

    public static BrightnessToggle getInstance(Context context) {
        if (instance == null) instance = new BrightnessToggle(context);

        return instance;
    }


    public void refreshBrightness() {
        // A missing setting defaults to 60, which maps to level 0.
        this.level = levelForBrightness(Settings.System.getInt(this.resolver, Settings.System.SCREEN_BRIGHTNESS, 60));

        // levelForBrightness returns only 0 to 2, so this lookup stays in bounds.
        this.iconRes = this.levels.get(this.level).second;
    }

    void initLevels() {
        this.levels.clear();

        this.levels.add(new Pair<Integer, Integer>(60, R.drawable.settings_app_screen_light_10));
        this.levels.add(new Pair<Integer, Integer>(180, R.drawable.settings_app_screen_light_50));
        this.levels.add(new Pair<Integer, Integer>(255, R.drawable.settings_app_screen_light_100));
    }

    public void openDisplaySettings() {
        Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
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

        Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Uri brightnessModeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);

        if (!this.registered) {
            // Both URIs share the one observer, so a mode change also triggers a brightness
            // re-read.
            this.resolver.registerContentObserver(brightnessUri, false, this.observer);
            this.resolver.registerContentObserver(brightnessModeUri, false, this.observer);
        }
        this.registered = true;

        refreshBrightness();
        notifyListeners();
    }

    public void cycleBrightness(Window window) {
        this.level++;
        // The level wraps from 2 to 0, so repeated calls cycle 60, 180, 255, 60 and so on.
        if (this.level > 2) this.level = 0;

        int value = 60;

        switch (this.level) {
            case 0:
                value = 60;
                break;
            case 1:
                value = 180;
                break;
            case 2:
                value = 255;
                break;
        }

        setBrightness(window, value, false);
    }

    public void setBrightness(Window window, int value, boolean forced) {
        this.forced = forced;
        try {
            // The setting is written first, so if it throws, the window keeps its old brightness.
            Settings.System.putInt(this.resolver, Settings.System.SCREEN_BRIGHTNESS, value);

            WindowManager.LayoutParams lp = window.getAttributes();
            // Window brightness is a fraction from 0 to 1, so 180 gives 180/255, about 0.706.
            lp.screenBrightness = ((float) value) / 255;
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
            // Back to the level the system really has, which also frees the tile.
            refreshBrightness();
            notifyListeners();
        }
    }

    public void setAutoBrightness(boolean enabled) {
        ContentResolver contentResolver;
        try {
            // Any failure is only logged. On success, the observer registered for the mode URI
            // fires and listeners are notified.
            if (enabled) {
                contentResolver = this.context.getContentResolver();
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                contentResolver = this.context.getContentResolver();
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subtracting 1 makes each preset map back to its own level: 60 becomes 59 and level 0, 180
     * becomes 179 and level 1, 255 becomes 254 and level 2. Above 255 the value passes neither
     * test and stays at level 0.
     */
    private int levelForBrightness(int brightness) {
        brightness = brightness - 1;
        int level = 0;

        if (brightness >= 60) {
            if (brightness < 180) level = 1;
            else if (brightness < 255) level = 2;
        }

        return level;
    }

}
