package com.ixroto.mobile.api.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides the list where elements cannot be changed.
 * This class can be used for custom data type to support immutability.
 * You can change list elements by clear() method.
 * 
 */
public class ImmutableList {

	/**
	 * The list passed in is wrapped, not copied, so changes to it show through here and clear()
	 * empties the caller's list.
	 */
	private List mutableList = null;
	
	public ImmutableList(List list) {
		this.mutableList = list;
	}
	
	public int count() {
		return this.mutableList.size();
	}
	
	/**
	 * Removing through this iterator leaves the wrapped list unchanged.
	 */
	public Iterator listIterator() {
		// Hand out a copy of the mutableList;
		return (new ArrayList(this.mutableList)).iterator();
	}
	
	public Object firstObject() {
		// return first object of mutablelist.
		return this.mutableList.get(0);
	}
	
	public void clear() {
		this.mutableList.clear();
	}
}
