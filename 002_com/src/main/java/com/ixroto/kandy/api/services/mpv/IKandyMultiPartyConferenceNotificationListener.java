package com.ixroto.kandy.api.services.mpv;

/**
 * Multi party conference notifications listener object
 */
public interface IKandyMultiPartyConferenceNotificationListener {

  /**
   * Notification on invite to conference room.<br>
   * 
   * @param mpcInvite
   *          contains the relevant details for the invite
   */
  public void onInviteRecieved(KandyMultiPartyConferenceInvite mpcInvite);

  /**
   * Notification on participant mute in the conference room.<br>
   * 
   * @param mpcParticipantMuted
   *          contains the relevant details for the event
   */
  public void onParticipantMute(KandyMultiPartyConferenceParticipantMute mpcParticipantMuted);

  /**
   * Notification on participant UnMute in the conference room.<br>
   * 
   * @param mpcParticipantUnMuted
   *          contains the relevant details for the event
   */
  public void onParticipantUnMute(KandyMultiPartyConferenceParticipantUnMute mpcParticipantUnMuted);

  /**
   * Notification on participant joined of the conference room.
   * 
   * @param mpcParticipantJoined
   *          contains the relevant details for the event
   */
  public void onParticipantJoinedRoom(KandyMultiPartyConferenceParticipantJoined mpcParticipantJoined);

  /**
   * Notification on participant left the conference room.
   * 
   * @param mpcParticipantLeft
   *          contains the relevant details for the event
   */
  public void onParticipantLeftRoom(KandyMultiPartyConferenceParticipantLeft mpcParticipantLeft);

  /**
   * Notification on participant update name the conference room.
   * 
   * @param mpcParticipantNameChanged
   *          contains the relevant details for the event
   */
  public void onParticipantNameChanged(KandyMultiPartyConferenceParticipantNameChanged mpcParticipantNameChanged);

  /**
   * Notification on participant enabled his video of the conference room.
   * 
   * @param mpcParticipantVideoEnabled
   *          contains the relevant details for the event
   */
  public void onParticipantVideoEnabled(KandyMultiPartyConferenceParticipantVideoEnabled mpcParticipantVideoEnabled);

  /**
   * Notification on participant disabled his video of the conference room.
   * 
   * @param mpcParticipantVideoDisabled
   *          contains the relevant details for the event
   */
  public void onParticipantVideoDisabled(KandyMultiPartyConferenceParticipantVideoDisabled mpcParticipantVideoDisabled);

  /**
   * Notification on Hold for the participant of the conference room.
   * 
   * @param mpcParticipantHold
   *          contains the relevant details for the event
   */
  public void onParticipantHold(KandyMultiPartyConferenceParticipantHold mpcParticipantHold);

  /**
   * Notification on Un-Hold for the participant of the conference room.
   * 
   * @param mpcParticipantUnHold
   *          contains the relevant details for the event
   */
  public void onParticipantUnHold(KandyMultiPartyConferenceParticipantUnHold mpcParticipantUnHold);

  /**
   * Notification on participant is removed from conference room.
   * 
   * @param mpcParticipantRemoved
   *          contains the relevant details for the event
   */
  public void onParticipantRemoved(KandyMultiPartyConferenceParticipantRemoved mpcParticipantRemoved);

  /**
   * Notification on conference room destroy.
   * 
   * @param mpcRoomRemoved
   *          contains the relevant details for the event
   */
  public void onConferenceRoomRemoved(KandyMultiPartyConferenceRoomRemoved mpcRoomRemoved);


}
