// Part of the stand-in for the app store's in-app billing: the outcome of a store request.
package com.pellevex.util.billing;

public class BillingResult
{
	public static final int ok = 0;
	public static final int userCanceled = 1;
	public static final int serviceUnavailable = 2;
	private final int response;
	private final String message;

	public BillingResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == ok;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return message + " (" + response + ")";
	}
}
