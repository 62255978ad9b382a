// Thin one-letter name over the real Volley TimeoutError (see README).
package com.a.a;

import com.android.volley.VolleyError;

public class r extends s {
	public r(VolleyError cause) { super(cause); }
}
