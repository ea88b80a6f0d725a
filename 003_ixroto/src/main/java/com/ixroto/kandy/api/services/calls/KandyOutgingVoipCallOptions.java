/*
 * How an outgoing VoIP call handles video, as passed to createVoipCall.
 */
package com.ixroto.kandy.api.services.calls;

public enum KandyOutgingVoipCallOptions {
    START_CALL_WITHOUT_VIDEO,
    START_CALL_WITH_VIDEO,
    AUDIO_ONLY_CALL
}
