/*
 * Checks the billing flow through the Billing statics and SubscriptionsActivity. The premium flag
 * must end up off once settings has started, turn on only for a successful licence purchase
 * result, and stay off when the plan buttons launch purchases that are never paid. Each test
 * starts from TestSupport.reset and grantAll, so helper and flag values from an earlier test do
 * not carry over. The rating and subscription prompts are driven through the latest AlertDialog
 * Robolectric recorded, and their outcome is read from the next activity the application started.
 */
package com.quadanex.oldery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quadanex.oldery.inapp.IabHelper;
import com.quadanex.oldery.inapp.IabResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Runs before every test: reset puts statics such as Billing.isPremiumLicenseVersion back to
     * their defaults, and grantAll gives every access, so no permission screen interrupts the
     * flows.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantAll();
    }

    @Test
    public void onStartNothingIsOwnedAndPremiumStaysOff() {
        // The flag is set to true first, so the assertion below proves that opening settings
        // clears it rather than merely leaving the false that reset put there.
        Billing.isPremiumLicenseVersion = true;
        TestSupport.openSettings();
        assertNotNull(Billing.mHelper);
        assertFalse(Billing.isPremiumLicenseVersion);
    }

    @Test
    public void onlyASuccessfulLicencePurchaseTurnsPremiumOn() {
        // Calls the listener directly, with no helper involved. A non-zero response (3) fails even
        // for a licence SKU, a zero response for an unknown SKU is ignored, and only a zero
        // response for a licence SKU, here the six-month one, sets premium.
        Billing.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(3, "unavailable"), Billing.SKU_LICENSE_1MES);
        assertFalse(Billing.isPremiumLicenseVersion);
        Billing.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), "another_product");
        assertFalse(Billing.isPremiumLicenseVersion);
        Billing.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), Billing.SKU_LICENSE_6MES);
        assertTrue(Billing.isPremiumLicenseVersion);
    }

    @Test
    public void eachPlanLaunchesItsPurchaseAndTheUnpaidAnswerKeepsPremiumOff() {
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        List<String> launched = new ArrayList<>();
        for (int plan : new int[]{R.id.subs1mesesOldryLinearLayout, R.id.subs3mesesOldryLinearLayout, R.id.subs6mesesOldryLinearLayout}) {
            // Each plan gets a fresh anonymous helper that records the SKU its click asks for and
            // then runs the real launch, so the list shows which product each button maps to.
            Billing.mHelper = new IabHelper(activity) {
                @Override
                public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
                    launched.add(sku);
                    super.launchPurchaseFlow(act, sku, requestCode, listener, extraData);
                }
            };
            activity.findViewById(plan).performClick();
            // Launching alone, with no purchase result delivered, must not turn premium on.
            assertFalse(Billing.isPremiumLicenseVersion);
        }
        // Order matters: the buttons were clicked in the order one, three, six months, so the SKUs
        // must arrive in that order.
        assertEquals(List.of(Billing.SKU_LICENSE_1MES, Billing.SKU_LICENSE_3MES, Billing.SKU_LICENSE_6MES), launched);
    }

    @Test
    public void notNowOffersToRateAndYesOpensTheStore() {
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        // Declining the plans must open a dialog whose title is the rate_and_comment string.
        activity.findViewById(R.id.ahoraNOOldryLinearLayout).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_and_comment), shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work, so any start posted by the button has happened
        // before the started activity is read.
        TestSupport.idle();
        Intent store = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quadanex.oldery", store.getDataString());
    }

    @Test
    public void promptShowsForUnpaidUsersOnlyAndOpensTheSubscriptions() {
        // The empty consumer opens home with the config exactly as settings seeded it.
        TestSupport.openHome(c -> { });
        Billing.isPremiumLicenseVersion = true;
        Utilities.mostrarPantallaSuscripcion(TestSupport.app());
        // A premium user must get no dialog at all. The null holds because no dialog has been
        // shown earlier in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Billing.isPremiumLicenseVersion = false;
        Utilities.mostrarPantallaSuscripcion(TestSupport.app());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive answer must start SubscriptionsActivity, which is read by class name from
        // the next started activity.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(SubscriptionsActivity.class.getName(), TestSupport.startedClass());
    }
}
