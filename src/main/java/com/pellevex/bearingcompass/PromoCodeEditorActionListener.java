/*
 * Starts promo-code validation when the keyboard's Done action is pressed, locking the field and
 * showing a validating hint until the task reports back.
 */
package com.pellevex.bearingcompass;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PromoCodeEditorActionListener implements TextView.OnEditorActionListener
{
	final UpgradeActivity upgradeActivity;
	
	PromoCodeEditorActionListener(UpgradeActivity upgradeActivity)
	{
		this.upgradeActivity = upgradeActivity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			// The code is trimmed before the field is cleared. It is then passed twice: once to be
			// validated and once as the analytics label.
			String promoCode = view.getText().toString().trim();
			view.setText("");
			view.setEnabled(false);
			view.setHint(R.string.validating_promo_code);
			upgradeActivity.promoTask = new PromoCodeUpgradeTask(this, upgradeActivity, promoCode, view, promoCode);
			upgradeActivity.promoTask.execute();
			upgradeActivity.promoCodeEntered = true;
		}
		// Returning false leaves the action unconsumed, so the editor's default Done handling
		// still runs.
		return false;
	}
	
}
