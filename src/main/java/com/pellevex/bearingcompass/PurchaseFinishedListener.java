/*
 * Handles the end of an in-app purchase. A billing failure, a missing purchase, or a payload
 * different from the activity's purchasePayload each sends a failed analytics event. A matching
 * purchase of the pro_version product writes the signed pro flag and sends a success event.
 */
package com.pellevex.bearingcompass;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.Purchase;
import com.pellevex.util.billing.PurchaseListener;
import com.google.android.gms.analytics.HitBuilders;

class PurchaseFinishedListener implements PurchaseListener
{
	final UpgradeActivity upgradeActivity;
	
	PurchaseFinishedListener(UpgradeActivity upgradeActivity)
	{
		this.upgradeActivity = upgradeActivity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase info)
	{	
		// Report success or failure
		if (result.isFailure())
		{
			((BearingCompassApp)upgradeActivity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Upgrade").setAction("IAB").setLabel("failed").build());
		}
		else if (info == null)
		{
			((BearingCompassApp)upgradeActivity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Upgrade").setAction("IAB").setLabel("failed").build());
		}
		else if (!info.getPayload().equals(upgradeActivity.purchasePayload))
		{
			((BearingCompassApp)upgradeActivity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Upgrade").setAction("IAB").setLabel("failed").build());
		}
		else
		{
			// A matching purchase of any other product changes nothing and sends no event.
			if (info.getSku().equals("pro_version"))
			{
				upgradeActivity.settings.writeSignedBoolean(PreferenceStore.proVersionKey, true);
				((BearingCompassApp)upgradeActivity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Upgrade").setAction("IAB").setLabel("ok").build());
			}
		}
	}
}
