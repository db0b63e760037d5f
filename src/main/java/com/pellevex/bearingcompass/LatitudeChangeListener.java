/*
 * Turns the text typed into a latitude setting into a float clamped to -90..90 degrees, shows it
 * as the summary, and writes it to the signed store itself.
 */
package com.pellevex.bearingcompass;

import android.preference.Preference;

class LatitudeChangeListener implements Preference.OnPreferenceChangeListener
{
	final SettingsActivity settingsActivity;
	final PreferenceStore prefsStore;
	
	LatitudeChangeListener(SettingsActivity settingsActivity, PreferenceStore prefsStore)
	{
		this.settingsActivity = settingsActivity;
		this.prefsStore = prefsStore;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		float value = 0.0f;
		// Empty text counts as 0, so clearing the field sets latitude to 0.
		if (((String)newValue).equals(""))
		{
			value = 0.0f;
		}
		else
		{
			try
			{
				value = Float.parseFloat((String)newValue);
			}
			catch (NumberFormatException e)
			{
				// Text such as a lone "-" or "." is no number; the stored value stays.
				return false;
			}
			// Clamping example: "95.5" parses to 95.5 and is stored as 90.0, and "-120" becomes
			// -90.0.
			if (value < -90.0f)
			{
				value = -90.0f;
			}
			else if (value > 90.0f)
			{
				value = 90.0f;
			}		
		}
		preference.setSummary(String.valueOf(value) + " " + settingsActivity.getResources().getString(R.string.degrees_north));
		prefsStore.putFloat(PreferenceStore.latForDeclinationKey, value);
		// False keeps the framework from saving the raw text, so only the clamped float written
		// above is kept.
		return false;
	}
}
