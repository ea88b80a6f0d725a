package com.ixroto.kandy.provisioning.model;

/**
 * Holds a single string value.
 */
public class ValueHolder{
	/**
	 * Set only through the constructor and never changed afterwards. May hold null.
	 */
	private String value;

	public ValueHolder(String value) {
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
}
