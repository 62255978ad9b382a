// Thin one-letter name over the real Volley StringRequest (see README): l() = getParams, g() = getHeaders, a(d) = setRetryPolicy.
package com.a.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import java.util.Collections;
import java.util.Map;

public class i extends StringRequest {

	public i(int method, String url, com.a.a.n.b<String> listener, com.a.a.n.a errorListener) {
		super(method, url, listener::a, error -> errorListener.a(letter(error)));
	}

	/** The one-letter error the code tests with instanceof, for the error the real Volley raised. */
	static com.a.a.s letter(VolleyError e) {
		if (e instanceof TimeoutError) return new com.a.a.r(e);
		if (e instanceof NoConnectionError) return new com.a.a.j(e);
		if (e instanceof NetworkError) return new com.a.a.h(e);
		if (e instanceof AuthFailureError) return new com.a.a.a_2(e);
		if (e instanceof ServerError) return new com.a.a.q(e);
		if (e instanceof ParseError) return new com.a.a.k(e);
		return new com.a.a.s(e);
	}

	protected Map<String, String> l() { return null; }
	public Map<String, String> g() { return Collections.emptyMap(); }
	public Request<?> a(com.a.a.d policy) { return setRetryPolicy(policy); }

	@Override
	protected Map<String, String> getParams() { return l(); }
	@Override
	public Map<String, String> getHeaders() { return g(); }
}
