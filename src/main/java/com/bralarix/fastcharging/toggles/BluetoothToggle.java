/*
 * Singleton toggle that mirrors the Bluetooth adapter into enabled and iconRes and pushes changes
 * to listeners. The receiver is registered on the first addListener call. It takes the state from
 * the broadcast extra rather than the adapter, counting turning-on as on and turning-off as off.
 * addListener reads the adapter directly and notifies, and setBluetoothEnabled records the
 * requested state and asks the adapter to switch.
 */
package com.bralarix.fastcharging.toggles;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import bestcharger.batterymaster.battery.bralarix.R;

public class BluetoothToggle extends SettingToggle {

	private static BluetoothToggle instance;
	BluetoothAdapter adapter;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// An unknown state or a missing extra (MIN_VALUE) matches no case, so the fields
				// keep their old values, yet listeners are still notified.
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
					case BluetoothAdapter.STATE_ON:
					case BluetoothAdapter.STATE_TURNING_ON:
						enabled = true;
						iconRes = R.drawable.settings_app_bluetooth_on;
						break;
					case BluetoothAdapter.STATE_OFF:
					case BluetoothAdapter.STATE_TURNING_OFF:
						enabled = false;
						iconRes = R.drawable.settings_app_bluetooth_off;
						break;
				}
				notifyListeners();
			}
		}
	};

	private BluetoothToggle(Context context) {
		super(context);

		// getDefaultAdapter returns null on devices without Bluetooth, which is why addListener
		// and setBluetoothEnabled check for null.
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public static BluetoothToggle getInstance(Context context) {
		if (instance == null) instance = new BluetoothToggle(context);

		return instance;
	}

	public boolean isOn() {
		return this.enabled;
	}

	public void openSettings() {
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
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

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		if (!this.registered) this.context.registerReceiver(this.receiver, filter);
		this.registered = true;

		if (this.adapter != null) {
			this.enabled = this.adapter.isEnabled();
			if (this.adapter.isEnabled()) this.iconRes = R.drawable.settings_app_bluetooth_on;
			else this.iconRes = R.drawable.settings_app_bluetooth_off;
		} else {
			// With no adapter, the tile shows as on.
			this.enabled = true;
			this.iconRes = R.drawable.settings_app_bluetooth_on;
		}

		notifyListeners();
	}

	public void setBluetoothEnabled(boolean enabled, boolean forced) {
		// The fields are set even when there is no adapter; in that case nothing is switched.
		this.enabled = enabled;
		this.forced = forced;
		if (this.adapter != null) {
			if (enabled) {
				this.adapter.enable();
			} else {
				this.adapter.disable();
			}
		}
	}
}
