/*
 * Handles a finished billing inventory query. After a successful query it stores whether the pro
 * version is unlocked, either by a pro_version purchase or by a stored valid promo code. It also
 * caches that item's price in preferences.
 */
package com.pellevex.bearingcompass;

import android.util.Log;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.Inventory;
import com.pellevex.util.billing.InventoryQueryListener;

/**
 * Callback to call when the listing of the items in our inventory is completed.
 */
class ProVersionInventoryListener implements InventoryQueryListener {

    final MainActivity activity;

    ProVersionInventoryListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryFinished(BillingResult result, Inventory inv) {
        /* only handle the result while billing is active */
        if (activity.adLoaded) {
            // A failed query changes no stored value.
            if (!result.isFailure()) {
                if (inv.getPurchase("pro_version") != null || activity.preferences.readSignedBoolean(PreferenceStore.validPromoCodeKey, false)) {
                    activity.preferences.writeSignedBoolean(PreferenceStore.proVersionKey, true);
                }
                else {
                    // A successful query with neither purchase nor promo code clears the flag, so
                    // it follows the latest inventory.
                    activity.preferences.writeSignedBoolean(PreferenceStore.proVersionKey, false);
                }
                // Any exception from the details lookup or getPrice is only logged, leaving the
                // previously stored price.
                try {
                    activity.preferences.putString(PreferenceStore.priceUpgradeKey, inv.getProductDetails("pro_version").getPrice());
                }
                catch (Exception e) {
                    Log.d("MainActivity", "Price Query failed.");
                }
            }
        }
    }
}
