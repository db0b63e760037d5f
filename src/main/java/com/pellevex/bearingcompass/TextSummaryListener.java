/*
 * Shows the newly entered text as the setting's summary and returns true so the framework stores
 * the value.
 */
package com.pellevex.bearingcompass;

import android.preference.Preference;

class TextSummaryListener implements Preference.OnPreferenceChangeListener
{
	final SettingsActivity activity;
	
	TextSummaryListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		preference.setSummary((String)newValue);
		return true;
	}
}
