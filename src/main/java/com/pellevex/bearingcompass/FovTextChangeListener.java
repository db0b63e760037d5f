package com.pellevex.bearingcompass;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Handles the change in the field of view setting.
 */
class FovTextChangeListener implements Preference.OnPreferenceChangeListener {

  final FovSettingsActivity activity;
  final CheckBoxPreference checkBoxPreference;
  final PreferenceStore prefs;

  FovTextChangeListener(FovSettingsActivity activity, CheckBoxPreference checkBoxPreference, PreferenceStore preferences) {
    this.activity = activity;
    this.checkBoxPreference = checkBoxPreference;
    this.prefs = preferences;
  }

  @Override public boolean onPreferenceChange(Preference preference, Object newFov) {
    float hfov;

    // Empty text falls back to 50.
    if (((String) newFov).equals("")) {
      hfov = 50f;  // Default
    }
    else
    {
      // Non-numeric text, such as a lone ".", leaves the stored values as they are.
      // Values at or outside the open range 1..180 reset to 50.
      try {
        hfov = Float.parseFloat((String) newFov);
      } catch (NumberFormatException e) {
        return false;
      }

      // Sanity check hfov value
      if ((hfov <= 1f) || (hfov >= 180f)) hfov = 50f;
    }

    preference.setSummary(String.valueOf(hfov));
    checkBoxPreference.setSummary(String.valueOf(hfov));

    // The value is stored both as the one in effect and as the user-set one.
    this.prefs.putFloat(PreferenceStore.hfovKey, hfov);
    this.prefs.putFloat(PreferenceStore.hfovUserSetKey, hfov);

    // Returning false stops the preference from saving the raw text; only the checked float keys
    // hold the value.
    return false;
  }
}
