// Thin one-letter name over the real Volley NetworkError (see README).
package com.a.a;

import com.android.volley.VolleyError;

public class h extends s {
	public h(VolleyError cause) { super(cause); }
}
