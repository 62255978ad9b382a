// Thin one-letter name over the real support-library FragmentManager (see README): hands every call on to the activity's real one.
package android.support.v4.app;

import android.os.Bundle;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public class n extends FragmentManager {

	final FragmentManager fm;

	n(FragmentManager fm) { this.fm = fm; }

	/** beginTransaction(), as a transaction with the one-letter members the code calls. */
	public t a() { return new t(fm.beginTransaction()); }

	/** The real FragmentTransaction under the one-letter members the code calls. */
	public static class t {
		final FragmentTransaction ft;
		t(FragmentTransaction ft) { this.ft = ft; }
		public t a(int containerViewId, Fragment fragment) { ft.replace(containerViewId, fragment); return this; }
		public int a() { return ft.commit(); }
	}

	@Override public FragmentTransaction beginTransaction() { return fm.beginTransaction(); }
	@Override public boolean executePendingTransactions() { return fm.executePendingTransactions(); }
	@Override public Fragment findFragmentById(int id) { return fm.findFragmentById(id); }
	@Override public Fragment findFragmentByTag(String tag) { return fm.findFragmentByTag(tag); }
	@Override public void popBackStack() { fm.popBackStack(); }
	@Override public boolean popBackStackImmediate() { return fm.popBackStackImmediate(); }
	@Override public void popBackStack(String name, int flags) { fm.popBackStack(name, flags); }
	@Override public boolean popBackStackImmediate(String name, int flags) { return fm.popBackStackImmediate(name, flags); }
	@Override public void popBackStack(int id, int flags) { fm.popBackStack(id, flags); }
	@Override public boolean popBackStackImmediate(int id, int flags) { return fm.popBackStackImmediate(id, flags); }
	@Override public int getBackStackEntryCount() { return fm.getBackStackEntryCount(); }
	@Override public BackStackEntry getBackStackEntryAt(int index) { return fm.getBackStackEntryAt(index); }
	@Override public void addOnBackStackChangedListener(OnBackStackChangedListener l) { fm.addOnBackStackChangedListener(l); }
	@Override public void removeOnBackStackChangedListener(OnBackStackChangedListener l) { fm.removeOnBackStackChangedListener(l); }
	@Override public void putFragment(Bundle bundle, String key, Fragment fragment) { fm.putFragment(bundle, key, fragment); }
	@Override public Fragment getFragment(Bundle bundle, String key) { return fm.getFragment(bundle, key); }
	@Override public List<Fragment> getFragments() { return fm.getFragments(); }
	@Override public Fragment.SavedState saveFragmentInstanceState(Fragment f) { return fm.saveFragmentInstanceState(f); }
	@Override public boolean isDestroyed() { return fm.isDestroyed(); }
	@Override public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) { fm.registerFragmentLifecycleCallbacks(cb, recursive); }
	@Override public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) { fm.unregisterFragmentLifecycleCallbacks(cb); }
	@Override public Fragment getPrimaryNavigationFragment() { return fm.getPrimaryNavigationFragment(); }
	@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { fm.dump(prefix, fd, writer, args); }
	@Override public boolean isStateSaved() { return fm.isStateSaved(); }
}
