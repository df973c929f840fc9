/*
 * Keeps the battery receiver alive in a long-running service: onCreate marks the service running
 * with a static token and registers a new receiver, and onDestroy clears the token and unregisters
 * it. Foreground state follows the notification preference and explicit start and stop actions,
 * and START_STICKY asks the system to recreate the service after it is killed.
 */
package com.bralarix.fastcharging.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.NotificationHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.receiver.ReceiverStatusBattery;

public class AppService extends Service {
    /**
     * Non-null only between onCreate and onDestroy, so isRunning reports the service state to
     * other code in the same process.
     */
    public static Object runningToken;
    ReceiverStatusBattery batteryReceiver;
    private AppPreferences preferences;

    public static boolean isRunning() {
        return runningToken != null;
    }

    @Override
    public void onCreate() {
        AppHelper.log("onCreate");
        super.onCreate();
        preferences = AppHelper.getPreferences(getApplicationContext());
        runningToken = new Object();
        batteryReceiver = new ReceiverStatusBattery();
        batteryReceiver.register(this);
        // From Android O the service enters the foreground even with notifications off, because a
        // service started with startForegroundService must call startForeground soon or the system
        // stops the app; onStartCommand then removes it again.
        if (PrefHelper.get(preferences, "is_notification_enable", true) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppHelper.log("onCreate :: start foreground service");
            startForeground(NotificationHelper.NOTIFICATION_ID, NotificationHelper.getInstance(this).buildNotification());
        }
    }

    @Override
    public void onDestroy() {
        AppHelper.log("onDestroy");
        runningToken = null;
        if (batteryReceiver != null) {
            batteryReceiver.unregister(getApplicationContext());
            batteryReceiver = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android O the service starts itself again as it is destroyed, so it keeps
            // running until the process dies.
            startService(new Intent(this, AppService.class));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppHelper.log("onStartCommand");
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("bestcharger.batterymaster.battery.bralarix.ACTION_STOP_FOREGROUND_NOTIFICATION")) {
                stopForeground(true);
            } else if (intent.getAction().equals("bestcharger.batterymaster.battery.bralarix.ACTION_START_FOREGROUND_NOTIFICATION")) {
                startForeground(NotificationHelper.NOTIFICATION_ID, NotificationHelper.getInstance(this).buildNotification());
            }
        }
        // Drops the foreground notification on Android O and later when the notification
        // preference is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PrefHelper.get(preferences, "is_notification_enable", true)) {
                stopForeground(true);
            }
        }
        super.onStartCommand(intent, flags, startId);
        // A sticky restart may deliver a null intent, which the null check above handles.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
