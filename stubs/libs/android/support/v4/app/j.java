// Thin one-letter name over the real support-library FragmentActivity (see README).
package android.support.v4.app;

public class j extends FragmentActivity {

	@Override
	public n getSupportFragmentManager() { return new n(super.getSupportFragmentManager()); }

	public n f() { return getSupportFragmentManager(); }
}
