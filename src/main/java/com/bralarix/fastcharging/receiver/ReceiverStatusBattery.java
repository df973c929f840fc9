/*
 * Keeps a running battery snapshot from screen, power and battery-change broadcasts, and turns it
 * into charge-time estimates, a status notification and per-session charge statistics. register
 * must run before any broadcast arrives, because onReceive uses the application context,
 * preferences and ringer toggle it stores. Battery-changed broadcasts refresh the snapshot, send
 * it on under a custom action and update the notification. Power-connected starts a charging
 * session and may open the optimize screen; power-disconnected classifies the session as
 * overcharged, healthy or normal in preferences and then resets the session fields. Screen-off can
 * kill background processes of other installed apps.
 */
package com.bralarix.fastcharging.receiver;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.estimate.ChargeTimeCalculator;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.NotificationHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.model.IgnoredApp;
import com.bralarix.fastcharging.optimize.NewOptimizeActivity;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.toggles.RingerModeToggle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ReceiverStatusBattery extends BroadcastReceiver {
    /**
     * One snapshot, overwritten field by field on every battery-changed broadcast; the
     * update-request case sends it as it stands, so it holds the latest reading or the defaults if
     * none has arrived yet.
     */
    private BatteryInfo batteryInfo = new BatteryInfo();
    private Context appContext = null;
    private AppPreferences preferences;
    private RingerModeToggle ringerModeToggle;
    /**
     * Holds the last recognised plug name; an unknown plug type leaves it unchanged, and
     * disconnect does not clear it, so it can carry over between sessions.
     */
    private String lastChargeType = "";
    /**
     * Set on power-connected and reset to -1 on disconnect; -1 means no session was seen, which
     * stops the statistics from being written.
     */
    private long chargeStartTime = -1;
    private long fullChargeTime = -1;
    /**
     * Taken from the snapshot at connect time and never reset, so it is the level of the last
     * battery-changed reading before the plug went in.
     */
    private int chargeStartLevel = -1;
    private int soundPlayCount = 0;
    /**
     * Only connect and disconnect broadcasts change this, so a charge already running when the
     * receiver registers gets no full-charge sound.
     */
    private boolean powerConnected = false;

    public final void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    /**
     * Storing the application context lets the receiver outlive the component that registered it,
     * and unregister must be given a context that reaches the same registration.
     */
    public final void register(Context context) {
        appContext = context.getApplicationContext();
        preferences = AppHelper.getPreferences(appContext);
        ringerModeToggle = RingerModeToggle.getInstance(appContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // This custom action lets other components ask for the current snapshot without waiting
        // for the next system battery broadcast.
        intentFilter.addAction("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_NEED_UPDATE");
        // Battery-changed is a sticky broadcast, so registering delivers the last one at once and
        // the snapshot fills soon after start.
        appContext.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                // Every preference read here defaults to true when it has never been set.
                if (PrefHelper.get(preferences, "is_auto_close_app_when_screen_off_enable", true)) {
                    closeBackgroundApps();
                }
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                // A missing level extra gives 0; the level is then used directly as a percent,
                // compared with 100 and passed to the estimator.
                batteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                batteryInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                batteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                batteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                batteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                batteryInfo.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
                boolean isCharging = false;

                batteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Full status counts as charging, so a full battery still on the plug gets the
                // full-charge handling and a time-to-full estimate.
                if (batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING
                        || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                }
                // fullChargeTime keeps the first full broadcast of the session; disconnect resets
                // it to -1. soundPlayCount is a once-per-session latch for the sound.
                if (isCharging && batteryInfo.level == 100) {
                    if (fullChargeTime == -1) {
                        fullChargeTime = System.currentTimeMillis();
                    }
                    // The sound plays only outside the evening window, or always if that setting
                    // is off.
                    if (PrefHelper.get(preferences, "is_sound_enable", true) && isPromptAllowed()) {
                        if (soundPlayCount == 0 && powerConnected) {
                            if (ringerModeToggle != null) {
                                ringerModeToggle.raiseVolume();
                            }
                            playSound(appContext, R.raw.charge_over);
                            soundPlayCount++;
                        }
                    }
                }
                if (isCharging) {
                    // The plug type is read only while charging; when discharging the field keeps
                    // its previous value.
                    batteryInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // An empty name means an unknown plug code, and then the previous name is
                    // kept.
                    if (!getPlugTypeName(batteryInfo.plugged).equals("")) {
                        lastChargeType = getPlugTypeName(batteryInfo.plugged);
                    }
                    Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_BATTERY_CHANGED : " + lastChargeType);
                    boolean isUSBConnected = false;
                    if (batteryInfo.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                        isUSBConnected = true;
                    }
                    if (isUSBConnected) {
                        // Example: 135 minutes gives 2 hours and 15 minutes; 1300 minutes gives 21
                        // hours, capped to 20, while minLeft stays 40.
                        int minutesLeft = ChargeTimeCalculator.remainingMinutes(batteryInfo.level, ChargeTimeCalculator.ChargerType.USB);
                        batteryInfo.hourLeft = minutesLeft / 60;
                        if (batteryInfo.hourLeft > 20) batteryInfo.hourLeft = 20;
                        batteryInfo.minLeft = minutesLeft % 60;
                    } else {
                        // Every charging source other than USB, wireless included, uses the AC
                        // estimate.
                        int minutesLeft = ChargeTimeCalculator.remainingMinutes(batteryInfo.level, ChargeTimeCalculator.ChargerType.AC);
                        batteryInfo.hourLeft = minutesLeft / 60;
                        if (batteryInfo.hourLeft > 20) batteryInfo.hourLeft = 20;
                        batteryInfo.minLeft = minutesLeft % 60;
                    }
                } else {
                    // When not charging, the estimate is remaining use time rather than time to
                    // full.
                    int minutesLeft = ChargeTimeCalculator.remainingUseMinutes(batteryInfo.level);
                    batteryInfo.hourLeft = minutesLeft / 60;
                    if (batteryInfo.hourLeft > 20) batteryInfo.hourLeft = 20;
                    batteryInfo.minLeft = minutesLeft % 60;
                }

                // The received intent is reused, so the outgoing broadcast keeps the system
                // battery extras and adds the snapshot under its key.
                intent.setAction("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND");
                intent.putExtra("battery_info_key", batteryInfo);
                appContext.sendBroadcast(intent);
                if (PrefHelper.get(preferences, "is_notification_enable", true)) {
                    NotificationHelper.getInstance(appContext).updateNotification(batteryInfo.level, batteryInfo.temperature, batteryInfo.hourLeft, batteryInfo.minLeft, isCharging);
                }
                break;

            // Answers a request by sending the current snapshot without reading a new battery
            // state.
            case "bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_NEED_UPDATE":
                intent.setAction("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND");
                intent.putExtra("battery_info_key", batteryInfo);
                appContext.sendBroadcast(intent);
                break;

            case Intent.ACTION_POWER_CONNECTED:
                powerConnected = true;
                chargeStartLevel = batteryInfo.level;
                chargeStartTime = System.currentTimeMillis();
                if (PrefHelper.get(preferences, "is_auto_fast_charge_enable", true)) {
                    // At 100 percent the fast-charge steps are skipped.
                    if (batteryInfo.level != 100) {
                        AppHelper.sendAction(appContext, "action_update_when_do_fast_charge_from_service");
                        Intent optimizeIntent = new Intent(appContext, NewOptimizeActivity.class);
                        // NEW_TASK is required because the activity is started from an application
                        // context, not from an activity.
                        optimizeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        optimizeIntent.putExtra("isCharging", true);
                        optimizeIntent.putExtra("isEnableFastChargeFromService", true);
                        try {
                            appContext.startActivity(optimizeIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                powerConnected = false;
                // Without a prior connect this value is meaningless; the check below then skips
                // the statistics.
                long chargeDuration = System.currentTimeMillis() - chargeStartTime;
                if (chargeStartTime != -1) {
                    Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_POWER_DISCONNECTED : " + lastChargeType);
                    if (lastChargeType != null && !lastChargeType.equals("")) {
                        PrefHelper.put(preferences, "last_charge_type", lastChargeType);
                    }
                    PrefHelper.put(preferences, "last_charge_start_level", chargeStartLevel);
                    PrefHelper.put(preferences, "last_charge_stop_level", batteryInfo.level);
                    PrefHelper.put(preferences, "last_charge_time", chargeDuration);
                    // Still plugged in more than two minutes after reaching full
                    boolean isOverCharged = false;
                    // Overcharge means more than 120000 ms passed between the first full-level
                    // reading and unplugging. The stored overcharge time excludes those first 2
                    // minutes.
                    if (fullChargeTime > 0 && System.currentTimeMillis() - fullChargeTime > 2 * 60 * 1000) {
                        isOverCharged = true;
                    }
                    if (isOverCharged) {
                        PrefHelper.put(preferences, "key_charge_overcharged",
                                PrefHelper.get(preferences, "key_charge_overcharged", 0) + 1);
                        PrefHelper.put(preferences, "key_overcharged_charge_time",
                                System.currentTimeMillis() - fullChargeTime - 2 * 60 * 1000);
                    } else if (chargeStartLevel < 20 && batteryInfo.level >= 90) {
                        PrefHelper.put(preferences, "key_charge_healthy",
                                PrefHelper.get(preferences, "key_charge_healthy", 0) + 1);
                        // -1 marks "no overcharge" and overwrites the previous session's value, so
                        // the key always describes the latest session.
                        PrefHelper.put(preferences, "key_overcharged_charge_time", -1L);
                    } else {
                        PrefHelper.put(preferences, "key_charge_normal",
                                PrefHelper.get(preferences, "key_charge_normal", 0) + 1);
                        PrefHelper.put(preferences, "key_overcharged_charge_time", -1L);
                    }
                    // Example: connected at T and full at T plus 90 minutes stores 5400000 ms; a
                    // session that did not end at 100 stores -1.
                    if (chargeStartLevel < 100 && batteryInfo.level == 100) {
                        PrefHelper.put(preferences, "key_full_charge_duration", fullChargeTime - chargeStartTime);
                    } else {
                        PrefHelper.put(preferences, "key_full_charge_duration", -1L);
                    }
                }
                // These two lines run on every disconnect, even with no session, so fast charge is
                // always switched off when unplugged.
                AppHelper.isFastChargeEnabled = false;
                PrefHelper.put(preferences, "is_fast_charge_enable", false);
                // The start level and plug name are not reset here; the next connect and charging
                // reading overwrite them.
                soundPlayCount = 0;
                fullChargeTime = -1;
                chargeStartTime = -1;
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                Intent serIntent = new Intent(context, AppService.class);
                // From Android O a background start must use startForegroundService, and the
                // service must then call startForeground.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serIntent);
                } else {
                    context.startForegroundService(serIntent);
                }
                break;
        }
    }

    /**
     * Closes the installed non-system apps that are not on the ignore list, as the optimize screen
     * does.
     */
    private void closeBackgroundApps() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> ignoredPackages = new HashSet<>();
        // Ignored package names go into a set so each installed app is checked in constant time.
        for (IgnoredApp app : new AppListLoader(appContext).getIgnoredApps()) {
            ignoredPackages.add(app.getPackageName());
        }
        // Flags 0 asks for all installed apps; system apps, this app and ignored packages are left
        // alone.
        for (ApplicationInfo info : appContext.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(appContext.getPackageName())
                    && !ignoredPackages.contains(info.packageName)) {
                activityManager.killBackgroundProcesses(info.packageName);
            }
        }
    }

    /**
     * Each call creates its own player, which releases itself when playback completes; an
     * exception is printed and the sound skipped.
     */
    public void playSound(Context context, int soundResId) {
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, soundResId);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts are allowed from 8:00 up to 22:59; for example 22:59 gives true while 23:00 and 7:59
     * give false. With the setting off every hour is allowed.
     */
    private boolean isPromptAllowed() {
        if (PrefHelper.get(preferences, "key_setting_no_prompt_evening", true)) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int hours = c.get(Calendar.HOUR_OF_DAY);
            if (hours < 23 && hours >= 8) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Maps plug codes to display names; any other code, including 0 for unplugged, gives an empty
     * string, which callers test for.
     */
    private String getPlugTypeName(int plugType) {
        if (plugType == BatteryManager.BATTERY_PLUGGED_USB)
            return "USB port";
        else if (plugType == BatteryManager.BATTERY_PLUGGED_AC)
            return "AC charger";
        else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
            return "Wireless";
        return "";
    }
}
