/*
 * Sends multi-party video conference requests to the Kandy host and reports results through
 * listeners supplied by the caller. One lazily created instance is shared. Most methods follow the
 * same path: get the user access token, check the required arguments, and fail early through the
 * listener with an error code. They then build query parameters holding the token and usually the
 * conference ID, and send a GET, POST, PUT or DELETE to a path assembled by UrlPathBuilder. The
 * response handler they pass matches the listener type. createConference reuses
 * createAndInviteConference with no invitees and narrows its callback.
 */
package com.ixroto.kandy.core.services;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceAnnotation;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantActionParmas;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomDetailsListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceUpdateParticipantActionsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.response.handler.UrlPathBuilder;
import com.ixroto.kandy.mpv.conference.MultiPartyConferenceBaseService;
import com.ixroto.kandy.mpv.conference.response.CreateAndInviteResponseHandler;
import com.ixroto.kandy.mpv.conference.response.InviteResponseHandler;
import com.ixroto.kandy.mpv.conference.response.RoomDetailsResponseHandler;
import com.ixroto.kandy.mpv.conference.response.UpdateParticipantActionsResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the API for working with Multi Party Video.
 *
 */
public final class MultiPartyConferenceCoreService extends MultiPartyConferenceBaseService {

    private static final String LOG_TAG = "KandyMultiPartyConferenceCoreService";

    /**
     * Set on the first getInstance call and never reset here; reads and writes go through the
     * synchronized getInstance.
     */
    private static MultiPartyConferenceCoreService instance;

    /**
     * Instantiates a new Multi Party Conference Core service. Only internal use
     */
    private MultiPartyConferenceCoreService() {
        super();
    }

