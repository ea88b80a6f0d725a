package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

public interface IKandyMultiPartyConferenceService {
  /**
   * Starts delivering incoming invitations to the given listener.
   */
  public void registerNotificationListener(IKandyMultiPartyConferenceNotificationListener listener);

  /**
   * Stops delivering invitations to a listener registered earlier.
   */
  public void unregisterNotificationListener(IKandyMultiPartyConferenceNotificationListener notificationListener);

  /**
   * Invite a list of invitees to a room.
   * The result is sent to {@link KandyMultiPartyConferenceInviteListener}
   */
  public void invite(String mSelfId, KandyMultiPartyConferenceInvitees invitees, final KandyMultiPartyConferenceInviteListener multiPartyConferenceInviteListener);

  /**
   * Destroy a room by its id.
   * The result is sent to {@link KandyResponseListener}
   */
  public void destroyRoom(String mLegId, final KandyResponseListener multiPartyConferenceDestroyListener);

  /**
   * Create a room.
   * The result is sent to {@link KandyMultiPartyConferenceCreateListener}
   */
  public void createRoom(final KandyMultiPartyConferenceCreateListener multiPartyConferenceCreateListener);

  /**
   * Join a room by its id.
   * The result is sent to {@link KandyResponseListener}
   */
  public void join(String mSelfId, String mLegId, final KandyResponseListener multiPartyConferenceJoinListener);

  /**
   * Leave a room by its id.
   * The result is sent to {@link KandyResponseListener}
   */
  public void leave(String mLegId, final KandyResponseListener multiPartyConferenceJoinListener);

  /**
   * Create a room and invite a list of invitees to it.
   * The result is sent to {@link KandyMultiPartyConferenceCreateAndInviteListener}
   */
  public void createRoomAndInvite(KandyMultiPartyConferenceInvitees invitees, final KandyMultiPartyConferenceCreateAndInviteListener multiPartyConferenceCreateAndInviteListener);


}
