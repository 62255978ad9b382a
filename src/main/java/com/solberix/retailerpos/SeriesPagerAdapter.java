package com.solberix.retailerpos;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import com.solberix.common.ActivityResultListener;

public class SeriesPagerAdapter extends android.support.v4.app.p {
	Vector<ActivityResultListener> fragments;
	android.support.v4.app.n fragmentManager;
	
	public SeriesPagerAdapter(android.support.v4.app.n fm,Vector<ActivityResultListener> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager=fm;
    }
     
    @Override
    public Parcelable a() {
        return super.a();
    }
     

    @Override
    public android.support.v4.app.i a(int position) {
        return (android.support.v4.app.i) fragments.get(position);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        return super.a(container, position);
    }
     
    @Override
    public void a(ViewGroup container, int position, Object object) { 
        c();
    }
     
    @Override
    public boolean a(View view, Object object) { 
        return super.a(view, object);
    }
     
    @Override
    public int b() {
        return fragments.size();
    }

    public void refreshPages() {
        c();
    }

    public void notifyPagesChanged() {
        c();
    }
}
