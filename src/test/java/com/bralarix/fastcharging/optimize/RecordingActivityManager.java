package com.bralarix.fastcharging.optimize;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test double: Robolectric's activity manager keeps only the last package passed to
 * killBackgroundProcesses; this one keeps every one, from any thread.
 */
@Implements(ActivityManager.class)
public class RecordingActivityManager extends ShadowActivityManager {
    /**
     * CopyOnWriteArrayList, because the scan may kill from a worker thread. The list is static
     * because the tests cannot reach the shadow instance; tests clear it in setUp.
     */
    public static final List<String> killed = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        // Nothing is killed; the package is only recorded.
        killed.add(packageName);
    }
}
