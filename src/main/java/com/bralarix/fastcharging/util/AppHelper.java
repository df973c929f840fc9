package com.bralarix.fastcharging.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bralarix.fastcharging.dpreference.AppPreferences;

import java.util.Locale;

public class AppHelper {
    private static final String TAG = "FastCharging";

    /**
     * True while the premium SKU is not bought. ProUpgradeManager sets it from the stored flag and
     * from the store's answer.
     */
    public static boolean isPro = true;
    /**
     * Fast charge is on for the current charge. HomeFragment, ReceiverStatusBattery and
     * NewOptimizeActivity all read and write this one flag.
     */
    public static boolean isFastChargeEnabled = false;

    public static AppPreferences getPreferences(Context context) {
        // A new AppPreferences on every call; nothing is cached here.
        return new AppPreferences(context);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Applies a language code from R.array.language_values to the context's resources.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default locale, which formatting without an explicit
        // locale uses.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Works on a copy, so the live configuration changes only through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void sendAction(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * Opens the store app on the package's page, or the store's web page when no store app is
     * installed.
     */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Same intent, now with a web link; this second start is not caught.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager counts as no network.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * No ads once the premium SKU is bought.
     */
    public static boolean canShowAds(Context context) {
        // An absent flag reads as not bought, so ads show.
        return !PrefHelper.getBoolean(getPreferences(context), "fast_charging_2020_pro_version", false);
    }

    /**
     * @param temperature BatteryManager's temperature, in tenths of a degree Celsius
     * @param unit        1 for Celsius, any other value for Fahrenheit
     * @return the number, one decimal, and the unit symbol
     */
    public static String[] formatTemperature(int temperature, int unit) {
        // For example, 365 gives 36.5 °C or 97.7 °F.
        float celsius = temperature / 10f;
        if (unit == 1) {
            // Locale.US keeps a dot as the decimal separator whatever the default locale.
            return new String[]{String.format(Locale.US, "%.1f", celsius), "°C"};
        }
        return new String[]{String.format(Locale.US, "%.1f", celsius * 9f / 5f + 32f), "°F"};
    }

    /**
     * Brings a Fahrenheit reading back to Celsius.
     */
    public static float convertTemperature(float fahrenheit) {
        // For example, 97.7 gives 36.5.
        return (fahrenheit - 32f) * 5f / 9f;
    }

    /**
     * Formats a duration as hours, minutes and seconds, e.g. 3725000 gives "01:02:05".
     */
    public static String formatDuration(long millis) {
        // Negative durations show as 00:00:00, and hours do not wrap at 24: 90000000 gives
        // "25:00:00".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
