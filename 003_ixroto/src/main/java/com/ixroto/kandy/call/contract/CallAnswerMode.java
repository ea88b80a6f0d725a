/*
 * Lists three answer modes a call can carry: none, automatic, or awaiting the user.
 */
package com.ixroto.kandy.call.contract;

public enum CallAnswerMode {
    NONE,
    AUTO_ANSWER,
    PENDING_USER_ANSWER
}
