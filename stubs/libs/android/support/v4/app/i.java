// Thin one-letter name over the real support-library Fragment (see README): each letter hands on to the real member.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
	public void a(Bundle savedInstanceState) {}
	public void d(Bundle savedInstanceState) {}
	public void b() {}
	public void c() {}
	public void q() {}
	public void r() {}
	public void s() {}
	public void e() {}

	public Bundle g() { return getArguments(); }
	public FragmentActivity h() { return getActivity(); }
	public Resources i() { return getResources(); }
	public boolean o() { return getUserVisibleHint(); }
	public void a(Intent intent) { startActivity(intent); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); a(savedInstanceState); }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); d(savedInstanceState); }
	@Override
	public void onStart() { super.onStart(); b(); c(); }
	@Override
	public void onResume() { super.onResume(); q(); }
	@Override
	public void onPause() { super.onPause(); r(); s(); }
	@Override
	public void onStop() { super.onStop(); e(); }
}
