/*
 * Robolectric tests that drive the home screen of MainActivity. Each test first sends the same
 * battery broadcast the app's own service sends. It then checks what the wave gauge draws, the
 * three info values and the optimize button's label, and it checks each menu item and button
 * against the activity or dialog it opens. Every test gets a freshly built activity from setUp.
 * sendBattery idles the main looper, so the receiver has run before any assertion.
 * AppHelper.isFastChargeEnabled is a static flag that the tests set directly to put home into its
 * fast-charge state.
 */
package com.bralarix.fastcharging.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.MainActivity;
import com.bralarix.fastcharging.dialog.RatingDialog;
import com.bralarix.fastcharging.dialog.SwitchSettingsDialog;
import com.bralarix.fastcharging.junkcleaner.ui.JunkCleanActivity;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.optimize.NewOptimizeActivity;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.view.activity.BatteryInfoActivity;
import com.bralarix.fastcharging.view.activity.ChargeHistoryActivity;
import com.bralarix.fastcharging.view.activity.CoolingActivity;
import com.bralarix.fastcharging.view.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume to visible, so findViewById
        // finds the inflated home views.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends the service's battery broadcast, as AppService does. */
    private void sendBattery(int level, int status) {
        BatteryInfo info = new BatteryInfo();
        info.level = level;
        // With scale 100 the level maps straight onto the "57%" the gauge later draws.
        info.scale = 100;
        info.status = status;
        // Temperature is in tenths of a degree: 312 is shown as "31.2\n°C".
        info.temperature = 312;
        // Voltage is in millivolts: 4215 is shown rounded to two places as "4.22\nV".
        info.voltage = 4215;
        // The action string and extra key must match what home's receiver listens for, or nothing
        // on screen changes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND")
                .putExtra("battery_info_key", info));
        // The broadcast is delivered through the main looper, so the receiver runs only when the
        // queue is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryBroadcastFillsWaveGaugesAndButton() {
        sendBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);

        View wave = activity.findViewById(R.id.home_battery_status);
        // The gauge is given fixed 300 by 200 bounds so the water height can be predicted from the
        // level.
        wave.layout(0, 0, 300, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        wave.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        RectF water = new RectF();
        // The first drawn path is taken to be the water. Its exact bounds give the water's top
        // edge.
        shadow.getDrawnPath(0).computeBounds(water, true);
        // At 57% of a 200 px view the top is 200 − 0.57 × 200 = 86. The 8 px tolerance leaves room
        // for the wave's crest.
        assertEquals(86f, water.top, 8f);
        assertEquals(200f, water.bottom, 0.1f);
        assertEquals("57%", shadow.getDrawnTextEvent(0).text);
        assertEquals("Time left", shadow.getDrawnTextEvent(1).text);
        // The time-left text is only checked for its hours-and-minutes shape, such as "3h12m".
        assertTrue(shadow.getDrawnTextEvent(2).text.matches("\\d+h\\d+m"));

        assertEquals("31.2\n°C", text(R.id.battery_info_one_value));
        assertEquals("4.22\nV", text(R.id.battery_info_two_value));
        // Only the unit is checked, because the capacity figure is not set by this broadcast.
        assertTrue(text(R.id.battery_info_three_value).endsWith("\nmAh"));
        assertEquals("Optimize", text(R.id.home_btn_optimize));

        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        // Charging without fast charge turns the button into an offer to start it.
        assertEquals("Fast charge", text(R.id.home_btn_optimize));
        AppHelper.isFastChargeEnabled = true;
        sendBattery(58, BatteryManager.BATTERY_STATUS_CHARGING);
        // With the static flag set, the next charging broadcast switches the label to "Stop" and
        // shows the fast-charge icon.
        assertEquals("Stop", text(R.id.home_btn_optimize));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_ic_fast_charge_state).getVisibility());
        // Full and still plugged: no stop label, no breathing icon.
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("Optimize", text(R.id.home_btn_optimize));
        assertEquals(View.GONE, activity.findViewById(R.id.home_ic_fast_charge_state).getVisibility());
    }

    @Test
    public void optimizeButtonOpensOptimizeScreenOrStopsFastCharge() {
        ShadowActivity shadow = shadowOf(activity);
        Button optimize = activity.findViewById(R.id.home_btn_optimize);

        // No charging broadcast has been sent yet, so home still treats the device as not
        // charging.
        optimize.performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(NewOptimizeActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means a missing extra would fail this check as well as a true one.
        assertFalse(intent.getBooleanExtra("isCharging", true));

        sendBattery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        optimize.performClick();
        // The default of false here means the extra must be present and true.
        assertTrue(shadow.getNextStartedActivity().getBooleanExtra("isCharging", false));

        AppHelper.isFastChargeEnabled = true;
        sendBattery(51, BatteryManager.BATTERY_STATUS_CHARGING);
        optimize.performClick();
        // Stopping fast charge starts no activity. It clears the static flag and restores the
        // label and icon in place.
        assertNull(shadow.getNextStartedActivity());
        assertFalse(AppHelper.isFastChargeEnabled);
        assertEquals("Fast charge", optimize.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.home_ic_fast_charge_state).getVisibility());
    }

    /**
     * Clicks the view and returns the class name of the activity it started. It throws a
     * NullPointerException if the click started nothing.
     */
    private String opened(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuItemsAndButtonsOpenTheirScreens() {
        assertEquals(ChargeHistoryActivity.class.getName(), opened(R.id.home_item_charge_history));
        assertEquals(SettingActivity.class.getName(), opened(R.id.home_item_settings));
        assertEquals(CoolingActivity.class.getName(), opened(R.id.btn_cpu_cooler));
        assertEquals(BatteryInfoActivity.class.getName(), opened(R.id.btn_do_charge));

        activity.findViewById(R.id.btn_fast_setting_switch).performClick();
        // Dialogs start no activity, so they are read back through ShadowDialog's most recent
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SwitchSettingsDialog);
        activity.findViewById(R.id.home_item_rate).performClick();
        // The rating dialog records which place opened it, and the menu item must open it in its
        // navigation-menu mode.
        assertEquals(RatingDialog.ExitMode.MODE_NAVIGATION_MENU, ((RatingDialog) ShadowDialog.getLatestDialog()).mode);

        activity.findViewById(R.id.home_item_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        activity.findViewById(R.id.home_item_assistive_touch_ads).performClick();
        // This menu item opens a store page by its market URI.
        assertEquals("market://details?id=researchcenter.newversion.assistivetouch.easytouch",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Feedback needs a mail app.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registering a compose activity together with this mailto filter gives the feedback
        // intent somewhere to resolve.
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        activity.findViewById(R.id.home_item_feedback).performClick();
        // Feedback also starts a chooser. The mailto intent inside it carries the address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@support.example", mail.getData().getSchemeSpecificPart());
        // The privacy policy opens only with a network; without one a toast says so.
        activity.findViewById(R.id.home_item_policy).performClick();
        // The default shadow connectivity reports an active network, so the policy page opens.
        assertEquals("https://policy.example/home", shadowOf(activity).getNextStartedActivity().getDataString());
        // A null active network makes the device look offline to the policy item.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.home_item_policy).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_network_available), ShadowToast.getTextOfLatestToast());

        // Junk clean asks for storage first and opens once it is granted.
        activity.findViewById(R.id.btn_junk_clean).performClick();
        // Without the storage permission the first click only starts the runtime permission
        // request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same button opens the cleaner.
        assertEquals(JunkCleanActivity.class.getName(), opened(R.id.btn_junk_clean));
    }
}
