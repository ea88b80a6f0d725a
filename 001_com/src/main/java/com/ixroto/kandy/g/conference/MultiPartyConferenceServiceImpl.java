/*
 * Implements the multi-party conference service as a lazily created singleton. Each method passes
 * its arguments unchanged to the conference module obtained from KandyCore's modules. Nothing is
 * checked or stored here. Every method returns void, so results reach the caller only through the
 * listener it passes in. Register and unregister calls go to the same module, which holds the
 * registered notification listeners.
 */
package com.ixroto.kandy.g.conference;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceService;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * This class is an implementation of {@linkplain IKandyMultiPartyConferenceService}
 *
 */
public class MultiPartyConferenceServiceImpl implements IKandyMultiPartyConferenceService {

    private static final String TAG = MultiPartyConferenceServiceImpl.class.getSimpleName();

    private static MultiPartyConferenceServiceImpl instance;

    private MultiPartyConferenceServiceImpl() {
        KandyLog.d(TAG, "KandyMultiPartyViewService:  init service ");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized MultiPartyConferenceServiceImpl getInstance() {
        if (instance == null) {
            instance = new MultiPartyConferenceServiceImpl();
        }
        return instance;
    }

    @Override
    public void createRoomAndInvite(KandyMultiPartyConferenceInvitees invitees, KandyMultiPartyConferenceCreateAndInviteListener litener) {
        // Creates a room and invites in a single module call, instead of calling createRoom and
        // then invite.
        KandyCore.getInstance().getModules().getConferenceModule().createRoomAndInvite(invitees, litener);
    }

    @Override
    public void invite(String roomId, KandyMultiPartyConferenceInvitees invitees, KandyMultiPartyConferenceInviteListener litener) {
        // roomId and invitees are forwarded unchanged; nothing is checked here.
        KandyCore.getInstance().getModules().getConferenceModule().invite(roomId, invitees, litener);
    }

    @Override
    public void createRoom(KandyMultiPartyConferenceCreateListener litener) {
        // Only a listener is passed, so the module supplies every room detail.
        KandyCore.getInstance().getModules().getConferenceModule().createRoom(litener);
    }

    @Override
    public void destroyRoom(String roomId, KandyResponseListener listener) {
        // The room id and listener are forwarded unchanged.
        KandyCore.getInstance().getModules().getConferenceModule().destroyRoom(roomId, listener);
    }

    @Override
    public void join(String roomId, String nickName, KandyResponseListener listener) {
        // nickName is passed through with the room id and not checked here.
        KandyCore.getInstance().getModules().getConferenceModule().join(roomId, nickName, listener);
    }

    @Override
    public void leave(String roomId, KandyResponseListener listener) {
        // The room id and listener are forwarded unchanged.
        KandyCore.getInstance().getModules().getConferenceModule().leave(roomId, listener);
    }

    @Override
    public void registerNotificationListener(IKandyMultiPartyConferenceNotificationListener listener) {
        // To stop notifications, pass the same listener object to unregisterNotificationListener.
        KandyCore.getInstance().getModules().getConferenceModule().registerNotificationListener(listener);
    }

    @Override
    public void unregisterNotificationListener(IKandyMultiPartyConferenceNotificationListener listener) {
        KandyCore.getInstance().getModules().getConferenceModule().unregisterNotificationListener(listener);
    }

}
