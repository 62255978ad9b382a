// Thin one-letter name over the real Volley VolleyError (see README): carries the real error as its cause.
package com.a.a;

import com.android.volley.VolleyError;

public class s extends VolleyError {
	public s(VolleyError cause) { super(cause.networkResponse); initCause(cause); }
}
