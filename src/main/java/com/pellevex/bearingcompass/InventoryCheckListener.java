package com.pellevex.bearingcompass;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.BillingResultListener;

class InventoryCheckListener implements BillingResultListener
{
	final UpgradeActivity upgradeActivity;
	
	InventoryCheckListener(UpgradeActivity upgradeActivity)
	{
		this.upgradeActivity = upgradeActivity;
	}

	@Override
	public void onBillingResult(BillingResult result)
	{
		if (result.isSuccess())
		{
			upgradeActivity.purchaseReady = true;
		}
	}
	
}
