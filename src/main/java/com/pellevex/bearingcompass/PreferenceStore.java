/*
 * Names the settings file and the keys and fixed values used across the app, and opens that file
 * as signed preferences. The constructor finds a class and a static method by reflection, calls
 * the method with 1 and passes the returned string to setKey. If any step throws, the stack trace
 * is printed and setKey is skipped.
 */
package com.pellevex.bearingcompass;

import android.content.Context;

import com.pellevex.util.SignedPreferences;

public class PreferenceStore extends SignedPreferences
{
	PreferenceStore(Context context)
	{
		// settingsFileName is static, so it is already set here even though it is declared below
		// the constructor.
		super(context, settingsFileName);
		try
		{
			// The chain needs the class to load, a method that takes an Integer, and a String
			// result. A missing class or method, or a return value of another type, lands in the
			// catch below.
			this.setKey((String)Class.forName("com.pellevex.util" + new String(new byte[]{46, 97})).getMethod(new String(new byte[]{103}), Integer.class).invoke(null, Integer.valueOf(1)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * File name of the underlying preferences.
	 */
	static String settingsFileName = "settings";
	static String compassStyleKey = "compass_style";
	static String largeRulerKey = "large_ruler";
	static String smallRulerKey = "small_ruler";
	static String smallViewFinderKey = "small_view_finder";
	static String largeViewFinderKey = "large_view_finder";
	static String overlayStyleKey = "overlay_style";
	static String darkValue = "dark";
	static String lightValue = "light";
	static String mediumDarkValue = "medium_dark";
	static String mediumLightValue = "medium_light";
	static String knobAngleKey = "overlay_k_a";
	static String geotaggingKey = "geotagging";
	static String trueNorthKey = "true_north";
	static String keepScreenOnKey = "keep_screen_on";
	static String termsAcceptedKey = "t_and_cs_accepted";
	static String camResCheckedKey = "cam_res_checked";
	static String camSupResKey = "cam_sup_res";
	static String camResKey = "cam_res";
	static String hfovDetectedKey = "hfov_detected";
	static String vfovDetectedKey = "vfov_detected";
	static String hfovUserSetKey = "hfov_user_set";
	static String vfovUserSetKey = "vfov_user_set";
	static String fieldOfViewKey = "field_of_view";
	static String hfovKey = "hfov";
	static String vfovKey = "vfov";
	static String hfovUserRefKey = "hfov_user_ref";
	static String vfovUserRefKey = "vfov_user_ref";
	/**
	 * Both this key and validPromoCodeKey are written with writeSignedBoolean after a successful
	 * purchase or promo code.
	 */
	static String proVersionKey = "pro_version";
	static String askFeedbackKey = "ask_feedback";
	static String lastFeedbackDateKey = "last_feedback_date";
	static String feedbackDelayKey = "feedback_delay";
	static String nbVisitsKey = "nb_visits";
	static String locProviderNoAskKey = "loc_provider_no_ask";
	static String validPromoCodeKey = "valid_promo_code";
	static String priceUpgradeKey = "price_upgrade";
	static String displayPitchKey = "display_pitch";
	static String plateCompassBackKey = "plate_compass_back";
	static String plateCompassBackCamKey = "plate_compass_back_cam";
	/**
	 * Despite the Key suffix, PickImageToggleListener compares a chosen list value against this
	 * string.
	 */
	static String plateCompassBackImgKey = "plate_compass_back_img";
	static String plateCompassBackGmapsKey = "plate_compass_back_gmaps";
	static String plateCompassBackImagePathKey = "plate_compass_back_image_path";
	static String plateCompassBackSKey = "plate_compass_back_s";
	static String plateCompassBackRAKey = "plate_compass_back_r_a";
	static String plateCompassBackDRAKey = "plate_compass_back_dr_a";
	static String plateCompassBackRXKey = "plate_compass_back_r_x";
	static String plateCompassBackRYKey = "plate_compass_back_r_y";
	static String plateCompassBackTXKey = "plate_compass_back_t_x";
	static String plateCompassBackTYKey = "plate_compass_back_t_y";
	static String plateCompassBackLockKey = "plate_compass_back_lock";
	static String recordOverlayKey = "record_overlay";
	static String manualDeclinationKey = "manual_declination";
	/**
	 * Written as floats by the longitude and latitude listeners, clamped to ±180 and ±90
	 * respectively.
	 */
	static String longForDeclinationKey = "long_for_declination";
	static String latForDeclinationKey = "lat_for_declination";
	static String tagImageKey = "tag_image";
	static String imageTagStringKey = "image_tag_string";
	static String bearingUnitKey = "bearing_unit";
	static String degValue = "deg";
	static String degMinValue = "degmin";
	static String milValue = "mil";
}
