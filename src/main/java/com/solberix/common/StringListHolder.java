/*
 * Pairs a name with a final, initially empty, changeable list of strings.
 */
package com.solberix.common;

import java.util.ArrayList;
import java.util.List;

public class StringListHolder{
	public String name;
	public final List<String> items = new ArrayList<>();

	public StringListHolder(String name) {
		this.name = name;
	}
}
