/*
 * Passes the billing connection's outcome to the upgrade screen: only a successful setup sets its
 * purchaseReady flag, which buyClicked checks before it starts any purchase.
 */
package com.pellevex.bearingcompass;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.BillingResultListener;

class BillingSetupListener implements BillingResultListener
{
	final UpgradeActivity upgradeActivity;
	
	BillingSetupListener(UpgradeActivity upgradeActivity)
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
