// Stand-in for the app store's in-app billing service, which can't be had here. The store answers
// unpaid: its inventory holds no purchase and every purchase flow ends with a failure.
package com.pellevex.util.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pellevex.util.billing.BillingResult;
import com.pellevex.util.billing.BillingResultListener;
import com.pellevex.util.billing.Inventory;
import com.pellevex.util.billing.InventoryQueryListener;
import com.pellevex.util.billing.PurchaseListener;

public class AdController
{
	private final Inventory inventory = new Inventory();
	private AdListener adListener;
	private boolean disposed;

	public AdController(Context context, String key)
	{
		Log.i("Billing", "store stand-in for " + context.getPackageName());
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/** Connects, tells the AdListener that the store is ready, and reports the inventory. */
	public void start(InventoryQueryListener listener)
	{
		connect(null);
		listener.onQueryFinished(new BillingResult(BillingResult.ok, "Inventory refreshed"), inventory);
	}

	public void connect(BillingResultListener listener)
	{
		disposed = false;
		if (adListener != null)
		{
			adListener.onReady();
		}
		if (listener != null)
		{
			listener.onBillingResult(new BillingResult(BillingResult.ok, "Setup successful"));
		}
	}

	public void purchase(Activity activity, String sku, String payload, PurchaseListener listener)
	{
		Log.i("Billing", "purchase of " + sku + " not paid");
		listener.onPurchaseFinished(new BillingResult(disposed ? BillingResult.serviceUnavailable : BillingResult.userCanceled, "Not paid"), null);
	}

	public void dispose()
	{
		disposed = true;
	}
}
