/*
 * Parses a group chat event in which one member removes others: the JSON holds the remover's id
 * under "booter" and the removed ids under "booted". initFromJson first lets GroupMessage fill in
 * the group id, then reads each field in its own try block, so a missing or invalid booter does
 * not stop the list from being read. Failures are only logged and never thrown, and the affected
 * field keeps its previous value.
 */
package com.ixroto.kandy.groupchat.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents booter data that is delivered in {@link com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked}.
 */
public class GroupBootMessage extends GroupMessage implements IKandyGroupParticipantKicked {

    private static final String TAG = GroupBootMessage.class.getSimpleName();

    private KandyRecord booter;
    /**
     * Stays null unless "booted" is a non-empty array, so an empty array or a missing key leaves
     * it null rather than empty.
     */
    private List<KandyRecord> booted;

    @Override
    public KandyRecord getBooter() {
        return booter;
    }

    @Override
    public List<KandyRecord> getBooted() {
        return booted;
    }


    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_BOOT_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);

        try {
            String booterId = data.getString("booter");
            booter = new KandyRecord(booterId);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            JSONArray jsonArray = data.getJSONArray("booted");
            if (jsonArray.length() > 0) {
                booted = new ArrayList<KandyRecord>(jsonArray.length());
                // The first id that fails to parse or that KandyRecord rejects ends the loop
                // through the outer catch. With three ids and a bad second one, booted holds only
                // the first.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String bootedId = jsonArray.getString(i);
                    KandyRecord record = new KandyRecord(bootedId);
                    booted.add(record);
                }
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

}
