/*
 * Fans out multi-party conference notifications: the class is itself a notification listener, and
 * each incoming event is passed on, unchanged, to every listener registered through
 * registerNotificationListener. Registration and delivery share one lazily created set; until the
 * first registration it is null and every event is dropped. Subclasses supply the conference API
 * operations and may override the forwarding methods, while registration and unregistration are
 * final.
 */
package com.ixroto.kandy.mpv.conference;

import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantHold;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantJoined;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantLeft;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantMute;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantNameChanged;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantRemoved;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantUnHold;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantUnMute;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantVideoDisabled;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantVideoEnabled;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomRemoved;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.mpv.conference.api.MultiPartyConferenceApi;

import java.util.HashSet;
import java.util.Set;

/**
 * Base service that keeps the registered notification listeners and forwards conference notifications to them.
 */
public abstract class MultiPartyConferenceBaseService implements IKandyMultiPartyConferenceNotificationListener, MultiPartyConferenceApi {
    /**
     * Registered listeners; a HashSet, so registering the same listener twice keeps one entry (by
     * its equals), and delivery order is not defined.
     */
    private Set<IKandyMultiPartyConferenceNotificationListener> listeners;

    @Override
    public final void registerNotificationListener(final IKandyMultiPartyConferenceNotificationListener listener) {
        // Created on first registration; unregistering earlier is a no-op, and removing the last
        // listener leaves an empty set rather than null.
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        KandyLog.d("KandyBaseMultiPartyConferenceBaseService", "registerNotificationListener:  ");
        listeners.add(listener);
    }

    @Override
    public final void unregisterNotificationListener(final IKandyMultiPartyConferenceNotificationListener listener) {
        // Guards the case where nothing was ever registered; removing an unknown listener leaves
        // the set unchanged.
        if (listeners != null) {
            KandyLog.d("KandyBaseMultiPartyConferenceBaseService", "unregisterNotificationListener:  ");
            listeners.remove(listener);
        }
    }

    @Override
    public void onInviteRecieved(final KandyMultiPartyConferenceInvite invite) {
        // Every forwarding method follows this pattern: skip when no set exists, otherwise hand
        // the same invite instance, not a copy, to each listener in turn.
        if (listeners != null) {
            // The loop uses the set's iterator, so a listener that registers or unregisters from
            // inside this callback makes the next step throw ConcurrentModificationException.
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                // An exception thrown by one listener ends the loop, so listeners later in
                // iteration order miss this event.
                listener.onInviteRecieved(invite);
            }
        }
    }

    @Override
    public void onParticipantMute(final KandyMultiPartyConferenceParticipantMute mute) {
        // Mute and unmute are separate events, each forwarded only to the listeners present at the
        // moment it arrives.
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantMute(mute);
            }
        }
    }

    @Override
    public void onParticipantUnMute(final KandyMultiPartyConferenceParticipantUnMute unMute) {
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantUnMute(unMute);
            }
        }
    }

    @Override
    public void onParticipantJoinedRoom(final KandyMultiPartyConferenceParticipantJoined join) {
        // Join and leave notifications are forwarded one-to-one; this class keeps no participant
        // list of its own.
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantJoinedRoom(join);
            }
        }
    }

    @Override
    public void onParticipantLeftRoom(final KandyMultiPartyConferenceParticipantLeft left) {
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantLeftRoom(left);
            }
        }
    }

    @Override
    public void onParticipantNameChanged(final KandyMultiPartyConferenceParticipantNameChanged changed) {
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantNameChanged(changed);
            }
        }
    }

    @Override
    public void onParticipantVideoEnabled(final KandyMultiPartyConferenceParticipantVideoEnabled enabled) {
        // Video enabled and disabled come in as two separate calls, with no state kept between
        // them here.
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantVideoEnabled(enabled);
            }
        }
    }

    @Override
    public void onParticipantVideoDisabled(final KandyMultiPartyConferenceParticipantVideoDisabled disabled) {
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantVideoDisabled(disabled);
            }
        }
    }

    @Override
    public void onParticipantHold(final KandyMultiPartyConferenceParticipantHold hold) {
        // Hold and unhold, like the other pairs, are forwarded as they arrive, with no check on
        // their order.
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantHold(hold);
            }
        }
    }

    @Override
    public void onParticipantUnHold(final KandyMultiPartyConferenceParticipantUnHold unHold) {
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantUnHold(unHold);
            }
        }
    }

    @Override
    public void onParticipantRemoved(final KandyMultiPartyConferenceParticipantRemoved removed) {
        // Removal of a participant and removal of the whole room are forwarded alike; neither
        // clears the listener set.
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onParticipantRemoved(removed);
            }
        }
    }

    @Override
    public void onConferenceRoomRemoved(final KandyMultiPartyConferenceRoomRemoved roomDel) {
        if (listeners != null) {
            for (IKandyMultiPartyConferenceNotificationListener listener:listeners) {
                listener.onConferenceRoomRemoved(roomDel);
            }
        }
    }
}
