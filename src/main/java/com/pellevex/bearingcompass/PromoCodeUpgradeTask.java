/*
 * Turns a promo-code validation result into field hints and, on success, into stored pro status.
 * onResult first lets PromoCodeValidator set result, then clears the activity's promoCodeEntered
 * flag and picks a message.
 */
package com.pellevex.bearingcompass;

import android.content.Context;
import android.widget.TextView;
import com.google.android.gms.analytics.HitBuilders;

class PromoCodeUpgradeTask extends PromoCodeValidator
{
	final PromoCodeEditorActionListener parentListener;
	final TextView hintView;
	final String promoCode2;
	
	PromoCodeUpgradeTask(PromoCodeEditorActionListener parentListener, Context context, String promoCode, TextView hintView, String promoCode2)
	{
		super(context, promoCode);
		this.parentListener = parentListener;
		this.hintView = hintView;
		this.promoCode2 = promoCode2;
	}
	
	@Override
	public void onResult(int status, String response)
	{
		// Must run first, because result is only set by the parent's onResult.
		super.onResult(status, response);
		parentListener.upgradeActivity.promoCodeEntered = false;
		if (this.result == this.resultSuccess)
		{
			// On success the field stays disabled, both signed flags are written, and an analytics
			// event labelled with the code is sent.
			hintView.setHint(R.string.pro_upgrade_success);
			parentListener.upgradeActivity.settings.writeSignedBoolean(PreferenceStore.validPromoCodeKey, true);
			parentListener.upgradeActivity.settings.writeSignedBoolean(PreferenceStore.proVersionKey, true);
			((BearingCompassApp)parentListener.upgradeActivity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Upgrade").setAction("PromoCode").setLabel(promoCode2).build());
		}
		else
		{
			// Any failure re-enables the field so another code can be typed.
			hintView.setEnabled(true);
			if (this.result == this.resultInvalid)
			{
				hintView.setHint(R.string.invalid_promo_code);
			}
			else if (this.result == this.resultExpired)
			{
				hintView.setHint(R.string.expired_promo_code);
			}
			else if (this.result == this.resultExhausted)
			{
				hintView.setHint(R.string.exhausted_promo_code);
			}
			else if (this.result == this.resultNetworkError || this.result == this.resultUnknownError)
			{
				// Network and unknown errors share one message; any other server status, such as
				// 7, falls through to unknown_error.
				hintView.setHint(R.string.network_error);
			}
			else
			{
				hintView.setHint(R.string.unknown_error);
			}
		}
	}
}
