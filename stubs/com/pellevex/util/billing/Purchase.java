// Part of the stand-in for the app store's in-app billing: one purchase of a SKU.
package com.pellevex.util.billing;

public class Purchase
{
	private final String sku;
	private final String payload;

	public Purchase(String sku, String payload)
	{
		this.sku = sku;
		this.payload = payload;
	}

	public String getSku()
	{
		return sku;
	}

	public String getPayload()
	{
		return payload;
	}
}
