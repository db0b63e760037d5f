// Part of the stand-in for the app store's in-app billing: told how a connection went.
package com.pellevex.util.billing;

public interface BillingResultListener
{
	void onBillingResult(BillingResult result);
}
