/*
 * Turns a group removal event into the member who removed others and the list of removed members,
 * on top of the group id that GroupMessage parses. initFromJson runs the superclass parse first,
 * then reads "booter" and "booted" in two separate try blocks, so a failure in one still lets the
 * other set its field. Parse and record errors are only logged, never thrown, so any field whose
 * data is absent or rejected stays null.
 */
package com.ixroto.kandy.groupchat.event;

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

public class GroupBootMessage extends GroupMessage
        implements IKandyGroupParticipantKicked {

    private static final String TAG = GroupBootMessage.class.getSimpleName();

    private KandyRecord booter;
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
        KandyRecord tempRecord = null;

        try {
            String booterNumber = data.getString("booter");
            booter = new KandyRecord(booterNumber);

        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            JSONArray bootedArray = data.getJSONArray("booted");
            // An empty "booted" array leaves booted null rather than an empty list, so callers of
            // getBooted must handle null.
            if (bootedArray.length() > 0) {
                booted = new ArrayList<KandyRecord>(bootedArray.length());
                for (int i = 0; i < bootedArray.length(); i++) {
                    String bootedNumber = bootedArray.getString(i);
                    // If one entry fails KandyRecord's check the loop stops there, and the list
                    // keeps only the records added before it.
                    tempRecord = new KandyRecord(bootedNumber);
                    booted.add(tempRecord);
                }
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }
}
