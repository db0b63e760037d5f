// Part of the stand-in for the partner's upsell library: asks the PackageManager whether the
// partner's app is installed.
package com.pellevex.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils
{
	static final String appgratisPackage = "com.appgratis";

	public static boolean isAppgratisInstalled(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(appgratisPackage, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
