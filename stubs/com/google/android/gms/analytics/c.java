// Stand-in for the analytics SDK's entry point (com.google.android.gms.analytics), which can't be
// had here: it builds trackers from the app's analytics XML and logs activity starts and stops.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

public class c {
    private static c instance;
    private final Context context;

    private c(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c(context);
        }
        return instance;
    }

    /** Builds a tracker from the analytics XML resource: its ga_trackingId string. */
    public l a(int configResId) {
        String trackingId = "";
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            String name = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlResourceParser.TEXT && "ga_trackingId".equals(name)) {
                    trackingId = parser.getText().trim();
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.w("Analytics", "Cannot read the analytics configuration", e);
        }
        return new l(trackingId);
    }

    public void a(Activity activity) {
        Log.i("Analytics", "start " + activity.getClass().getSimpleName());
    }

    public void c(Activity activity) {
        Log.i("Analytics", "stop " + activity.getClass().getSimpleName());
    }
}
