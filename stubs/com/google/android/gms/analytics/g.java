// Stand-in for the analytics SDK's event builder (com.google.android.gms.analytics): each
// b(String) or a(String) sets the next of category, action and label; a() gives the hit.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class g {
    private static final String[] FIELDS = {"category", "action", "label"};
    private final Map<String, String> hit = new LinkedHashMap<String, String>();

    private g next(String value) {
        if (hit.size() < FIELDS.length) {
            hit.put(FIELDS[hit.size()], value);
        }
        return this;
    }

    public g b(String value) {
        return next(value);
    }

    public g a(String value) {
        return next(value);
    }

    public Map<String, String> a() {
        return new LinkedHashMap<String, String>(hit);
    }
}
