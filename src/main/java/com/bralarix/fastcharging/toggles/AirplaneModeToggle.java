/*
 * Singleton toggle for airplane mode that reads the setting into SettingToggle's shared enabled
 * and iconRes fields and pushes them to listeners. The first addListener call registers a receiver
 * for airplane-mode broadcasts, and after that every change re-reads the setting and notifies.
 * Each addListener also refreshes and notifies at once, so a new listener gets the current state.
 * Changing the mode writes the setting directly only below API 17; from 17 on it opens the system
 * screen.
 */
package com.bralarix.fastcharging.toggles;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import bestcharger.batterymaster.battery.bralarix.R;

public class AirplaneModeToggle extends SettingToggle {

	/**
	 * Created by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static AirplaneModeToggle instance;
	ContentResolver resolver;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshState();
			notifyListeners();
		}
	};

	private AirplaneModeToggle(Context context) {
		super(context);

		this.resolver = this.context.getContentResolver();
	}

	public static AirplaneModeToggle getInstance(Context context) {
		if (instance == null) instance = new AirplaneModeToggle(context);
		return instance;
	}

	public boolean refreshState() {
		// Any nonzero value counts as on, and a missing setting defaults to 0, which means off.
		if (Settings.System.getInt(this.resolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
			this.enabled = true;
			this.iconRes = R.drawable.settings_app_airplane_on;
		} else {
			this.enabled = false;
			this.iconRes = R.drawable.settings_app_airplane_off;
		}

		return this.enabled;
	}

	public void openSettings() {
		Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// When no activity handles the airplane screen, the same intent, still flagged
			// NEW_TASK, is retried with the general settings action.
			intent.setAction("android.settings.SETTINGS");
			context.startActivity(intent);
		}

	}

	@Override
	public void addListener(StateListener listener) {
		super.addListener(listener);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

		// The registered flag keeps later listeners from registering the receiver a second time.
		if (!this.registered) context.registerReceiver(this.receiver, filter);
		this.registered = true;

		refreshState();
		notifyListeners();
	}

	public void setAirplaneMode(boolean enabled, boolean forced) {
		if (Build.VERSION.SDK_INT < 17) {
			// The fields take the requested state before the write and broadcast; the receiver
			// then re-reads the real setting.
			this.enabled = enabled;
			this.forced = forced;

			Settings.System.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);
			Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			i.putExtra("state", enabled);
			context.sendBroadcast(i);
		} else {
			// Newer systems do not allow apps to change airplane mode, so open the settings screen
			Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
