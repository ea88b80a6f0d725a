/*
 * Error kinds for responses, each carrying a fixed numeric code read through getCode.
 */
package com.ixroto.kandy.chat.util;

public enum ResponseError
{
    EMPTY_RESPONSE(600),
    NO_ARRAY_IN_RESPONSE_RESPONSE(601);
    

    private ResponseError(int code)
    {
        this.code = code;
    }

    private int code;

    public int getCode()
    {
        return code;
    }

    
}
