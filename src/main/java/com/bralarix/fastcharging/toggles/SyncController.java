/*
 * Singleton holding the master auto-sync flag, read once from the system on creation.
 * setMasterSync stores the value and posts a SyncSetter, which applies whatever masterSync holds
 * when it runs. Because the Handler binds to the creating thread, the first getInstance call needs
 * a Looper thread.
 */
package com.bralarix.fastcharging.toggles;

import android.content.ContentResolver;
import android.os.Handler;

public class SyncController {
	private static SyncController instance;
	public boolean masterSync = false;
	public Handler handler;

	private SyncController() {
		this.initialize();
	}

	public static SyncController getInstance() {
		if (instance == null) instance = new SyncController();
		return instance;
	}

	private void initialize() {
		this.handler = new Handler();
		this.masterSync = ContentResolver.getMasterSyncAutomatically();
	}

	public void setMasterSync(boolean enabled) {
		this.masterSync = enabled;
		this.handler.post(new SyncSetter());
	}

	public class SyncSetter implements Runnable {
		@Override
		public final void run() {
			ContentResolver.setMasterSyncAutomatically(masterSync);
		}
	}
}
