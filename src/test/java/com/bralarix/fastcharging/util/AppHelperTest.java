/*
 * Checks the temperature and duration formatting helpers, and that two preference objects from
 * getPreferences see each other's writes, including the pro flag that turns ads off.
 */
package com.bralarix.fastcharging.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralarix.fastcharging.dpreference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void temperatureUnitsAndConversion() {
        // Unit code 1 gives Celsius and 0 gives Fahrenheit; 315 tenths is 31.5 °C, and 31.5 × 9/5
        // + 32 = 88.7 °F.
        assertArrayEquals(new String[]{"31.5", "°C"}, AppHelper.formatTemperature(315, 1));
        assertArrayEquals(new String[]{"88.7", "°F"}, AppHelper.formatTemperature(315, 0));
        // Back the other way, (88.7 − 32) × 5/9 = 31.5.
        assertEquals(31.5f, AppHelper.convertTemperature(88.7f), 0.05f);
    }

    @Test
    public void durationFormat() {
        // 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s; a negative duration shows as all zeros.
        assertEquals("01:02:05", AppHelper.formatDuration(3725000L));
        assertEquals("00:00:00", AppHelper.formatDuration(-1L));
    }

    @Test
    public void bothHelperFormsShareTheStoredValues() {
        AppPreferences writer = AppHelper.getPreferences(RuntimeEnvironment.getApplication());
        AppPreferences reader = AppHelper.getPreferences(RuntimeEnvironment.getApplication());
        PrefHelper.put(writer, "is_fast_charge_enable", true);
        PrefHelper.put(writer, "last_charge_time", 5L);
        PrefHelper.put(writer, "key_charge_normal", 3);
        assertTrue(PrefHelper.getBoolean(reader, "is_fast_charge_enable", false));
        assertEquals(5L, PrefHelper.getLong(reader, "last_charge_time", 0L));
        assertEquals(3, PrefHelper.getInt(reader, "key_charge_normal", 0));

        assertTrue(AppHelper.canShowAds(RuntimeEnvironment.getApplication()));
        PrefHelper.putBoolean(writer, "fast_charging_2020_pro_version", true);
        assertFalse(AppHelper.canShowAds(RuntimeEnvironment.getApplication()));
    }
}
