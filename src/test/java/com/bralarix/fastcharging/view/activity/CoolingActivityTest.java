/*
 * Runs the cooler screen with shadows that record which packages get killed, and with Lottie and
 * AsyncTask work run inline so what they hand off happens during open. The first test follows one
 * whole run: the scan animation, the fan pass over the installed apps on a background thread, the
 * finished page, and the two-minute rest during which a reopened cooler shows that page and kills
 * nothing. The second test sets the stored last cooling time either side of that limit. One of the
 * two installed packages is on the ignore list and is asserted never to be killed or shown.
 */
package com.bralarix.fastcharging.view.activity;

import static com.bralarix.fastcharging.optimize.NewOptimizeActivityTest.install;
import static com.bralarix.fastcharging.optimize.NewOptimizeActivityTest.text;
import static com.bralarix.fastcharging.optimize.NewOptimizeActivityTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.airbnb.lottie.LottieTask;
import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;
import com.bralarix.fastcharging.optimize.FinishOnBackActivityClient;
import com.bralarix.fastcharging.optimize.RecordingActivityManager;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingActivityManager.class, FinishOnBackActivityClient.class})
public class CoolingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppHelper.getPreferences(app);
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // The recording shadow's list is static, so kills from earlier tests are dropped first.
    private final List<String> killed = RecordingActivityManager.killed;

    @Before
    public void setUp() {
        killed.clear();
        // Lottie's tasks run on the calling thread instead of a background executor.
        LottieTask.EXECUTOR = Runnable::run;
        install(app, "com.example.game", 0);
        install(app, "com.example.keep", 0);
        // Leaves com.example.game as the only app the cooler may close.
        new AppListLoader(app).addIgnoredApps(Collections.singletonList(new IgnoredApp("com.example.keep")));
    }

    /** Opens the cooler as home's button does; its process task runs at once. */
    private CoolingActivity open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(CoolingActivity.class, new Intent(app, CoolingActivity.class)).setup().get();
    }

    @Test
    public void coolerScansThenFansThroughAppsThenFinishesAndRestsTwoMinutes() throws Exception {
        CoolingActivity activity = open();
        assertNotNull(activity.findViewById(R.id.imgScanLight).getAnimation());
        // The game is already killed when setup returns, before any scanning time has passed.
        assertTrue(killed.contains("com.example.game"));
        // Each name the scanning text shows, marked when the fan is not turning.
        final View fan = activity.findViewById(R.id.imgFan);
        final List<String> names = new CopyOnWriteArrayList<>();
        ((TextView) activity.findViewById(R.id.tv_optimize_scanning_app)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Names shown while the fan is not animating get a prefix, so an unprefixed entry
                // proves it appeared during the fan pass.
                names.add(fan.getAnimation() != null ? s.toString() : "no fan: " + s);
            }
        });
        // Back is ignored while the cooler is running.
        activity.onBackPressed();
        looper.idle();
        assertFalse(activity.isFinishing());

        // Whole steps of the clock: frame by frame, the endless scan animation is slow to run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        looper.idle();
        // Eight seconds on, the scan stage is over and its light hidden.
        assertEquals(View.GONE, visibility(activity, R.id.imgScanLight));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        looper.idle();
        // The fan's thread closes the apps one by one.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (visibility(activity, R.id.btOptimizeDone) != View.VISIBLE && System.nanoTime() < deadline) {
            Thread.sleep(20);
            looper.idle();
        }
        assertTrue(names.contains("Scanning com.example.game"));
        assertFalse(names.contains("Scanning com.example.keep"));
        assertFalse(killed.contains("com.example.keep"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btOptimizeDone));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.imgFan));
        assertEquals(View.VISIBLE, visibility(activity, R.id.animation_trophy_finish));
        assertEquals("Phone cooled down", text(activity, R.id.tv_boosting_boosted_phone));
        // Done finishes the screen.
        activity.findViewById(R.id.btOptimizeDone).performClick();
        looper.idle();
        assertTrue(activity.isFinishing());

        // Opened again within two minutes: the finished page at once, nothing closed.
        killed.clear();
        CoolingActivity again = open();
        assertEquals(View.VISIBLE, visibility(again, R.id.btOptimizeDone));
        assertEquals(View.INVISIBLE, visibility(again, R.id.imgScanLight));
        assertEquals("Phone cooled down", text(again, R.id.tv_boosting_boosted_phone));
        assertTrue(killed.isEmpty());
        // On the finished page back does finish the screen.
        again.onBackPressed();
        looper.idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void coolerRunsAgainOnlyOnceTwoMinutesHavePassed() {
        long now = System.currentTimeMillis();
        // 110 s ago is inside the 120 s rest, so the finished page shows and nothing is killed.
        PrefHelper.putLong(prefs, "last_time_cool", now - 110_000);
        assertEquals(View.VISIBLE, visibility(open(), R.id.btOptimizeDone));
        assertTrue(killed.isEmpty());

        // 130 s ago is past it, so a new run starts: Done stays hidden, only the game is killed,
        // and the last cooling time becomes now or later.
        PrefHelper.putLong(prefs, "last_time_cool", now - 130_000);
        assertEquals(View.GONE, visibility(open(), R.id.btOptimizeDone));
        assertEquals(Collections.singletonList("com.example.game"), killed);
        assertTrue(PrefHelper.getLong(prefs, "last_time_cool", -1L) >= now);
    }
}
