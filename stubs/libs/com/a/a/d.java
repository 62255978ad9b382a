// Thin one-letter name over the real Volley DefaultRetryPolicy (see README).
package com.a.a;

import com.android.volley.DefaultRetryPolicy;

public class d extends DefaultRetryPolicy {
	public d(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) { super(initialTimeoutMs, maxNumRetries, backoffMultiplier); }
}
