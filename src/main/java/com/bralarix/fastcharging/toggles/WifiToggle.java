/*
 * Tracks Wi-Fi as an on/off toggle with a matching icon. The first addListener call registers a
 * receiver for Wi-Fi state broadcasts, and every addListener call reads the current state from
 * WifiManager and notifies. Later broadcasts update the flag and icon. setWifiEnabled sets the
 * flag at once and asks WifiManager to switch.
 */
package com.bralarix.fastcharging.toggles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import bestcharger.batterymaster.battery.bralarix.R;

public class WifiToggle extends SettingToggle {

    private static WifiToggle instance;
    WifiManager wifiManager;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Transitional states count as their target, so enabling shows on and disabling
                // shows off. An unknown state leaves the flag and icon as they were but still
                // notifies.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                    case WifiManager.WIFI_STATE_ENABLING:
                        enabled = true;
                        iconRes = R.drawable.settings_app_wifi_on;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                    case WifiManager.WIFI_STATE_DISABLING:
                        enabled = false;
                        iconRes = R.drawable.settings_app_wifi_off;
                        break;
                }
                notifyListeners();
            }
        }
    };

    private WifiToggle(Context context) {
        super(context);

        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiToggle getInstance(Context context) {
        if (instance == null) instance = new WifiToggle(context);

        return instance;
    }

    public boolean isWifiEnabled() {
        return this.enabled;
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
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

        // The filter is built on each call but used only on the first registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (!this.registered) this.context.registerReceiver(this.receiver, filter);
        this.registered = true;

        this.enabled = this.wifiManager.isWifiEnabled();
        this.iconRes = this.enabled ? R.drawable.settings_app_wifi_on : R.drawable.settings_app_wifi_off;

        notifyListeners();
    }

    public void setWifiEnabled(boolean enabled, boolean forced) {
        // Set before the switch, so isWifiEnabled reports the requested state at once; a later
        // state broadcast confirms or changes it.
        this.enabled = enabled;
        this.forced = forced;
        this.wifiManager.setWifiEnabled(enabled);
    }
}
