/*
 * Entry screen that logs the pro or free tier to analytics, forces geotagging and true north off
 * for free users, queues a start task and may show an interstitial offer. Its dialogs are the
 * pro-upgrade congratulation for id 1 and terms and conditions for any other id.
 */
package com.pellevex.bearingcompass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.pellevex.util.AnalyticsActivity;
import com.pellevex.util.InterstitialAds;
import com.pellevex.util.PackageUtils;
import com.google.android.gms.analytics.HitBuilders;

public class LandingActivity extends AnalyticsActivity {

	PreferenceStore preferences;

	/**
	 * The start task is queued before the ad check. The pro flag defaults to false, so a missing
	 * preference counts as the free version.
	 */
	private void showUpgradePromptIfNeeded() {
		// show dialog
		postTermsDialog();
		
    	// if Appgratis is not installed and pro version is not installed then
		boolean installed = PackageUtils.isAppgratisInstalled(this);		
        if ((!installed) && (!preferences.getBoolean(PreferenceStore.proVersionKey, false)))
        {
    		// create and configure the InterimAds library
            InterstitialAds mAppGratisManager = new InterstitialAds(this, "bearingcompass");	    
            // increment the page visit
            mAppGratisManager.incrementVisits();      
    		// show the AppGratis upsell, if applicable
            mAppGratisManager.showAd();
        }
	}

	final void postTermsDialog() {
		// A new Handler binds to the calling thread's looper, so the task runs only after the
		// current callback, such as onCreate, has returned.
		new Handler().post(new LandingStartTask(this));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);     // hide title 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
		setContentView(R.layout.landing_activity);	
		
		preferences = new PreferenceStore(this);
		
		// Both branches send category "Pro version" with action "true" or "false". Free users get
		// geotagging and true north rewritten to false on every creation, so any earlier choice is
		// reset each time.
		if (preferences.getBoolean(PreferenceStore.proVersionKey, false)) {
			// log a pro version user
			((BearingCompassApp) getApplication()).getTracker().send(
		      new HitBuilders.EventBuilder().setCategory("Pro version").setAction("true").build());
		} else {
			// log a free version user
			((BearingCompassApp) getApplication()).getTracker().send(
		      new HitBuilders.EventBuilder().setCategory("Pro version").setAction("false").build());
		
			// turn off geotagging and true north
			preferences.putBoolean(PreferenceStore.geotaggingKey, false);
			preferences.putBoolean(PreferenceStore.trueNorthKey, false);
		}
		
		showUpgradePromptIfNeeded();
	}	
	
	@Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    switch(id) {
	    case 1:
            builder.setTitle(R.string.pro_upgrade_success)
                   .setIcon(R.drawable.appgratis)
                   .setMessage(R.string.congrats_pro_app_gratis)                   	
            	   .setPositiveButton(R.string.enjoy, new NoOpClickListener(this));            	   
            dialog = builder.create();
            // This listener is set on the dialog rather than on the button, so it also runs when
            // the dialog is closed with back.
            dialog.setOnDismissListener(new LandingDismissListener(this));	    
            break;   
	    // Any id other than 1, including an unexpected one, builds the terms dialog.
	    default:
	        builder.setTitle(R.string.t_and_cs)
            .setMessage(R.string.t_and_cs_message)
     	    .setPositiveButton(R.string.ok, new LandingAcceptListener(this));
	        dialog = builder.create();
	        break;
	    }
	    return dialog;
	}
}
