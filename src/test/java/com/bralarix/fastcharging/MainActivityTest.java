/*
 * Runs MainActivity under Robolectric and checks its behaviour through what the app leaves behind.
 * A start shows the home fragment, starts AppService and adds one to the stored start counter.
 * Back shows a rating prompt until the stored five-star flag is set. A language-change broadcast
 * recreates the activity with home in the new language. The tests read and seed the app's own
 * preferences by key, so those key strings are part of what is checked.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.dialog.MessageDialog;
import com.bralarix.fastcharging.dialog.RatingDialog;
import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.home.HomeFragment;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.util.ActionConstants;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fetched when JUnit builds the instance for a test method, so it points at that test's
     * application and its stored values.
     */
    private final AppPreferences preferences = AppHelper.getPreferences(RuntimeEnvironment.getApplication());

    /**
     * Uses the framework fragment manager, so a HomeFragment added through another manager would
     * not count.
     */
    private static boolean showsHome(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment;
    }

    @Test
    public void startShowsHomeStartsServiceAndCountsTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Marking the write-settings app-op as errored leaves the app without that permission,
        // which is what brings up the grant prompt checked below.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(showsHome(activity));
        // Pops the first service-start intent recorded for the application; a second call would
        // return the next one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, PrefHelper.getInt(preferences, "total_time_use_app", 0));
        // First start asks for the write-settings grant.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);

        // A second start in the same test shares the stored counter, so each start adds one: 1,
        // then 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, PrefHelper.getInt(preferences, "total_time_use_app", 0));
    }

    @Test
    public void backAsksForRatingUntilTheUserRated() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertEquals(RatingDialog.ExitMode.MODE_BACK, ((RatingDialog) dialog).mode);
        assertFalse(activity.isFinishing());

        // Seeding the flag before the next start is enough to switch off the prompt for that
        // activity.
        PrefHelper.putBoolean(preferences, "is_user_review_with_five_stars", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Captured before back is pressed, so the identity check below proves that back showed no
        // new dialog.
        dialog = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChangeRecreatesHomeInTheNewLanguage() {
        // Activities of earlier tests, never destroyed, stay registered with the singleton.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The controller is kept because a recreate swaps the instance it holds; get() afterwards
        // returns the new activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();

        // Stored before the broadcast, so the value is already in place when the activity is
        // recreated.
        PrefHelper.putString(preferences, "my_battery_saver_language", "fr");
        LocalBroadcastManager.getInstance(first).sendBroadcast(new Intent(ActionConstants.ACTION_LANGUAGE_CHANGED));
        // LocalBroadcastManager delivers through a main-looper handler, so nothing reacts until
        // this idle runs.
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity second = controller.get();
        assertNotSame(first, second);
        assertTrue(showsHome(second));
        // A recreate is not a new start.
        assertEquals(1, PrefHelper.getInt(preferences, "total_time_use_app", 0));

        // A 40-of-100 battery update goes to the application as a regular broadcast; once idled,
        // the recreated home's optimize button must show the French text.
        BatteryInfo info = new BatteryInfo();
        info.level = 40;
        info.scale = 100;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND")
                .putExtra("battery_info_key", info));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Optimiser", ((Button) second.findViewById(R.id.home_btn_optimize)).getText().toString());
    }
}
