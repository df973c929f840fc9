/*
 * Singleton toggle that reports whether gps appears in the allowed-location-providers setting and
 * shows a matching icon. A content observer on that setting, also fired for descendant URIs,
 * re-reads it and notifies listeners; it is registered on the first addListener call. Each
 * addListener also reads and notifies once. Location is never switched directly:
 * setLocationEnabled records the requested state and opens the location settings screen for the
 * user.
 */
package com.bralarix.fastcharging.toggles;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import bestcharger.batterymaster.battery.bralarix.R;

public class LocationToggle extends SettingToggle {
    private static LocationToggle instance;
    ContentResolver resolver;

    ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            isGpsEnabled();

            notifyListeners();
        }
    };

    private LocationToggle(Context context) {
        super(context);

        this.resolver = this.context.getContentResolver();
    }

    public static LocationToggle getInstance(Context context) {
        if (instance == null) instance = new LocationToggle(context);
        return instance;
    }

    /**
     * This updates enabled and iconRes as a side effect, which is why the observer and addListener
     * call it and ignore the result.
     */
    public boolean isGpsEnabled() {
        String providersAllowed = Settings.System.getString(this.resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // This is a substring test: null, or any string without "gps", means off, while a value
        // like "network,gps" means on.
        if (providersAllowed != null && providersAllowed.contains("gps")) {
            this.enabled = true;
            this.iconRes = R.drawable.settings_app_gps_on;

            return true;
        } else {
            this.enabled = false;
            this.iconRes = R.drawable.settings_app_gps_off;
        }

        return false;
    }

    public void openSettings() {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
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

        Uri uri = Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!this.registered) this.resolver.registerContentObserver(uri, true, this.observer);
        this.registered = true;

        isGpsEnabled();
        notifyListeners();
    }

    public void setLocationEnabled(boolean enabled, boolean forced) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        try {
            // The requested state is stored without notifying; the next observer change or
            // addListener call overwrites it with the real setting.
            this.enabled = enabled;
            this.forced = forced;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            // The fallback reuses the intent, which keeps its NEW_TASK flag.
            intent.setAction(Settings.ACTION_SETTINGS);
            this.context.startActivity(intent);
        }
    }
}
