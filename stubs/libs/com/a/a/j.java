// Thin one-letter name over the real Volley NoConnectionError (a NetworkError, as in Volley) (see README).
package com.a.a;

import com.android.volley.VolleyError;

public class j extends h {
	public j(VolleyError cause) { super(cause); }
}
