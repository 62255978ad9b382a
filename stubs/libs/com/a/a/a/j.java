// Thin one-letter name over the real Volley toolbox class Volley (see README): a(Context) = newRequestQueue.
package com.a.a.a;

import android.content.Context;
import com.android.volley.toolbox.Volley;

public class j {
	public static com.a.a.m a(Context context) { return new com.a.a.m(Volley.newRequestQueue(context)); }
}
