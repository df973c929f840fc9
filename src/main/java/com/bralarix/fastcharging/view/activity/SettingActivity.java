/*
 * Settings screen that mirrors app preferences in its views and writes every change straight back.
 * initView loads eight on/off switches from boolean keys, each defaulting to true, and registers
 * listeners that store the new state; the notification switch also sends a start or stop action to
 * AppService. Three rows open the ignore list, pick a language through a dialog, or flip the
 * temperature unit between two stored integers. A language pick saves both its list index and its
 * code, reapplies the locale, recreates the activity and broadcasts the change locally, and
 * onCreate reads that saved code back on each creation.
 */
package com.bralarix.fastcharging.view.activity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.base.BaseActivity;
import com.bralarix.fastcharging.dialog.LanguageDialogFragment;
import com.bralarix.fastcharging.util.ActionConstants;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.ignorelist.IgnoredListActivity;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.ui.MySwitchView;

public class SettingActivity extends BaseActivity {
    private MySwitchView autoSyncSwitch;
    private LinearLayout changeLanguageItem;
    private MySwitchView fastChargeSwitch;
    private MySwitchView autoCloseSwitch;
    private MySwitchView brightnessSwitch;
    private MySwitchView noPromptSwitch;
    private MySwitchView bluetoothSwitch;
    private MySwitchView notificationSwitch;
    private MySwitchView soundSwitch;
    private LinearLayout temperatureUnitItem;
    private LinearLayout ignoreListItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language code, or "en" when none is stored, is applied before super.onCreate
        // so resources loaded from there on see that locale; changeLanguage writes this key and
        // then recreates, which runs this line again.
        AppHelper.setLocale(this, PrefHelper.get(preferences, "my_battery_saver_language", "en"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initView() {
        soundSwitch= findViewById(R.id.sw_sound_setting);
        noPromptSwitch=findViewById(R.id.sw_no_prompt);
        notificationSwitch=findViewById(R.id.sw_enable_notification);
        fastChargeSwitch=findViewById(R.id.sw_enable_fast_charge_when_connected);
        autoCloseSwitch=findViewById(R.id.sw_auto_close_app_when_screen_off);
        autoSyncSwitch=findViewById(R.id.sw_disable_auto_sync);
        bluetoothSwitch=findViewById(R.id.sw_turn_off_bluetooth);
        brightnessSwitch=findViewById(R.id.sw_reduce_brightness);
        // Each switch follows one pattern: show the stored value, defaulting to true when the key
        // was never written, then persist every toggle under the same key. setChecked runs before
        // the listener is attached, so loading the stored value neither writes it back nor, for
        // the notification switch, sends a service action.
        soundSwitch.setChecked(PrefHelper.get(preferences,"is_sound_enable",true));
        soundSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                PrefHelper.put(preferences, "is_sound_enable", isChecked);
            }
        });
        noPromptSwitch.setChecked(PrefHelper.get(preferences,"key_setting_no_prompt_evening",true));
        noPromptSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                PrefHelper.put(preferences, "key_setting_no_prompt_evening", isChecked);
            }
        });
        // Unlike the others, this switch goes through setNotificationEnabled, which also starts or
        // stops the service notification.
        notificationSwitch.setChecked(PrefHelper.get(preferences,"is_notification_enable",true));
        notificationSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                setNotificationEnabled(isChecked);
            }
        });

        fastChargeSwitch.setChecked(PrefHelper.get(preferences,"is_auto_fast_charge_enable",true));
        fastChargeSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                PrefHelper.put(preferences, "is_auto_fast_charge_enable", isChecked);
            }
        });
        autoCloseSwitch.setChecked(PrefHelper.get(preferences,"is_auto_close_app_when_screen_off_enable",true));
        autoCloseSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                PrefHelper.put(preferences, "is_auto_close_app_when_screen_off_enable", isChecked);
            }
        });

        autoSyncSwitch.setChecked(PrefHelper.get(preferences,"disable_auto_sync",true));
        autoSyncSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                PrefHelper.put(preferences, "disable_auto_sync", isChecked);
            }
        });

        bluetoothSwitch.setChecked(PrefHelper.get(preferences,"turn_off_bluetooth",true));
        bluetoothSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                PrefHelper.put(preferences, "turn_off_bluetooth", isChecked);
            }
        });

        brightnessSwitch.setChecked(PrefHelper.get(preferences,"reduce_brightness",true));
        brightnessSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView switchView, boolean isChecked) {
                PrefHelper.put(preferences, "reduce_brightness", isChecked);
            }
        });

        ignoreListItem = findViewById(R.id.item_setting_ignore_list);
        ignoreListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, IgnoredListActivity.class);
                startActivity(intent);
            }
        });
        changeLanguageItem = findViewById(R.id.item_settings_change_language);
        changeLanguageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every click and shown under the tag "Local_dialog".
                FragmentManager fm = getFragmentManager();
                LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
                languageDialogFragment.setSelectListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the chosen list position. The saved position defaults to 0, so
                        // picking entry 0 on a first run stores nothing and leaves the language as
                        // is; picking 2 instead stores 2 and then calls changeLanguage(2).
                        if (PrefHelper.get(preferences, "language_local_position", 0) != which) {
                            PrefHelper.put(preferences, "language_local_position", which);
                            changeLanguage(which);
                        }
                    }
                });
                languageDialogFragment.show(fm, "Local_dialog");
            }
        });
        temperatureUnitItem = findViewById(R.id.item_settings_change_temperature_unit);
        TextView detail_temperature = temperatureUnitItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
        // Stored unit 1, also the default, shows Celsius; any other value shows Fahrenheit.
        detail_temperature.setText(PrefHelper.get(preferences, "temperature_unit", 1) == 1
                ? getString(R.string.celsius)
                : getString(R.string.fahrenheit));
        temperatureUnitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored unit: 1 becomes 0 and anything else, including 0, becomes 1,
                // so a stray value such as 5 is reset to 1 (Celsius). The label is then reread
                // from the stored value rather than computed here.
                PrefHelper.put(preferences, "temperature_unit", PrefHelper.get(preferences, "temperature_unit", 1) == 1 ? 0 : 1);
                TextView detail_temperature = temperatureUnitItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
                detail_temperature.setText(PrefHelper.get(preferences, "temperature_unit", 1) == 1
                        ? getString(R.string.celsius)
                        : getString(R.string.fahrenheit));
            }
        });

    }

    /**
     * Saves the flag first, then sends AppService an intent whose action says whether to start or
     * stop the foreground notification; both branches use the same delivery call and differ only
     * in the action string.
     */
    private void setNotificationEnabled(boolean isEnabled) {
        PrefHelper.put(preferences, "is_notification_enable", isEnabled);

        if (isEnabled) {
            Intent service = new Intent(SettingActivity.this, AppService.class);
            service.setAction("bestcharger.batterymaster.battery.bralarix.ACTION_START_FOREGROUND_NOTIFICATION");
            // startForegroundService exists only from API 26 (O), so older devices fall back to
            // startService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(service);
            } else {
                startForegroundService(service);
            }
        } else {
            Intent service = new Intent(SettingActivity.this, AppService.class);
            service.setAction("bestcharger.batterymaster.battery.bralarix.ACTION_STOP_FOREGROUND_NOTIFICATION");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(service);
            } else {
                startForegroundService(service);
            }
        }

    }

    /**
     * languagePosition indexes the language_values array, so a position outside it throws
     * ArrayIndexOutOfBoundsException; position 1, for example, saves and applies the array's
     * second code.
     */
    public void changeLanguage(int languagePosition) {
        String[] languageShortArray = getResources().getStringArray(R.array.language_values);
        String language = languageShortArray[languagePosition];
        PrefHelper.put(preferences, "my_battery_saver_language", language);
        AppHelper.setLocale(this, language);
        // The code is saved and set before recreate, so the recreated activity's onCreate reads
        // the new language; the local broadcast then reaches receivers registered for
        // ACTION_LANGUAGE_CHANGED in this process.
        recreate();
        Intent localeChangedIntent = new Intent(ActionConstants.ACTION_LANGUAGE_CHANGED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localeChangedIntent);
    }


    @Override
    public void initData() {

    }

    @Override
    public int getTitleResId() {
        return R.string.nav_settings;
    }
}
