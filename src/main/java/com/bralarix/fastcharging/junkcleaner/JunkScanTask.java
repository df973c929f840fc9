/*
 * Runs one of four scans on the AsyncTask worker, chosen by the group code: apps to close, per-app
 * cache folders under external storage's Android/data, .apk files, or .log and .tmp files. Every
 * item goes through found, which adds it to mJunks and publishes it, so progress reaches the main
 * thread while the list still grows. doInBackground then sorts mJunks and hands it to
 * onPostExecute.
 */
package com.bralarix.fastcharging.junkcleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.bralarix.fastcharging.junkcleaner.callback.IScanCallback;
import com.bralarix.fastcharging.junkcleaner.model.JunkGroup;
import com.bralarix.fastcharging.junkcleaner.model.JunkInfo;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Scans one junk group off the main thread. The callback hears onBegin first, then onProgress
 * for each item found, then onFinish with all of them in JunkInfo's order.
 */
public class JunkScanTask extends AsyncTask<Void, JunkInfo, ArrayList<JunkInfo>> {
    private final Context mContext;
    private final int mGroup;
    private final IScanCallback mCallback;
    private final ArrayList<JunkInfo> mJunks = new ArrayList<>();
    /**
     * Read once per task; every file scan starts from here.
     */
    private final File mRoot = Environment.getExternalStorageDirectory();
    /**
     * Parent of the per-app folders: scanCaches lists it, and scanFiles uses it to recognise app
     * cache folders.
     */
    private final File mDataDir = new File(mRoot, "Android/data");

    public JunkScanTask(Context context, int group, IScanCallback callback) {
        // Only the application context is kept, for the system services and package lookups.
        this.mContext = context.getApplicationContext();
        this.mGroup = group;
        this.mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onBegin();
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... voids) {
        switch (mGroup) {
            case JunkGroup.GROUP_PROCESS:
                scanApps();
                break;
            case JunkGroup.GROUP_CACHE:
                scanCaches();
                break;
            case JunkGroup.GROUP_APK:
                scanFiles(mRoot, ".apk");
                break;
            // GROUP_MORE and any other unknown code take this branch.
            default:
                scanFiles(mRoot, ".log", ".tmp");
        }
        // Sorted on the worker thread, so the main thread gets the list ready to show.
        Collections.sort(mJunks);
        return mJunks;
    }

    @Override
    protected void onProgressUpdate(JunkInfo... junkInfos) {
        // Each publishProgress call passes a single item, so only the first element is present.
        mCallback.onProgress(junkInfos[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> junkInfos) {
        mCallback.onFinish(junkInfos);
    }

    /**
     * Called only from the worker; publishProgress hands the item to onProgressUpdate on the main
     * thread.
     */
    private void found(JunkInfo junkInfo) {
        mJunks.add(junkInfo);
        publishProgress(junkInfo);
    }

    /**
     * The apps NewOptimizeActivity would close on this API level, less system apps, this app and
     * the ignore list. An app's size is 0: the platform gives no memory figure for other apps.
     */
    private void scanApps() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = mContext.getPackageManager();
        // A LinkedHashSet drops repeated names, such as several processes of one app, and keeps
        // the order found.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
                names.add(process.name);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // API 24 and 25 read process names from the running services, at most 1000 of them.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(1000)) {
                names.add(service.process);
            }
        } else {
            // From API 26 every installed package is a candidate.
            for (ApplicationInfo app : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                names.add(app.packageName);
            }
        }
        // Removed after collection, so this app never appears whichever source was used.
        names.remove(mContext.getPackageName());
        for (IgnoredApp ignored : new AppListLoader(mContext).getIgnoredApps()) {
            names.remove(ignored.getPackageName());
        }
        for (String name : names) {
            String label = name;
            try {
                ApplicationInfo app = packageManager.getApplicationInfo(name, 0);
                // System apps are skipped; the label is fetched only for apps kept.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                label = packageManager.getApplicationLabel(app).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown name counts as non-system, as in NewOptimizeActivity.
            }
            // The null path marks a process entry; JunkCleanActivity.clean closes such entries
            // instead of deleting a file.
            JunkInfo junkInfo = new JunkInfo(label, 0, null, true, true);
            junkInfo.setPackageName(name);
            found(junkInfo);
        }
    }

    /**
     * One level-1 entry per Android/data/<package>/cache that holds files; its children are those
     * files, its size their sum.
     */
    private void scanCaches() {
        // Null when Android/data is missing or unreadable; the group then stays empty.
        File[] apps = mDataDir.listFiles();
        if (apps == null) {
            return;
        }
        PackageManager packageManager = mContext.getPackageManager();
        for (File app : apps) {
            File cache = new File(app, "cache");
            ArrayList<JunkInfo> files = new ArrayList<>();
            // Walks every subfolder of cache, so nested files become direct children of the one
            // entry.
            long size = collectFiles(cache, files);
            if (files.isEmpty()) {
                continue;
            }
            String label = app.getName();
            try {
                // The folder name is used as the package name for the lookup.
                label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(label, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // Left behind by an uninstalled app: the folder's name is shown.
            }
            // Its path is the cache folder and its children the files, so clean deletes the
            // children one by one and drops the entry once none is left.
            JunkInfo folder = new JunkInfo(label, size, cache.getPath(), true, false);
            folder.setPackageName(app.getName());
            folder.setChildren(files);
            found(folder);
        }
    }

    /**
     * Appends a leaf entry for each file under dir, at any depth, and returns their total bytes; a
     * missing or unreadable dir adds nothing and returns 0. Example: cache holding a.tmp of 100
     * bytes and sub/b.bin of 50 gives two children and 150.
     */
    private long collectFiles(File dir, ArrayList<JunkInfo> out) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += collectFiles(file, out);
            } else {
                out.add(new JunkInfo(file.getName(), file.length(), file.getPath(), true, true));
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Files under dir whose names end with one of the suffixes. App cache folders are left to
     * GROUP_CACHE, so no file is listed twice.
     */
    private void scanFiles(File dir, String... suffixes) {
        File[] files = dir.listFiles();
        // Checked once per folder entered, so a cancel stops the walk at the next folder.
        if (files == null || isCancelled()) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Skips a folder named cache whose grandparent is Android/data, that is
                // Android/data/<package>/cache; cache folders elsewhere are still searched.
                if (!(file.getName().equals("cache") && mDataDir.equals(file.getParentFile().getParentFile()))) {
                    scanFiles(file, suffixes);
                }
                continue;
            }
            // Matched in lower case with the root locale, so NAME.APK counts regardless of the
            // device language; the entry keeps the original name.
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String suffix : suffixes) {
                if (name.endsWith(suffix)) {
                    JunkInfo junkInfo = new JunkInfo(file.getName(), file.length(), file.getPath(), true, true);
                    // Marks .apk entries apart from .log and .tmp ones; the break stops at the
                    // first matching suffix.
                    junkInfo.setApkJunk(".apk".equals(suffix));
                    found(junkInfo);
                    break;
                }
            }
        }
    }
}
