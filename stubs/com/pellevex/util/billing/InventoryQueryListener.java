// Part of the stand-in for the app store's in-app billing: told the inventory.
package com.pellevex.util.billing;

public interface InventoryQueryListener
{
	void onQueryFinished(BillingResult result, Inventory inventory);
}
