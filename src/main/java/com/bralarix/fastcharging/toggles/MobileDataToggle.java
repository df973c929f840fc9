/*
 * Singleton toggle for mobile data that reads the state by calling getMobileDataEnabled on the
 * ConnectivityManager through reflection; any failure gives false. The receiver listens for
 * connectivity and background-data broadcasts and is registered on the first addListener call. It
 * re-reads the state and notifies listeners, and addListener also reads and notifies once.
 * setMobileData stores the requested state and then acts by API level. Below API 19 it calls
 * setMobileDataEnabled by reflection on the object in the manager's mService field; from 19 on it
 * opens the data roaming settings screen.
 */
package com.bralarix.fastcharging.toggles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import bestcharger.batterymaster.battery.bralarix.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MobileDataToggle extends SettingToggle {

	private static MobileDataToggle instance;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This uses the same mapping as addListener, so each connectivity broadcast replaces
			// any requested state with the one read back.
			if (isMobileDataEnabled()) {
				iconRes = R.drawable.settings_app_data_on;
				enabled = true;
			} else {
				iconRes = R.drawable.settings_app_data_off;
				enabled = false;
			}

			notifyListeners();
		}
	};

	private MobileDataToggle(Context context) {
		super(context);
	}

	public static MobileDataToggle getInstance(Context context) {
		if (instance == null) instance = new MobileDataToggle(context);
		return instance;
	}

	public boolean isMobileDataEnabled() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Resolving the runtime class lets getDeclaredMethod find the method declared on the
			// actual manager class.
			Class<?> c = Class.forName(cm.getClass().getName());
			Method method = c.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			// Any failure, including a missing method or a null result whose unboxing throws, is
			// logged and reported as off.
			return (Boolean) method.invoke(cm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void openSettings() {

		try {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		} catch (Exception e) {
			// The fresh fallback intent needs NEW_TASK because the stored context is an
			// application context, not an activity.
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		}
	}

	@Override
	public void addListener(StateListener listener) {
		super.addListener(listener);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED");

		if (!this.registered) context.registerReceiver(receiver, filter);
		this.registered = true;

		if (isMobileDataEnabled()) {
			iconRes = R.drawable.settings_app_data_on;
			enabled = true;
		} else {
			iconRes = R.drawable.settings_app_data_off;
			enabled = false;
		}
		notifyListeners();
	}



	public void setMobileData(boolean enabled, boolean forced) {
		try {
			// The fields hold the requested state even if applyMobileData throws; the next
			// broadcast replaces them with the state read back.
			this.enabled = enabled;
			this.forced = forced;
			applyMobileData(context, enabled);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void applyMobileData(Context context, boolean enabled) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
		if (Build.VERSION.SDK_INT < 19) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> c = Class.forName(cm.getClass().getName());
			// Below API 19 the call goes through the object held in mService, invoking its
			// setMobileDataEnabled with the boolean.
			Field f = c.getDeclaredField("mService");
			f.setAccessible(true);
			Object o = f.get(cm);
			Method m = Class.forName(o.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", boolean.class);
			m.setAccessible(true);
			m.invoke(o, enabled);
		} else {
			Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		}
	}

}
