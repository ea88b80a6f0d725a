/*
 * Message kinds, each with a wire name and numeric code, plus lookups from either value back to a
 * constant. An unmatched input logs an error and returns INVALID instead of throwing, so callers
 * must check for INVALID.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.utils.KandyLog;

/**
 *Kandy message type , which is used by {@link IKandyMessage} interface<p> 
 */
public enum KandyMessageType {
    INVALID("unknown", -1),
    CHAT ("chat", 0),
    SMS ("sms", 1);
	
	private static final String TAG = KandyMessageType.class.getSimpleName();
    private String mName;
    private int mValue;

    private KandyMessageType(String mName, int mValue)
    {
        this.mName = mName;
        this.mValue = mValue;
    }

    public String getName()
    {
        return mName;
    }

    public int getValue()
    {
        return mValue;
    }
    
    /**
     * Scans values() in order, so 1 returns SMS, while 5 logs and returns INVALID. An input of -1
     * returns INVALID without logging, because INVALID itself matches.
     */
    public static KandyMessageType fromInt(int value)
    {
        for (KandyMessageType item : KandyMessageType.values())
        {
            if (item.mValue == value)
            {
                return item;
            }
        }
        KandyLog.e(TAG, "fromInt:  not found value=" + value );
        return INVALID;
    }

    /**
     * Matching is exact and case-sensitive, so "Chat" yields INVALID. A null name also falls
     * through to INVALID, because equals on a stored name is false for null.
     */
    public static KandyMessageType fromString(String name)
    {
        for (KandyMessageType item : KandyMessageType.values())
        {
            if (item.mName.equals(name))
            {
                return item;
            }
        }
        KandyLog.e(TAG, "fromString:  not found name=" + name );
        return INVALID;
    }
}
