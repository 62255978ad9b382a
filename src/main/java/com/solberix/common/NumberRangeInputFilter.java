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
	        // The candidate is dest with source put in place of dest's dstart..dend. For example, a "5"
	        // typed before "1" is checked as 51. Non-numeric or int-overflowing text is rejected, and
	        // a number shorter than the minimum passes, as more digits may bring it into range.
	        int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
	        if (isInRange(minValue, maxValue, input) || String.valueOf(input).length() < String.valueOf(Math.min(minValue, maxValue)).length())
	            return null;
	    } catch (NumberFormatException nfe) { }      
	    return "";
	}	
}
