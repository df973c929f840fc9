/*
 * Drives the pro upgrade from MainActivity's upgrade button through DonateDialog, with
 * BillingClient.setPaidForTest deciding whether billing reports a purchase. Success shows in three
 * places: the stored pro flag, AppHelper.isPro turning false, and the ad template becoming GONE.
 * Failure shows a toast, leaves isPro true and keeps the ad visible. Both the paid switch and
 * isPro are static, so the tests put them back by hand.
 */
package com.bralarix.fastcharging.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bralarix.fastcharging.MainActivity;
import com.bralarix.fastcharging.dialog.DonateDialog;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bestcharger.batterymaster.battery.bralarix.R;

@RunWith(RobolectricTestRunner.class)
public class ProUpgradeManagerTest {

    @After
    public void tearDown() {
        // This is a static switch, so it is reset after every test to keep a paid state from
        // carrying into the next one.
        BillingClient.setPaidForTest(false);
    }

    /**
     * Clicks upgrade, checks the dialog's content text, then buys; the dialog is expected to close
     * whether the purchase succeeds or fails.
     */
    private static void buyFromUpgradeButton(MainActivity activity) {
        activity.findViewById(R.id.main_btn_upgrade).performClick();
        DonateDialog dialog = (DonateDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_donate_content),
                ((TextView) dialog.findViewById(R.id.dialog_donate_upgrade_content)).getText().toString());
        dialog.findViewById(R.id.dialog_donate_upgrade_button).performClick();
        assertFalse(dialog.isShowing());
    }

    private static boolean proStored(MainActivity activity) {
        return PrefHelper.getBoolean(AppHelper.getPreferences(activity), "fast_charging_2020_pro_version", false);
    }

    private static int adVisibility(MainActivity activity) {
        return activity.findViewById(R.id.my_native_ads_template).getVisibility();
    }

    @Test
    public void unpaidPurchaseFailsWithToastAndAdsStay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHelper.isPro);

        buyFromUpgradeButton(activity);

        assertEquals("Purchase failed , please try again a later", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHelper.isPro);
        assertFalse(proStored(activity));
        assertEquals(View.VISIBLE, adVisibility(activity));
    }

    @Test
    public void paidPurchaseStoresProAndHidesAdThenLaterStartsSkipTheStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switched on only after the start, so the start itself sees no purchase and only the
        // button buys.
        BillingClient.setPaidForTest(true);

        buyFromUpgradeButton(activity);

        assertNull(ShadowToast.getLatestToast());
        assertTrue(proStored(activity));
        assertFalse(AppHelper.isPro);
        assertEquals(View.GONE, adVisibility(activity));

        // The stored flag alone makes the next start pro; its upgrade button only hides the ad.
        BillingClient.setPaidForTest(false);
        // Both statics go back to the unpaid state, so only the stored flag can make the next
        // start pro.
        AppHelper.isPro = true;
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(AppHelper.isPro);
        buyFromUpgradeButton(next);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, adVisibility(next));
    }

    @Test
    public void inventoryWithThePurchaseMakesTheStartPro() {
        // Switched on before the start, so startup finds the purchase and stores the flag with no
        // button click.
        BillingClient.setPaidForTest(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(AppHelper.isPro);
        assertTrue(proStored(activity));
    }
}
