package com.ixroto.kandy.groups.event;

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
 * The object received in a successful group kick operation.
 *
 */
public final class GroupParticipantKickedMessage extends GroupMessage
		implements IKandyGroupParticipantKicked {
	
	/** The booter. */
	private KandyRecord booter;
	
	/** The booted list. */
	private List<KandyRecord> booted;
	
	/**
	 * Gets the booter.
	 *
	 * @return the booter
	 */
	@Override
	public final KandyRecord getBooter() {
		return booter;
	}
	
	/**
	 * Gets the booted.
	 *
	 * @return the booted
	 */
	@Override
	public final List<KandyRecord> getBooted() {
		return booted;
	}
	
	/**
	 * Gets the event type.
	 *
	 * @return the event type
	 */
	@Override
	public final EventType getEventType() {
		return EventType.GROUP_CHAT_GROUP_BOOT_MESSAGE;
	}
	
	/**
	 * Initialize object from JSON object.
	 *
	 * @param body JSON object to parse.
	 */
	@Override
	public final void initFromJson(JSONObject body) {
		super.initFromJson(body);
		try {
			// A missing or invalid booter leaves it null; the booted list is still parsed in its
			// own try block.
			String messageBooter = body.getString("booter");
			booter = new KandyRecord(messageBooter);
		} catch (JSONException e) {
			KandyLog.e("KandyGroupParticipantKicked",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupParticipantKicked",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			JSONArray bootedArray = body.getJSONArray("booted");
			// An empty or missing booted array leaves getBooted() null, not an empty list.
			if (bootedArray.length() > 0) {
				booted = new ArrayList<KandyRecord>(bootedArray.length());
				// An invalid entry ends the loop. Records added before it are kept and the rest
				// are dropped.
				for (int i = 0; i < bootedArray.length(); i++) {
					String boot = bootedArray.getString(i);
					// This local shadows the field, so the add has to go through this.booted.
					KandyRecord booted = new KandyRecord(boot);
					this.booted.add(booted);
				}
			}
		} catch (JSONException e) {
			KandyLog.e("KandyGroupParticipantKicked",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupParticipantKicked",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		}
	}
}
