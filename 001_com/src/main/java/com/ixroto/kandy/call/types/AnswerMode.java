/*
 * Three answer modes; AbstractCall declares an answerMode field of this type.
 */
package com.ixroto.kandy.call.types;

public enum AnswerMode {
    NONE, AUTO_ANSWER, PENDING_USER_ANSWER
}
