// Part of the stand-in for the app store's in-app billing: told when the store is ready.
package com.pellevex.util.ads;

public interface AdListener
{
	void onReady();
}
