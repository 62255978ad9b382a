/*
 * Blocks a whole insertion or replacement if any inserted character is not a letter or digit;
 * deletions always pass.
 */
package com.solberix.common;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphanumericInputFilter implements InputFilter {
	 
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	     
		for (int index = start; index < end; index++) {
	 
			if (!Character.isLetterOrDigit(source.charAt(index))) {
				return "";
			}
		}	 
		return null;
	}	
}
