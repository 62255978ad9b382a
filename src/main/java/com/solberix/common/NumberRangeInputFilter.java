package com.solberix.common;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeInputFilter implements InputFilter {
	private int minValue, maxValue;
	
	public NumberRangeInputFilter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order, and both are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
	

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

	    try    {
	        // The candidate is dest with source appended. For example, "1" plus a typed "5" is
	        // checked as 15. Non-numeric or int-overflowing text is rejected.
	        int input = Integer.parseInt(dest.toString() + source.toString());
	        if (isInRange(minValue, maxValue, input))
	            return null;
	    } catch (NumberFormatException nfe) { }      
	    return "";
	}	
}
