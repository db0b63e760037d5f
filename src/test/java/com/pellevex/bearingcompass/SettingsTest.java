/*
 * Drives SettingsActivity under Robolectric. One test walks the list, text, checkbox and link
 * preferences and checks each one's summary, stored value and started activity. The other sends
 * latitude and longitude strings straight to the change listeners. Changes go through each
 * preference's OnPreferenceChangeListener, as the framework does, and values are read back through
 * PreferenceStore.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class SettingsTest {
	@Test
	public void eachPreferenceShowsAndStoresItsValue() throws Exception {
		// The compass starts before the settings screen opens. The camera resolution entries below
		// must then match the semicolon-separated cam_sup_res value that is stored.
		TestSupport.prepareDevice(false);
		TestSupport.startCompass();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TestSupport.screenshot(a, "settings");
		PreferenceStore p = TestSupport.prefs();
		ListPreference camRes = (ListPreference) a.findPreference("cam_res");
		assertArrayEquals(p.getString("cam_sup_res", "").split(";"), camRes.getEntries());
		assertEquals(p.getString("cam_res", "?"), camRes.getSummary());
		Preference pick = a.findPreference("pick_image");
		// The image picker is disabled while the plate compass back is not set to the image
		// option.
		assertFalse(pick.isEnabled());
		String res = camRes.getEntries()[1].toString();
		// Triples of key, new value and expected summary: list preferences show their entry label,
		// and the text preference shows its own text.
		String[] changes = {"compass_style", "large_view_finder", "Large view finder", "overlay_style", "dark", "Dark",
				"bearing_unit", "mil", "Mils", "cam_res", res, res, "image_tag_string", "Summit", "Summit",
				"plate_compass_back", "plate_compass_back_img", "Image"};
		for (int i = 0; i < changes.length; i += 3) {
			change(a, changes[i], changes[i + 1]);
			assertEquals(changes[i + 2], a.findPreference(changes[i]).getSummary().toString());
			assertEquals(changes[i + 1], p.getString(changes[i], null));
		}
		// Setting plate_compass_back to the image option in the loop enabled the picker.
		assertTrue(pick.isEnabled());
		TestSupport.clickPreference(a, "pick_image");
		Intent picking = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", picking.getAction() + " " + picking.getType());
		// The content URI the picker returns is stored as the background image path.
		shadowOf(a).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		assertEquals("content://media/7", p.getString("plate_compass_back_image_path", null));
		// Choosing the camera background disables the picker again.
		change(a, "plate_compass_back", "plate_compass_back_cam");
		assertFalse(pick.isEnabled());

		// Each checkbox flips on a tap. Reading it back with before as the default means a key
		// that was never stored fails the check.
		for (String key : new String[] {"geotagging", "keep_screen_on", "display_pitch", "record_overlay", "tag_image", "manual_declination"}) {
			boolean before = p.getBoolean(key, false);
			TestSupport.clickPreference(a, key);
			assertEquals(key, !before, p.getBoolean(key, before));
		}
		// Pairs of key and expected target: the short class name for in-app screens, the data
		// string for the mail link.
		String[] starts = {"field_of_view", ".FovSettingsActivity", "help", ".HelpActivity", "upgrade", ".UpgradeActivity",
				"feedback", "mailto:support@pellevex.example"};
		for (int i = 0; i < starts.length; i += 2) {
			TestSupport.clickPreference(a, starts[i]);
			Intent started = shadowOf(a).getNextStartedActivity();
			// Explicit intents are compared by short class name, others by their data URI.
			assertEquals(starts[i + 1], started.getComponent() != null ? started.getComponent().getShortClassName() : started.getDataString());
		}
		// With checkActivities on, starting an activity that nothing handles throws. The two taps
		// below must each end in a toast instead, the last reading send_error.
		shadowOf(a.getApplication()).checkActivities(true);
		TestSupport.clickPreference(a, "feedback");
		TestSupport.clickPreference(a, "issue_report");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.send_error), ShadowToast.getTextOfLatestToast());
		TestSupport.clickPreference(a, "disclaimer");
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		// The positive button dismisses the disclaimer dialog.
		TestSupport.click(terms, DialogInterface.BUTTON_POSITIVE);
		assertFalse(terms.isShowing());
	}

	/** Clamped to ±90 and ±180; empty is 0; a lone sign or point (which the keyboard allows) keeps the value. */
	@Test
	public void latitudeAndLongitudeAreClamped() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Triples of axis, typed text and expected stored value: 91 gives 90.0, -90.5 gives -90.0,
		// 180.5 gives 180.0, -181 gives -180.0. A lone '-' after -12 and a lone '.' after 179 keep
		// the prior value, so the cases depend on running in order.
		String[] cases = {"lat", "", "0.0", "lat", "91", "90.0", "lat", "-90.5", "-90.0", "lat", "-12", "-12.0", "lat", "-", "-12.0", "long", "", "0.0",
				"long", "180.5", "180.0", "long", "-181", "-180.0", "long", "179", "179.0", "long", ".", "179.0"};
		for (int i = 0; i < cases.length; i += 3) {
			String key = cases[i] + "_for_declination";
			Preference pref = a.findPreference(key);
			// The listener returns false in every case, so it stores the value and sets the
			// summary itself instead of leaving that to the framework.
			assertFalse(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, cases[i + 1]));
			// A default of 99 makes a missing value fail.
			assertEquals(cases[i + 1], Float.parseFloat(cases[i + 2]), TestSupport.prefs().getFloat(key, 99f), 0f);
			// The summary starts with the stored value followed by a space.
			assertTrue(pref.getSummary().toString().startsWith(cases[i + 2] + " "));
		}
	}

	/**
	 * Applies the value only when the listener accepts it; the preference must be a ListPreference
	 * or an EditTextPreference, or the cast fails.
	 */
	private static void change(SettingsActivity a, String key, String value) {
		Preference pref = a.findPreference(key);
		if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
			if (pref instanceof ListPreference) ((ListPreference) pref).setValue(value);
			else ((EditTextPreference) pref).setText(value);
		}
	}
}
