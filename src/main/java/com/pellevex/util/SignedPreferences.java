/*
 * Wraps one private SharedPreferences file with typed getters and setters, each of which writes
 * with apply. readSignedBoolean and writeSignedBoolean work as a pair: once setKey has given a
 * non-empty key, each write also stores a Base64 HMAC of "name=value" under the name plus "_sig".
 * Each read recomputes that HMAC and returns the stored value only when the two match. The plain
 * getters and setters never look at signatures.
 */
package com.pellevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings in one SharedPreferences file, each value stored in its own type. With a key,
 * signed booleans also store an HMAC-SHA1 signature of their value and read back only when it
 * matches.
 */
public class SignedPreferences
{
	private final SharedPreferences preferences;
	private final String signatureSuffix = "_sig";
	/**
	 * Null until setKey is called; while unset, the signed methods act as plain booleans.
	 */
	private String key;

	public SignedPreferences(Context context, String name)
	{
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	private boolean hasKey()
	{
		return key != null && key.length() > 0;
	}

	private String sign(String name, boolean value)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
			// Signing the name together with the value ties each signature to one entry: for a
			// name x and true, the signed text is "x=true", so its signature does not fit another
			// name or the opposite value.
			return Base64.encodeToString(mac.doFinal((name + "=" + value).getBytes()), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public boolean readSignedBoolean(String name, boolean defValue)
	{
		if (!hasKey())
		{
			return preferences.getBoolean(name, defValue);
		}
		// Checked before reading, so that an absent entry returns the default with no signature
		// check.
		if (!preferences.contains(name))
		{
			return defValue;
		}
		boolean value = preferences.getBoolean(name, defValue);
		// A value whose signature is missing or does not match is ignored.
		return sign(name, value).equals(preferences.getString(name + signatureSuffix, null)) ? value : defValue;
	}

	public void writeSignedBoolean(String name, boolean value)
	{
		// Value and signature go through one editor and are applied together.
		SharedPreferences.Editor editor = preferences.edit().putBoolean(name, value);
		// Without a key, no signature is written, and any older signature for the name stays in
		// the file.
		if (hasKey())
		{
			editor.putString(name + signatureSuffix, sign(name, value));
		}
		editor.apply();
	}

	/**
	 * Plain access skips signatures, so reading a signed name here returns its stored value
	 * whether or not the signature matches.
	 */
	public boolean getBoolean(String name, boolean defValue)
	{
		return preferences.getBoolean(name, defValue);
	}

	public void putBoolean(String name, boolean value)
	{
		preferences.edit().putBoolean(name, value).apply();
	}

	public float getFloat(String name, float defValue)
	{
		return preferences.getFloat(name, defValue);
	}

	public void putFloat(String name, float value)
	{
		preferences.edit().putFloat(name, value).apply();
	}

	public String getString(String name, String defValue)
	{
		return preferences.getString(name, defValue);
	}

	public void putString(String name, String value)
	{
		preferences.edit().putString(name, value).apply();
	}

	public int getInt(String name, int defValue)
	{
		return preferences.getInt(name, defValue);
	}

	public void putInt(String name, int value)
	{
		preferences.edit().putInt(name, value).apply();
	}
}
