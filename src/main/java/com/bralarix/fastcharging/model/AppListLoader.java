/*
 * Keeps a set of package names in one preference string, joined by commas. Every public call reads
 * the string afresh and edits a set; add and remove then write the whole set back. Nothing is
 * cached between calls, so each change starts from what is stored.
 */
package com.bralarix.fastcharging.model;

import android.content.Context;
import android.text.TextUtils;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The ignore list, kept with the app's settings as one comma-separated list of package names.
 */
public class AppListLoader {
    private static final String KEY_IGNORED_APPS = "ignored_apps";
    private final AppPreferences preferences;

    public AppListLoader(Context context) {
        preferences = AppHelper.getPreferences(context);
    }

    public ArrayList<IgnoredApp> getIgnoredApps() {
        ArrayList<IgnoredApp> apps = new ArrayList<>();
        for (String packageName : loadPackages()) {
            apps.add(new IgnoredApp(packageName));
        }
        return apps;
    }

    public void addIgnoredApps(List<IgnoredApp> apps) {
        Set<String> packages = loadPackages();
        for (IgnoredApp app : apps) {
            packages.add(app.getPackageName());
        }
        savePackages(packages);
    }

    public void removeIgnoredApps(List<IgnoredApp> apps) {
        Set<String> packages = loadPackages();
        for (IgnoredApp app : apps) {
            packages.remove(app.getPackageName());
        }
        savePackages(packages);
    }

    /**
     * LinkedHashSet drops duplicates and keeps the stored order. An empty stored value splits to
     * one empty token, which is skipped, so nothing stored gives an empty set.
     */
    private Set<String> loadPackages() {
        Set<String> packages = new LinkedHashSet<>();
        String stored = PrefHelper.getString(preferences, KEY_IGNORED_APPS, "");
        for (String packageName : stored.split(",")) {
            if (!packageName.isEmpty()) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    /**
     * Example: stored "a,b" with b and c added saves "a,b,c"; removing every entry saves an empty
     * string.
     */
    private void savePackages(Set<String> packages) {
        PrefHelper.putString(preferences, KEY_IGNORED_APPS, TextUtils.join(",", packages));
    }
}
