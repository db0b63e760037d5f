/*
 * Checks the horizontal field-of-view settings screen through its preferences: a switch between
 * the detected and the user-set value, and a typed value that is range-checked. Values live in
 * PreferenceStore under hfov_detected and hfov_user_set, and the one in use is mirrored to hfov,
 * which each assertion reads back after a click or a change.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.*;

import android.preference.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class FovSettingsTest {
	@Test
	public void switchShowsTheValueInUseAndTypedValueIsStored() throws Exception {
		PreferenceStore p = TestSupport.prefs();
		p.putFloat("hfov_detected", 60f);
		p.putFloat("hfov_user_set", 42f);
		FovSettingsActivity a = Robolectric.buildActivity(FovSettingsActivity.class).setup().get();
		TestSupport.screenshot(a, "fov_settings");
		Preference userRef = a.findPreference("hfov_user_ref");
		Preference userSet = a.findPreference("hfov_user_set");
		// Title and summary are joined so that one assertion shows both the chosen source and the
		// value in use.
		assertEquals(a.getString(R.string.detected_device) + " 60.0", userRef.getTitle() + " " + userRef.getSummary());
		TestSupport.clickPreference(a, "hfov_user_ref");
		assertEquals(a.getString(R.string.user_selected) + " 42.0", userRef.getTitle() + " " + userRef.getSummary());
		assertEquals("true 42.0", p.getBoolean("hfov_user_ref", false) + " " + p.getFloat("hfov", 0f));
		// The listener stores the value itself and returns false, so the preference's own save
		// does not run; the stored value and both summaries still read 75.5.
		assertFalse(userSet.getOnPreferenceChangeListener().onPreferenceChange(userSet, "75.5"));
		assertEquals("75.5 75.5", p.getFloat("hfov_user_set", 0f) + " " + p.getFloat("hfov", 0f));
		assertEquals("75.5 75.5", userSet.getSummary() + " " + userRef.getSummary());
		// Switching back shows the detected 60 again and writes it to hfov.
		TestSupport.clickPreference(a, "hfov_user_ref");
		assertEquals("false 60.0 60.0", p.getBoolean("hfov_user_ref", true) + " " + p.getFloat("hfov", 0f) + " " + userRef.getSummary());
	}

	/** Empty, or at or outside 1..180, gives 50; a lone point (which the keyboard allows) keeps the value. */
	@Test
	public void typedValueOutsideTheRangeGivesFifty() {
		FovSettingsActivity a = Robolectric.buildActivity(FovSettingsActivity.class).setup().get();
		Preference userSet = a.findPreference("hfov_user_set");
		// Pairs of typed text and expected stored value; after ".", the previous 179.9 stays.
		String[] cases = {"", "50.0", "1", "50.0", "1.1", "1.1", "179.9", "179.9", ".", "179.9", "180", "50.0", "-30", "50.0", "250", "50.0"};
		for (int i = 0; i < cases.length; i += 2) {
			userSet.getOnPreferenceChangeListener().onPreferenceChange(userSet, cases[i]);
			PreferenceStore p = TestSupport.prefs();
			// Each typed string is the assertion message, so a failure names its case.
			assertEquals(cases[i], cases[i + 1] + " " + cases[i + 1], p.getFloat("hfov_user_set", 0f) + " " + p.getFloat("hfov", 0f));
		}
	}
}
