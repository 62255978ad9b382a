// Stand-in for Google Analytics' HitBuilders under its one-letter name (a Google service). See README.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {
    /** ScreenViewBuilder */
    public static class c {
        /** build */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
