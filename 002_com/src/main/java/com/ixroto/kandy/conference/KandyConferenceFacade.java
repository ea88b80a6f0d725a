/*
 * Exposes multi-party conference operations through one lazily created instance that holds no
 * conference state of its own. Each method looks up the conference module through KandyCore at
 * call time and passes its arguments and listener straight on, so results come back only through
 * the listener that the module invokes. No argument is checked here, so empty or null room IDs,
 * lists and listeners reach the module unchanged.
 */
package com.ixroto.kandy.conference;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceService;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceAnnotation;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantActionParmas;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomDetailsListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceUpdateParticipantActionsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

public final class KandyConferenceFacade implements IKandyMultiPartyConferenceService{


    /**
     * Set on the first getInstance call and kept afterwards; it is the only field, so all
     * conference state lives in the module.
     */
    private static KandyConferenceFacade instance;

    /**
     * Private, so instances come only from getInstance; the constructor only logs.
     */
    private KandyConferenceFacade() {
        KandyLog.d("KandyMultiPartyConferenceService",  "KandyMultiPartyViewService:  init service " );
    }

    /**
     * Synchronized, so two threads calling at once cannot both see null and each create an
     * instance.
     */
    public static synchronized KandyConferenceFacade getInstance()
    {
        if (instance == null)
            instance = new KandyConferenceFacade();
        return instance;
    }


    @Override
    public void createRoomAndInvite(KandyMultiPartyConferenceAnnotation Annotation, KandyMultiPartyConferenceInvitees participants, KandyMultiPartyConferenceCreateAndInviteListener listener) {
        // Creating the room and inviting go out as one module call, and the single listener
        // receives the combined result.
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().createAndInviteConference(Annotation , participants , listener);
    }

    @Override
    public void invite(String roomID, KandyMultiPartyConferenceInvitees participants, KandyMultiPartyConferenceInviteListener listener) {
        // The facade does not check that roomID names an existing room before forwarding.
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().inviteToConference(roomID ,participants , listener);
    }

    @Override
    public void createRoom(KandyMultiPartyConferenceAnnotation Annotation, KandyMultiPartyConferenceCreateListener listener) {
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().createConference(Annotation , listener);
    }

    @Override
    public void destroyRoom(String roomID, KandyResponseListener listener) {
        // The public destroyRoom operation maps to the module's deleteRoom.
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().deleteRoom(roomID , listener);
    }

    @Override
    public void join(String roomID, String displayName , KandyResponseListener listener) {
        // Joining is carried out through the module's updateRoomName with the given display name;
        // no other module call is made here.
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().updateRoomName(roomID ,displayName , listener);
    }

    @Override
    public void leave(String roomID, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().leaveRoom(roomID ,listener);
    }

    @Override
    public void registerNotificationListener(IKandyMultiPartyConferenceNotificationListener commonListener) {
        // The module holds registered listeners, so a listener added here stays registered until
        // it is removed through unregisterNotificationListener.
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().registerNotificationListener(commonListener);
    }

    @Override
    public void unregisterNotificationListener(IKandyMultiPartyConferenceNotificationListener commonListener) {
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().unregisterNotificationListener(commonListener);
    }

    @Override
    public void getRoomDetails(String roomID, KandyMultiPartyConferenceRoomDetailsListener listener) {
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().getRoomDetails(roomID ,listener);
    }

    @Override
    public void updateParticipantName(String roomID, String participantIdentityId, String newParticipantName, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().updateParticipantName(roomID,participantIdentityId,newParticipantName,listener);
    }

    @Override
    public void updateParticipantActions(String roomID, List<KandyMultiPartyConferenceParticipantActionParmas> actionParams, KandyMultiPartyConferenceUpdateParticipantActionsListener listener) {
        // The whole action list goes to the module in one call; an empty or null list is passed on
        // as is.
        KandyCore.getInstance().getModules().getMultiPartyConferenceModule().updateParticipantActions(roomID,actionParams,listener);
    }
}
