package com.pellevex.bearingcompass;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.Purchase;
import com.pellevex.util.billing.PurchaseListener;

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
			((BearingCompassApp)upgradeActivity.getApplication()).getTracker().a(new com.google.android.gms.analytics.g().b("Upgrade").a("IAB").b("failed").a());
		}
		else if (info == null)
		{
			((BearingCompassApp)upgradeActivity.getApplication()).getTracker().a(new com.google.android.gms.analytics.g().b("Upgrade").a("IAB").b("failed").a());
		}
		else if (!info.getPayload().equals(upgradeActivity.purchasePayload))
		{
			((BearingCompassApp)upgradeActivity.getApplication()).getTracker().a(new com.google.android.gms.analytics.g().b("Upgrade").a("IAB").b("failed").a());
		}
		else
		{
			if (info.getSku().equals("pro_version"))
			{
				upgradeActivity.settings.writeSignedBoolean(PreferenceStore.proVersionKey, true);
				((BearingCompassApp)upgradeActivity.getApplication()).getTracker().a(new com.google.android.gms.analytics.g().b("Upgrade").a("IAB").b("ok").a());
			}
		}
	}
}
