/*
 * Runs profile, billing and multi-party conference jobs against SdkTest's server under
 * Robolectric. Each test starts the server, logs a user in and reads results through Got holders.
 * ownProfile, createRoom, invitees, details and detailsListener remove the repeated listener code.
 * The conference test adds a second participant by calling the server's HTTP API directly through
 * peerJoins, then pulls events so that participant's join reaches a ConferenceListener. Some tests
 * log in twice to act as two users against the same server.
 */
package com.ixroto.kandy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixroto.kandy.Got;
import com.ixroto.kandy.SdkTest;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.billing.IKandyCredit;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceParticipant;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceRoomDetails;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceService;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceActionType;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceAnnotation;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantActionParmas;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantCallMediaState;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceParticipantFailedActionParmas;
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
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomDetailsListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoomRemoved;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceUpdateParticipantActionsListener;
import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.services.profile.KandyUsersProfileResposeListener;
import com.ixroto.stub.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of profile, billing and the multi-party conference, through Kandy.getServices(). */
@RunWith(RobolectricTestRunner.class)
public class ProfileBillingConferenceJobsTest {

    @Test
    public void deviceProfileUpdateAndList() throws Exception {
        SdkTest.start();
        SdkTest.login("dev@stub.test");
        IKandyProfileService profiles = Kandy.getServices().getProfileService();
        Got<Boolean> updated = new Got<>();
        // The display name is updated first, so the device list read next must already hold it.
        profiles.updateDeviceProfile(new KandyDeviceProfileParams("Work phone"), Got.done(updated));
        updated.get();
        Got<List<IKandyDeviceProfile>> devices = new Got<>();
        profiles.getUserDeviceProfiles(new KandyDeviceProfileResponseListener() {
            @Override
            public void onRequestSuccess(ArrayList<IKandyDeviceProfile> list) {
                devices.ok(list);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                devices.fail(code, text);
            }
        });
        IKandyDeviceProfile device = devices.get().get(0);
        assertEquals("Work phone", device.getDeviceDisplayName());
        // The listed device is this session's device, matched by the id the session user holds.
        assertEquals(Kandy.getSession().getKandyUser().getKandyDeviceId(), device.getKandyDeviceId());
    }

    @Test
    public void userNameAllowSendReadAndProfile() throws Exception {
        StubServer server = SdkTest.start();
        SdkTest.login("una@stub.test");
        IKandyProfileService profiles = Kandy.getServices().getProfileService();
        Got<Boolean> named = new Got<>();
        profiles.updateUserName("Una Lee", Got.done(named));
        named.get();
        Got<Boolean> allowed = new Got<>();
        profiles.updateAllowSendRead(false, Got.done(allowed));
        allowed.get();
        // The server stores the setting as the string "false", keyed by user and setting name.
        assertEquals("false", server.getProfileSetting("una@stub.test", "allowReadNotification"));
        // The profile is read only after both updates have been answered, so it shows the new
        // name.
        KandyUserProfileParams mine = ownProfile(profiles);
        assertEquals("Una Lee", mine.getUserProfileName());
        assertEquals("una@stub.test", mine.getFullUserID().getUri());
    }

    @Test
    public void profileImageSetAndRemove() throws Exception {
        SdkTest.start();
        SdkTest.login("ima@stub.test");
        // The chat service's download path is set to the app's files directory, the same directory
        // the image is written into.
        Kandy.getServices().getChatService().getSettings().setDownloadMediaPath(RuntimeEnvironment.getApplication().getFilesDir());
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        // ImageIO writes a real 4 by 4 PNG on the JVM that Robolectric runs on, giving the upload
        // a valid image file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        IKandyProfileService profiles = Kandy.getServices().getProfileService();
        Got<Boolean> set = new Got<>();
        profiles.updateUserImage(Uri.fromFile(png), Got.done(set));
        set.get();
        // The server holds an image id after the upload; after removal the id is null.
        assertNotNull(ownProfile(profiles).getProfileImageServerId());
        Got<Boolean> removed = new Got<>();
        profiles.removeProfileImage(Got.done(removed));
        removed.get();
        assertNull(ownProfile(profiles).getProfileImageServerId());
    }

