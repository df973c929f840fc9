/*
 * Runs a boost screen that asks the system to stop background processes of other apps and animates
 * their icons while it works. initData gathers system services, the ignore list and the charging
 * flag from the intent. initView binds the views, may turn off sync, Bluetooth and
 * auto-brightness, and starts AppScanTask. On a worker thread the task picks candidate packages by
 * API level, kills the ones not ignored, then streams app icons to the UI, which spreads them over
 * four containers. When it completes, the screen shows the boosted message, the success animation,
 * possibly an interstitial, and then the results.
 */
package com.bralarix.fastcharging.optimize;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bralarix.fastcharging.base.BaseActivity;
import com.bralarix.fastcharging.util.AdManager;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;
import com.bralarix.fastcharging.toggles.BluetoothToggle;
import com.bralarix.fastcharging.toggles.BrightnessToggle;
import com.bralarix.fastcharging.toggles.SdkInitializer;
import com.bralarix.fastcharging.toggles.SyncController;
import com.google.android.ads.nativetemplates.TemplateView;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.AndroidProcess;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewOptimizeActivity extends BaseActivity {


    /**
     * Hidden result panel that showResults reveals only after the success animation ends and any
     * interstitial has closed.
     */
    private LinearLayout afterOptimizeLayout;
    private LottieAnimationView successAnimation;
    private LottieAnimationView trophyAnimation;
    private LottieAnimationView congratulationAnimation;
    private LottieAnimationView rippleAnimation;
    private TextView scanningText;
    private TextView boostedText;
    private TemplateView adTemplate;
    /**
     * Ignore list loaded in initData; isInExcludedList matches package names against it, ignoring
     * case.
     */
    private ArrayList<IgnoredApp> appModels;
    /**
     * Kept so onDestroy can cancel the scan and interrupt its icon loop.
     */
    private AppScanTask scanTask;

    /**
     * Stays false until the success animation ends, and onBackPressed ignores back presses while
     * it is false.
     */
    private boolean finished = false;
    /**
     * Rebuilt from scratch on every collectRunningApps call, on the worker thread, before
     * killBackgroundApps reads it.
     */
    private ArrayList<String> targetApps;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private BluetoothToggle bluetoothController;
    private BrightnessToggle brightnessController;
    private SyncController autoSyncController;
    /**
     * Four icon hosts filled in turn; the length of 4 must match the four rows of gravityTable,
     * because containerIndex indexes both.
     */
    private FrameLayout[] containers = new FrameLayout[4];
    private String selfPackage;
    /**
     * Set only from the "isCharging" intent extra; it stays false when the intent has no extras.
     */
    private boolean fromCharging;
    private int[] gravityRow1 = new int[]{Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.LEFT | Gravity.CENTER_VERTICAL,
            Gravity.LEFT | Gravity.BOTTOM};
    private int[] gravityRow2 = new int[]{Gravity.TOP | Gravity.LEFT,
            Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT};
    private int[] gravityRow3 = new int[]{Gravity.RIGHT | Gravity.TOP,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM};
    private int[] gravityRow4 = new int[]{Gravity.BOTTOM | Gravity.RIGHT,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
            Gravity.LEFT | Gravity.CENTER_VERTICAL};
    /**
     * Row is chosen by containerIndex and column by a random index below gravityRow1.length, so
     * every row must have at least three entries.
     */
    private int[][] gravityTable = new int[][]{gravityRow1, gravityRow2, gravityRow3, gravityRow4};
    /**
     * Round-robin cursor over containers, cycling 0, 1, 2, 3, 0 on the UI thread in
     * onProgressUpdate.
     */
    private int containerIndex = 0;


    private AppListLoader appListLoader;


    @Override
    public void initView() {
        setupAds();
        containers[0] = (FrameLayout) findViewById(R.id.charge_boost_container_1);
        containers[1] = (FrameLayout) findViewById(R.id.charge_boost_container_2);
        containers[2] = (FrameLayout) findViewById(R.id.charge_boost_container_3);
        containers[3] = (FrameLayout) findViewById(R.id.charge_boost_container_4);
        afterOptimizeLayout = (LinearLayout) findViewById(R.id.view_after_optimize);
        rippleAnimation = (LottieAnimationView) findViewById(R.id.animation_ripple);
        successAnimation = (LottieAnimationView) findViewById(R.id.animation_success);
        trophyAnimation = (LottieAnimationView) findViewById(R.id.animation_trophy_finish);
        congratulationAnimation = (LottieAnimationView) findViewById(R.id.animation_congratulation_banner);
        boostedText = (TextView) findViewById(R.id.tv_boosting_boosted_battery);
        scanningText = (TextView) findViewById(R.id.tv_optimize_scanning_app);
        if (fromCharging) {
            applyChargingTweaks();
        }

        // The task holds a WeakReference to this activity, but as an inner class it also uses
        // NewOptimizeActivity.this directly.
        scanTask = new AppScanTask(this);
        scanTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed until the success animation has ended; if the parent handling throws,
        // finish() closes the screen instead.
        if (finished) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language preference, falling back to "en" when none is stored.
        AppHelper.setLocale(this, PrefHelper.getString(preferences, "my_battery_saver_language", "en"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanTask != null) {
            // Passing true interrupts the worker thread, so the Thread.sleep in loadAppIcons
            // throws and the icon loop returns.
            scanTask.cancel(true);
        }
        if (adTemplate != null) {
            adTemplate.destroyNativeAd();
        }
        // Requests a garbage collection after the task and native ad are released.
        System.gc();
    }

    private boolean isInExcludedList(String packageName) {
        for (IgnoredApp app : this.appModels) {
            if (packageName.equalsIgnoreCase(app.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void applyChargingTweaks() {
        // All three preferences default to true, so a user who never changed them gets sync,
        // Bluetooth and auto-brightness turned off.
        if (PrefHelper.getBoolean(preferences, "disable_auto_sync", true)) {
            this.autoSyncController.setMasterSync(false);
        }
        if (PrefHelper.getBoolean(preferences, "turn_off_bluetooth", true)) {
            this.bluetoothController.setBluetoothEnabled(false, false);
        }
        if (PrefHelper.getBoolean(preferences, "reduce_brightness", true)) {
            this.brightnessController.setAutoBrightness(false);
            // Auto-brightness is switched off first so the fixed level set here is not overridden
            // by the automatic mode.
            this.brightnessController.setBrightness(getWindow(), 60, false);
        }
    }


    /**
     * Each API band needs its own source: below Lollipop the process list, Lollipop to M the
     * AndroidProcesses library, N and N_MR1 running services (at most 1000), and later versions
     * every installed non-system app.
     */
    private void collectRunningApps() {
        this.targetApps = new ArrayList<>();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes) {
                // Process names that are not package names land in the catch of isNonSystemApp and
                // so count as non-system.
                if (!runningAppProcessInfo.processName.equals(selfPackage) && isNonSystemApp(runningAppProcessInfo.processName)) {
                    this.targetApps.add(runningAppProcessInfo.processName);
                }
            }
        } else if (sdkInt <= Build.VERSION_CODES.M) {
            List<AndroidAppProcess> appProcesses = AndroidProcesses.getRunningAppProcesses();
            for (AndroidProcess androidProcess : appProcesses) {
                if (!androidProcess.name.equals(selfPackage) && isNonSystemApp(androidProcess.name)) {
                    this.targetApps.add(androidProcess.name);
                }
            }
        } else if (sdkInt == Build.VERSION_CODES.N || sdkInt == Build.VERSION_CODES.N_MR1) {
            // Only suppresses a process that repeats immediately; the same process reached again
            // after a different one is added again.
            String lastProcess = "";
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo(serviceInfo.process, serviceInfo.pid, null);
                runningAppProcessInfo.uid = serviceInfo.uid;
                // These fields are not read afterwards.
                runningAppProcessInfo.importance = serviceInfo.foreground
                        ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                if (!runningAppProcessInfo.processName.equalsIgnoreCase(selfPackage) && isNonSystemApp(runningAppProcessInfo.processName) && !lastProcess.equals(serviceInfo.process)) {
                    lastProcess = serviceInfo.process;
                    this.targetApps.add(runningAppProcessInfo.processName);
                }
            }
        } else {
            // On O and later this branch does not check what is running; every installed
            // non-system app other than this one becomes a target.
            List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo applicationInfo : installedApps) {
                if (!applicationInfo.packageName.equalsIgnoreCase(selfPackage) && isNonSystemApp(applicationInfo.packageName)) {
                    this.targetApps.add(applicationInfo.packageName);
                }
            }
        }

        // Runs on the worker thread right after targetApps is filled, so it always sees the
        // complete list.
        killBackgroundApps();
    }




    private void setupAds() {
        adTemplate = (TemplateView) findViewById(R.id.my_native_ads_template);
        // Loads into the template view, which stays unseen until showResults makes it visible when
        // ads are allowed.
        AdManager.getInstance(this).loadNativeAd(adTemplate, false);
    }

    private void killBackgroundApps() {
        for (int i = 0; i < this.targetApps.size(); i++) {
            String packageName = this.targetApps.get(i);
            // Ignored packages are never killed; a null ActivityManager makes the loop a no-op.
            if (!isInExcludedList(packageName)) {
                if (activityManager != null) {
                    try {
                        activityManager.killBackgroundProcesses(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showResults() {
        this.afterOptimizeLayout.setVisibility(View.VISIBLE);
        this.trophyAnimation.setVisibility(View.VISIBLE);
        this.congratulationAnimation.setVisibility(View.VISIBLE);
        // The ad template is made visible only when ads may be shown; otherwise it keeps its
        // layout visibility.
        if (AppHelper.canShowAds(this)) {
            this.adTemplate.setVisibility(View.VISIBLE);
        }
    }

    private void playSuccessAnimation() {
        this.rippleAnimation.setVisibility(View.GONE);
        // The 500 ms delay separates hiding the ripple from showing the success animation; the
        // Handler is bound to the UI thread because this is called from onPostExecute.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                NewOptimizeActivity.this.successAnimation.setVisibility(View.VISIBLE);
                NewOptimizeActivity.this.successAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animator) {

                    }

                    public void onAnimationRepeat(Animator animator) {

                    }

                    public void onAnimationEnd(Animator animator) {
                        // Back navigation unlocks here, before any interstitial, so a back press
                        // during the ad is no longer swallowed.
                        NewOptimizeActivity.this.finished = true;

                        if (AppHelper.canShowAds(NewOptimizeActivity.this)) {
                            // The results appear only inside onAdFinished, so if the ad manager
                            // never calls back, the results panel stays hidden.
                            AdManager.getInstance(NewOptimizeActivity.this).showInterstitial(new AdManager.AdListener() {
                                @Override
                                public void onAdFinished() {
                                    NewOptimizeActivity.this.successAnimation.setVisibility(View.GONE);
                                    NewOptimizeActivity.this.showResults();
                                }
                            });
                        } else {
                            NewOptimizeActivity.this.successAnimation.setVisibility(View.GONE);
                            NewOptimizeActivity.this.showResults();
                        }
                    }

                    public void onAnimationStart(Animator animator) {

                    }
                });
            }
        }, 500);
    }

    @Override
    public void initData() {
        appListLoader = new AppListLoader(this);
        // Must run before the scan starts, because killBackgroundApps reads appModels on the
        // worker thread.
        this.appModels = appListLoader.getIgnoredApps();
        this.activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        this.packageManager = getPackageManager();
        SdkInitializer.init(this);
        this.bluetoothController = BluetoothToggle.getInstance(this);
        brightnessController = BrightnessToggle.getInstance(this);
        // Must be set before initView calls applyChargingTweaks, which uses all three controllers.
        autoSyncController = SyncController.getInstance();

        selfPackage = getApplicationContext().getPackageName();

        Bundle extraData = getIntent().getExtras();

        if (extraData != null) {
            fromCharging = extraData.getBoolean("isCharging");

        }

    }


    /**
     * Runs on the worker thread after the kills and pushes each icon to the UI through the task's
     * publishProgress.
     */
    private void loadAppIcons(AppScanTask task) {
        List<ApplicationInfo> installedApps = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        ArrayList<ApplicationInfo> iconApps = new ArrayList<>();
        int addedApps = 0;
        for (ApplicationInfo applicationInfo : installedApps) {
            // The check comes before the add, so the limit is passed at 31 entries: the loop stops
            // once addedApps reaches 31.
            if (addedApps > 30) {
                break;
            }
            if (!applicationInfo.packageName.equalsIgnoreCase(selfPackage) && isNonSystemApp(applicationInfo.packageName)) {
                iconApps.add(applicationInfo);
                addedApps++;
            }
        }
        // With fewer than 30 non-system apps, a second pass over the full list filters only this
        // app's own package, so it can add system apps and entries already taken.
        if (iconApps.size() < 30) {
            for (ApplicationInfo applicationInfo : installedApps) {
                if (addedApps > 30) {
                    break;
                }
                if (!applicationInfo.packageName.equalsIgnoreCase(selfPackage)) {
                    iconApps.add(applicationInfo);
                    addedApps++;
                }
            }
        }
        for (ApplicationInfo applicationInfo : iconApps) {
            try {
                Drawable icon = this.packageManager.getApplicationIcon(applicationInfo);
                task.publishAppIcon(new AppIconItem(applicationInfo.packageName, icon));
                // The pause paces the animation. If the task is cancelled with interruption, the
                // loop stops.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * A package that cannot be resolved counts as non-system, so it stays a candidate.
     */
    public boolean isNonSystemApp(String packageName) {
        try {
            // FLAG_SYSTEM is a bit in flags; a zero result means the bit is clear, for example
            // flags 0x1 gives 1 and counts as system.
            if ((this.packageManager.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_optimize;
    }

    @Override
    public int getTitleResId() {
        return R.string.optimize_title;
    }

    private class AppScanTask extends AsyncTask<Void, AppIconItem, Void> {
        private WeakReference<NewOptimizeActivity> activityRef;

        /**
         * Runs collection, killing and icon streaming in this order on one worker thread;
         * cancellation interrupts the icon loop.
         */
        protected Void doInBackground(Void... voids) {
            NewOptimizeActivity.this.collectRunningApps();
            NewOptimizeActivity.this.loadAppIcons(this);
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        private AppScanTask(NewOptimizeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Exposes the protected publishProgress so the outer activity's loadAppIcons can push
         * icons from the worker thread.
         */
        public void publishAppIcon(AppIconItem appIconItem) {
            publishProgress(appIconItem);
        }


        /**
         * AsyncTask does not call this when the task was cancelled, so a destroyed activity skips
         * the finish sequence.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the reference check uses activityRef; the view updates below still go through
            // the outer instance.
            if (this.activityRef.get() != null) {
                NewOptimizeActivity.this.scanningText.setVisibility(View.GONE);
                NewOptimizeActivity.this.boostedText.setVisibility(View.VISIBLE);
                if (NewOptimizeActivity.this.fromCharging) {
                    NewOptimizeActivity.this.boostedText.setText(getString(R.string.optimize_battery_fast_charge_boosted));
                } else {
                    NewOptimizeActivity.this.boostedText.setText(getString(R.string.optimize_battery_phone_boosted));
                }

                Animation scaleUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_finish_boost);
                NewOptimizeActivity.this.boostedText.startAnimation(scaleUpAnimation);
                // Starts the success sequence that later sets finished and reveals the results.
                NewOptimizeActivity.this.playSuccessAnimation();
                if (NewOptimizeActivity.this.fromCharging) {
                    // Sets both the in-memory flag and the stored preference, so the fast-charge
                    // state persists across launches.
                    AppHelper.isFastChargeEnabled = true;
                    PrefHelper.putBoolean(preferences, "is_fast_charge_enable", true);
                }
            }
        }


        /**
         * Runs on the UI thread once per published icon; only the first element of the varargs
         * array is used.
         */
        protected void onProgressUpdate(AppIconItem... appIconItems) {
            Animation itemAnim;


            Random rand = new Random();
            // Picks one of the three gravity slots; for example containerIndex 2 with newCol 1
            // gives CENTER_VERTICAL and RIGHT from gravityRow3.
            int newCol = rand.nextInt(gravityRow1.length);
            final ImageView view = new ImageView(NewOptimizeActivity.this);
            int iconSize = (int) getResources().getDimension(R.dimen.item_new_optimize_width_height);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = iconSize;
            params.width = iconSize;
            params.gravity = gravityTable[containerIndex][newCol];
            if (containerIndex == 0) {
                itemAnim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_1);
            } else if (containerIndex == 1) {
                itemAnim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_2);
            } else if (containerIndex == 2) {
                itemAnim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_3);
            } else if (containerIndex == 3) {
                itemAnim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_4);
            } else {
                itemAnim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_0);
            }
            // The container is chosen before containerIndex advances, so the first icon goes to
            // container 0 and the fifth wraps back to it.
            containers[containerIndex].addView(view, params);

            containerIndex++;
            if (containerIndex >= containers.length) {
                containerIndex = 0;
            }
            view.setImageDrawable(appIconItems[0].icon);
            view.startAnimation(itemAnim);
            scanningText.setVisibility(View.VISIBLE);
            scanningText.setText(String.format(getString(R.string.optimize_battery_scanning_application), appIconItems[0].packageName));
            itemAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden rather than removed, so each finished icon stays as a GONE child in
                    // its container.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            super.onProgressUpdate(appIconItems);
        }

    }

    /**
     * Value pair carried from the worker thread to onProgressUpdate through publishProgress.
     */
    static class AppIconItem {
        String packageName;
        Drawable icon;

        AppIconItem(String packageName, Drawable icon) {
            this.packageName = packageName;
            this.icon = icon;
        }
    }
}
