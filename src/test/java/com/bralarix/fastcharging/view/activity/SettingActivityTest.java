/*
 * Checks the settings screen: each switch against its stored key, the switch's drawing and saved
 * state, the service commands sent by the notification switch, the temperature unit item and the
 * language picker. Each open builds a new activity through create, start and resume, so what one
 * open stores is what the next one reads. Switches are read through the view's private checked
 * field and driven by touch events, so the stored value and the view's own state are both
 * exercised as a user would change them.
 */
package com.bralarix.fastcharging.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.ui.MySwitchView;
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
public class SettingActivityTest {
    /**
     * Parallel to KEYS: the switch at each index stores its value under the key at the same index,
     * so both arrays must keep the same order and length.
     */
    private static final int[] SWITCHES = {R.id.sw_sound_setting, R.id.sw_no_prompt,
            R.id.sw_enable_notification, R.id.sw_enable_fast_charge_when_connected,
            R.id.sw_auto_close_app_when_screen_off, R.id.sw_disable_auto_sync,
            R.id.sw_turn_off_bluetooth, R.id.sw_reduce_brightness};
    private static final String[] KEYS = {"is_sound_enable", "key_setting_no_prompt_evening",
            "is_notification_enable", "is_auto_fast_charge_enable",
            "is_auto_close_app_when_screen_off_enable", "disable_auto_sync", "turn_off_bluetooth",
            "reduce_brightness"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = AppHelper.getPreferences(app);

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static boolean shown(Activity activity, int id) {
        return ReflectionHelpers.getField(activity.findViewById(id), "checked");
    }

    /** A finger tap: down then up. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one time and a point 5 pixels in from the top left, so they land
        // inside the view and form a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void eachSwitchShowsItsStoredValueAndKeepsAFlip() {
        // The only key saved beforehand, as off; every other key has never been written.
        PrefHelper.put(preferences, "turn_off_bluetooth", false);
        SettingActivity activity = open();
        for (int i = 0; i < SWITCHES.length; i++) {
            // Never-saved keys show as on.
            assertEquals(KEYS[i], !KEYS[i].equals("turn_off_bluetooth"), shown(activity, SWITCHES[i]));
            // Each tap flips the switch and is expected to store the new value.
            tap(activity.findViewById(SWITCHES[i]));
        }
        SettingActivity reopened = open();
        for (int i = 0; i < SWITCHES.length; i++) {
            // After one tap each, turn_off_bluetooth has gone from off to on and every other key
            // from on to off.
            boolean flipped = KEYS[i].equals("turn_off_bluetooth");
            // The default given is the opposite of the expected value, so a key that was never
            // written fails here instead of passing on its default.
            assertEquals(KEYS[i], flipped, PrefHelper.get(preferences, KEYS[i], !flipped));
            assertEquals(KEYS[i], flipped, shown(reopened, SWITCHES[i]));
        }
    }

    /** How far onDraw moves the thumb: its first translate. */
    private static float thumbOffset(View view) {
        // NaN marks that no translate has been seen yet, so only the first dx is kept.
        float[] offset = {Float.NaN};
        view.draw(new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                if (Float.isNaN(offset[0])) offset[0] = dx;
                super.translate(dx, dy);
            }
        });
        return offset[0];
    }

    @Test
    public void switchThatIsOnStaysDrawnOnAndSurvivesARestoreAfterProcessDeath() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        MySwitchView sound = controller.get().findViewById(R.id.sw_sound_setting);
        float on = thumbOffset(sound);
        // The sound key was never saved, so the switch starts on and its thumb is drawn shifted
        // right.
        assertTrue(on > 0);
        // Setting on while already on must leave the thumb where it was.
        sound.setChecked(true);
        assertEquals(on, thumbOffset(sound), 0.01f);

        // The saved state goes through a parcel, as when the process is killed in the background.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds so the bundle is read from the start of what was written.
        parcel.setDataPosition(0);
        // The class loader lets any custom Parcelable in the saved state be rebuilt.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // setup(restored) hands the bundle to both the create and the restore steps, as after the
        // process was killed.
        assertTrue(shown(Robolectric.buildActivity(SettingActivity.class).setup(restored).get(), R.id.sw_sound_setting));
    }

    @Test
    public void notificationSwitchStopsAndStartsTheServiceNotification() {
        // The switch starts on, so the first tap turns it off and starts the service with the stop
        // action.
        tap(open().findViewById(R.id.sw_enable_notification));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), stop.getComponent().getClassName());
        assertEquals("bestcharger.batterymaster.battery.bralarix.ACTION_STOP_FOREGROUND_NOTIFICATION", stop.getAction());

        // The new screen reads the stored off value, so this tap turns it back on and sends the
        // start action.
        tap(open().findViewById(R.id.sw_enable_notification));
        assertEquals("bestcharger.batterymaster.battery.bralarix.ACTION_START_FOREGROUND_NOTIFICATION",
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void temperatureItemFlipsBetweenCelsiusAndFahrenheit() {
        // A stray stored value reads as Fahrenheit and the first flip resets it to Celsius.
        PrefHelper.put(preferences, "temperature_unit", 5);
        SettingActivity activity = open();
        View item = activity.findViewById(R.id.item_settings_change_temperature_unit);
        TextView detail = activity.findViewById(R.id.item_settings_change_temperature_unit_detail);
        assertEquals("Fahrenheit", detail.getText().toString());
        item.performClick();
        assertEquals("Celsius", detail.getText().toString());
        // Celsius is stored as 1 and Fahrenheit as 0.
        assertEquals(1, PrefHelper.get(preferences, "temperature_unit", -1));
        item.performClick();
        assertEquals("Fahrenheit", detail.getText().toString());
        assertEquals(0, PrefHelper.get(preferences, "temperature_unit", -1));
    }

    @Test
    public void pickedLanguageIsStoredAppliedAndBroadcast() {
        // The manager is a process-wide singleton: drop receivers left by earlier tests' screens.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Counts the language-change broadcasts received.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(ActionConstants.ACTION_LANGUAGE_CHANGED));
        SettingActivity activity = open();

        // Picking the language already in use changes nothing.
        pickLanguage(activity, 0);
        // Position 0 is the language already in use, so nothing is stored and nothing is
        // broadcast.
        assertNull(PrefHelper.get(preferences, "my_battery_saver_language", (String) null));
        assertEquals(0, broadcasts[0]);

        pickLanguage(activity, 1);
        // Position 1 stores fr and sends exactly one broadcast.
        assertEquals("fr", PrefHelper.get(preferences, "my_battery_saver_language", ""));
        assertEquals(1, broadcasts[0]);
        // The screen comes back in French.
        assertEquals("Paramètres", open().getTitle().toString());
    }

    private static void pickLanguage(SettingActivity activity, int position) {
        activity.findViewById(R.id.item_settings_change_language).performClick();
        // Runs the click so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The picker offers two languages.
        assertEquals(2, list.getCount());
        // A row view from the adapter is needed for the click; the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs what the choice posts, so the store and the broadcast have happened when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
