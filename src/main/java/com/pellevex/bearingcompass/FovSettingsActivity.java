package com.pellevex.bearingcompass;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

public class FovSettingsActivity extends TrackedPreferenceActivity {
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before addPreferencesFromResource so the inflated preferences read and
        // write the app's settings file, not the default one.
        getPreferenceManager().setSharedPreferencesName(PreferenceStore.settingsFileName);
        addPreferencesFromResource(R.xml.fov_settings);
        
        // if we are running pro version then remove the ad layout, otherwise add the ad banner
		PreferenceStore preferenceStore = new PreferenceStore(this);
    	// The pro build drops any ad view the layout contains; the free build inflates the banner
    	// into the list's parent below the preferences.
    	if (preferenceStore.getBoolean(PreferenceStore.proVersionKey, false)) {
    		final ViewGroup parent = (ViewGroup) this.getListView().getParent();
    	    View ads = parent.findViewById(R.id.adView);
    	    if (ads != null) parent.removeView(ads);
    	} else {
    		final ViewGroup parent = (ViewGroup) this.getListView().getParent();
    		getLayoutInflater().inflate(R.layout.ad_banner, parent);
    	}    	
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
    	
    	PreferenceStore preferenceStore = new PreferenceStore(this);
    	
    	// set the title and summary for the hfov checkbox
    	CheckBoxPreference userRef = (CheckBoxPreference) findPreference(PreferenceStore.hfovUserRefKey);
    	// This runs in onResume so the title and summary pick up values changed while away, such
    	// as a field of view saved by the calibration screen. 50.0 is shown when nothing is
    	// stored.
    	if (userRef.isChecked()) {
    		userRef.setTitle(R.string.user_selected);
    		userRef.setSummary(String.valueOf(preferenceStore.getFloat(PreferenceStore.hfovUserSetKey, 50.0f)));
    	} else {
    		userRef.setTitle(R.string.detected_device);
    		userRef.setSummary(String.valueOf(preferenceStore.getFloat(PreferenceStore.hfovDetectedKey, 50.0f)));
    	}
    	    	
    	// event handler for the hfov checkbox
        userRef.setOnPreferenceChangeListener(new UserFovChangeListener(this, preferenceStore));
        
        // set the summary for the hfov text field
        EditTextPreference userSet = (EditTextPreference) findPreference(PreferenceStore.hfovUserSetKey);
        userSet.setSummary(String.valueOf(preferenceStore.getFloat(PreferenceStore.hfovUserSetKey, 50.0f)));
        
        // set input type to decimal numeric
        userSet.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
        
        // event handler for the hfov text field
        userSet.setOnPreferenceChangeListener(new FovTextChangeListener(this, userRef, preferenceStore));    
    }
}
