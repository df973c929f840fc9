/*
 * Robolectric tests for the two screens that share the ignore list stored by AppListLoader:
 * IgnoreAppActivity, where checked user apps are added, and IgnoredListActivity, where checked
 * entries are removed. setUp installs three user apps and one system app, then puts gamma on the
 * list before any screen opens. The row helpers get rows straight from the adapter, so no layout
 * is needed. ignored() reads the list through a fresh AppListLoader, so it sees what the screens
 * wrote, not state held by the test's own loader.
 */
package com.bralarix.fastcharging.ignorelist;

import static com.bralarix.fastcharging.optimize.NewOptimizeActivityTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.dialog.IgnoreTipDialog;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppListLoader loader;

    @Before
    public void setUp() {
        install(app, "com.example.alpha", "Alpha", 0);
        install(app, "com.example.beta", "Beta", 0);
        install(app, "com.example.gamma", "Gamma", 0);
        // The system flag lets the test check that system apps are never offered.
        install(app, "com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        loader = new AppListLoader(app);
        // Gamma starts on the list, so the add screen must hide it, and the remove screen must
        // show it.
        loader.addIgnoredApps(Collections.singletonList(new IgnoredApp("com.example.gamma")));
    }

    @Test
    public void checkedUserAppsAreAddedToTheIgnoreList() {
        IgnoreAppActivity activity = Robolectric.buildActivity(IgnoreAppActivity.class).setup().get();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The add screen opens with a tip dialog already showing.
        assertTrue(tip instanceof IgnoreTipDialog && tip.isShowing());
        tip.findViewById(R.id.img_close_dialog).performClick();
        assertFalse(tip.isShowing());

        // System apps, this app and apps already ignored are left out.
        ListView list = activity.findViewById(R.id.lv_ignore_apps);
        // Labels are sorted, so only membership is compared. System, the already-ignored Gamma and
        // this app are absent.
        assertEquals(Arrays.asList("Alpha", "Beta"), labels(list));
        // Clicking the whole row checks Alpha, just as its toggle would.
        row(list, "Alpha").performClick();
        View betaToggle = row(list, "Beta").findViewById(R.id.tg_add_app);
        betaToggle.performClick();
        // Two clicks on Beta's toggle leave it unchecked again, so Beta must not be added.
        betaToggle.performClick();
        activity.findViewById(R.id.btn_add_ignore_app).performClick();

        assertTrue(activity.isFinishing());
        // Gamma comes first, so newly added apps are appended after existing entries.
        assertEquals(Arrays.asList("com.example.gamma", "com.example.alpha"), ignored());
    }

    @Test
    public void checkedAppsAreRemovedAndTheListReloadsOnReturn() {
        // With Alpha also ignored, the remove screen starts with two entries.
        loader.addIgnoredApps(Collections.singletonList(new IgnoredApp("com.example.alpha")));
        ActivityController<IgnoredListActivity> controller =
                Robolectric.buildActivity(IgnoredListActivity.class).setup();
        IgnoredListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_ignored_apps);
        TextView selected = activity.findViewById(R.id.tv_ignored_selected);
        View remove = activity.findViewById(R.id.btn_remove_ignored);
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(list));
        assertEquals("0 selected", selected.getText().toString());
        // With nothing selected, remove stays disabled.
        assertFalse(remove.isEnabled());

        row(list, "Gamma").findViewById(R.id.tg_add_app).performClick();
        row(list, "Alpha").performClick();
        // Two row clicks on Alpha cancel out, so only Gamma is selected.
        row(list, "Alpha").performClick();
        assertEquals("1 selected", selected.getText().toString());
        remove.performClick();
        // The optimizer and the cooler read this list: Gamma is closed again from now on.
        assertEquals(Collections.singletonList("com.example.alpha"), ignored());
        // After removal the list reloads from storage and the selection count drops back to zero.
        assertEquals(Collections.singletonList("Alpha"), labels(list));
        assertEquals("0 selected", selected.getText().toString());

        activity.findViewById(R.id.btn_add_ignored).performClick();
        assertEquals(IgnoreAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // This changes the stored list behind the open screen, as the add screen would.
        loader.addIgnoredApps(Collections.singletonList(new IgnoredApp("com.example.beta")));
        // Returning from another screen runs restart and resume, which must reload the list to
        // show Beta.
        controller.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Alpha", "Beta"), labels(list));
    }

    private List<String> ignored() {
        List<String> packages = new ArrayList<>();
        for (IgnoredApp app : new AppListLoader(this.app).getIgnoredApps()) {
            packages.add(app.getPackageName());
        }
        return packages;
    }

    /**
     * A null convertView makes getView build a new row on each call. A missing label fails the
     * test with that label in the message.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(name(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString();
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(name(list.getAdapter().getView(i, null, list)));
        }
        // Sorting keeps comparisons independent of the adapter's order.
        Collections.sort(labels);
        return labels;
    }
}
