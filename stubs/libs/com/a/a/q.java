// Thin one-letter name over the real Volley ServerError (see README).
package com.a.a;

import com.android.volley.VolleyError;

public class q extends s {
	public q(VolleyError cause) { super(cause); }
}
