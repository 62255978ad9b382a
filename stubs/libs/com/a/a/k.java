// Thin one-letter name over the real Volley ParseError (see README).
package com.a.a;

import com.android.volley.VolleyError;

public class k extends s {
	public k(VolleyError cause) { super(cause); }
}
