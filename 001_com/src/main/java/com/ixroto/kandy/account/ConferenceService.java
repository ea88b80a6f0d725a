/*
 * Sends multi-party conference requests to the configured host: create with optional invitees,
 * invite into an existing conference, terminate, and two further per-conference requests. The
 * request methods first look up the user access token and report code 510 to the listener when it
 * is missing. They then put the token and any conference id into QueryParams, pick a relative path
 * from UrlBuilder and hand HttpRequests a response handler that wraps the caller's listener.
 * createConference reuses createConferenceAndInvite with no invitees and passes on only the
 * created room. One shared instance comes from getInstance.
 */
package com.ixroto.kandy.account;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.base.UrlBuilder;
import com.ixroto.kandy.conference.MultiPartyConferenceListenerBase;
import com.ixroto.kandy.conference.response.MultiPartyCreateAndInviteHandler;
import com.ixroto.kandy.conference.response.MultiPartyInviteHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;

import org.json.JSONObject;

public class ConferenceService extends MultiPartyConferenceListenerBase {

    /**
     * Tag for every KandyLog call in this class.
     */
    private static final String TAG7 = ConferenceService.class.getSimpleName();

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static ConferenceService instance;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private ConferenceService() {
    }

    /**
     * Synchronized so two threads making the first call at the same time cannot each create an
     * instance.
     */
    public static synchronized ConferenceService getInstance() {

        if (instance == null) {
            instance = new ConferenceService();
        }
        return instance;
    }

