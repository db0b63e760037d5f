// Part of the stand-in for the app store's in-app billing: told how a purchase flow ended.
package com.pellevex.util.billing;

public interface PurchaseListener
{
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
