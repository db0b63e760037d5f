// Stand-in for the ad SDK (com.appbrain), which can't be had here: it starts nothing and shows no
// interstitial, only logging each request.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class e_2 {
    private static final Interstitial interstitial = new Interstitial();

    public static void a(Context context) {
        Log.i("Ads", "ad SDK started");
    }

    public static Interstitial a() {
        return interstitial;
    }

    public static class Interstitial {
        public void a(Activity activity) {
            Log.i("Ads", "interstitial requested by " + activity.getClass().getSimpleName());
        }
    }
}
