/*
 * Tests the junk scanner and cleaner against Robolectric's external storage. setUp writes
 * zero-filled files of known sizes into an app cache folder, a download folder, a logs folder and
 * the storage root. It also installs a user app, a system app and an app on the ignore list.
 * AsyncTask work is made to run inline, so a scan completes inside startScan. The first test
 * checks all four groups and the total, which is 157 for cache, 300 for the APK and 50 for logs
 * and temp files, 507 in all. The second unchecks items, cleans, and checks which files are left
 * on disk.
 */
package com.bralarix.fastcharging.junkcleaner.ui;

import static com.bralarix.fastcharging.optimize.NewOptimizeActivityTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.junkcleaner.adapter.JunkScanAdapter;
import com.bralarix.fastcharging.junkcleaner.model.JunkGroup;
import com.bralarix.fastcharging.junkcleaner.model.JunkInfo;
import com.bralarix.fastcharging.junkcleaner.util.CleanUtil;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {
    private File root;

    @Before
    public void setUp() throws IOException {
        // Running AsyncTask work on the calling thread makes the scan synchronous apart from
        // posted UI updates.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        write("Android/data/com.example.game/cache/a.bin", 100);
        write("Android/data/com.example.game/cache/img/b.bin", 50);
        // The cache's three files come to 100 + 50 + 7 = 157 bytes.
        write("Android/data/com.example.game/cache/c.log", 7);
        // An empty cache folder belongs to a package that is not installed, and it adds nothing to
        // the results.
        new File(root, "Android/data/com.example.gone/cache").mkdirs();
        write("Download/old.apk", 300);
        // This 40-byte file is neither log, temp nor APK, so it appears in no group and is never
        // deleted.
        write("Download/keep.txt", 40);
        write("logs/app.log", 20);
        write("x.TMP", 30);
        install(RuntimeEnvironment.getApplication(), "com.example.game", "Game", 0);
        install(RuntimeEnvironment.getApplication(), "com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        install(RuntimeEnvironment.getApplication(), "com.example.kept", "Kept", 0);
        new AppListLoader(RuntimeEnvironment.getApplication())
                .addIgnoredApps(Collections.singletonList(new IgnoredApp("com.example.kept")));
    }

    @Test
    public void scanFillsGroupsWithFoundJunk() {
        JunkCleanActivity activity = startScan();
        JunkScanAdapter adapter = adapter(activity);
        // isFinishScan is static, so it reads the state of the most recent scan.
        assertTrue(JunkCleanActivity.isFinishScan);

        // Only the user app that is not ignored can be closed.
        JunkGroup apps = group(adapter, JunkGroup.GROUP_PROCESS);
        // The system app, the ignored app and the uninstalled package are all left out.
        assertEquals(1, apps.getChildren().size());
        assertEquals("com.example.game", apps.getChildren().get(0).getPackageName());
        assertEquals("Game", apps.getChildren().get(0).getName());

        // The cache folder is one level-1 entry holding its files, the .log in it included.
        JunkGroup cache = group(adapter, JunkGroup.GROUP_CACHE);
        assertEquals(1, cache.getChildren().size());
        JunkInfo folder = cache.getChildren().get(0);
        assertEquals("Game", folder.getName());
        // A level-1 folder entry holds child files, so it is not marked as a last child.
        assertFalse(folder.isLastChild());
        assertEquals(3, folder.getChildren().size());
        assertEquals(157, folder.getSize());
        assertEquals(157, cache.getSize());

        JunkGroup apk = group(adapter, JunkGroup.GROUP_APK);
        assertEquals(1, apk.getChildren().size());
        assertTrue(apk.getChildren().get(0).isApkJunk());
        // The single APK is 300 bytes.
        assertEquals(300, apk.getSize());

        // Log and temp files outside app caches, smallest first.
        JunkGroup more = group(adapter, JunkGroup.GROUP_MORE);
        assertEquals(2, more.getChildren().size());
        assertEquals("app.log", more.getChildren().get(0).getName());
        assertEquals("x.TMP", more.getChildren().get(1).getName());
        // The two files are 20 + 30 = 50 bytes.
        assertEquals(50, more.getSize());

        // Group keys 0 to 3 are used as adapter positions, and each group must report that its
        // scan finished.
        for (int i = 0; i < 4; i++) {
            assertTrue(group(adapter, i).isScanFinish);
        }
        // 157 + 300 + 50 = 507. The app-closing group adds no bytes.
        assertEquals(activity.getString(R.string.junk_selected, CleanUtil.formatShortFileSize(activity, 507)),
                total(activity));
        assertTrue(activity.findViewById(R.id.btn_junk_clean).isEnabled());
    }

    @Test
    public void uncheckedItemsChangeTotalAndSurviveClean() {
        JunkCleanActivity activity = startScan();
        ExpandableListView list = activity.findViewById(R.id.junk_list);
        JunkScanAdapter adapter = adapter(activity);

        // Unchecking the APK lowers the total from 507 to 207.
        adapter.getChildView(JunkGroup.GROUP_APK, 0, true, null, list).findViewById(R.id.tg_check).performClick();
        assertEquals(activity.getString(R.string.junk_selected, CleanUtil.formatShortFileSize(activity, 207)),
                total(activity));
        // A group toggle reaches the cache folder but not its files: they must still be spared.
        adapter.getGroupView(JunkGroup.GROUP_CACHE, false, null, list).findViewById(R.id.tg_check).performClick();
        // The unchecked cache group counts as 0 bytes, leaving 207 − 157 = 50 selected.
        assertEquals(0, group(adapter, JunkGroup.GROUP_CACHE).getSize());
        assertEquals(activity.getString(R.string.junk_selected, CleanUtil.formatShortFileSize(activity, 50)),
                total(activity));

        activity.findViewById(R.id.btn_junk_clean).performClick();

        assertFalse(new File(root, "logs/app.log").exists());
        assertFalse(new File(root, "x.TMP").exists());
        // Every unchecked or non-junk file must still exist after cleaning.
        for (String kept : new String[]{"Download/old.apk", "Download/keep.txt", "Android/data/com.example.game/cache/a.bin",
                "Android/data/com.example.game/cache/img/b.bin", "Android/data/com.example.game/cache/c.log"}) {
            assertTrue(kept, new File(root, kept).exists());
        }
        assertEquals(0, group(adapter, JunkGroup.GROUP_MORE).getChildren().size());
        // The app-closing group is emptied by cleaning as well.
        assertEquals(0, group(adapter, JunkGroup.GROUP_PROCESS).getChildren().size());
        // The 50 bytes were cleaned, and 457 equals the 300 + 157 left unchecked.
        assertEquals(activity.getString(R.string.junk_cleaned, CleanUtil.formatShortFileSize(activity, 50),
                CleanUtil.formatShortFileSize(activity, 457)), total(activity));
    }

    private JunkCleanActivity startScan() {
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        // Idling delivers the UI updates the scan posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static JunkScanAdapter adapter(JunkCleanActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.junk_list);
        return (JunkScanAdapter) list.getExpandableListAdapter();
    }

    private static JunkGroup group(JunkScanAdapter adapter, int key) {
        // The group key doubles as its position in the adapter.
        return (JunkGroup) adapter.getGroup(key);
    }

    private static String total(JunkCleanActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_junk_total)).getText().toString();
    }

    private void write(String path, int bytes) throws IOException {
        File file = new File(root, path);
        // Missing parent folders are created, so nested cache paths can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds that many zero bytes, so its length equals the size the scanner
            // reads.
            out.write(new byte[bytes]);
        }
    }
}
