/*
 * When the field-of-view switch changes, retitles it and makes the user-set or the detected value
 * the active hfov, each defaulting to 50, and shows that value as the summary.
 */
package com.pellevex.bearingcompass;

import android.preference.Preference;

/**
 * Handles change in fov switch and updating UI.
 */
class UserFovChangeListener implements Preference.OnPreferenceChangeListener {

  final FovSettingsActivity activity;
  final PreferenceStore prefs;

  UserFovChangeListener(FovSettingsActivity activity, PreferenceStore preferences) {
    this.activity = activity;
    this.prefs = preferences;
  }

  @Override public boolean onPreferenceChange(Preference preference, Object isChecked) {
    if ((Boolean) isChecked) {
      preference.setTitle(R.string.user_selected);
      preference.setSummary(String.valueOf(this.prefs.getFloat(PreferenceStore.hfovUserSetKey, 50f)));

      this.prefs.putFloat(PreferenceStore.hfovKey, this.prefs.getFloat(PreferenceStore.hfovUserSetKey, 50f));
    }
    else {
      preference.setTitle(R.string.detected_device);
      preference.setSummary(String.valueOf(this.prefs.getFloat(PreferenceStore.hfovDetectedKey, 50f)));

      this.prefs.putFloat(PreferenceStore.hfovKey, this.prefs.getFloat(PreferenceStore.hfovDetectedKey, 50f));
    }

    // Returning true lets the new checked state be saved, unlike the text listener, which returns
    // false.
    return true;
  }
}
