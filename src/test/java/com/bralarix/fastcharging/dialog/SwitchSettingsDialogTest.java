/*
 * Tests the quick-settings dialog, whose tiles each show an icon for the current system state and
 * act on tap and long tap. A tap changes Wi-Fi, Bluetooth or the ringer directly, and the tile is
 * held until the matching system broadcast reports the new state. Airplane mode, location and
 * mobile data open their settings screens instead. Brightness and screen timeout step through
 * fixed Settings.System values, or ask for the write-settings permission when it is missing. The
 * toggles are process-wide singletons, so setUp clears them, and each test opens a dialog with
 * open() and idles the main looper before asserting.
 */
package com.bralarix.fastcharging.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarix.fastcharging.toggles.AirplaneModeToggle;
import com.bralarix.fastcharging.toggles.BluetoothToggle;
import com.bralarix.fastcharging.toggles.BrightnessToggle;
import com.bralarix.fastcharging.toggles.LocationToggle;
import com.bralarix.fastcharging.toggles.MobileDataToggle;
import com.bralarix.fastcharging.toggles.RingerModeToggle;
import com.bralarix.fastcharging.toggles.ScreenTimeoutController;
import com.bralarix.fastcharging.toggles.WifiToggle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import bestcharger.batterymaster.battery.bralarix.R;

@RunWith(RobolectricTestRunner.class)
public class SwitchSettingsDialogTest {
    private Application app;
    private ContentResolver resolver;
    /**
     * A plain activity hosts the dialog; its window is where the brightness level is applied.
     */
    private Activity activity;
    /**
     * Set by open(); the helpers below read views from whichever dialog this holds.
     */
    private SwitchSettingsDialog dialog;

