/*
 * Wraps the given list by reference without copying it, so outside changes and clear() show
 * through count and firstObject.
 */
package com.ixroto.mobile.api.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImmutableList {

	private List mutableList;

	public ImmutableList(List list) {
		this.mutableList = list;
	}

	public int count() {
		int count = mutableList.size();
		return count;
	}

	/** Iterates over a copy of the list */
	public Iterator listIterator() {
		return new ArrayList(mutableList).iterator();
	}

	public Object firstObject() {
		// Throws on an empty list, as List.get(0) does.
		Object object = mutableList.get(0);
		return object;
	}

	public void clear()	{
		this.mutableList.clear();
	}
}
