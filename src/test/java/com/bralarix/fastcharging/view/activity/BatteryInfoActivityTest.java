/*
 * Checks that the battery info screen shows readings held by the running service rather than those
 * in the intent that opened it. A system battery broadcast reaches the service first, the screen
 * gets the service's data once the main looper is idled, and later broadcasts or a pause and
 * resume update the open screen. The temperature unit setting is read again on resume.
 */
package com.bralarix.fastcharging.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system battery broadcast, as the service's receiver gets it. */
    private void battery(int level, int health, int temperature, int voltage) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(BatteryInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServicesBatteryReadings() {
        // Created before the broadcast so it holds the 57% reading by the time the screen asks for
        // it.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        battery(57, BatteryManager.BATTERY_HEALTH_GOOD, 315, 4100);
        // Started as home's charge button starts it; the screen asks the service for fresh data.
        Intent start = new Intent(app, BatteryInfoActivity.class).putExtra("batteryInfo", new BatteryInfo());
        // The intent carries an empty BatteryInfo, so every value asserted below has to come from
        // the service.
        ActivityController<BatteryInfoActivity> controller = Robolectric.buildActivity(BatteryInfoActivity.class, start).setup();
        // Delivers the service's answer to the screen's request.
        shadowOf(Looper.getMainLooper()).idle();
        BatteryInfoActivity activity = controller.get();

        assertEquals("Good", text(activity, R.id.device_battery_info_field_detail_status));
        assertEquals("31.5°C", text(activity, R.id.device_battery_info_field_detail_temperature));
        // 4100 mV shows as 4.1 V.
        assertEquals("4.1 V", text(activity, R.id.device_battery_info_field_detail_voltage));
        // Read from the screen itself so the expected texts do not depend on the device; the
        // current charge is level × capacity / 100 in integer arithmetic, e.g. 3000 mAh at 57%
        // gives 1710 mAh.
        int capacity = activity.getBatteryCapacity();
        assertEquals(capacity + " mAH", text(activity, R.id.device_battery_info_field_detail_full_power));
        assertEquals(57 * capacity / 100 + " mAH", text(activity, R.id.device_battery_info_field_detail_current_power));
        assertEquals("Li-ion", text(activity, R.id.device_battery_info_field_detail_technology));
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.info_battery_status).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        boolean levelShown = false;
        // The level is drawn as canvas text by the status view, so every drawn text is searched
        // for 57%.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            levelShown |= drawn.getDrawnTextEvent(i).text.equals("57%");
        }
        assertTrue(levelShown);

        // Fahrenheit is picked up on the next return to the screen.
        PrefHelper.put(AppHelper.getPreferences(app), "temperature_unit", 2);
        // Resuming makes the screen read the unit again: 31.5 °C becomes 31.5 × 9/5 + 32 = 88.7
        // °F.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("88.7°F", text(activity, R.id.device_battery_info_field_detail_temperature));

        // Each health constant has its own text; one not listed reads as good.
        battery(57, BatteryManager.BATTERY_HEALTH_OVERHEAT, 315, 3875);
        assertEquals("Overheat", text(activity, R.id.device_battery_info_field_detail_status));
        battery(57, BatteryManager.BATTERY_HEALTH_COLD, 315, 3875);
        assertEquals("Cold", text(activity, R.id.device_battery_info_field_detail_status));
        battery(57, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, 315, 3875);
        assertEquals("Unspecified failure", text(activity, R.id.device_battery_info_field_detail_status));
        // 42 is no health constant, so it falls back to Good.
        battery(57, 42, 315, 3875);
        assertEquals("Good", text(activity, R.id.device_battery_info_field_detail_status));
        // Stops the service built for this test.
        service.destroy();
    }
}
