package com.pellevex.bearingcompass;

import android.preference.Preference;

/**
 * Handles change in fov switch and updating UI.
 */
class UserFovChangeListener implements Preference.OnPreferenceChangeListener {

  final FovSettingsActivity activity;
  final Preferences prefs;

  UserFovChangeListener(FovSettingsActivity activity, Preferences preferences) {
    this.activity = activity;
    this.prefs = preferences;
  }

  /**
   * When checked, the user-set value is used; when unchecked, the detected value is used. Either
   * one defaults to 50 and is copied into hfovKey, the value in effect. Returning true lets the
   * checkbox state be saved.
   */
  @Override public boolean onPreferenceChange(Preference preference, Object isChecked) {
    // The new value comes as a Boolean from the checkbox.
    if ((Boolean) isChecked) {
      preference.setTitle(R.string.user_selected);
      preference.setSummary(String.valueOf(this.prefs.getFloat(Preferences.hfovUserSetKey, 50f)));

      this.prefs.putFloat(Preferences.hfovKey, this.prefs.getFloat(Preferences.hfovUserSetKey, 50f));
    }
    else {
      preference.setTitle(R.string.detected_device);
      preference.setSummary(String.valueOf(this.prefs.getFloat(Preferences.hfovDetectedKey, 50f)));

      this.prefs.putFloat(Preferences.hfovKey, this.prefs.getFloat(Preferences.hfovDetectedKey, 50f));
    }

    return true;
  }
}
