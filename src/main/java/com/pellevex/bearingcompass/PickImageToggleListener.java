/*
 * Keeps a list setting's summary in step with the chosen label, and enables the pick_image setting
 * only when the choice is the image value.
 */
package com.pellevex.bearingcompass;

import android.preference.ListPreference;
import android.preference.Preference;

class PickImageToggleListener implements Preference.OnPreferenceChangeListener
{
	final SettingsActivity activity;
	
	PickImageToggleListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int index = ((ListPreference)preference).findIndexOfValue((String)newValue);
		CharSequence[] entries = ((ListPreference)preference).getEntries();
		preference.setSummary(entries[index]);
		// The chosen list value is compared with the string in plateCompassBackImgKey; any other
		// value disables pick_image.
		if (((String)newValue).equals(PreferenceStore.plateCompassBackImgKey))
		{
			activity.findPreference("pick_image").setEnabled(true);
		}
		else
		{
			activity.findPreference("pick_image").setEnabled(false);
		}
		return true;
	}
}
