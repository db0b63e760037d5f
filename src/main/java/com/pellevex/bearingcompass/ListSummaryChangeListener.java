package com.pellevex.bearingcompass;

import android.preference.ListPreference;
import android.preference.Preference;

class ListSummaryChangeListener implements Preference.OnPreferenceChangeListener
{
	final SettingsActivity activity;
	
	ListSummaryChangeListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int index = ((ListPreference)preference).findIndexOfValue((String)newValue);
		CharSequence[] entries = ((ListPreference)preference).getEntries();
		preference.setSummary(entries[index]);
		return true;
	}
}
