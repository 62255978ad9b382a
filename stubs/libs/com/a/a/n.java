// Thin one-letter name over the real Volley Response listeners (see README): b = Listener, a = ErrorListener.
package com.a.a;

public class n {
	public interface b<T> { void a(T response); }
	public interface a { void a(s error); }
}
