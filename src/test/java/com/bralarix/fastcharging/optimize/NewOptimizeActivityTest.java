/*
 * Tests the optimize screen as it is reached from home. openFromHome builds MainActivity, sends a
 * charging broadcast when asked, taps optimize and builds NewOptimizeActivity from the intent home
 * started. While that happens, the scan's AsyncTask is held in scans, so each test decides when it
 * runs. The registered shadows record every package that gets killed and let back finish the
 * activity. The charging test checks the sync, Bluetooth and brightness tweaks, the closing of
 * apps, and the success animation that gates back. The public install, text and visibility helpers
 * are shared with the other test classes.
 */
package com.bralarix.fastcharging.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.bralarix.fastcharging.MainActivity;
import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.model.IgnoredApp;
import com.bralarix.fastcharging.toggles.BluetoothToggle;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingActivityManager.class, FinishOnBackActivityClient.class})
public class NewOptimizeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final AppPreferences prefs = AppHelper.getPreferences(app);
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /** The scan task, held until the test runs it. */
    private final List<Runnable> scans = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The recorded list is static and would otherwise keep packages from earlier tests.
        RecordingActivityManager.killed.clear();
        // The static fast-charge flag would otherwise carry over from an earlier test.
        AppHelper.isFastChargeEnabled = false;
        // The toggle is a singleton: drop the one holding an earlier test's Bluetooth adapter.
        Field bluetooth = BluetoothToggle.class.getDeclaredField("instance");
        bluetooth.setAccessible(true);
        bluetooth.set(null, null);
        // Lottie loads animations on this executor. Running it inline makes animations ready
        // without background threads.
        LottieTask.EXECUTOR = Runnable::run;
        install(app, "com.example.game", 0);
        install(app, "com.example.keep", 0);
        install(app, "com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // Of the three packages, only game can be killed: keep is ignored and system carries the
        // system flag.
        new AppListLoader(app).addIgnoredApps(Collections.singletonList(new IgnoredApp("com.example.keep")));
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Sync on, Bluetooth on and brightness 200 are the starting values that each tweak may
        // change.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
    }

    public static void install(Application app, String packageName, int flags) {
        // A null label leaves the app with no non-localized label.
        install(app, packageName, null, flags);
    }

    public static void install(Application app, String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app a readable name without any string resources.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // The shadow package manager makes the package visible to the app's queries.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps home's optimize button, after the service's battery broadcast when charging. */
    private NewOptimizeActivity openFromHome(boolean charging) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (charging) {
            BatteryInfo info = new BatteryInfo();
            info.level = 50;
            info.scale = 100;
            info.status = BatteryManager.BATTERY_STATUS_CHARGING;
            // This is the same broadcast home receives from the service, here marking the battery
            // as charging.
            app.sendBroadcast(new Intent("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND")
                    .putExtra("battery_info_key", info));
            looper.idle();
        }
        ShadowActivity shadow = shadowOf(main);
        // Drains any activities home started by itself, so the next started activity is the
        // optimize screen.
        while (shadow.getNextStartedActivity() != null) {
            // drop what home started on its own
        }
        main.findViewById(R.id.home_btn_optimize).performClick();
        Intent intent = shadow.getNextStartedActivity();
        scans.clear();
        // Every AsyncTask the optimize screen starts is queued here instead of running.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        // Home's intent carries the isCharging extra that decides whether the tweaks run.
        return Robolectric.buildActivity(NewOptimizeActivity.class, intent).setup().get();
    }

    @Test
    public void optimizeWhileChargingClosesAppsAppliesTweaksThenShowsResults() {
        NewOptimizeActivity activity = openFromHome(true);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The tweaks run while the screen is created, before the scan: brightness drops from 200
        // to 60.
        assertEquals(60, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        scans.remove(0).run();
        // Running the held scan kills only the user app that is not ignored.
        assertEquals(Collections.singletonList("com.example.game"), RecordingActivityManager.killed);
        looper.runOneTask();
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_optimize_scanning_app));
        // The first posted progress update names one of the two scanned packages. The system app
        // is never scanned.
        assertTrue(text(activity, R.id.tv_optimize_scanning_app).matches("Scanning com\\.example\\.(game|keep)"));

        looper.idle();
        assertEquals(View.GONE, visibility(activity, R.id.tv_optimize_scanning_app));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_boosting_boosted_battery));
        assertEquals("Fast charge boosted", text(activity, R.id.tv_boosting_boosted_battery));
        assertTrue(AppHelper.isFastChargeEnabled);
        // Fast charge is switched on both in the static flag and in stored preferences.
        assertTrue(PrefHelper.getBoolean(prefs, "is_fast_charge_enable", false));

        // Back does nothing until the success animation has played to its end.
        activity.onBackPressed();
        // Half a second lets the success animation appear, but it has not yet finished.
        looper.idleFor(Duration.ofMillis(500));
        LottieAnimationView success = activity.findViewById(R.id.animation_success);
        assertEquals(View.VISIBLE, success.getVisibility());
        activity.onBackPressed();
        looper.idle();
        assertFalse(activity.isFinishing());
        // The after-optimize view stays hidden until the animation ends.
        assertEquals(View.GONE, visibility(activity, R.id.view_after_optimize));

        // Marks the animation as visible so it plays. Two seconds of looper time then bring it to
        // its end.
        success.onVisibilityAggregated(true);
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, success.getVisibility());
        assertEquals(View.VISIBLE, visibility(activity, R.id.view_after_optimize));
        assertEquals(View.VISIBLE, visibility(activity, R.id.animation_trophy_finish));
        activity.onBackPressed();
        looper.idle();
        // With the animation done, back finishes the activity through FinishOnBackActivityClient.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tweaksFollowTheirSettingsAndPlainOptimizeLeavesFastChargeOff() {
        PrefHelper.putBoolean(prefs, "disable_auto_sync", false);
        PrefHelper.putBoolean(prefs, "turn_off_bluetooth", false);
        openFromHome(true);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // With both settings off, sync and Bluetooth are left alone, but brightness is still
        // lowered to 60.
        assertEquals(60, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        // Not charging: no tweaks even where they are on, and no fast charge.
        PrefHelper.putBoolean(prefs, "disable_auto_sync", true);
        PrefHelper.putBoolean(prefs, "turn_off_bluetooth", true);
        // Brightness is reset, so an unchanged 200 below shows that no tweak ran.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        NewOptimizeActivity activity = openFromHome(false);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        scans.remove(0).run();
        looper.idle();
        assertEquals("Phone boosted", text(activity, R.id.tv_boosting_boosted_battery));
        assertFalse(AppHelper.isFastChargeEnabled);
        // A plain optimize leaves fast charge off in both the flag and the stored preference.
        assertFalse(PrefHelper.getBoolean(prefs, "is_fast_charge_enable", false));
    }
}
