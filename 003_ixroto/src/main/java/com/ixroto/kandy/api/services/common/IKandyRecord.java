package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * Describe a specific kandy record 
 */
public interface IKandyRecord {
	
	/**
	 * @return the uri of the kandy user
	 */
	String getUri();
	
	/**
	 * @return the user name of the user
	 */
	String getUserName();
	
	/**
	 * @return the domain of the user
	 */
	String getDomain();
	
	/** 
	 * @return the type of the record - KandyRecordType value
	 */
	KandyRecordType getType();

}
