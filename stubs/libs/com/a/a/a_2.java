// Thin one-letter name over the real Volley AuthFailureError (named a_2: com.a.a.a is the toolbox package) (see README).
package com.a.a;

import com.android.volley.VolleyError;

public class a_2 extends s {
	public a_2(VolleyError cause) { super(cause); }
}
