/*
 * Serves pager pages from a caller-owned Vector of ActivityResultListener objects, each cast to a
 * support Fragment, with the page count following the vector's size. The caller can change the
 * vector and then call refreshPages or notifyPagesChanged to make the pager re-query it.
 */
package com.solberix.retailerpos;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import com.solberix.common.ActivityResultListener;

public class SeriesPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	/**
	 * Shared with the caller, not copied; every element must also be a support Fragment, or
	 * getItem throws ClassCastException.
	 */
	Vector<ActivityResultListener> fragments;
	android.support.v4.app.FragmentManager fragmentManager;
	
	public SeriesPagerAdapter(android.support.v4.app.FragmentManager fm,Vector<ActivityResultListener> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager=fm;
    }
     
    @Override
    public Parcelable saveState() {
        return super.saveState();
    }
     

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return (android.support.v4.app.Fragment) fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
     
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { 
        notifyDataSetChanged();
    }
     
    @Override
    public boolean isViewFromObject(View view, Object object) { 
        return super.isViewFromObject(view, object);
    }
     
    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Both public refresh methods do the same thing: they tell the pager that the fragment list
     * has changed.
     */
    public void refreshPages() {
        notifyDataSetChanged();
    }

    public void notifyPagesChanged() {
        notifyDataSetChanged();
    }
}