    @Test
    public void profilesOfOtherUsers() throws Exception {
        SdkTest.start();
        SdkTest.login("oli@stub.test");
        Got<Boolean> named = new Got<>();
        // The first user sets a name; the second login below then reads it as another user.
        Kandy.getServices().getProfileService().updateUserName("Oli", Got.done(named));
        named.get();
        SdkTest.login("ola@stub.test");
        IKandyProfileService profiles = Kandy.getServices().getProfileService();
        Got<KandyUserProfileParams> one = new Got<>();
        profiles.getUserProfileByKandyRecord(new KandyRecord("oli@stub.test"), Got.profile(one));
        assertEquals("Oli", one.get().getUserProfileName());
        Got<KandyUserProfileParams> nobody = new Got<>();
        profiles.getUserProfileByKandyRecord(new KandyRecord("nobody@stub.test"), Got.profile(nobody));
        // An unknown user fails with code 9012 instead of returning an empty profile.
        assertTrue(nobody.error().startsWith("9012 "));
        Got<List<KandyUserProfileParams>> many = new Got<>();
        profiles.getUserProfiles(Arrays.asList(new KandyRecord("oli@stub.test"), new KandyRecord("ola@stub.test")),
                new KandyUsersProfileResposeListener() {
                    @Override
                    public void onRequestSuccess(List<KandyUserProfileParams> list) {
                        many.ok(list);
                    }

                    @Override
                    public void onRequestFailed(int code, String text) {
                        many.fail(code, text);
                    }
                });
        List<KandyUserProfileParams> list = many.get();
        // Two records in, two profiles out, in the order they were requested.
        assertEquals(2, list.size());
        assertEquals("Oli", list.get(0).getUserProfileName());
        assertEquals("ola@stub.test", list.get(1).getFullUserID().getUri());
    }

