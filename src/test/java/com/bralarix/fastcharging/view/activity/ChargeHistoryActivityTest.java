/*
 * Seeds the stored charge statistics, opens the charge history screen and checks its counts, its
 * pie chart and the last-session fields. Values are read when the screen opens, so each change to
 * the preferences is followed by a fresh open. The pie is checked by drawing the chart view onto a
 * canvas whose shadow records arcs, circles and texts, once the delayed data and the sweep
 * animation have run.
 */
package com.bralarix.fastcharging.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryActivityTest {
    private final AppPreferences preferences = AppHelper.getPreferences(RuntimeEnvironment.getApplication());

    private ChargeHistoryActivity open() {
        // setup runs create, start and resume, so the screen has read the preferences before it is
        // returned.
        return Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get();
    }

    private String text(ChargeHistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the delayed data and the sweep-in finish, then draws the pie. */
    private ShadowCanvas drawPie(ChargeHistoryActivity activity) {
        // Advances the main looper's clock by two seconds, running everything posted within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.charge_history_chart).draw(canvas);
        return shadowOf(canvas);
    }

    private List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            // Drawn texts in draw order, which for the pie is one percentage label per slice.
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void showsRecordedCountsPieAndLastSession() {
        // What the receiver stores on unplugging.
        PrefHelper.put(preferences, "key_charge_normal", 2);
        PrefHelper.put(preferences, "key_charge_healthy", 1);
        PrefHelper.put(preferences, "key_charge_overcharged", 1);
        PrefHelper.put(preferences, "last_charge_type", "AC charger");
        PrefHelper.put(preferences, "last_charge_start_level", 15);
        PrefHelper.put(preferences, "last_charge_stop_level", 100);
        // 3,725,000 ms shows as 01:02:05 and 3,600,000 ms as 01:00:00, while an overcharge time of
        // -1 shows as No overcharge.
        PrefHelper.put(preferences, "last_charge_time", 3725000L);
        PrefHelper.put(preferences, "key_full_charge_duration", 3600000L);
        PrefHelper.put(preferences, "key_overcharged_charge_time", -1L);
        ChargeHistoryActivity activity = open();

        // The total is the sum of the three counts: 2 + 1 + 1 = 4.
        assertEquals("4", text(activity, R.id.tv_charge_count));
        assertEquals("2", text(activity, R.id.tv_normal_value));
        assertEquals("1", text(activity, R.id.tv_healthy_value));
        assertEquals("1", text(activity, R.id.tv_overcharged_value));
        assertEquals("AC charger", text(activity, R.id.charge_type_value));
        assertEquals("From 15% to 100%", text(activity, R.id.charge_quantity_value));
        assertEquals("01:02:05", text(activity, R.id.charge_duration_value));
        assertEquals("01:00:00", text(activity, R.id.full_charge_duration_value));
        assertEquals("No overcharge", text(activity, R.id.overcharged_charge_time_value));

        // Slices in normal, healthy, overcharged order and colours, sized and labelled as shares.
        ShadowCanvas pie = drawPie(activity);
        assertEquals(3, pie.getArcPaintHistoryCount());
        int[] colors = {R.color.chargeNormal, R.color.chargeHealthy, R.color.chargeOvercharged};
        for (int i = 0; i < 3; i++) {
            assertEquals(activity.getColor(colors[i]), pie.getDrawnArc(i).paint.getColor());
        }
        // Each slice sweeps its share of 360°: normal is 2 of 4, so healthy starts 180° after it,
        // and healthy is 1 of 4, so overcharged starts 90° later.
        assertEquals(180f, pie.getDrawnArc(1).startAngle - pie.getDrawnArc(0).startAngle, 0.01f);
        assertEquals(90f, pie.getDrawnArc(2).startAngle - pie.getDrawnArc(1).startAngle, 0.01f);
        assertEquals(List.of("50.0 %", "25.0 %", "25.0 %"), texts(pie));
        // The second circle drawn is painted white.
        assertEquals(activity.getColor(R.color.localWhite), pie.getDrawnCircle(1).paint.getColor());

        // An overcharged session that never reached full.
        PrefHelper.put(preferences, "key_full_charge_duration", -1L);
        // A full-charge duration of -1 reads as Full not reached, and 125,000 ms of overcharge as
        // 00:02:05.
        PrefHelper.put(preferences, "key_overcharged_charge_time", 125000L);
        activity = open();
        assertEquals("Full not reached", text(activity, R.id.full_charge_duration_value));
        assertEquals("00:02:05", text(activity, R.id.overcharged_charge_time_value));
    }

    @Test
    public void withoutRecordsShowsZerosAndPlaceholderPie() {
        ChargeHistoryActivity activity = open();
        assertEquals("0", text(activity, R.id.tv_charge_count));
        assertEquals("0", text(activity, R.id.tv_normal_value));
        // No session: the last-charge fields stay empty.
        assertEquals("", text(activity, R.id.charge_type_value));
        assertEquals("", text(activity, R.id.full_charge_duration_value));
        // With no records the pie still draws three slices, labelled with fixed 3, 94 and 3
        // percent.
        assertEquals(List.of("3.0 %", "94.0 %", "3.0 %"), texts(drawPie(activity)));

        // A recorded session without the full-charge and overcharge keys reads "no record".
        PrefHelper.put(preferences, "last_charge_start_level", 40);
        // Only the start and stop levels are stored, and that alone turns the other last-session
        // fields from empty to No record.
        PrefHelper.put(preferences, "last_charge_stop_level", 60);
        activity = open();
        assertEquals("No record", text(activity, R.id.charge_type_value));
        assertEquals("From 40% to 60%", text(activity, R.id.charge_quantity_value));
        assertEquals("No record", text(activity, R.id.full_charge_duration_value));
        assertEquals("No record", text(activity, R.id.overcharged_charge_time_value));
    }
}
