/*
 * Handles a tap on a settings entry by opening a mail app with a message whose address and subject
 * come from string resources. If no app can take the mailto intent, a short error toast is shown
 * instead.
 */
package com.pellevex.bearingcompass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

class FeedbackEmailClickListener implements Preference.OnPreferenceClickListener
{
	final SettingsActivity activity;
	
	FeedbackEmailClickListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.feedback_bearingcompass_message_subject));
		intent.setData(Uri.parse("mailto:" + activity.getResources().getString(R.string.pellevex_email)));
		try
		{
			// ActivityNotFoundException is thrown here when no installed app handles SENDTO with a
			// mailto address, which leads to the toast below.
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(activity, R.string.send_error, Toast.LENGTH_SHORT).show();
		}
		// True tells the preference framework that the click was handled, whether or not a mail
		// app opened.
		return true;
	}
	
}