    /**
     * Invitees and listener may both be null. With null invitees the POST carries no body and only
     * creates a conference. MultiPartyCreateAndInviteHandler reports the room and the successful
     * and failed invitees to the listener. A null listener means failures are only logged.
     */
    public void createConferenceAndInvite(KandyMultiPartyConferenceInvitees invitees,
            final KandyMultiPartyConferenceCreateAndInviteListener listener) {
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        // The token is checked before any request is built, and a missing token fails with 510.
        if (accessToken == null) {

            KandyLog.e(TAG7, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {

                listener.onRequestFailed(510, "invalid access token");

            }
            return;
        }

        final QueryParams queryParams = RequestUtils.createParams(accessToken);

        JSONObject body = null;


        // The result of toJson is sent as it is; this method does not test it for null.
        if (invitees != null) {
            body = invitees.toJson();
        }

        // POST to the conference path on the host returned by getHostUrl.
        HttpRequests.post(getHostUrl(), getConferencesUrl(), queryParams, body, new MultiPartyCreateAndInviteHandler(listener));

    }

    /**
     * Checks run in this order, and the first failure ends the call: token (510), empty id (510),
     * null invitees (511), invitees that give no JSON (501). For example, a valid token with id ""
     * fails with 510 and sends nothing.
     */
    public void inviteToConference(String id, KandyMultiPartyConferenceInvitees invitees,
            final KandyMultiPartyConferenceInviteListener listener) {

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {

            KandyLog.e(TAG7, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {

                listener.onRequestFailed(510, "invalid access token");

            }

            return;
        }

        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(id)) {

            KandyLog.e(TAG7, "inviteUsersToRoom:  invalid room id");
            if (listener != null) {
                listener.onRequestFailed(510, "room id can not be null");
            }
            return;
        }



        final QueryParams queryParams = RequestUtils.createParams(accessToken);

        // The conference id goes in the query string, and the invitee list goes in the body.
        queryParams.add("conference_id", id);


        if (invitees == null) {

            KandyLog.e(TAG7, "inviteUsersToRoom:  missing invitees");

            if (listener != null) {
                listener.onRequestFailed(511, "room id can not be null");
            }
            return;
        }

        JSONObject json = invitees.toJson();
        if (json == null) {

            KandyLog.e(TAG7, "inviteUsersToRoom:  missing invitees");

            if (listener != null) {
                listener.onRequestFailed(501, "failed to parse invitees");
            }
            return;
        }


        // POST to the invite path, with the result parsed by MultiPartyInviteHandler.
        HttpRequests.post(getHostUrl(), getInviteesUrl(), queryParams, json, new MultiPartyInviteHandler(listener));

    }

    @Override
    public void createConference(final KandyMultiPartyConferenceCreateListener listener) {

        // Passing null invitees gives a POST with no body; the wrapper below forwards only
        // failures and the created room, and drops both invitee results.
        createConferenceAndInvite(null, new KandyMultiPartyConferenceCreateAndInviteListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {

                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSuceeded(KandyMultiPartyConferenceRoom createdRoom, KandyMultiPartyConferenceSuccessfullInvitees inviteesSeccess,
                    KandyMultiPartyConferenceFailedInvitees faileInvite) {


                if (listener != null) {
                    listener.onRequestSuceeded(createdRoom);
                }
            }
        });
    }

    /**
     * Only the token is checked; id is added as conference_id without an emptiness test.
     */
    public void terminateConference(String id, final KandyResponseListener listener) {

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {

            KandyLog.e(TAG7, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {

                listener.onRequestFailed(510, "invalid access token");

            }
            return;
        }

        final QueryParams queryParams = RequestUtils.createParams(accessToken);
        queryParams.add("conference_id", id);

        // DELETE with no body on the same conference path that createConferenceAndInvite POSTs to.
        HttpRequests.delete(getHostUrl(), getConferencesUrl(), queryParams, null, new SimpleResponseHandler(listener));

    }

    /**
     * Read from global settings on every call, so a changed host URL applies to the next request.
     */
    public String getHostUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    /**
     * Checks the token (510), then confId for null or empty (511). It then POSTs with no body to
     * the join path, with the conference id, user_nick_name and register_for_event as query
     * parameters.
     */
    @Override
    public void removeParticipant(String confId, String userId, final KandyResponseListener listener) {

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {

            KandyLog.e(TAG7, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {

                listener.onRequestFailed(510, "invalid access token");

            }
            return;

        }

        if (TextUtils.isEmpty(confId)) {

            KandyLog.e(TAG7, "getPersonalAddressBook:  invalid missing conference id");

            if (listener != null) {

                listener.onRequestFailed(511, "missing conference id");

            }
            return;

        }

        final QueryParams queryParams = RequestUtils.createParams(accessToken);

        queryParams.add("conference_id", confId);
        queryParams.add("user_nick_name", userId);
        // Boolean.toString(true) gives the string "true".
        queryParams.add("register_for_event", Boolean.toString(true));

        HttpRequests.post(getHostUrl(), getJoinUrl(), queryParams, null, new SimpleResponseHandler(listener));

    }

    /**
     * Only the token is checked. confId is added as it is, and the POST with no body goes to the
     * leave path.
     */
    @Override
    public void fetchConferenceDetails(String confId, final KandyResponseListener listener) {

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {

            KandyLog.e(TAG7, "getPersonalAddressBook:  invalid accessToken");

            if (listener != null) {

                listener.onRequestFailed(510, "invalid access token");

            }
            return;

        }

        final QueryParams queryParams = RequestUtils.createParams(accessToken);


        queryParams.add("conference_id", confId);

        HttpRequests.post(getHostUrl(), getLeaveUrl(), queryParams, null, new SimpleResponseHandler(listener));


    }

    /**
     * Each URL helper builds a fresh relative path from the base URL plus the users and mpv
     * segments; only the last segment differs.
     */
    private String getJoinUrl() {
        return new UrlBuilder().appendBaseUrl().users().mpv().join().build();
    }

    private String getLeaveUrl() {
        return new UrlBuilder().appendBaseUrl().users().mpv().leave().build();
    }

    private String getConferencesUrl() {
        return new UrlBuilder().appendBaseUrl().users().mpv().conference().build();
    }

    private String getInviteesUrl() {
        return new UrlBuilder().appendBaseUrl().users().mpv().invite().build();
    }
}