    @Test
    public void userCredit() throws Exception {
        SdkTest.start();
        SdkTest.login("bea@stub.test");
        Got<IKandyCredit> got = new Got<>();
        Kandy.getServices().getBillingService().getUserCredit(new KandyUserCreditResponseListener() {
            @Override
            public void onRequestSuccess(IKandyCredit credit) {
                got.ok(credit);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        });
        IKandyCredit credit = got.get();
        // A zero delta means the credit must be exactly 0.0; a new user has no packages either.
        assertEquals(0.0, credit.getCredit(), 0.0);
        assertTrue(credit.getPackages().isEmpty());
    }

    @Test
    public void createRoomInviteAndCreateAndInvite() throws Exception {
        SdkTest.start();
        SdkTest.login("cam@stub.test");
        IKandyMultiPartyConferenceService mpc = Kandy.getServices().getMultiPartyConferenceService();
        // Rooms from createRoom use the NICKNAME annotation and come back with a pin code.
        KandyMultiPartyConferenceRoom room = createRoom(mpc);
        assertNotNull(room.getRoomPinCode());
        Got<KandyMultiPartyConferenceSuccessfullInvitees> invited = new Got<>();
        mpc.invite(room.getConferenceId(), invitees("dan@stub.test"), new KandyMultiPartyConferenceInviteListener() {
            @Override
            public void onRequestSuceeded(KandyMultiPartyConferenceSuccessfullInvitees ok, KandyMultiPartyConferenceFailedInvitees failed) {
                invited.ok(ok);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                invited.fail(code, text);
            }
        });
        // The single invitee appears among those invited by chat.
        assertEquals("dan@stub.test", invited.get().getInviteByChat().get(0).getUri());
        Got<KandyMultiPartyConferenceRoom> both = new Got<>();
        List<String> bothInvited = new ArrayList<>();
        // The combined call uses the ALL annotation and returns the room and the invite result in
        // one callback.
        mpc.createRoomAndInvite(KandyMultiPartyConferenceAnnotation.ALL, invitees("eli@stub.test"), new KandyMultiPartyConferenceCreateAndInviteListener() {
            @Override
            public void onRequestSuceeded(KandyMultiPartyConferenceRoom r, KandyMultiPartyConferenceSuccessfullInvitees ok, KandyMultiPartyConferenceFailedInvitees failed) {
                // The invitee is recorded before both.ok, so bothInvited is filled once both.get
                // returns.
                bothInvited.add(ok.getInviteByChat().get(0).getUri());
                both.ok(r);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                both.fail(code, text);
            }
        });
        assertNotNull(both.get().getConferenceId());
        // The second room differs from the first in id, pin and PSTN number.
        assertTrue(!both.get().getConferenceId().equals(room.getConferenceId()));
        assertNotEquals(room.getRoomPinCode(), both.get().getRoomPinCode());
        assertNotEquals(room.getRoomPSTNNumber(), both.get().getRoomPSTNNumber());
        assertEquals(Arrays.asList("eli@stub.test"), bothInvited);
    }

    /** Join (another's join reaches the listener), rename, act on participants (an unknown one fails), leave; a destroyed room has no details. */
    @Test
    public void joinUpdateParticipantsLeaveAndDestroy() throws Exception {
        StubServer server = SdkTest.start();
        SdkTest.login("joy@stub.test");
        IKandyMultiPartyConferenceService mpc = Kandy.getServices().getMultiPartyConferenceService();
        Got<String> kayJoined = new Got<>();
        // The listener is registered before the room exists, so it is in place for the peer's join
        // event.
        mpc.registerNotificationListener(new ConferenceListener() {
            @Override
            public void onParticipantJoinedRoom(KandyMultiPartyConferenceParticipantJoined e) {
                kayJoined.ok(e.getParticipantId());
            }
        });
        String id = createRoom(mpc).getConferenceId();
        Got<Boolean> joined = new Got<>();
        // Joining with the nickname that details later report for this participant.
        mpc.join(id, "Joy", Got.done(joined));
        joined.get();
        // The peer joins only after this user's join has been answered, so this user is first in
        // the participant list.
        peerJoins(server, "kay@stub.test", id);
        // The pull's completion is not read; kayJoined.get below waits for the join event instead.
        Kandy.getServices().getChatService().pullEvents(Got.done(new Got<>()));
        assertEquals("kay@stub.test", kayJoined.get());
        IKandyMultiPartyConferenceRoomDetails room = details(mpc, id);
        assertEquals(id, room.getConferenceRoom().getConferenceId());
        // Only the creator is listed as an administrator.
        assertEquals(Arrays.asList("joy@stub.test"), room.getAdministrators());
        IKandyMultiPartyConferenceParticipant me = room.getParticipants().get(0);
        assertEquals("Joy", me.getNickName());
        Got<Boolean> renamed = new Got<>();
        // Renaming is keyed by the participant id taken from the details, not by nickname.
        mpc.updateParticipantName(id, me.getParticipantId(), "Joy B", Got.done(renamed));
        renamed.get();
        assertEquals("Joy B", details(mpc, id).getParticipants().get(0).getNickName());
        Got<List<KandyMultiPartyConferenceParticipantActionParmas>> acted = new Got<>();
        List<KandyMultiPartyConferenceParticipantFailedActionParmas> failed = new ArrayList<>();
        // One valid action and one on a participant not in the room; the call still succeeds and
        // splits them into done and not done.
        mpc.updateParticipantActions(id, Arrays.asList(
                new KandyMultiPartyConferenceParticipantActionParmas(me.getParticipantId(), KandyMultiPartyConferenceActionType.MUTE),
                new KandyMultiPartyConferenceParticipantActionParmas("nobody@stub.test", KandyMultiPartyConferenceActionType.REMOVE)),
                new KandyMultiPartyConferenceUpdateParticipantActionsListener() {
                    @Override
                    public void onRequestSuceeded(List<KandyMultiPartyConferenceParticipantActionParmas> done,
                                                  List<KandyMultiPartyConferenceParticipantFailedActionParmas> notDone) {
                        // The not-done list is copied before acted.ok, so failed is complete when
                        // acted.get returns.
                        failed.addAll(notDone);
                        acted.ok(done);
                    }

                    @Override
                    public void onRequestFailed(int code, String text) {
                        acted.fail(code, text);
                    }
                });
        assertEquals(1, acted.get().size());
        assertEquals(1, failed.size());
        assertEquals(KandyMultiPartyConferenceParticipantCallMediaState.INCOMING, details(mpc, id).getParticipants().get(0).getAudioState());
        Got<Boolean> left = new Got<>();
        mpc.leave(id, Got.done(left));
        left.get();
        // After leaving, the room's details can still be read, and only the peer remains in them.
        List<IKandyMultiPartyConferenceParticipant> rest = details(mpc, id).getParticipants();
        assertEquals(1, rest.size());
        assertEquals("kay@stub.test", rest.get(0).getParticipantId());
        Got<Boolean> destroyed = new Got<>();
        mpc.destroyRoom(id, Got.done(destroyed));
        destroyed.get();
        Got<IKandyMultiPartyConferenceRoomDetails> gone = new Got<>();
        // Shares detailsListener with details() but reads error(), because a destroyed room
        // answers with failure 9020.
        mpc.getRoomDetails(id, detailsListener(gone));
        assertTrue(gone.error().startsWith("9020 "));
    }

    /** Another user, a plain HTTP client of the stand-in server: logs in and joins the room as the SDK does. */
    private static void peerJoins(StubServer server, String user, String room) throws Exception {
        // The peer signs in with a plain GET on the login endpoint and takes the user_access_token
        // from the result object.
        String base = server.getUrl() + "/v1.3/";
        String token = new JSONObject(SdkTest.http("GET", base + "api_wrappers/login/user?key=k&user_password=pw&full_user_id=" + user, null))
                .getJSONObject("result").getString("user_access_token");
        // The token goes in as the key parameter, and register_for_event asks for the join to
        // produce an event for the room; the response body is not read.
        SdkTest.http("POST", base + "users/mpv/join?key=" + token + "&conference_id=" + room + "&register_for_event=true", null);
    }

    /** The conference listener's events, each ignored unless a test overrides it. */
    private abstract static class ConferenceListener implements IKandyMultiPartyConferenceNotificationListener {
        /**
         * Every event has an empty body, so a test overrides only the one it checks.
         */
        public void onInviteRecieved(KandyMultiPartyConferenceInvite e) { }
        public void onParticipantMute(KandyMultiPartyConferenceParticipantMute e) { }
        public void onParticipantUnMute(KandyMultiPartyConferenceParticipantUnMute e) { }
        public void onParticipantJoinedRoom(KandyMultiPartyConferenceParticipantJoined e) { }
        public void onParticipantLeftRoom(KandyMultiPartyConferenceParticipantLeft e) { }
        public void onParticipantNameChanged(KandyMultiPartyConferenceParticipantNameChanged e) { }
        public void onParticipantVideoEnabled(KandyMultiPartyConferenceParticipantVideoEnabled e) { }
        public void onParticipantVideoDisabled(KandyMultiPartyConferenceParticipantVideoDisabled e) { }
        public void onParticipantHold(KandyMultiPartyConferenceParticipantHold e) { }
        public void onParticipantUnHold(KandyMultiPartyConferenceParticipantUnHold e) { }
        public void onParticipantRemoved(KandyMultiPartyConferenceParticipantRemoved e) { }
        public void onConferenceRoomRemoved(KandyMultiPartyConferenceRoomRemoved e) { }
    }

    /**
     * Got.profile adapts the holder to the profile listener; the result is the logged-in user's
     * own profile.
     */
    private static KandyUserProfileParams ownProfile(IKandyProfileService profiles) throws Exception {
        Got<KandyUserProfileParams> got = new Got<>();
        profiles.getUserProfile(Got.profile(got));
        return got.get();
    }

    private static KandyMultiPartyConferenceRoom createRoom(IKandyMultiPartyConferenceService mpc) throws Exception {
        Got<KandyMultiPartyConferenceRoom> got = new Got<>();
        mpc.createRoom(KandyMultiPartyConferenceAnnotation.NICKNAME, new KandyMultiPartyConferenceCreateListener() {
            @Override
            public void onRequestSuceeded(KandyMultiPartyConferenceRoom room) {
                got.ok(room);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        });
        return got.get();
    }

    /**
     * The user goes in the first list, the one reported back under invite by chat; the other two
     * lists are null.
     */
    private static KandyMultiPartyConferenceInvitees invitees(String user) throws Exception {
        return new KandyMultiPartyConferenceInvitees(new ArrayList<>(Arrays.asList(new KandyRecord(user))), null, null);
    }

    /**
     * Fetches a room's details and returns them, for tests that expect the room to exist.
     */
    private static IKandyMultiPartyConferenceRoomDetails details(IKandyMultiPartyConferenceService mpc, String id) throws Exception {
        Got<IKandyMultiPartyConferenceRoomDetails> got = new Got<>();
        mpc.getRoomDetails(id, detailsListener(got));
        return got.get();
    }

    /**
     * Shared by details(), which expects success, and the destroyed-room check, which reads the
     * failure.
     */
    private static KandyMultiPartyConferenceRoomDetailsListener detailsListener(Got<IKandyMultiPartyConferenceRoomDetails> got) {
        return new KandyMultiPartyConferenceRoomDetailsListener() {
            @Override
            public void onRequestSuceeded(IKandyMultiPartyConferenceRoomDetails details) {
                got.ok(details);
            }

            @Override
            public void onRequestFailed(int code, String text) {
                got.fail(code, text);
            }
        };
    }
}
