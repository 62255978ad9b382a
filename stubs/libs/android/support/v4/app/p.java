// Thin one-letter name over the real support-library FragmentStatePagerAdapter (see README).
package android.support.v4.app;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class p extends FragmentStatePagerAdapter {

	public p(n fm) { super(fm); }

	public abstract Fragment a(int position);
	public abstract int b();
	public Parcelable a() { return super.saveState(); }
	public Object a(ViewGroup container, int position) { return super.instantiateItem(container, position); }
	public void a(ViewGroup container, int position, Object object) { super.destroyItem(container, position, object); }
	public boolean a(View view, Object object) { return super.isViewFromObject(view, object); }
	public void c() { notifyDataSetChanged(); }

	@Override
	public Fragment getItem(int position) { return a(position); }
	@Override
	public int getCount() { return b(); }
	@Override
	public Parcelable saveState() { return a(); }
	@Override
	public Object instantiateItem(ViewGroup container, int position) { return a(container, position); }
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { a(container, position, object); }
	@Override
	public boolean isViewFromObject(View view, Object object) { return a(view, object); }
}
