/*
 * Turns a room-details reply into a KandyMultiPartyConferenceRoomDetails and hands it to the
 * room-details listener, or reports failure with code 10501 when the reply is null.
 */
package com.ixroto.kandy.mpv.conference.response;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomDetails;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomDetailsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONObject;

public final class RoomDetailsResponseHandler extends BaseResponseHandler {

    public RoomDetailsResponseHandler(final KandyMultiPartyConferenceRoomDetailsListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse2(JSONObject result) {
        KandyLog.d("KandyMultiPartyConferenceRoomDetailsResponceHandler", "parseResponse:  result = " + result);
        if (result == null) {
            notifyFailure(10501, " empty response");
        } else {
            // The whole reply goes to initFromJson; the base-class listener is cast, so it must be
            // the room-details listener given to the constructor.
            KandyMultiPartyConferenceRoomDetails details = new KandyMultiPartyConferenceRoomDetails();
            details.initFromJson(result);
            //Notify the result through the Listener
            ((KandyMultiPartyConferenceRoomDetailsListener) listener).onRequestSuceeded(details);
        }
    }
}
