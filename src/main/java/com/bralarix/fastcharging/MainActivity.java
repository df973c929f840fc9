/*
 * On a first create, but not a recreate, the stored start count goes up and HomeFragment is added.
 * Every create starts AppService and registers a local language receiver, which onDestroy removes.
 * The upgrade button opens a DonateDialog whose button starts a purchase through
 * ProUpgradeManager, which also receives every activity result from onActivityResult and is given
 * a callback that hides the home fragment's ad. Back reads the five-star flag from the shared
 * preferences to choose between leaving and the rating dialog.
 */
package com.bralarix.fastcharging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.billing.ProUpgradeManager;
import com.bralarix.fastcharging.dialog.DonateDialog;
import com.bralarix.fastcharging.dialog.RatingDialog;
import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.home.HomeFragment;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.util.ActionConstants;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

/**
 * The launcher: hosts HomeFragment, keeps AppService running and counts the app starts. Back asks
 * for a rating until the user has given one.
 */
public class MainActivity extends Activity {
    private AppPreferences preferences;
    private ProUpgradeManager proUpgradeManager;

    /** Recreated on a language change so home shows the new language. */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set here, before onBackPressed can read the five-star flag.
        preferences = AppHelper.getPreferences(this);

        // A recreate restores the fragment and is not a new start.
        if (savedInstanceState == null) {
            // Example: a stored 4 becomes 5; a missing key reads as 0, so the first start stores
            // 1.
            PrefHelper.put(preferences, "total_time_use_app", PrefHelper.getInt(preferences, "total_time_use_app", 0) + 1);
            getFragmentManager().beginTransaction().add(R.id.main_container, new HomeFragment()).commit();
        }

        // Runs on every create, recreates included, so the service is started again each time.
        Intent service = new Intent(this, AppService.class);
        // From API 26 (O) the service is started as a foreground service, and the platform then
        // expects it to call startForeground itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(service);
        } else {
            startForegroundService(service);
        }

        // Paired with the unregister in onDestroy, so each activity instance holds exactly one
        // registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(languageReceiver,
                new IntentFilter(ActionConstants.ACTION_LANGUAGE_CHANGED));

        // Created before the button is bound, so a click and any later onActivityResult find it
        // set.
        proUpgradeManager = new ProUpgradeManager(this);
        findViewById(R.id.main_btn_upgrade).setOnClickListener(v -> showUpgradeDialog());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        proUpgradeManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers the premium SKU that ProUpgradeManager checks; once it is bought the home ad goes.
     */
    private void showUpgradeDialog() {
        new DonateDialog.Builder(this)
                .setContent(getString(R.string.dialog_donate_content))
                .setButton(getString(R.string.dialog_donate_button), (dialog, which) ->
                        proUpgradeManager.startPurchase("purchase_fast_charging_2020_upgrade_premium", () -> {
                            // Looked up when the callback runs rather than kept, since a recreate
                            // replaces the fragment instance; null if none is in the container.
                            HomeFragment home = (HomeFragment) getFragmentManager().findFragmentById(R.id.main_container);
                            if (home != null) {
                                home.hideAdView();
                            }
                        }))
                .show();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageReceiver);
        super.onDestroy();
    }

    /**
     * In MODE_BACK the rating dialog finishes this activity after its buttons.
     */
    @Override
    public void onBackPressed() {
        // Defaults to false, so until the flag is stored every back press shows the rating dialog
        // instead of leaving.
        if (PrefHelper.getBoolean(preferences, "is_user_review_with_five_stars", false)) {
            super.onBackPressed();
        } else {
            RatingDialog ratingDialog = new RatingDialog(this);
            ratingDialog.mode = RatingDialog.ExitMode.MODE_BACK;
            ratingDialog.show();
        }
    }
}
