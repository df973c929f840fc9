/*
 * Singleton toggle that treats only the normal ringer mode as on; silent and vibrate both show as
 * off. Its receiver listens for ringer-mode and vibrate-setting broadcasts and is registered on
 * the first addListener call. It re-reads the mode and notifies listeners. setRingerMode switches
 * between normal and vibrate, and raiseVolume separately sets the music stream to its maximum.
 */
package com.bralarix.fastcharging.toggles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import bestcharger.batterymaster.battery.bralarix.R;

public class RingerModeToggle extends SettingToggle {

	private static RingerModeToggle instance;
	AudioManager audioManager;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRingerMode();
			notifyListeners();
		}
	};

	private RingerModeToggle(Context context) {
		super(context);

		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	private void updateRingerMode() {
		if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            this.enabled = true;
            this.iconRes = R.drawable.settings_app_volume_100;
		} else {
            this.enabled = false;
            this.iconRes = R.drawable.settings_app_volume_0;
        }
	}
	public boolean isOn() {
		return this.enabled;
	}

	public void openSoundSettings() {
		Intent intent = new Intent("android.settings.SOUND_SETTINGS");
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		} catch (Exception e) {
			intent.setAction("android.settings.SETTINGS");
			this.context.startActivity(intent);
		}
	}

	public void raiseVolume() {
		try {
			// Flags of 0 show no volume UI and play no sound; any failure is ignored.
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		} catch (Exception e) {

		}
	}

	public static RingerModeToggle getInstance(Context context) {
		if (instance == null) instance = new RingerModeToggle(context);

		return instance;
	}

	@Override
	public void addListener(StateListener listener) {
		super.addListener(listener);

		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
		// The registered flag stops later listeners from registering the receiver again.
		if (!this.registered) this.context.registerReceiver(this.receiver, filter);
		this.registered = true;

		updateRingerMode();
		notifyListeners();
	}

	public void setRingerMode(boolean enabled, boolean forced) {
		this.enabled = enabled;
		this.forced = forced;
		try {
			// Off selects vibrate, not silent; the fields already hold the requested state before
			// the call.
			if (this.enabled)
				this.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			else this.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} catch (SecurityException e) {
			e.printStackTrace();
			// Back to the mode the system really has, which also frees the tile.
			updateRingerMode();
			notifyListeners();
		}
	}
}
