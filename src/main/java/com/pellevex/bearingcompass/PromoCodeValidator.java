/*
 * Checks a promo code with a web service and sets result to one of the code constants. execute
 * adds a fresh random nonce to the request URL. onResult accepts a success only if the reply
 * echoes the same code and nonce and carries a matching HMAC-SHA1 of the two, keyed with a string
 * fetched by reflection in the constructor.
 */
package com.pellevex.bearingcompass;

import android.content.Context;
import android.util.Base64;

import com.pellevex.util.HttpRequestTask;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeValidator extends HttpRequestTask
{
	private final String promoUrl = "http://www.promo-api.example/api/bearingcompass/promocode.php?c=";
	/**
	 * Static, so all instances share one key and each construction replaces it; if the lookup
	 * throws, the earlier key or null remains.
	 */
	private static SecretKeySpec hmacKey;
	private String nonce;
	private String promoCode;
	/**
	 * Holds 0, the same as resultSuccess, until onResult sets it, so it must be read only after
	 * onResult.
	 */
	protected int result;
	protected final int resultSuccess = 0;
	protected final int resultInvalid = 1;
	protected final int resultExpired = 2;
	protected final int resultExhausted = 3;
	protected final int resultNetworkError = -1;
	protected final int resultUnknownError = -2;
	
	public PromoCodeValidator(Context context, String promoCode)
	{
		super();
		
		this.promoCode = promoCode;
		String key = "";
		try
		{
			// The same reflective lookup as the settings store, but with argument 3; a failure is
			// only printed.
			key = (String)Class.forName("com.pellevex.util" + new String(new byte[]{46, 97})).getMethod(new String(new byte[]{103}), Integer.class).invoke(null, 3);
			hmacKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the Base64 digest, or an empty string when the key or the algorithm is rejected.
	 */
	private String signHmac(String data)
	{
		String result = "";
		try
		{
			// Get an HMAC-SHA1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(hmacKey);
			
			// Compute the HMAC on input data bytes
			byte[] rawHmac = mac.doFinal(data.getBytes());
			
			// Base-64 encode the resulting digest
			result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void execute()
	{
		// Generate a random value to use as a nonce
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[10];
		random.nextBytes(bytes);
		// Flags 10 combine URL_SAFE and NO_WRAP, so the nonce is a single line without + or /; 10
		// bytes encode to 16 characters.
		nonce = Base64.encodeToString(bytes, 10);
		// The code is appended as typed after c=, and the nonce after r=.
		super.setUrl(promoUrl + promoCode + "&r=" + nonce);
		super.execute();
	}

	@Override
	public void onResult(int status, String response)
	{
		if (status == 200)
		{
			try
			{
				JSONObject json = new JSONObject(response);
				int respResult = json.getInt("s");
				String respCode = json.getString("c");
				String respNonce = json.getString("r");
				String respSig = json.getString("h");
				
				// Only a success claim is verified; a non-zero s is taken as it is, so 2 becomes
				// resultExpired.
				if (respResult == 0)
				{
					// Without a signing key no signature is made, and no answer can be trusted.
					String signature = signHmac(respCode + respNonce);
					// Example: code ABC and nonce N are signed as the string ABCN. Any mismatch
					// turns a claimed success into resultNetworkError.
					if (respCode.equals(promoCode) && respNonce.equals(nonce) && signature.length() > 0 && signature.equals(respSig))
					{
						this.result = respResult;
					}
					else
					{
						this.result = resultNetworkError;
					}
				}
				else
				{
					this.result = respResult;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				this.result = resultUnknownError;
			}
			
		}
		else
		{
			// Any HTTP status other than 200 is reported as an invalid code.
			result = resultInvalid;
		}
	}
	
}
