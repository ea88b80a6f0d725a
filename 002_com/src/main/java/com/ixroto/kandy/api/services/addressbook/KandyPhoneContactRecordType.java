package com.ixroto.kandy.api.services.addressbook;

/**
 * Phone contact record types
 *
 */
public enum KandyPhoneContactRecordType {
	/** Unknown phone contact type */
	TYPE_UNKNOWN     (0),
	/** Mobile phone contact type */
	TYPE_MOBILE      (1),
	/** Work phone contact type */
	TYPE_WORK        (2),
	/** Work fax phone contact type */
	TYPE_FAX_WORK    (3),
	/** Home fax phone contact type */
	TYPE_FAX_HOME    (4),
	/** Other phone contact type */
	TYPE_OTHER       (5),
	/** Call-back phone contact type */
	TYPE_CALLBACK    (6),
	/** Car phone contact type */
	TYPE_CAR         (7),
	/** Work-mobile phone contact type */
	TYPE_WORK_MOBILE (8),
	/** Work-pager phone contact type */
	TYPE_WORK_PAGER  (9),
	/**
	 * Values 0 to 9 match KandyContactRecordType but with a TYPE_ prefix. There is no home entry
	 * here.
	 */
	;

	private int mValue;

	private KandyPhoneContactRecordType(int iValue) {
		mValue = iValue;
	}

	public final int getValue() {
		return mValue;
	}


}