    /**
     * Gets the single instance of MultiPartyConferenceCoreService
     * @return single instance of MultiPartyConferenceCoreService
     */
    public static synchronized MultiPartyConferenceCoreService getInstance() {

        if (instance == null) {
            instance = new MultiPartyConferenceCoreService();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void createAndInviteConference(final KandyMultiPartyConferenceAnnotation annotation,
                                                final KandyMultiPartyConferenceInvitees invitees,
                                                final KandyMultiPartyConferenceCreateAndInviteListener listener) {

        KandyLog.d(LOG_TAG, "createRoomAndInvite: annotation: " + annotation
                + " invitees: " + invitees + " listener: " + listener);
        // The token is fetched before any argument is looked at. Without a token, the call reports
        // 10510 whatever else is wrong.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {
            KandyLog.e(LOG_TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        QueryParams requestParams = RequestUtils.createParams(accessToken);
        // The annotation travels as a query parameter in its toString form. The JSON body carries
        // only the invitees.
        requestParams.add("annotate",annotation.toString());
        // jsonInvitees stays null when invitees is null. createConference relies on this to create
        // a room with nobody invited, passing a null body to post.
        JSONObject jsonInvitees = null;
        if (invitees != null) {
            jsonInvitees = invitees.toJson();
        }
        // deleteRoom uses the same rooms path, so creating and deleting a room differ only in HTTP
        // method and parameters.
        HttpRequestHelper
                .post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getRoomsUrl(),
                        requestParams, jsonInvitees, new CreateAndInviteResponseHandler(listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void inviteToConference(final String conferenceId,
                                         final KandyMultiPartyConferenceInvitees invitees,
                                         final KandyMultiPartyConferenceInviteListener listener) {

        KandyLog.d(LOG_TAG, "invite: conferenceId: " + conferenceId + " invitees: " + invitees
                + " listener: " + listener);

        // Get the accessToken
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // Checking if the access token is Exist
        if (accessToken == null) {
            KandyLog.e(LOG_TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Checking the room id is not null and exist
        if (TextUtils.isEmpty(conferenceId)) {
            // TextUtils.isEmpty rejects both null and "", so an empty conference ID fails here in
            // the same way as null.
            KandyLog.e(LOG_TAG, "inviteUsersToRoom:  invalid room id");
            if (listener != null) {
                listener.onRequestFailed(10510, "room id can not be null");
            }
            return;
        }

        // Adding the accessToken into requestParams
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        // The conference ID is added before the invitees check. If that check fails, these
        // parameters are simply discarded.
        requestParams.add("conference_id",conferenceId);

        // If the invitees is not exist
        if (invitees == null) {
            // Invitees are required here. In createAndInviteConference, by contrast, null means
            // nobody is invited.
            KandyLog.e(LOG_TAG, "inviteUsersToRoom:  missing invitees");
            if (listener != null) {
                listener.onRequestFailed(2002, "room id can not be null");
            }
            return;
        }

        // Creating the invitees for parms
        JSONObject jsonInvitees = invitees.toJson();

        // The invitees could not be converted to JSON
        if (jsonInvitees == null) {
            // A null result from toJson is reported as a parse failure with 10501, and no request
            // is sent with an empty body.
            KandyLog.e(LOG_TAG, "inviteUsersToRoom:  missing invitees");
            if (listener != null) {
                listener.onRequestFailed(10501, "failed to parse invitees");
            }
            return;
        }

        // Run the request
        HttpRequestHelper
                .post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                        new UrlPathBuilder().appendBase().appendUsers().appendMpv().appendInvite().build(), requestParams,
                        jsonInvitees, new InviteResponseHandler(listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void createConference(final KandyMultiPartyConferenceAnnotation annotation,
                                       final KandyMultiPartyConferenceCreateListener listener) {

        KandyLog.d(LOG_TAG, "createRoom: annotation: " + annotation + " listener: " + listener);
        // Delegates to createAndInviteConference with null invitees. It adapts the three-argument
        // success callback to the one-argument create listener and drops the lists of successful
        // and failed invitees.
        createAndInviteConference(annotation, null, new KandyMultiPartyConferenceCreateAndInviteListener() {

            @Override
            public final void onRequestFailed(final int responseCode, final String err) {
                // The adapter itself is never null, so createAndInviteConference always has a
                // listener to call. The null check on the caller's listener has to live inside the
                // adapter instead.
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public final void onRequestSuceeded(final KandyMultiPartyConferenceRoom response,
                                          final KandyMultiPartyConferenceSuccessfullInvitees newUsers,
                                          final KandyMultiPartyConferenceFailedInvitees invalidUsers) {
                if (listener != null) {
                    listener.onRequestSuceeded(response);
                }
            }

        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void deleteRoom(final String roomId, final KandyResponseListener listener) {

        // Sends DELETE on the shared rooms path. The conference is named by the conference_id
        // query parameter, not by a path segment.
        KandyLog.d(LOG_TAG, "destroyRoom: roomId: " + roomId + " listener: " + listener);

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // Checking if the access token is Exist
        if (accessToken == null) {
            KandyLog.e(LOG_TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Request params
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        requestParams.add("conference_id",roomId);

        // Run the request
        HttpRequestHelper
                .delete(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                        getRoomsUrl(), requestParams, new ResponseHandler(
                                listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void updateRoomName(final String conferenceId, final String nickName,
                                     final KandyResponseListener listener) {

        // The request built below posts to the mpv join path with no body. It carries the
        // conference ID, an optional nickname and register_for_event=true.
        KandyLog.d(LOG_TAG, "join: conferenceId: " + conferenceId + " nickName: " + nickName
                + " listener: " + listener);

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // Checking if the access token is Exist
        if (accessToken == null) {
            KandyLog.e(LOG_TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Checking the "conferenceId" is not null
        if (TextUtils.isEmpty(conferenceId)) {
            // Unlike inviteToConference, a missing conference ID here is reported with 2002 rather
            // than 10510.
            KandyLog.e(LOG_TAG, "getPersonalAddressBook:  invalid missing conference id");
            if (listener != null) {
                listener.onRequestFailed(2002, "missing conference id");
            }
            return;
        }

        // Request params
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        requestParams.add("conference_id",conferenceId);
        // If the nickName is exist and not empty add the parm
        if (!TextUtils.isEmpty(nickName)) {
            requestParams.add("user_nick_name",nickName);
        }
        // Register for conference events
        requestParams.add("register_for_event",Boolean.toString(true));

        // Run the Request
        HttpRequestHelper
                .post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                        new UrlPathBuilder().appendBase().appendUsers().appendMpv().appendJoin().build(), requestParams, null,
                        new ResponseHandler(listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void leaveRoom(final String conferenceId, final KandyResponseListener listener) {

        KandyLog.d(LOG_TAG, "leave: conferenceId: " + conferenceId + " listener: " + listener);
        // Only the access token is checked before the leave request is posted, with the conference
        // ID and no body.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // Checking if the access token is Exist
        if (accessToken == null) {
            KandyLog.e(LOG_TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }
        // Request params
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        requestParams.add("conference_id",conferenceId);

        // Run the Request
        HttpRequestHelper
                .post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                        new UrlPathBuilder().appendBase().appendUsers().appendMpv().appendLeave().build(), requestParams, null,
                        new ResponseHandler(listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void getRoomDetails(final String conferenceId,
                                     final KandyMultiPartyConferenceRoomDetailsListener listener) {

        KandyLog.d(LOG_TAG, "getRoomDetails: conferenceId: " + conferenceId + " listener: "
                                    + listener);

        // From this method on, the token is tested with TextUtils.isEmpty, so an empty token is
        // rejected as well as null; the earlier methods test only for null.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // Checking if the access token is Exist
        if (TextUtils.isEmpty(accessToken)) {
            KandyLog.e(LOG_TAG, "getRoomDetails:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Checking the "conferenceId" is not null
        if (TextUtils.isEmpty(conferenceId)) {
            KandyLog.e(LOG_TAG, "getRoomDetails:  invalid missing conference id");
            if (listener != null) {
                listener.onRequestFailed(2002, "missing conference id");
            }
            return;
        }

        // Request params
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        requestParams.add("conference_id",conferenceId);

        // A GET to the mpv status path, with the result handed to the details listener through
        // RoomDetailsResponseHandler.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                new UrlPathBuilder().appendBase().appendUsers().appendMpv().appendStatus().build(),
                requestParams, new RoomDetailsResponseHandler(listener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void updateParticipantName(final String conferenceId, final String participantId, final String nickname,
                                            final KandyResponseListener listener) {

        KandyLog.d(LOG_TAG, "updateParticipantName: conferenceId: " + conferenceId
                + " participantId: " + participantId + " nickname: " + nickname + " listener: "
                                    + listener);

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // Checking if the access token is Exist
        if (TextUtils.isEmpty(accessToken)) {
            KandyLog.e(LOG_TAG, "updateParticipantName:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        if (TextUtils.isEmpty(conferenceId)) {
            KandyLog.e(LOG_TAG, "updateParticipantName:  invalid missing conference id");
            if (listener != null) {
                listener.onRequestFailed(2002, "missing conference id");
            }
            return;
        }

        // Both IDs must be non-empty. nickname is not checked and is added to the query as given.
        if (TextUtils.isEmpty(participantId)) {
            KandyLog.e(LOG_TAG, "updateParticipantName:  invalid missing participant id");
            if (listener != null) {
                listener.onRequestFailed(2002, "missing participant id");
            }
            return;
        }

        // Request params
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        requestParams.add("conference_id",conferenceId);
        requestParams.add("participant_id", participantId);
        requestParams.add("name", nickname);

        // Sent as a PUT with a null body; all the data travels in the query parameters.
        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                new UrlPathBuilder().appendBase().appendUsers().appendMpv().appendParticipant().appendName().build(),
                requestParams, null,new ResponseHandler(listener));

    }

    /**
     * Sends a batch of participant control actions in one POST. Each entry's toJson result becomes
     * one element of the control_participants array in the body, in list order. For example, a
     * two-entry list yields {"control_participants":[first,second]}.
     */
    @Override
    public final void updateParticipantActions(String conferenceId,
                                         List<KandyMultiPartyConferenceParticipantActionParmas> participantActionParams,
                                         KandyMultiPartyConferenceUpdateParticipantActionsListener listener) {

        KandyLog.d(LOG_TAG, "updateParticipantActions: conferenceId: " + conferenceId
                + " participantActionParams: " + participantActionParams + " listener: "
                                    + listener);

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // Checking if the access token is Exist
        if (TextUtils.isEmpty(accessToken)) {
            KandyLog.e(LOG_TAG, "updateParticipantActions:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        if (TextUtils.isEmpty(conferenceId)) {
            KandyLog.e(LOG_TAG, "updateParticipantActions:  invalid missing conference id");
            if (listener != null) {
                listener.onRequestFailed(2002, "missing conference id");
            }
            return;
        }

        // A null or empty list is rejected with 2002, so any request that goes out carries at
        // least one action.
        if (participantActionParams == null || participantActionParams.size() <= 0) {
            KandyLog.e(LOG_TAG, "updateParticipantActions:  invalid participant action params");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid participant action params");
            }
            return;
        }

        // Create JSON body
        JSONObject jsonBody = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (KandyMultiPartyConferenceParticipantActionParmas actionParams : participantActionParams) {
            jsonArray.put(actionParams.toJson());
        }
        try {
            // JSONObject.put declares JSONException, so the catch is required. If it fires, the
            // request is abandoned and reported as invalid action params.
            jsonBody.put("control_participants", jsonArray);
        } catch (JSONException e) {
            KandyLog.e(LOG_TAG, "updateParticipantActions:  " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid participant action params");
            }
            return;
        }

        // Request params
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        // Only the token and conference ID go in the query; the actions travel in jsonBody.
        requestParams.add("conference_id", conferenceId);

        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                               new UrlPathBuilder().appendBase().appendUsers().appendMpv().appendControl().build(),
                               requestParams, jsonBody, new UpdateParticipantActionsResponseHandler(listener));
    }

    /**
     * Builds the URL path of the conference rooms resource.
     * @return the rooms URL path
     */
    private static String getRoomsUrl() {
        // Builds the path used for both creating and deleting rooms; a new builder is used on each
        // call.
        return new UrlPathBuilder().appendBase().appendUsers().appendMpv().appendConference().build();
    }
}
