/*
 * Shows a panel of eight quick-setting tiles: Wi-Fi, mobile data, brightness, screen timeout,
 * Bluetooth, ringer, airplane mode and location. A tap asks the matching shared toggle to change
 * its setting, and a long press opens that setting's system screen. Each toggle reports back
 * through onStateChanged, which sets the tile's icon and re-enables the tile, since several tap
 * branches disable it while a change is pending. The dialog registers with all eight toggles in
 * the constructor and unregisters in onStop; the context has to be an Activity for the brightness
 * and timeout paths.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.toggles.AirplaneModeToggle;
import com.bralarix.fastcharging.toggles.BluetoothToggle;
import com.bralarix.fastcharging.toggles.BrightnessToggle;
import com.bralarix.fastcharging.toggles.LocationToggle;
import com.bralarix.fastcharging.toggles.MobileDataToggle;
import com.bralarix.fastcharging.toggles.RingerModeToggle;
import com.bralarix.fastcharging.toggles.ScreenTimeoutController;
import com.bralarix.fastcharging.toggles.WifiToggle;
import com.bralarix.fastcharging.toggles.SettingToggle;
import com.bralarix.fastcharging.ui.RorateImageView;

public class SwitchSettingsDialog extends Dialog implements SettingToggle.StateListener,
        View.OnClickListener, View.OnLongClickListener {

    private Context context;
    /**
     * Status line that shows a turning-on or turning-off text while Wi-Fi or Bluetooth changes;
     * the Wi-Fi, Bluetooth and data state handlers hide it again.
     */
    private TextView tipText;

    AirplaneModeToggle airplane;
    RingerModeToggle volume;
    MobileDataToggle data;
    LocationToggle gps;
    BrightnessToggle screen;
    ScreenTimeoutController screenTimeout;
    BluetoothToggle bluetooth;
    WifiToggle wifi;

    /**
     * The layout is set before initViews so the lookups find the tiles, and context is assigned
     * before initViews because initControllers passes it to each getInstance.
     */
    public SwitchSettingsDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.dialog_switch_settings);
        this.context = context;
        initViews();
    }

    /**
     * Each tile gets both a click and a long-click handler; onLongClick returns true, so a long
     * press does not also toggle the setting.
     */
    private void bindListeners() {
        this.findViewById(R.id.shortcut_linear_wifi).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_data).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_screen).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_screen_timeout).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_bluetooth).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_volume).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_airplane).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_gps).setOnClickListener(this);
        this.findViewById(R.id.shortcut_linear_wifi).setOnLongClickListener(this);
        this.findViewById(R.id.shortcut_linear_data).setOnLongClickListener(this);
        this.findViewById(R.id.shortcut_linear_screen).setOnLongClickListener(this);
        this.findViewById(R.id.shortcut_linear_screen_timeout).setOnLongClickListener(this);
        this.findViewById(R.id.shortcut_linear_bluetooth).setOnLongClickListener(this);
        this.findViewById(R.id.shortcut_linear_volume).setOnLongClickListener(this);
        this.findViewById(R.id.shortcut_linear_airplane).setOnLongClickListener(this);
        this.findViewById(R.id.shortcut_linear_gps).setOnLongClickListener(this);
    }

    /**
     * The state setters share one pattern: show the icon the toggle supplied and re-enable the
     * tile that onClick may have disabled.
     */
    private void setVolumeState(int icon) {
        ((RorateImageView) findViewById(R.id.shortcut_img_volume)).setImageRes(icon);
        findViewById(R.id.shortcut_linear_volume).setEnabled(true);
    }

    private void setBluetoothState(int icon) {
        ((RorateImageView) findViewById(R.id.shortcut_img_bluetooth)).setImageRes(icon);
        // The tip text shown during a Bluetooth change is hidden once the new state arrives.
        tipText.setVisibility(View.INVISIBLE);
        findViewById(R.id.shortcut_linear_bluetooth).setEnabled(true);
    }

    private void setGpsState(int icon) {
        ((RorateImageView) findViewById(R.id.shortcut_img_gps)).setImageRes(icon);
        findViewById(R.id.shortcut_linear_gps).setEnabled(true);
    }

    private void setScreenState(int icon) {
        ((RorateImageView) findViewById(R.id.shortcut_img_screen)).setImageRes(icon);
        findViewById(R.id.shortcut_linear_screen).setEnabled(true);
    }

    private void setScreenTimeoutState(int icon) {
        ((RorateImageView) findViewById(R.id.shortcut_img_screen_timeout)).setImageRes(icon);
        findViewById(R.id.shortcut_linear_screen_timeout).setEnabled(true);
    }

    private void setWifiState(int icon) {
        tipText.setVisibility(View.INVISIBLE);
        ((RorateImageView) this.findViewById(R.id.shortcut_img_wifi)).setImageRes(icon);
        this.findViewById(R.id.shortcut_linear_wifi).setEnabled(true);
    }

    /**
     * The toggles are shared instances. This dialog registers as a listener here and removes
     * itself in onStop, when it is dismissed.
     */
    private void initControllers() {
        airplane = AirplaneModeToggle.getInstance(context);
        volume = RingerModeToggle.getInstance(context);
        data = MobileDataToggle.getInstance(context);
        gps = LocationToggle.getInstance(context);
        screen = BrightnessToggle.getInstance(context);
        screenTimeout = ScreenTimeoutController.getInstance(context);
        bluetooth = BluetoothToggle.getInstance(context);
        wifi = WifiToggle.getInstance(context);

        wifi.addListener(this);
        data.addListener(this);
        volume.addListener(this);
        gps.addListener(this);
        screen.addListener(this);
        screenTimeout.addListener(this);
        bluetooth.addListener(this);
        airplane.addListener(this);

    }

    /**
     * tipText is found before the toggles register, so it is in place for the Wi-Fi, Bluetooth and
     * data handlers that write to it.
     */
    private void initViews() {
        tipText = this.findViewById(R.id.buttons_tip);
        bindListeners();
        initControllers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes this dialog from each of the eight shared toggles, matching the addListener
        // calls in initControllers, so no toggle keeps calling a dismissed dialog.
        for (SettingToggle toggle : new SettingToggle[]{wifi, data, volume, gps, screen, screenTimeout, bluetooth, airplane}) {
            toggle.removeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shortcut_linear_airplane:
                // Requests the opposite of the state that refreshState returns; this tile stays
                // enabled.
                airplane.setAirplaneMode(!airplane.refreshState(), false);
                break;
            case R.id.shortcut_linear_bluetooth:
                // The tip text depends on the state before the change: with Bluetooth on, it shows
                // turning_off and requests off, and the tile stays disabled until
                // setBluetoothState re-enables it.
                boolean bluetoothOn = bluetooth.isOn();
                tipText.setVisibility(View.VISIBLE);
                if (bluetoothOn){
                    tipText.setText(R.string.turning_off);
                }else {
                    tipText.setText(R.string.turning_on);
                }
                bluetooth.setBluetoothEnabled(!bluetoothOn, false);
                view.setEnabled(false);
                break;
            case R.id.shortcut_linear_data:
                data.setMobileData(!data.isMobileDataEnabled(), false);
                break;
            case R.id.shortcut_linear_gps:
                gps.setLocationEnabled(!gps.isGpsEnabled(), false);
                break;
            case R.id.shortcut_linear_screen:
                // From API 23 on, changing system settings needs the write-settings grant. Without
                // it, the click only opens the grant screen for this package, and request code 200
                // goes to the host activity's onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Android 6.0 or later
                    if (!Settings.System.canWrite(this.context.getApplicationContext())) {
                        //If can't write
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + this.context.getPackageName()));
                        ((Activity) this.context).startActivityForResult(intent, 200);
                    } else {
                        // cycleBrightness receives the host activity's window; setScreenState
                        // re-enables the tile.
                        screen.cycleBrightness(((Activity) this.context).getWindow());
                        view.setEnabled(false);
                    }
                } else {
                    // Below API 23, no runtime grant is checked.
                    screen.cycleBrightness(((Activity) this.context).getWindow());
                    view.setEnabled(false);
                }
                break;
            case R.id.shortcut_linear_screen_timeout:
                // The same write-settings gate as the brightness tile, with the same request code
                // 200.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Android 6.0 or later
                    if (!Settings.System.canWrite(this.context.getApplicationContext())) {
                        //If can't write
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + this.context.getPackageName()));
                        ((Activity) this.context).startActivityForResult(intent, 200);
                    } else {
                        screenTimeout.cycleTimeout();
                        view.setEnabled(false);
                    }
                } else {
                    screenTimeout.cycleTimeout();
                    view.setEnabled(false);
                }
                break;
            case R.id.shortcut_linear_volume:
                // Ringer and Wi-Fi flip from their current isOn or isWifiEnabled value and disable
                // the tile until their state callback arrives.
                volume.setRingerMode(!volume.isOn(), false);
                view.setEnabled(false);
                break;
            case R.id.shortcut_linear_wifi:
                // Like Bluetooth, the tip text shows turning_off when Wi-Fi is on now, and
                // setWifiState later hides it and re-enables the tile.
                boolean wifiOn = wifi.isWifiEnabled();
                tipText.setVisibility(View.VISIBLE);
                if (wifiOn){
                    tipText.setText(R.string.turning_off);
                }else {
                    tipText.setText(R.string.turning_on);
                }
                wifi.setWifiEnabled(!wifiOn,false);
                view.setEnabled(false);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Brightness and ringer open the display and sound settings screens; the rest open their
        // own toggle's settings.
        switch (view.getId()) {
            case R.id.shortcut_linear_airplane:
                airplane.openSettings();
                break;
            case R.id.shortcut_linear_bluetooth:
                bluetooth.openSettings();
                break;
            case R.id.shortcut_linear_data:
                data.openSettings();
                break;
            case R.id.shortcut_linear_gps:
                gps.openSettings();
                break;
            case R.id.shortcut_linear_screen:
                screen.openDisplaySettings();
                break;
            case R.id.shortcut_linear_screen_timeout:
                screenTimeout.openSettings();
                break;
            case R.id.shortcut_linear_volume:
                volume.openSoundSettings();
                break;
            case R.id.shortcut_linear_wifi:
                wifi.openSettings();
                break;
        }
        // Returns true for every view, consuming the long press.
        return true;
    }

    @Override
    public void onStateChanged(SettingToggle toggle, boolean value, int icon, boolean animate) {
        // Dispatches on the toggle's runtime type; a toggle of any other type is ignored.
        if (toggle instanceof WifiToggle) {
            setWifiState(icon);
        } else if (toggle instanceof MobileDataToggle) {
            // Mobile data ignores the icon argument and picks its drawable from value.
            setDataState(value);
        } else if (toggle instanceof RingerModeToggle) {
            setVolumeState(icon);
        } else if (toggle instanceof LocationToggle) {
            setGpsState(icon);
        } else if (toggle instanceof BrightnessToggle) {
            setScreenState(icon);
        } else if (toggle instanceof ScreenTimeoutController) {
            setScreenTimeoutState(icon);
        } else if (toggle instanceof BluetoothToggle) {
            setBluetoothState(icon);
        } else if (toggle instanceof AirplaneModeToggle) {
            setAirplaneState(icon);
        }
    }

    private void setDataState(boolean on) {
        // true gives settings_app_data_on and false gives settings_app_data_off.
        int res = on ? R.drawable.settings_app_data_on : R.drawable.settings_app_data_off;
        tipText.setVisibility(View.INVISIBLE);
        ((RorateImageView) findViewById(R.id.shortcut_img_data)).setImageRes(res);
        findViewById(R.id.shortcut_linear_data).setEnabled(true);
    }

    private void setAirplaneState(int icon) {
        ((RorateImageView) findViewById(R.id.shortcut_img_airplane)).setImageRes(icon);
        findViewById(R.id.shortcut_linear_airplane).setEnabled(true);
    }
}
