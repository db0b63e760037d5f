/*
 * Shows the stored upgrade price, takes a promo code, and runs the pro purchase. On create it
 * makes a random payload, reads a key through reflection and connects the controller; the setup
 * listener then sets purchaseReady, which gates buyClicked. The controller is released in
 * onDestroy.
 */
package com.pellevex.bearingcompass;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellevex.util.AnalyticsActivity;
import com.pellevex.util.ads.AdController;

import java.math.BigInteger;
import java.security.SecureRandom;

public class UpgradeActivity extends AnalyticsActivity {

	PreferenceStore settings;
	PromoCodeUpgradeTask promoTask;
	boolean promoCodeEntered;
	String purchasePayload;
	boolean purchaseReady;
	private AdController adController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_activity);
		settings = new PreferenceStore(this);
		((TextView) findViewById(R.id.upgrade_activity_price)).setText(settings.getString(PreferenceStore.priceUpgradeKey, ""));
		((TextView) findViewById(R.id.upgrade_activity_promo_code)).setOnEditorActionListener(new PromoCodeEditorActionListener(this));
		// A random payload, checked again when the purchase comes back
		purchasePayload = new BigInteger(130, new SecureRandom()).toString(32);
		String key;
		try {
			// The class and method are looked up at run time and invoked statically with the
			// argument 2; any failure is logged and leaves the key empty.
			key = (String) Class.forName("com.pellevex.util" + new String(new byte[]{46, 97})).getMethod(new String(new byte[]{103}), Integer.class).invoke(null, 2);
		} catch (Exception e) {
			e.printStackTrace();
			key = "";
		}
		adController = new AdController(this, key);
		adController.connect(new BillingSetupListener(this));
	}

	/** Called when the user has pressed the buy button. */
	public void buyClicked(View view) {
		// Clicks that come before a successful setup result, or after a failed one, do nothing.
		if (purchaseReady) {
			adController.purchase(this, "pro_version", purchasePayload, new PurchaseFinishedListener(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller once the activity goes away.
		adController.dispose();
	}
}
