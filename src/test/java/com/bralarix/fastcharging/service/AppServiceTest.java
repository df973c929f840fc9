/*
 * Drives the app's battery service under Robolectric by sending it system broadcasts and checking
 * what it produces: rebroadcast readings with time estimates, its notification, the fast-charge
 * screen on plug-in, session statistics stored on unplug, background apps closed on screen off,
 * and foreground start and stop. Every broadcast goes through send, which idles the main looper so
 * the service has handled it before the asserts run. A receiver registered in setUp collects each
 * rebroadcast into sent in arrival order, so the tests read results by index, one entry per
 * battery or update broadcast.
 */
package com.bralarix.fastcharging.service;

import static com.bralarix.fastcharging.optimize.NewOptimizeActivityTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.model.IgnoredApp;
import com.bralarix.fastcharging.optimize.NewOptimizeActivity;
import com.bralarix.fastcharging.receiver.ReceiverStatusBattery;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the receiver's clock is the one the test advances.
@Config(instrumentedPackages = "com.bralarix.fastcharging.receiver")
public class AppServiceTest {
    private Application app;
    private AppPreferences preferences;
    /**
     * Filled by the receiver from setUp; JUnit makes a new instance for each test method, so each
     * test starts with an empty list.
     */
    private final List<BatteryInfo> sent = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = AppHelper.getPreferences(app);
        // Registered before the service is created, so every rebroadcast from then on is caught;
        // the reading travels as the battery_info_key extra.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getParcelableExtra("battery_info_key"));
            }
        }, new IntentFilter("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND"));
        // Only created, never started: creation is enough for the broadcasts below to reach the
        // service.
        Robolectric.buildService(AppService.class).create();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling it runs the receivers now,
        // so the next assert sees their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level a plain percentage; temperature is in tenths of a degree
        // Celsius and voltage in millivolts, so 315 and 4100 mean 31.5 °C and 4.1 V.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        send(intent);
    }

    @Test
    public void batteryBroadcastIsRebroadcastWithEstimateAndNotification() {
        // Asked for an update before any battery reading, the service answers with a level of -1.
        send(new Intent("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_NEED_UPDATE"));
        assertEquals(-1, sent.get(0).level);

        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        BatteryInfo info = sent.get(1);
        assertEquals(50, info.level);
        assertEquals(315, info.temperature);
        assertEquals(4100, info.voltage);
        assertEquals(10, info.hourLeft);
        assertEquals(0, info.minLeft);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = shadowOf(manager).getNotification(8888).extras.getCharSequence("android.title").toString();
        // The title carries the level and the Celsius temperature, 31.5 from the raw 315.
        assertTrue(title, title.contains("50%") && title.contains("31.5"));

        // The first charging broadcast already gets the time to full.
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(3, sent.get(2).hourLeft);
        // Same level, only the plug changes: AC is expected to halve the USB estimate, from 3 h to
        // 1 h 30 min.
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, sent.get(3).hourLeft);
        assertEquals(30, sent.get(3).minLeft);

        // A later request repeats the last reading, level 40, instead of -1.
        send(new Intent("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_NEED_UPDATE"));
        assertEquals(40, sent.get(4).level);
    }

    @Test
    public void plugInOpensFastChargeScreenUnlessDisabled() {
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewOptimizeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isCharging", false));

        // The earlier launch was already taken from the queue, so null means this plug-in started
        // nothing new.
        PrefHelper.put(preferences, "is_auto_fast_charge_enable", false);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unplugRecordsSessionStatistics() {
        // Set by hand so the unplug below can be seen to clear it both in memory and in the stored
        // setting.
        AppHelper.isFastChargeEnabled = true;
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        battery(95, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // The session length comes from the shadowed clock: 30 × 60 × 1000 = 1,800,000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Charging from 10% to 95% without reaching full is expected to count as healthy.
        assertEquals(1, PrefHelper.getInt(preferences, "key_charge_healthy", 0));
        assertEquals("AC charger", PrefHelper.getString(preferences, "last_charge_type", ""));
        assertEquals(10, PrefHelper.getInt(preferences, "last_charge_start_level", 0));
        assertEquals(95, PrefHelper.getInt(preferences, "last_charge_stop_level", 0));
        assertEquals(30 * 60 * 1000L, PrefHelper.getLong(preferences, "last_charge_time", 0));
        // -1 records that this session never reached full.
        assertEquals(-1L, PrefHelper.getLong(preferences, "key_full_charge_duration", 0));
        assertTrue(!AppHelper.isFastChargeEnabled && !PrefHelper.getBoolean(preferences, "is_fast_charge_enable", true));

        // Full, then still plugged for five minutes: overcharged by three; the sound plays once.
        PrefHelper.put(preferences, "key_setting_no_prompt_evening", false);
        int[] created = new int[1];
        // Counts every MediaPlayer created; two full readings in a row are expected to create only
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0]++);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Full is first seen 10 minutes after plugging in, and those 600,000 ms become the
        // full-charge duration.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, created[0]);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // Five minutes plugged after full are stored as 180,000 ms, three minutes, of overcharge.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(1, PrefHelper.getInt(preferences, "key_charge_overcharged", 0));
        assertEquals(3 * 60 * 1000L, PrefHelper.getLong(preferences, "key_overcharged_charge_time", 0));
        assertEquals(10 * 60 * 1000L, PrefHelper.getLong(preferences, "key_full_charge_duration", 0));

        // A session that starts full counts as a normal charge.
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // No reading arrives between connect and disconnect, so the state in force is the 100%
        // full reading left from the session above.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(1, PrefHelper.getInt(preferences, "key_charge_normal", 0));

        // With the sound off, the overcharge still counts from the first full broadcast.
        PrefHelper.put(preferences, "is_sound_enable", false);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        // The second full reading does not restart the count: disconnect comes 5 minutes after the
        // first one, giving 3 minutes again.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(2, PrefHelper.getInt(preferences, "key_charge_overcharged", 0));
        // The overcharge time is replaced for each session, not summed, while the overcharged
        // count goes from 1 to 2.
        assertEquals(3 * 60 * 1000L, PrefHelper.getLong(preferences, "key_overcharged_charge_time", 0));
    }

    @Test
    public void screenOffClosesAppsNotIgnored() {
        install(app, "com.example.closed", 0);
        install(app, "com.example.kept", 0);
        new AppListLoader(app).addIgnoredApps(Collections.singletonList(new IgnoredApp("com.example.kept")));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps only the last package passed to killBackgroundProcesses, so the closed
        // app was killed and the kept one was not killed after it.
        assertEquals("com.example.closed", shadowOf(activityManager).getBackgroundPackage());
    }

    @Test
    public void notificationActionsStopAndStartForeground() {
        // A separate instance whose shadow shows the foreground state; start ids 1 and 2 follow
        // each other as the system would hand them out.
        ServiceController<AppService> controller = Robolectric.buildService(AppService.class).create();
        AppService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        controller.withIntent(new Intent("bestcharger.batterymaster.battery.bralarix.ACTION_STOP_FOREGROUND_NOTIFICATION")).startCommand(0, 1);
        assertTrue(shadowOf(service).isForegroundStopped());
        controller.withIntent(new Intent("bestcharger.batterymaster.battery.bralarix.ACTION_START_FOREGROUND_NOTIFICATION")).startCommand(0, 2);
        assertTrue(!shadowOf(service).isForegroundStopped());
    }

    @Test
    public void bootStartsService() {
        // Called directly rather than through a broadcast; boot completed is expected to start the
        // service.
        new ReceiverStatusBattery().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
    }
}
