/*
 * Builds and posts the app's status notification. getInstance keeps one helper per application
 * context and creates the low-importance channel on Android 8 and later. buildNotification gives a
 * notification with only a title. updateNotification formats the level, temperature and time, then
 * posts under the fixed id, so each update replaces the last. Both start from the same builder,
 * which sets the icon, the tap action and the ongoing flag.
 */
package com.bralarix.fastcharging.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.MainActivity;

/**
 * The service's ongoing notification: the battery level, the temperature and the time left or to
 * full. It opens the home screen.
 */
public class NotificationHelper {
    public static final int NOTIFICATION_ID = 8888;
    private static final String CHANNEL_ID = "battery_status";
    private static NotificationHelper instance;
    private final Context context;
    private final NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        // A different application context rebuilds the helper instead of reusing one bound to the
        // old context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public Notification buildNotification() {
        return builder().setContentTitle(context.getString(R.string.app_name)).build();
    }

    public void updateNotification(int level, int temperature, int hourLeft, int minLeft, boolean isCharging) {
        // The stored unit, 1 (Celsius) by default, picks the conversion. formatTemperature returns
        // the number and the symbol, which are joined here; for example, 315 becomes "31.5°C".
        int unit = PrefHelper.getInt(AppHelper.getPreferences(context), "temperature_unit", 1);
        String[] temperatureText = AppHelper.formatTemperature(temperature, unit);
        String time = context.getString(isCharging ? R.string.notification_time_to_full : R.string.notification_time_left,
                hourLeft, minLeft);
        Notification notification = builder()
                .setContentTitle(context.getString(R.string.notification_level, level, temperatureText[0] + temperatureText[1]))
                .setContentText(time)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Notification.Builder builder() {
        // Channels exist only from Android 8; older versions use the builder without one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        Intent intent = new Intent(context, MainActivity.class);
        // A mutability flag is required when targeting Android 12 and later. Request code 0 with
        // the same intent means every build reuses one PendingIntent for MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setOngoing(true);
    }
}