    /** The toggles are process-wide singletons: drop those left by an earlier test's application. */
    @Before
    public void setUp() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and every test fails in setUp.
        for (Class<?> c : new Class<?>[]{AirplaneModeToggle.class, BluetoothToggle.class, BrightnessToggle.class,
                LocationToggle.class, MobileDataToggle.class, RingerModeToggle.class,
                ScreenTimeoutController.class, WifiToggle.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A static field, so the receiver argument is null.
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the dialog as home's quick-settings button does. */
    private void open() {
        dialog = new SwitchSettingsDialog(activity);
        dialog.show();
        // Idles so any main-looper work queued while showing has run before assertions.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int imageId) {
        // Maps a tile's image to the drawable resource id it was created from, so icons are
        // compared as R.drawable ids.
        return shadowOf(((ImageView) dialog.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private View tile(int id) {
        return dialog.findViewById(id);
    }

    private String nextStartedAction() {
        // Removes the returned intent from the recorded queue, so each started screen is checked
        // once and in order.
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void tilesShowStatesAndTapsSwitchWifiBluetoothAndRinger() {
        // Initial states are Wi-Fi on, Bluetooth off, ringer normal, brightness 255 and timeout
        // 60000 ms, matched by the icons below; airplane, location and data read as off.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        open();

        assertEquals(R.drawable.settings_app_wifi_on, icon(R.id.shortcut_img_wifi));
        assertEquals(R.drawable.settings_app_bluetooth_off, icon(R.id.shortcut_img_bluetooth));
        // Ringer normal shows the full-volume icon; vibrate later shows volume_0.
        assertEquals(R.drawable.settings_app_volume_100, icon(R.id.shortcut_img_volume));
        assertEquals(R.drawable.settings_app_airplane_off, icon(R.id.shortcut_img_airplane));
        assertEquals(R.drawable.settings_app_gps_off, icon(R.id.shortcut_img_gps));
        assertEquals(R.drawable.settings_app_data_off, icon(R.id.shortcut_img_data));
        // Brightness 255 maps to the 100 icon and 60000 ms to the 1m icon.
        assertEquals(R.drawable.settings_app_screen_light_100, icon(R.id.shortcut_img_screen));
        assertEquals(R.drawable.settings_app_timeout_1m, icon(R.id.shortcut_img_screen_timeout));

        // Wi-Fi: the tap switches it off, shows the tip and holds the tile until the system reports.
        TextView tip = dialog.findViewById(R.id.buttons_tip);
        tile(R.id.shortcut_linear_wifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.turning_off), tip.getText().toString());
        // The tap alone leaves the tile disabled; only the state broadcast below releases it and
        // hides the tip.
        assertFalse(tile(R.id.shortcut_linear_wifi).isEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertEquals(R.drawable.settings_app_wifi_off, icon(R.id.shortcut_img_wifi));
        assertTrue(tile(R.id.shortcut_linear_wifi).isEnabled());
        assertEquals(View.INVISIBLE, tip.getVisibility());

        // Bluetooth: switched on the same way.
        tile(R.id.shortcut_linear_bluetooth).performClick();
        assertTrue(bluetooth.isEnabled());
        // The tip text follows the direction of the switch: turning_on here, turning_off for
        // Wi-Fi.
        assertEquals(app.getString(R.string.turning_on), tip.getText().toString());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(R.drawable.settings_app_bluetooth_on, icon(R.id.shortcut_img_bluetooth));
        assertTrue(tile(R.id.shortcut_linear_bluetooth).isEnabled());

        // Ringer: normal goes to vibrate.
        tile(R.id.shortcut_linear_volume).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Sent with no extra, yet the icon still updates to the mode the tap already set.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.settings_app_volume_0, icon(R.id.shortcut_img_volume));
        assertTrue(tile(R.id.shortcut_linear_volume).isEnabled());

        // Settings the system keeps to itself open their screens instead.
        tile(R.id.shortcut_linear_airplane).performClick();
        // Each of these taps starts one settings activity, popped in turn by nextStartedAction.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStartedAction());
        tile(R.id.shortcut_linear_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedAction());
        tile(R.id.shortcut_linear_data).performClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextStartedAction());
    }

    @Test
    public void brightnessAndTimeoutStepThroughTheirValuesAndWrap() {
        // Starting at 60 and 15000 ms gives the 10 and 15s icons; each tap then moves to the next
        // value.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 60);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        open();
        assertEquals(R.drawable.settings_app_screen_light_10, icon(R.id.shortcut_img_screen));
        assertEquals(R.drawable.settings_app_timeout_15s, icon(R.id.shortcut_img_screen_timeout));

        // Brightness steps from 60 to 180 to 255 and wraps back to 60, with icons 50, 100 and 10
        // for the values reached.
        int[] brightness = {180, 255, 60};
        int[] brightnessIcons = {R.drawable.settings_app_screen_light_50, R.drawable.settings_app_screen_light_100,
                R.drawable.settings_app_screen_light_10};
        for (int i = 0; i < brightness.length; i++) {
            tile(R.id.shortcut_linear_screen).performClick();
            // Disabled right after the tap; the write and refresh are checked only after the
            // looper idles.
            assertFalse(tile(R.id.shortcut_linear_screen).isEnabled());
            idle();
            assertEquals(brightness[i], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
            // The activity window gets the same level as a fraction from 0 to 1, e.g. 180/255 ≈
            // 0.706, within 0.001.
            assertEquals(brightness[i] / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
            assertEquals(brightnessIcons[i], icon(R.id.shortcut_img_screen));
            assertTrue(tile(R.id.shortcut_linear_screen).isEnabled());
        }

        // Timeout steps through 15 s, 30 s, 1 min and 5 min, then wraps to 15 s; values are in
        // milliseconds.
        int[] timeouts = {30000, 60000, 300000, 15000};
        int[] timeoutIcons = {R.drawable.settings_app_timeout_30s, R.drawable.settings_app_timeout_1m,
                R.drawable.settings_app_timeout_5m, R.drawable.settings_app_timeout_15s};
        for (int i = 0; i < timeouts.length; i++) {
            tile(R.id.shortcut_linear_screen_timeout).performClick();
            assertFalse(tile(R.id.shortcut_linear_screen_timeout).isEnabled());
            idle();
            assertEquals(timeouts[i], Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
            assertEquals(timeoutIcons[i], icon(R.id.shortcut_img_screen_timeout));
            assertTrue(tile(R.id.shortcut_linear_screen_timeout).isEnabled());
        }

        // A timeout set elsewhere between two steps shows as the step below it.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        // 120000 ms lies between the 60000 and 300000 steps. No broadcast is sent, so the icon
        // moving from 15s to 1m shows the dialog follows the stored setting itself.
        idle();
        assertEquals(R.drawable.settings_app_timeout_1m, icon(R.id.shortcut_img_screen_timeout));
    }

    @Test
    public void withoutWriteSettingsBrightnessAndTimeoutOpenThePermissionScreen() {
        // An errored write-settings app-op leaves the app without that permission.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 60);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        open();

        ShadowActivity shadowActivity = shadowOf(activity);
        for (int id : new int[]{R.id.shortcut_linear_screen, R.id.shortcut_linear_screen_timeout}) {
            tile(id).performClick();
            // The permission screen is started for result, so it is read from the for-result
            // queue; the tile stays enabled because no change is pending.
            ShadowActivity.IntentForResult request = shadowActivity.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
            assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
            assertEquals(200, request.requestCode);
            assertTrue(tile(id).isEnabled());
        }
        // Neither setting is written while the permission is missing.
        assertEquals(60, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void dismissedDialogNoLongerFollowsTheToggles() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        // The first dialog is kept so its icon can still be read after dismissal.
        SwitchSettingsDialog dismissed = dialog;
        dismissed.dismiss();
        open();
        // Only the open dialog should follow this change; the dismissed one keeps the full-volume
        // icon it had.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.settings_app_volume_0, icon(R.id.shortcut_img_volume));
        // Points icon() at the dismissed dialog, whose views still exist after dismiss.
        dialog = dismissed;
        assertEquals(R.drawable.settings_app_volume_100, icon(R.id.shortcut_img_volume));
    }

    @Test
    public void dataLongTapOpensTheSettingsWhenTheWirelessScreenIsMissing() {
        // Registers only the general settings activity, answering ACTION_SETTINGS with the default
        // category.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // wireless screen is truly absent and the dialog has to fall back.
        shadowOf(app).checkActivities(true);
        open();
        // true means the long tap was consumed.
        assertTrue(tile(R.id.shortcut_linear_data).performLongClick());
        assertEquals(Settings.ACTION_SETTINGS, nextStartedAction());
    }

    @Test
    public void longTapOpensEachSettingsSystemScreen() {
        open();
        // Tiles and expected screens are paired by index; data opens the wireless screen, and
        // screen and timeout both open display settings.
        int[] tiles = {R.id.shortcut_linear_wifi, R.id.shortcut_linear_data, R.id.shortcut_linear_bluetooth,
                R.id.shortcut_linear_volume, R.id.shortcut_linear_airplane, R.id.shortcut_linear_gps,
                R.id.shortcut_linear_screen, R.id.shortcut_linear_screen_timeout};
        String[] screens = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS,
                Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SOUND_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS};
        for (int i = 0; i < tiles.length; i++) {
            // Activity checking is off in this test, so each intent counts as started without
            // being resolved.
            assertTrue(tile(tiles[i]).performLongClick());
            assertEquals(screens[i], nextStartedAction());
        }
    }
}
