/*
 * Shows battery temperature, voltage and estimated remaining charge as three circular gauges, each
 * with a two-line text label. Both constructors inflate the layout and bind the gauges and labels.
 * showInfo then formats each reading from a BatteryInfo snapshot and pushes text and progress out.
 * The charge estimate rereads the design capacity by reflection on every call.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.ui.circleprogressbar.CircularProgressView;

public class MyBatteryInfoDetail extends LinearLayout {
    /**
     * Each constructor sets this before init, because init, showInfo and getBatteryCapacity all
     * need it.
     */
    private Context context;
    CircularProgressView temperatureProgress;
    CircularProgressView voltageProgress;
    CircularProgressView capacityProgress;
    private AppPreferences preferences;

    MyTextView temperatureValue;
    MyTextView voltageValue;
    MyTextView capacityValue;

    public MyBatteryInfoDetail(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        preferences = AppHelper.getPreferences(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children join this layout and the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.battery_info_view, this, true);

        temperatureProgress = findViewById(R.id.battery_info_temperature_progress);
        voltageProgress = findViewById(R.id.battery_info_voltage_progress);
        capacityProgress = findViewById(R.id.battery_info_capacity_progress);

        // Every gauge runs 0 to 100, so showInfo scales each reading into that range.
        temperatureProgress.setMaxProgress(100);
        voltageProgress.setMaxProgress(100);
        capacityProgress.setMaxProgress(100);

        temperatureValue = findViewById(R.id.battery_info_one_value);
        voltageValue = findViewById(R.id.battery_info_two_value);
        capacityValue = findViewById(R.id.battery_info_three_value);
    }

    // Reads the design capacity through the hidden PowerProfile class; falls back to 2000 mAh.
    public int getBatteryCapacity() {
        Object powerProfile;
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            powerProfile = null;
        }
        // If construction failed, invoking the instance method on a null target throws, so this
        // catch returns the fallback too. A real result is truncated toward zero.
        try {
            return (int) (double) ((Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity"));
        } catch (Exception e) {
            e.printStackTrace();
            return 2000;
        }
    }

    public MyBatteryInfoDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void showInfo(BatteryInfo batteryInfo) {
        int temperature = batteryInfo.temperature;
        int voltage =  batteryInfo.voltage;
        Log.d("debuglog","voltage : "+voltage);
        int level = batteryInfo.level;
        int unit =  PrefHelper.getInt(preferences, "temperature_unit", 1);
        String[] temperatureText = AppHelper.formatTemperature(temperature, unit);
        String temp = temperatureText[0] + "\n" + temperatureText[1];
        float valueTemp = Float.parseFloat(temperatureText[0]);
        temperatureValue.setText(temp);
        // The label keeps the value in the chosen unit. For any unit other than the default 1,
        // only the gauge value passes through convertTemperature.
        if (unit != 1) {
            valueTemp = AppHelper.convertTemperature(valueTemp);
        }
        temperatureProgress.setCurrentProgress(valueTemp);


        // Divides by 1000 and rounds to two decimals: 4123 gives 412.3, rounds to 412, then
        // becomes 4.12.
        float value = Math.round(voltage / 1000.0f * 100.0f) / 100.0f;
        String voltageText = value + "\n" + context.getString(R.string.voltage_unit) ;
        // The gauge is full at 10: 4.12 gives 41.2, cut to 41.
        voltageProgress.setCurrentProgress((int) ((value / 10f) * 100));
        voltageValue.setText(voltageText);

        // Integer math truncates: a capacity of 4000 at level 57 gives 228000 / 100 = 2280.
        int capacity = getBatteryCapacity() *  level / 100;
        capacityValue.setText(capacity + "\n"+"mAh");
        capacityProgress.setCurrentProgress(level);

    }
}
