/*
 * Holds billing state in static fields shared by the whole process. initInApp creates the helper
 * and sets the premium flag from the SKUs the store reports as owned. The purchase listener can
 * later turn the flag on, but never turns it off. initInApp is the method here that assigns
 * mHelper, so it has to run before the helper is used.
 */
package com.quadanex.oldery;

import android.content.Context;

import com.quadanex.oldery.inapp.IabException;
import com.quadanex.oldery.inapp.IabHelper;
import com.quadanex.oldery.inapp.IabResult;

import java.util.List;

/**
 * Keeps the subscription state: premium only while the store reports one of the three licence
 * subscriptions as owned, or after a purchase of one of them succeeds.
 */
public class Billing {

    public static final String SKU_LICENSE_1MES = "license_1mes";
    public static final String SKU_LICENSE_3MES = "license_3meses";
    public static final String SKU_LICENSE_6MES = "license_6meses";

    public static boolean isPremiumLicenseVersion = false;

    public static IabHelper mHelper;

    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, String sku) {
            if (result.isSuccess() && isLicense(sku)) {
                isPremiumLicenseVersion = true;
            }
        }
    };

    static boolean isLicense(String sku) {
        return SKU_LICENSE_1MES.equals(sku) || SKU_LICENSE_3MES.equals(sku) || SKU_LICENSE_6MES.equals(sku);
    }

    public static void initInApp(Context context) {
        mHelper = new IabHelper(context);
        try {
            boolean owned = false;
            List<String> skus = mHelper.queryOwnedSkus();
            for (String sku : skus) {
                // Example: for owned SKUs ["x", "license_3meses"], owned stays false after "x" and
                // becomes true at the licence; once true, it stays true.
                owned = owned || isLicense(sku);
            }
            isPremiumLicenseVersion = owned;
        } catch (IabException ex) {
            ex.printStackTrace();
        }
    }
}
