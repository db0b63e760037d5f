// Part of the stand-in for the app store's in-app billing: the store's catalogue and the user's
// purchases. It lists one product, pro_version, and holds no purchase, so the user is unpaid.
package com.pellevex.util.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, ProductDetails> catalogue = new HashMap<String, ProductDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Inventory()
	{
		catalogue.put("pro_version", new ProductDetails("US$1.99"));
	}

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}

	public ProductDetails getProductDetails(String sku)
	{
		return catalogue.get(sku);
	}
}
