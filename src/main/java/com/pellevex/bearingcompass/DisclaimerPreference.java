/*
 * Dialog preference that shows the disclaimer_preference layout with only an OK button, because a
 * null negative text leaves out the cancel button.
 */
package com.pellevex.bearingcompass;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class DisclaimerPreference extends DialogPreference {
	public DisclaimerPreference(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		setDialogLayoutResource(R.layout.disclaimer_preference);
		setPositiveButtonText(android.R.string.ok); 
		setNegativeButtonText(null); 
	}
}
