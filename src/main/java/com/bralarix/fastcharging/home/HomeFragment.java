/*
 * Shows the device battery state on the home screen and acts as a hub for the app's tools and menu
 * items. onResume broadcasts a request for fresh battery data. Replies arrive through
 * batteryReceiver, which keeps the BatteryInfo in batteryInfo and passes it to updateBatteryUi.
 * That method fills the wave view, the detail panel and the optimize button text. The fast-charge
 * on/off state lives in the static AppHelper.isFastChargeEnabled flag: it is read from preferences
 * in setupViews, changed by the optimize button, and written back in onDestroyView. The views
 * looked up in bindData must exist before a battery broadcast reaches updateProgress.
 */
package com.bralarix.fastcharging.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.BatterySaverApplication;
import com.bralarix.fastcharging.MainActivity;
import com.bralarix.fastcharging.base.BaseFragment;
import com.bralarix.fastcharging.dialog.MessageDialog;
import com.bralarix.fastcharging.dialog.RatingDialog;
import com.bralarix.fastcharging.dialog.SwitchSettingsDialog;
import com.bralarix.fastcharging.estimate.ChargeTimeCalculator;
import com.bralarix.fastcharging.util.AdManager;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.junkcleaner.ui.JunkCleanActivity;
import com.bralarix.fastcharging.model.BatteryInfo;
import com.bralarix.fastcharging.optimize.NewOptimizeActivity;
import com.bralarix.fastcharging.ui.MyBatteryInfoDetail;
import com.bralarix.fastcharging.ui.WaveLoadingView;
import com.bralarix.fastcharging.view.activity.BatteryInfoActivity;
import com.bralarix.fastcharging.view.activity.ChargeHistoryActivity;
import com.bralarix.fastcharging.view.activity.CoolingActivity;
import com.bralarix.fastcharging.view.activity.SettingActivity;
import com.google.android.ads.nativetemplates.TemplateView;

/**
 * Home fragment whose layout comes from getLayoutId; setupViews and bindData are the BaseFragment
 * hooks it fills in.
 */
public class HomeFragment extends BaseFragment {
    private ImageView fastChargeStateIcon;
    private MyBatteryInfoDetail batteryInfoDetail;
    private Button optimizeButton;

    private LinearLayout assistiveTouchAdsItem;
    private LinearLayout chargeHistoryItem;
    private LinearLayout settingsItem;
    private LinearLayout feedbackItem;
    private LinearLayout rateItem;
    private LinearLayout shareItem;
    private LinearLayout policyItem;

