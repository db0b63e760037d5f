// Part of the stand-in for the app store's in-app billing: a product's listing.
package com.pellevex.util.billing;

public class ProductDetails
{
	private final String price;

	public ProductDetails(String price)
	{
		this.price = price;
	}

	public String getPrice()
	{
		return price;
	}
}
