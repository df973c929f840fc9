/*
 * Exercises RatingDialog opened from the home rate item and from back, by setting a star count on
 * its rating bar and tapping review. Four stars open the store page and store the reviewed flag.
 * Two or three stars swap the dialog's content for a feedback layout without opening anything. In
 * back mode, the quit buttons shown also finish the activity, while in the menu case it keeps
 * running.
 */
package com.bralarix.fastcharging.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralarix.fastcharging.MainActivity;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bestcharger.batterymaster.battery.bralarix.R;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Works on the latest dialog, so the caller must have just opened the rating dialog; the cast
     * fails otherwise.
     */
    private RatingDialog rate(float stars) {
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) dialog.findViewById(R.id.dialog_review_img_rate)).setRating(stars);
        dialog.findViewById(R.id.dialog_review_bt_review).performClick();
        return dialog;
    }

    private boolean reviewed() {
        return PrefHelper.getBoolean(AppHelper.getPreferences(activity), "is_user_review_with_five_stars", false);
    }

    @Test
    public void menuRateWithFourStarsOpensStorePageAndStopsTheBackPrompt() {
        activity.findViewById(R.id.home_item_rate).performClick();
        RatingDialog dialog = rate(4);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI carries the application id, so this check changes whenever the id does.
        assertEquals("market://details?id=bestcharger.batterymaster.battery.bralarix", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(reviewed());
        assertFalse(activity.isFinishing());

        // Once rated, back leaves at once without asking again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuRateWithFewerStarsTurnsIntoFeedbackAndKeepsTheApp() {
        activity.findViewById(R.id.home_item_rate).performClick();
        RatingDialog dialog = rate(3);

        assertTrue(dialog.isShowing());
        // The rating bar is gone, which shows the same dialog now holds the feedback layout.
        assertNull(dialog.findViewById(R.id.dialog_review_img_rate));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(reviewed());

        // In the menu case the feedback button only closes the dialog.
        dialog.findViewById(R.id.dialog_give_feedback_bt_review).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backShowsRatingThatClosesTheAppAfterItsButtons() {
        activity.onBackPressed();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertEquals(RatingDialog.ExitMode.MODE_BACK, dialog.mode);
        dialog.findViewById(R.id.dialog_review_bt_quit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // Low stars, then either feedback button, also closes the app.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh activity was needed because the first one is already finishing; back opens a new
        // prompt on it.
        activity.onBackPressed();
        dialog = rate(2);
        // The back-mode feedback layout has its own quit button, and the activity keeps running
        // until it is tapped.
        assertNotNull(dialog.findViewById(R.id.dialog_give_feedback_bt_quit));
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.dialog_give_feedback_bt_quit).performClick();
        assertTrue(activity.isFinishing());
    }
}
