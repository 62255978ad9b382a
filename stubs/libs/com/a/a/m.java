// Thin one-letter name over the real Volley RequestQueue (see README): a(request) = add.
package com.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class m {
	final RequestQueue queue;

	public m(RequestQueue queue) { this.queue = queue; }

	public <T> Request<T> a(Request<T> request) { return queue.add(request); }
}
