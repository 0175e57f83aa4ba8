/*
 * Stand-in for Google Play billing, which cannot run here. It has only the members that Billing
 * and SubscriptionsActivity call, and it answers as the store does for an unpaid user: nothing is
 * owned, and every purchase flow ends in a failed result.
 */
package com.quadanex.oldery.inapp;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    public IabHelper(Context context) {
    }

    /** The subscriptions the user owns: none. */
    public List<String> queryOwnedSkus() throws IabException {
        return new ArrayList<>();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable"), sku);
    }
}
