/*
 * Parses the reply to a participant-actions update into two lists, the actions that were done and
 * those that failed, and passes both to the update listener. Both lists come from one nested
 * report object whose done and fail members map each action name to an array of targets. Parsing
 * is lenient: a bad entry is logged and skipped, and a missing done or fail member just leaves its
 * list empty, so only a null reply or a missing report ends in failure.
 */
package com.ixroto.kandy.mpv.conference.response;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceActionType;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantActionParmas;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantFailedActionParmas;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceUpdateParticipantActionsListener;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateParticipantActionsResponseHandler extends BaseResponseHandler {

    public UpdateParticipantActionsResponseHandler(final KandyMultiPartyConferenceUpdateParticipantActionsListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse2(JSONObject result) {
        KandyLog.d("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler", "parseResponse:  result = " + result);
        if (result == null) {
            notifyFailure(10501, " empty response");
        } else {
            // A reply without a report object is reported with the same code 10501 as a null
            // reply; the return stops the helpers from being called with a null report.
            JSONObject report = null;
            try {
                report = result.getJSONObject("report");
            } catch (JSONException e1) {
                KandyLog.w("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler",
                        "initFromJson:  " + e1.getLocalizedMessage());
                notifyFailure(10501, " empty response");
                return;
            }
            // The two helpers read separate members of the report and share no state, so their
            // order does not change the result.
            List<KandyMultiPartyConferenceParticipantFailedActionParmas> failed = parseFailedActions(report);
            List<KandyMultiPartyConferenceParticipantActionParmas> done = parseDoneActions(report);
            //Notify the result through the Listener
            ((KandyMultiPartyConferenceUpdateParticipantActionsListener) listener).onRequestSuceeded(done, failed);
        }
    }

    /**
     * Builds one entry per target, e.g. done = {"someAction": [{"target": "a"}, {"target": "b"}]}
     * gives two entries, both with the type KandyMultiPartyConferenceActionType.fromString returns
     * for "someAction".
     */
    private static List<KandyMultiPartyConferenceParticipantActionParmas> parseDoneActions(final JSONObject report) {
        List<KandyMultiPartyConferenceParticipantActionParmas> done = new ArrayList<KandyMultiPartyConferenceParticipantActionParmas>();
        try  {
            JSONObject doneJson = report.getJSONObject("done");
            // For an empty done object names() returns null, so the loop throws, the outer catch
            // logs it, and an empty list is returned.
            JSONArray actionNames = doneJson.names();
            for (int i = 0; i < actionNames.length(); i++) {
                String actionName = actionNames.getString(i);
                JSONArray targets = doneJson.getJSONArray(actionName);
                for (int j = 0; j < targets.length(); j++) {
                    // Per-target catch: a target lacking the target key is skipped while the rest
                    // of the array is still read.
                    try {
                        JSONObject target = targets.getJSONObject(j);
                        String targetName = target.getString("target");
                        KandyMultiPartyConferenceActionType actionType = KandyMultiPartyConferenceActionType.fromString(actionName);
                        KandyMultiPartyConferenceParticipantActionParmas doneParam =
                                        new KandyMultiPartyConferenceParticipantActionParmas(targetName, actionType);
                        done.add(doneParam);
                     } catch (Exception e1) {
                        KandyLog.w("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler",
                                "initFromJson:  " + e1.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e1) {
            // Reached when done is missing or an action maps to something other than an array;
            // entries added before the error are kept.
            KandyLog.w("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler",
                    "initFromJson:  " + e1.getLocalizedMessage());
        }
        return done;
    }

    /**
     * Same walk as parseDoneActions, but over the fail member, which the local named doneJson
     * holds here; each failed entry also carries a KandyError.
     */
    private static List<KandyMultiPartyConferenceParticipantFailedActionParmas> parseFailedActions(final JSONObject report) {
        List<KandyMultiPartyConferenceParticipantFailedActionParmas> failed = new ArrayList<KandyMultiPartyConferenceParticipantFailedActionParmas>();
        try {
            JSONObject doneJson = report.getJSONObject("fail");
            JSONArray actionNames = doneJson.names();
            for (int i = 0; i < actionNames.length(); i++) {
                String actionName = actionNames.getString(i);
                JSONArray targets = doneJson.getJSONArray(actionName);
                for (int j = 0; j < targets.length(); j++) {
                    try {
                        JSONObject targetJson = targets.getJSONObject(j);
                        String targetName = targetJson.getString("target");
                        // reason and status_code are optional: a target with neither, such as
                        // {"target": "u1"}, still gives an entry whose KandyError has a null
                        // reason and code -1.
                        String reason = null;
                        try {
                            reason = targetJson.getString("reason");
                        } catch (Exception e1) {
                           KandyLog.w("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler",
                                    "initFromJson:  " + e1.getLocalizedMessage());
                        }
                        // -1 stays when status_code is missing or not readable as an int.
                        int code = -1;
                        try {
                            code = targetJson.getInt("status_code");
                        } catch (Exception e1) {
                            KandyLog.w("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler",
                                    "initFromJson:  " + e1.getLocalizedMessage());
                        }
                        KandyError error = new KandyError(reason, code);
                        KandyMultiPartyConferenceActionType actionType = KandyMultiPartyConferenceActionType.fromString(actionName);
                        KandyMultiPartyConferenceParticipantActionParmas params =
                                new KandyMultiPartyConferenceParticipantActionParmas(targetName, actionType);
                        KandyMultiPartyConferenceParticipantFailedActionParmas failedAction =
                                new KandyMultiPartyConferenceParticipantFailedActionParmas(params, error);
                        failed.add(failedAction);
                    } catch (Exception e1) {
                       // Reached when the element is not an object or lacks target; only that
                       // entry is dropped.
                       KandyLog.w("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler",
                                "initFromJson:  " + e1.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e1) {
           KandyLog.w("KandyMultiPartyConferenceUpdateParticipantActionsResponceHandler",
                    "initFromJson:  " + e1.getLocalizedMessage());
        }
        return failed;
    }
}
