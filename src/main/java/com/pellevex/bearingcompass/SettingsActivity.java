/*
 * Builds the settings screen from the XML resource over the app's own preference file, shows each
 * list's chosen entry and each text or coordinate value as its summary, and attaches change
 * listeners for those entries. The camera resolution list is refilled from the sizes MainActivity
 * stored. The image picker entry is enabled only when the plate background is set to image;
 * clicking it opens a content picker, and the returned URI is stored as the background image path,
 * which BackgroundImageView opens and decodes when it is built.
 */
package com.pellevex.bearingcompass;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

public class SettingsActivity extends TrackedPreferenceActivity {
	/**
	 * Request code that ties the picker's result in onActivityResult back to the pick_image click.
	 */
	private final int pickImageRequest = 1;
	private PreferenceStore preferenceStore;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource, so the preferences use the app's settings file.
		getPreferenceManager().setSharedPreferencesName(PreferenceStore.settingsFileName);
		addPreferencesFromResource(R.xml.settings);
		preferenceStore = new PreferenceStore(this);

		// The camera resolutions are those that MainActivity found usable, as "WxH;WxH;..."
		ListPreference camRes = (ListPreference) findPreference(PreferenceStore.camResKey);
		// With nothing stored, the default splits into a single zero-length element, so the check
		// below keeps the entries from the XML.
		String[] sizes = preferenceStore.getString(PreferenceStore.camSupResKey, "").split(";");
		if (sizes[0].length() > 0) {
			camRes.setEntries(sizes);
			camRes.setEntryValues(sizes);
		}
		showEntry(PreferenceStore.compassStyleKey, new ListEntrySummaryListener(this));
		showEntry(PreferenceStore.overlayStyleKey, new ListEntrySummaryListener(this));
		showEntry(PreferenceStore.bearingUnitKey, new ListEntrySummaryListener(this));
		showEntry(PreferenceStore.camResKey, new ListEntrySummaryListener(this));
		showEntry(PreferenceStore.plateCompassBackKey, new PickImageToggleListener(this));
		// The picker starts enabled only when the background choice is the image value; a missing
		// choice counts as camera.
		findPreference("pick_image").setEnabled(preferenceStore.getString(PreferenceStore.plateCompassBackKey,
				PreferenceStore.plateCompassBackCamKey).equals(PreferenceStore.plateCompassBackImgKey));

		EditTextPreference imageTag = (EditTextPreference) findPreference(PreferenceStore.imageTagStringKey);
		imageTag.setSummary(imageTag.getText());
		imageTag.setOnPreferenceChangeListener(new TextSummaryListener(this));
		Preference latitude = findPreference(PreferenceStore.latForDeclinationKey);
		// Summaries show the stored coordinate, or 45 north and 0 east when none is stored,
		// followed by the localised unit.
		latitude.setSummary(preferenceStore.getFloat(PreferenceStore.latForDeclinationKey, 45.0f) + " " + getString(R.string.degrees_north));
		latitude.setOnPreferenceChangeListener(new LatitudeChangeListener(this, preferenceStore));
		Preference longitude = findPreference(PreferenceStore.longForDeclinationKey);
		longitude.setSummary(preferenceStore.getFloat(PreferenceStore.longForDeclinationKey, 0.0f) + " " + getString(R.string.degrees_east));
		longitude.setOnPreferenceChangeListener(new LongitudeChangeListener(this, preferenceStore));
		findPreference("feedback").setOnPreferenceClickListener(new FeedbackEmailClickListener(this));
		findPreference("issue_report").setOnPreferenceClickListener(new IssueReportClickListener(this));
	}

	/** Shows a list preference's chosen entry as its summary and keeps it shown on change. */
	@SuppressWarnings("deprecation")
	private void showEntry(String key, Preference.OnPreferenceChangeListener listener) {
		ListPreference list = (ListPreference) findPreference(key);
		list.setSummary(list.getEntry());
		list.setOnPreferenceChangeListener(listener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		// Handled here rather than by a listener; returning true stops the default tree handling
		// for this entry.
		if ("pick_image".equals(preference.getKey())) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), pickImageRequest);
			return true;
		}
		return super.onPreferenceTreeClick(screen, preference);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a URI, leaves the stored path unchanged.
		if (requestCode == pickImageRequest && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Only the URI string is kept; the image itself is opened and decoded later from it.
			preferenceStore.putString(PreferenceStore.plateCompassBackImagePathKey, data.getData().toString());
		}
	}
}
