/*
 * Shows the current battery health, temperature, voltage, capacity and charge level on one screen.
 * initData registers a receiver for the app's ACTION_BATTERY_CHANGED_SEND broadcast, and onResume
 * sends ACTION_BATTERY_NEED_UPDATE to ask for a fresh reading. Each matching broadcast carries a
 * BatteryInfo parcel that updateUi turns into text and the wave view's level. Capacity is not in
 * that parcel and is read by reflection on every update. onDestroy unregisters the receiver,
 * pairing with the registration in initData.
 */
package com.bralarix.fastcharging.view.activity;

import static android.os.BatteryManager.BATTERY_HEALTH_COLD;
import static android.os.BatteryManager.BATTERY_HEALTH_DEAD;
import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT;
import static android.os.BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE;
import static android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN;
import static android.os.BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.base.BaseActivity;
import com.bralarix.fastcharging.util.AdManager;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.ui.WaveLoadingView;
import com.google.android.ads.nativetemplates.TemplateView;

public class BatteryInfoActivity extends BaseActivity {

    TextView status;
    TextView temperature;
    TextView voltage;
    TextView full_power;
    TextView current_power;
    TextView technology;
    private WaveLoadingView waveView;
    private TemplateView nativeAdView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_info;
    }

    /**
     * Only the SEND action is handled, and the BatteryInfo comes from the "battery_info_key"
     * extra. Any exception is printed and stops the update at the failing step, including a
     * missing extra that reaches updateUi as null.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND")) {
                try {
                    BatteryInfo batteryInfo = intent.getParcelableExtra("battery_info_key");
                    updateUi(batteryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The template is kept in a field so that onDestroy can release the ad it shows.
     */
    private void loadNativeAd() {
        nativeAdView = findViewById(R.id.my_native_ads_template);
        AdManager.getInstance(this).loadNativeAd(nativeAdView, true);
    }

    @Override
    public void initData() {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND");
        registerReceiver(batteryReceiver, batteryFilter);
    }

    // Reads the battery capacity in mAh from the hidden PowerProfile class, 2000 if unavailable
    public int getBatteryCapacity() {
        // 2000 mAh is what callers get whenever either reflective step below fails.
        int battery = 2000;
        Object powerProfile = null;
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the constructor step failed, powerProfile is null and invoking the instance
            // method throws, which lands in the catch below. The returned double is truncated, so
            // 3000.0 gives 3000 and 4500.7 gives 4500.
            battery = (int) ((double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return battery;
    }

    @Override
    public void initView() {
        loadNativeAd();
        status = findViewById(R.id.device_battery_info_field_detail_status);
        temperature = findViewById(R.id.device_battery_info_field_detail_temperature);
        voltage = findViewById(R.id.device_battery_info_field_detail_voltage);
        full_power = findViewById(R.id.device_battery_info_field_detail_full_power);
        current_power = findViewById(R.id.device_battery_info_field_detail_current_power);
        technology = findViewById(R.id.device_battery_info_field_detail_technology);
        waveView = findViewById(R.id.info_battery_status);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial shows only when the stored "total_time_use_app" count is above 1. With
        // the default of 1, an unset value never triggers it.
        int usedApp = PrefHelper.getInt(preferences, "total_time_use_app", 1);
        if (usedApp > 1) {
            AdManager.getInstance(this).showInterstitial((AdManager.InterstitialListener) null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setLocale(this, PrefHelper.getString(this.preferences, "my_battery_saver_language", "en"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must stay paired with registerReceiver in initData, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(batteryReceiver);
        if (nativeAdView != null) {
            nativeAdView.destroyNativeAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh reading is requested each time the screen comes back to the foreground. The
        // views are filled only when the SEND broadcast reaches batteryReceiver.
        Intent batteryInfoIntent = new Intent();
        batteryInfoIntent.setAction("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_NEED_UPDATE");
        sendBroadcast(batteryInfoIntent);
    }

    private void updateUi(BatteryInfo batteryInfo) {
        int iTemperature = batteryInfo.temperature;
        int iVoltage = batteryInfo.voltage;
        String sTechnology = batteryInfo.technology;
        int iStatus = batteryInfo.health;
        String sStatus = getHealthText(iStatus);
        status.setText(sStatus);
        // The unit comes from the "temperature_unit" preference, default 1, and the two returned
        // parts are joined with no separator.
        String[] temp = AppHelper.formatTemperature(iTemperature, PrefHelper.getInt(preferences, "temperature_unit", 1));
        temperature.setText(temp[0] + temp[1]);
        //voltage
        String sVoltage = Double.toString(iVoltage / 1000d);
        sVoltage = sVoltage.substring(0, Math.min(4, sVoltage.length())) + " V";
        voltage.setText(sVoltage);
        //power
        int iFull_power = getBatteryCapacity();
        int iCurrent_power = batteryInfo.level * iFull_power / 100;
        full_power.setText(iFull_power + " mAH");
        current_power.setText(iCurrent_power + " mAH");
        //technology
        technology.setText(sTechnology);
        //level
        int iLevel = batteryInfo.level;
        // The same level drives both the wave fill and the centre label, for example 72 fills to
        // 72 and shows "72%".
        waveView.setProgressValue(iLevel);
        waveView.setCenterTitle(iLevel + "%");
    }


    /**
     * Codes not listed here fall through to the same "good" text as BATTERY_HEALTH_GOOD.
     */
    private String getHealthText(int health) {
        if (health == BATTERY_HEALTH_UNKNOWN) {
            return getString(R.string.device_battery_info_status_unknown);
        } else if (health == BATTERY_HEALTH_GOOD) {
            return getString(R.string.device_battery_info_status_good);
        } else if (health == BATTERY_HEALTH_OVERHEAT) {
            return getString(R.string.device_battery_info_status_overheat);
        } else if (health == BATTERY_HEALTH_DEAD) {
            return getString(R.string.device_battery_info_status_dead);
        } else if (health == BATTERY_HEALTH_OVER_VOLTAGE) {
            return getString(R.string.device_battery_info_status_over_voltage);
        } else if (health == BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            return getString(R.string.device_battery_info_status_unspecified_failure);
        } else if (health == BATTERY_HEALTH_COLD) {
            return getString(R.string.device_battery_info_status_cold);
        }
        return getString(R.string.device_battery_info_status_good);
    }
}
