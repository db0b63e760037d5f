/*
 * Drives the upgrade screen under Robolectric in a 640×360 dp landscape configuration: the stored
 * price must appear, a buy click must send a failed purchase hit, and a promo code submitted with
 * Done must disable the field while it is checked, then re-enable it with an invalid-code hint and
 * leave pro_version unset.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.*;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class UpgradeTest {
	/** The price shows; an unpaid purchase and a refused promo code are reported. */
	@Test
	public void buyingAndPromoCodeReportTheirRefusal() throws Exception {
		ShadowLog.setLoggable("GAv4", android.util.Log.VERBOSE);
		// Stored before the activity is built, so setup reads it and the price view shows it
		// verbatim.
		TestSupport.prefs().putString("price_upgrade", "1,99 €");
		UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		TestSupport.screenshot(a, "upgrade");
		assertEquals("1,99 €", ((TextView) a.findViewById(R.id.upgrade_activity_price)).getText().toString());

		a.findViewById(R.id.upgrade_activity_buy).performClick();
		assertTrue(TestSupport.hitSent("ea=IAB, ec=Upgrade, el=failed"));

		EditText code = a.findViewById(R.id.upgrade_activity_promo_code);
		code.setText("SUMMIT42");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(a.getString(R.string.validating_promo_code), code.getHint().toString());
		assertFalse(code.isEnabled());
		// Stops once the field is enabled again, or after 250 rounds of TestSupport.idle(10) plus
		// a 20 ms sleep, which is at most 5 s of sleeping.
		for (int i = 0; i < 250 && !code.isEnabled(); i++) {
			TestSupport.idle(10);
			Thread.sleep(20);
		}
		assertEquals(a.getString(R.string.invalid_promo_code), code.getHint().toString());
		assertTrue(code.isEnabled());
		assertFalse(TestSupport.prefs().readSignedBoolean("pro_version", false));
	}
}
