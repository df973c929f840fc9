/*
 * Runs a full-screen cool-down sequence that stops background processes of other apps while
 * playing scan and fan animations. If the last run was under two minutes ago, the finished state
 * is shown at once. Otherwise the time is saved, LoadProcessesTask kills running processes and
 * publishes a package list in the background, and the first layout pass starts an 8 s scan timer.
 * After the timer, a worker thread walks that list, killing each package not on the ignore list
 * and reporting progress through runOnUiThread; if the list is not ready, a fixed 2 s message runs
 * instead. cooledDone blocks the back button until one of these paths finishes.
 */
package com.bralarix.fastcharging.view.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AdManager;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;
import com.bralarix.fastcharging.ui.MyTextView;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class CoolingActivity extends Activity {

    private PackageManager packageManager;
    /**
     * List of package names, filled on the LoadProcessesTask thread and read later by the boost
     * thread.
     */
    private volatile ArrayList<String> installedPackages;
    /**
     * This list is filled and consumed only on LoadProcessesTask's background thread.
     */
    private ArrayList<String> runningProcesses;

    private ActivityManager activityManager;
    private AppPreferences prefs;

    private MyTextView boostedText;
    private MyTextView scanningText;
    private Button doneButton;

    private ImageView fanView;
    private ImageView scanPhoneView;
    private ImageView scanInsidePhoneView;
    private ImageView scanLightView;

    private LottieAnimationView trophyAnimation;
    private LottieAnimationView bannerAnimation;

    /**
     * Loaded once in onCreate. isIgnored consults it from the background task, from the worker
     * thread and from killBackgroundApps.
     */
    private ArrayList<IgnoredApp> ignoredApps;
    private AppListLoader appLoader;

    private CountDownTimer timer;
    /**
     * The handler is created while the activity is constructed on the main thread, so its posted
     * runnables run there and may touch views. onDestroy clears them.
     */
    private final Handler handler = new Handler();


    /**
     * Set by every finishing path; until it is true, onBackPressed does nothing.
     */
    private boolean cooledDone = false;
    /**
     * Guards startCooling, because the global layout listener is never removed and fires on every
     * layout pass.
     */
    private boolean scanStarted = false;
    /**
     * True when the finished page was shown without a new scan; it suppresses the interstitial on
     * back.
     */
    private boolean cooledRecently = false;

    @Override
    public void onBackPressed() {
        // Back is swallowed until cooling finishes. After that, the interstitial is shown first,
        // unless the screen was reached inside the two-minute window.
        if (cooledDone) {
            if (!cooledRecently) {
                AdManager.getInstance(this).showInterstitial((AdManager.InterstitialListener) null);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cooling);

        prefs = AppHelper.getPreferences(this);
        AppHelper.setLocale(this, PrefHelper.getString(this.prefs, "my_battery_saver_language", "en"));
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        appLoader = new AppListLoader(this);
        ignoredApps = appLoader.getIgnoredApps();

        bindViews();

        // 120 * 1000 ms is two minutes. With no stored time, the default -1 makes the difference
        // larger than the current time, so a first run always scans.
        boolean canShowFinishPage = (System.currentTimeMillis() - PrefHelper.getLong(prefs, "last_time_cool", -1L) < 120 * 1000);
        if (canShowFinishPage) {
            // KHONG CHO QUET NUA
            showCooledState();
            cooledRecently = true;
        } else {
            // The timestamp is saved before the scan starts, so reopening within two minutes shows
            // the finished page even if this run was left early.
            PrefHelper.putLong(prefs, "last_time_cool", System.currentTimeMillis());
            new LoadProcessesTask().execute();
            // startScanAnimation needs scanPhoneView's measured height, which is 0 before layout,
            // so the scan starts from the first layout pass.
            ViewTreeObserver vto = scanPhoneView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!scanStarted) {
                            startCooling();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from starting the fan and the worker after the
        // activity is gone. Removing the handler callbacks drops the pending 500 ms and 2000 ms
        // steps.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        Runtime.getRuntime().gc();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * This is a case-insensitive linear search, so "Com.Example.App" matches an entry stored as
     * "com.example.app".
     */
    private boolean isIgnored(String packageName) {
        for (IgnoredApp app : ignoredApps) {
            if (packageName.equalsIgnoreCase(app.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void startCooling() {
        scanStarted = true;
        startScanAnimation();
        // The timer runs 8000 ms in total with 100 ms ticks; ticks are ignored and only onFinish
        // matters.
        timer = new CountDownTimer(8000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideScanIcons();
                // 500 ms after the scan icons are hidden, the fan starts. The path is then chosen
                // by whether LoadProcessesTask has published installedPackages yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFanAnimation();
                        scanningText.setVisibility(View.VISIBLE);

                        if (installedPackages != null) {
                            // RUN BOOSTING PROCESS
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // boosting process
                                    int limitApps = 60;
                                    // The bound i <= limitApps allows indexes 0 to 60, so at most
                                    // 61 packages are visited; ignored ones are skipped but still
                                    // use an index. The loop also stops once the activity is
                                    // destroyed. With a 100 ms pause per package, 61 packages take
                                    // a little over 6 s.
                                    for (int i = 0; i < installedPackages.size() && i <= limitApps && !isDestroyed(); i++) {
                                        final String pkg = installedPackages.get(i);
                                        // Apps on the ignore list are never closed.
                                        if (isIgnored(pkg)) {
                                            continue;
                                        }
                                        // This runs on the worker thread, so the progress text is
                                        // posted to the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                scanningText.setText(String.format(getString(R.string.optimize_battery_scanning_application), pkg));
                                            }
                                        });
                                        // A failure for one package is printed and the loop moves
                                        // on to the next.
                                        try {
                                            activityManager.killBackgroundProcesses(pkg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The finishing UI work is posted back to the main thread.
                                    // cooledDone is set there, so back works only after the whole
                                    // list is done.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFinishAnimation();

                                            boostedText.setVisibility(View.VISIBLE);
                                            boostedText.setText(getString(R.string.optimize_phone_cooled));
                                            scanningText.setVisibility(View.GONE);

                                            doneButton.setVisibility(View.VISIBLE);
                                            cooledDone = true;
                                        }
                                    });
                                }
                            }).start();

                        } else {
                            // CALL FAKE BOOST
                            scanningText.setVisibility(View.VISIBLE);
                            // This path runs when LoadProcessesTask has not finished within 8.5 s.
                            // The finish state follows 2000 ms later on the main handler.
                            scanningText.setText(String.format(getString(R.string.optimize_battery_scanning_application), "CPU, GPU, RAM"));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFinishAnimation();

                                    boostedText.setVisibility(View.VISIBLE);
                                    boostedText.setText(getString(R.string.optimize_phone_cooled));
                                    scanningText.setVisibility(View.GONE);

                                    doneButton.setVisibility(View.VISIBLE);
                                    cooledDone = true;
                                }
                            }, 2000);
                        }
                    }
                }, 500);
            }
        };
        timer.start();
    }

    private void loadInstalledPackages() {
        // The list is built locally and assigned to the volatile field only at the end, so the
        // worker thread sees either null or the complete list.
        ArrayList<String> installedPackages = new ArrayList<>();
        String skipPackage = getApplicationContext().getPackageName();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        int addedApps = 0;
        for (ApplicationInfo info : apps) {
            // The check runs before each add, so up to 81 packages are taken.
            if (addedApps > 80) {
                break;
            }
            // The first pass takes packages without the system flag, skipping this app itself.
            if (!info.packageName.equalsIgnoreCase(skipPackage) && isUserApp(info.packageName)) {
                installedPackages.add(info.packageName);
                addedApps++;
            }
        }

        // The second pass runs when fewer than 80 user apps were found. It walks all packages
        // again, system ones included, until the count passes 80. It does not skip packages
        // already taken, so a user app can appear twice; for example, 30 user apps are followed by
        // 51 more entries from the start of the list.
        if (installedPackages.size() < 80) {
            for (ApplicationInfo info : apps) {
                if (addedApps > 80) {
                    break;
                }
                if (!info.packageName.equalsIgnoreCase(skipPackage)) {
                    installedPackages.add(info.packageName);
                    addedApps++;
                }
            }
        }
        this.installedPackages = installedPackages;
    }

    /**
     * Collects process or package names by a method chosen from the SDK level, then kills them
     * through killBackgroundApps. It is called from LoadProcessesTask on its background thread.
     */
    private void loadRunningProcesses() {
        runningProcesses = new ArrayList<>();

        String skipPackage = getApplicationContext().getPackageName();

        // Below Lollipop, the framework's list of running app processes is used directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : procList) {
                if (!info.processName.equals(skipPackage)) {
                    runningProcesses.add(info.processName);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

            // Lollipop through Marshmallow use the running process list from the AndroidProcesses
            // library.
            for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
                if (!process.name.equals(skipPackage)) {
                    runningProcesses.add(process.name);
                }
            }

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            String lastProcess = "";
            // On N and N_MR1, names come from up to 1000 running services. Only consecutive
            // repeats are collapsed, so services in processes A, A, B, A give A, B, A.
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(1000)) {
                // uid and importance are set on info, but only processName is read afterwards.
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(serviceInfo.process, serviceInfo.pid, null);
                info.uid = serviceInfo.uid;
                info.importance = serviceInfo.foreground
                        ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                if (!lastProcess.equals(serviceInfo.process)) {
                    lastProcess = serviceInfo.process;
                    runningProcesses.add(info.processName);
                }
            }
        } else {
            // On later versions, every installed package except this app becomes the kill list.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : packages) {
                if (!packageInfo.packageName.equalsIgnoreCase(getPackageName())) {
                    runningProcesses.add(packageInfo.packageName);
                }
            }
        }
        // Tien hanh Kill Background App
        killBackgroundApps();
    }

    private void bindViews() {
        fanView = (ImageView) findViewById(R.id.imgFan);
        scanPhoneView = (ImageView) findViewById(R.id.imgScanPhone);
        scanInsidePhoneView = (ImageView) findViewById(R.id.imgScanInsidePhone);
        scanLightView = (ImageView) findViewById(R.id.imgScanLight);
        boostedText = (MyTextView) findViewById(R.id.tv_boosting_boosted_phone);
        scanningText = (MyTextView) findViewById(R.id.tv_optimize_scanning_app);
        doneButton = (Button) findViewById(R.id.btOptimizeDone);
        // The Done button calls onBackPressed, so the same cooledDone gate and interstitial rule
        // apply to it.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        trophyAnimation = (LottieAnimationView) findViewById(R.id.animation_trophy_finish);
        bannerAnimation = (LottieAnimationView) findViewById(R.id.animation_congratulation_banner);
    }

    /**
     * doInBackground kills running processes first and only then publishes installedPackages. The
     * worker in startCooling therefore gets the list only if both steps end within the timer's 8 s
     * plus the 500 ms delay.
     */
    private class LoadProcessesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... arg0) {
            loadRunningProcesses();
            loadInstalledPackages();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Ignored packages are skipped. Each kill failure is printed, so one package cannot stop the
     * rest.
     */
    private void killBackgroundApps() {
        for (int i = 0; i < runningProcesses.size(); i++) {
            String packageName = runningProcesses.get(i);
            if (!isIgnored(packageName)) {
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

    /**
     * Used on the recent-run path: it hides the scan and fan views, shows the finish animations
     * and text, and enables back at once.
     */
    private void showCooledState() {
        scanPhoneView.setVisibility(View.INVISIBLE);
        scanInsidePhoneView.setVisibility(View.INVISIBLE);
        scanLightView.setVisibility(View.INVISIBLE);
        fanView.setVisibility(View.INVISIBLE);
        trophyAnimation.setVisibility(View.VISIBLE);
        bannerAnimation.setVisibility(View.VISIBLE);

        boostedText.setVisibility(View.VISIBLE);
        boostedText.setText(getString(R.string.optimize_phone_cooled));
        scanningText.setVisibility(View.GONE);

        doneButton.setVisibility(View.VISIBLE);
        cooledDone = true;
    }

    /**
     * The fan's endless rotation is cleared before the fan is hidden.
     */
    private void showFinishAnimation() {
        fanView.clearAnimation();
        fanView.setVisibility(View.INVISIBLE);
        trophyAnimation.setVisibility(View.VISIBLE);
        bannerAnimation.setVisibility(View.VISIBLE);
    }

    private void hideScanIcons() {
        scanLightView.clearAnimation();
        scanPhoneView.setVisibility(View.GONE);
        scanInsidePhoneView.setVisibility(View.GONE);
        scanLightView.setVisibility(View.GONE);
    }

    private void startFanAnimation() {
        // MediaPlayer.create returns null when the sound cannot be prepared, and playback is then
        // skipped. Otherwise the player releases itself when the sound ends.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.cooling);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }

        // The fan makes one full turn around the view's centre every 200 ms and repeats until
        // showFinishAnimation clears it.
        RotateAnimation animRotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animRotate.setDuration(200);
        animRotate.setInterpolator(this, android.R.anim.linear_interpolator);
        animRotate.setRepeatCount(Animation.INFINITE);
        fanView.setVisibility(View.VISIBLE);
        fanView.startAnimation(animRotate);
    }

    private void startScanAnimation() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.scan);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }

        // The height is read here, which is why startCooling waits for layout. The light moves up
        // by that height and back again every 1100 ms, reversing endlessly until hideScanIcons
        // clears it.
        int imgHeight = scanPhoneView.getHeight();
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -imgHeight);
        animation.setDuration(1100);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        scanLightView.setAnimation(animation);
    }

    // True for packages without the system flag, and for packages that cannot be found
    public boolean isUserApp(String packageName) {
        boolean isUserPackage = true;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            isUserPackage = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isUserPackage;
    }

}