    private RelativeLayout cpuCoolerButton;
    private RelativeLayout junkCleanButton;
    private RelativeLayout fastSettingButton;
    private RelativeLayout chargeButton;
    private WaveLoadingView waveLoadingView;
    /**
     * Latest BatteryInfo from a broadcast; it stays null until the first one arrives, so both
     * click handlers that read it must cope with null.
     */
    private BatteryInfo batteryInfo;
    /**
     * Handles the three actions added in registerBatteryReceiver: battery data, power disconnect
     * (hides the fast-charge icon) and a fast-charge notice (shows the icon).
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND")) {
                try {
                    // batteryInfo is set before the UI update, so the field holds the newest data
                    // even if updating the UI throws. The catch logs the error so a bad extra or
                    // UI failure does not crash the receiver.
                    BatteryInfo bi = intent.getParcelableExtra("battery_info_key");
                    batteryInfo = bi;
                    updateBatteryUi(bi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                hideFastChargeIcon();
            } else if (intent.getAction() != null && intent.getAction().equals("action_update_when_do_fast_charge_from_service")) {
                Log.d("HomeDebug", "intent.getAction().equals(AppService.ACTION_UPDATE_WHEN_DO_FAST_CHARGE_FROM_SERVICE)");
                showFastChargeIcon();
            }
        }
    };

    private TemplateView nativeAdView;

    private void requestWriteSettingsPermission() {
        // Runs only when the "reduce_brightness" preference is on (true when unset) and on API 23
        // or later, since Settings.System.canWrite only exists from then.
        if (PrefHelper.getBoolean(preferences, "reduce_brightness", true) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                final MessageDialog dialog = new MessageDialog(context);
                // Not cancelable, so the user must pick a button; the left button simply closes
                // without asking again.
                dialog.setCancelable(false);
                dialog.setTitleVisible(false);
                dialog.setMessage(getString(R.string.dialog_write_settings_permission_message));
                dialog.setButtonListener(new MessageDialog.ButtonCallback() {
                    @Override
                    public void onLeftClick() {
                        // Do nothing
                    }

                    @Override
                    public void onRightClick() {
                        // Opens the system write-settings screen for this package. Request code
                        // 200 is delivered to the host activity, so context must be an Activity or
                        // the cast fails.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        ((Activity) context).startActivityForResult(intent, 200);
                    }
                });
                dialog.show();
            }
        }
    }

    private void hideFastChargeIcon() {
        // The visibility check makes repeated disconnect broadcasts harmless; clearAnimation stops
        // the breathing animation so it does not keep running on a hidden view.
        if (fastChargeStateIcon != null && fastChargeStateIcon.getVisibility() == View.VISIBLE) {
            fastChargeStateIcon.clearAnimation();
            fastChargeStateIcon.setVisibility(View.GONE);
        }
    }

    private void showFastChargeIcon() {
        // Each call loads and starts a new animation, so every battery update while fast charge is
        // on restarts the breathing effect.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_breathe);
        fastChargeStateIcon.setVisibility(View.VISIBLE);
        fastChargeStateIcon.startAnimation(animation);
    }

    /**
     * The ad view is looked up through getActivity(), not rootView, and loading is skipped when
     * getActivity() returns null.
     */
    private void loadNativeAd() {
        if (getActivity() != null) {
            // Looked up in the activity's view tree, so the template must belong to the activity
            // layout.
            nativeAdView = getActivity().findViewById(R.id.my_native_ads_template);
            AdManager.getInstance(context).loadNativeAd(nativeAdView, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in setupViews. Saving the flag here is what lets the
        // next setupViews restore the state that the optimize button changed.
        context.unregisterReceiver(batteryReceiver);
        PrefHelper.putBoolean(preferences, "is_fast_charge_enable", AppHelper.isFastChargeEnabled);

        if (nativeAdView != null) {
            nativeAdView.destroyNativeAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests new battery data on every resume. Any answer sent with the battery-changed
        // action reaches batteryReceiver and updates the UI.
        Intent intent = new Intent();
        intent.setAction("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_NEED_UPDATE");
        context.sendBroadcast(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_battery_saver_new;
    }

    @Override
    public void setupViews() {
        // Applies the saved language, "en" by default, before the views get their strings.
        AppHelper.setLocale(context, PrefHelper.getString(preferences, "my_battery_saver_language", "en"));
        // Restores the flag saved in onDestroyView(); it defaults to off when nothing is stored yet.
        AppHelper.isFastChargeEnabled = PrefHelper.getBoolean(preferences, "is_fast_charge_enable", false);

        registerBatteryReceiver();
        requestWriteSettingsPermission();
    }

    @Override
    public void bindData() {
        loadNativeAd();
        fastChargeStateIcon = rootView.findViewById(R.id.home_ic_fast_charge_state);

        batteryInfoDetail = rootView.findViewById(R.id.home_my_battery_info);
        optimizeButton = rootView.findViewById(R.id.home_btn_optimize);
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts as charging only if the status is CHARGING or FULL and the level is not
                // 100. For example, status FULL at level 100 gives false, so the tap opens the
                // optimize screen. A null batteryInfo also gives false.
                boolean isCharging = batteryInfo != null && (batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING
                        || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL) && batteryInfo.level != 100;

                // A second tap while fast charge is on turns it off locally. The flag is only
                // saved to preferences in onDestroyView(), so it is not persisted until then.
                if (AppHelper.isFastChargeEnabled && isCharging) {
                    optimizeButton.setText(getString(R.string.home_button_fast_charge));
                    AppHelper.isFastChargeEnabled = false;
                    hideFastChargeIcon();
                } else {
                    Intent intent = new Intent(context, NewOptimizeActivity.class);
                    // Both extras tell the optimize screen how it was reached and whether the
                    // device counts as charging by the rule above.
                    intent.putExtra("isCharging", isCharging);
                    intent.putExtra("isFromFastChargeActivity", true);
                    startActivity(intent);
                }
            }
        });

        //khoi tao
        cpuCoolerButton = rootView.findViewById(R.id.btn_cpu_cooler);
        cpuCoolerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CoolingActivity.class));
            }
        });
        junkCleanButton = rootView.findViewById(R.id.btn_junk_clean);
        junkCleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startJunkClean();
            }
        });
        fastSettingButton = rootView.findViewById(R.id.btn_fast_setting_switch);
        fastSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SwitchSettingsDialog dialog = new SwitchSettingsDialog(context);
                dialog.show();
            }
        });
        chargeButton = rootView.findViewById(R.id.btn_do_charge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BatteryInfoActivity.class);
                // batteryInfo may still be null here if no broadcast has arrived yet.
                intent.putExtra("batteryInfo", batteryInfo);
                startActivity(intent);
            }
        });
        waveLoadingView = rootView.findViewById(R.id.home_battery_status);

        assistiveTouchAdsItem = rootView.findViewById(R.id.home_item_assistive_touch_ads);
        chargeHistoryItem = rootView.findViewById(R.id.home_item_charge_history);
        settingsItem = rootView.findViewById(R.id.home_item_settings);
        rateItem = rootView.findViewById(R.id.home_item_rate);
        shareItem = rootView.findViewById(R.id.home_item_share);
        feedbackItem = rootView.findViewById(R.id.home_item_feedback);
        policyItem = rootView.findViewById(R.id.home_item_policy);

        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single listener serves all seven menu rows, branching on the clicked view's
                // id.
                switch (v.getId()) {
                    case R.id.home_item_assistive_touch_ads:
                        // Opens the store listing for another app, identified by its package id.
                        AppHelper.openStorePage(context, "researchcenter.newversion.assistivetouch.easytouch");
                        break;
                    case R.id.home_item_charge_history:
                        startActivity(new Intent(context, ChargeHistoryActivity.class));
                        break;
                    case R.id.home_item_settings:
                        startActivity(new Intent(context, SettingActivity.class));
                        break;
                    case R.id.home_item_rate:
                        RatingDialog ratingDialog = new RatingDialog(context);
                        // The mode is set before show so the dialog opens in its navigation-menu
                        // variant.
                        ratingDialog.mode = RatingDialog.ExitMode.MODE_NAVIGATION_MENU;
                        ratingDialog.show();
                        break;
                    case R.id.home_item_share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        // Shares the app's store link as plain text through a chooser.
                        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=bestcharger.batterymaster.battery.bralarix");
                        startActivity(Intent.createChooser(share, getString(R.string.share_action)));
                        break;
                    case R.id.home_item_feedback:
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                                .fromParts("mailto", "feedback@support.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_email_subject));
                        // Falls back to a toast when no app can handle the mailto intent. The chooser
                        // itself always resolves, so the mail intent is checked first.
                        try {
                            if (intent.resolveActivity(context.getPackageManager()) == null) {
                                throw new ActivityNotFoundException();
                            }
                            startActivity(Intent.createChooser(intent,
                                    getString(R.string.setting_send_mail)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context,
                                    getString(R.string.setting_no_mail_client_installed),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.home_item_policy:
                        // The network is checked first; without one, a toast is shown instead of
                        // opening the browser.
                        if (AppHelper.isNetworkAvailable(context)) {
                            String policyURL = "https://policy.example/home";
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(policyURL));
                            try {
                                // NEW_TASK is added, and a missing browser is caught and logged
                                // rather than crashing.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppHelper.showToast(context, getString(R.string.no_network_available));
                        }
                        break;
                }
            }
        };

        assistiveTouchAdsItem.setOnClickListener(itemListener);
        chargeHistoryItem.setOnClickListener(itemListener);
        settingsItem.setOnClickListener(itemListener);
        rateItem.setOnClickListener(itemListener);
        shareItem.setOnClickListener(itemListener);
        feedbackItem.setOnClickListener(itemListener);
        policyItem.setOnClickListener(itemListener);
    }
    /**
     * Without storage write permission it asks for it with request code 9999 and returns false.
     * The answer goes to MainActivity, so context must be one, and clean-up does not start until
     * the next tap. With permission it launches the junk cleaner and returns true.
     */
    public boolean startJunkClean() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9999); // your request code

            return false;
        } else {
            startActivity(new Intent(context, JunkCleanActivity.class));
        }
        return true;
    }
    /**
     * These actions must match the ones checked in onReceive; the receiver is registered on
     * context, not on the fragment.
     */
    void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bestcharger.batterymaster.battery.bralarix.ACTION_BATTERY_CHANGED_SEND");
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction("action_update_when_do_fast_charge_from_service");
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * Public hook for the host; does nothing if no ad view was found.
     */
    public void hideAdView() {
        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of three states. Charging with fast charge on shows the stop label and the icon.
     * Charging with it off shows the fast-charge label. Not charging shows the optimize label and
     * hides the icon.
     */
    private void updateOptimizeButton(boolean isCharging) {
        if (isCharging) {
            if (AppHelper.isFastChargeEnabled) {
                optimizeButton.setText(context.getString(R.string.home_button_fast_charge_stop));
                showFastChargeIcon();
            } else {
                optimizeButton.setText(context.getString(R.string.home_button_fast_charge));
            }
        } else {
            optimizeButton.setText(context.getString(R.string.home_button_optimize));
            hideFastChargeIcon();
        }
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    /**
     * Sets the progress and detail panel first, then the time titles, then the button. The button
     * uses the stricter charging test, which excludes a full battery.
     */
    private void updateBatteryUi(BatteryInfo bi) {
        boolean isCharging = bi.status == BatteryManager.BATTERY_STATUS_CHARGING
                || bi.status == BatteryManager.BATTERY_STATUS_FULL;
        // Same rule as the optimize click: charging or full, and the level is not 100. At level
        // 100 the button falls back to the optimize label.
        boolean isBralaRix = isCharging && bi.level != 100;

        updateProgress(bi);
        if (batteryInfoDetail != null) {
            batteryInfoDetail.showInfo(bi);
        }

        if (isCharging) {
            if (waveLoadingView != null) {
                waveLoadingView.setCenterTitle(context.getResources().getString(R.string.battery_info_value_charging_timer_left));
            }

        } else {
            // Estimates time left from the level. For example, 135 minutes gives 2 h 15 m. Hours
            // are capped at 20 but minutes are not changed: 1300 minutes gives 21 h, capped to 20,
            // with 40 m.
            int minutesLeft = ChargeTimeCalculator.remainingUseMinutes(bi.level);
            bi.hourLeft = minutesLeft / 60;
            if (bi.hourLeft > 20) bi.hourLeft = 20;
            bi.minLeft = minutesLeft % 60;
            if (waveLoadingView != null) {
                waveLoadingView.setCenterTitle(context.getResources().getString(R.string.battery_info_value_timer_left));
            }

        }
        // While charging, hourLeft and minLeft are not computed here, so the bottom title shows
        // whatever values the broadcast BatteryInfo carried.
        if (waveLoadingView != null) {
            //Full POWER
            if (isCharging && bi.level == bi.scale) {
                waveLoadingView.setTopTitle("100%");
                waveLoadingView.setBottomTitle("");
                waveLoadingView.setCenterTitle(context.getString(R.string.home_status_battery_full));

            } else {
                waveLoadingView.setBottomTitle(bi.hourLeft + "h" + bi.minLeft + "m");
            }
        }

        updateOptimizeButton(isBralaRix);
    }
    private void updateProgress(BatteryInfo bi) {
        // Falls back to the application instance when context is null, so later resource lookups
        // still work.
        if (context == null) {
            context = BatterySaverApplication.getInstance();
        }
        // Uses the raw level as the wave's progress value, and the same number as the top title,
        // for example "57%".
        waveLoadingView.setProgressValue(bi.level);
        waveLoadingView.setTopTitle(bi.level + "%");

    }
}
