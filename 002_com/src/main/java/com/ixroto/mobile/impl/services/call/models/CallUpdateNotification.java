package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;

import java.util.HashMap;

/**
 * Built from a start or respond call update notification, or an ICE candidate notification. Each field is read from a fixed key of the notification data; the
 * notification must carry a sessionParams entry.
 */
public class CallUpdateNotification {

	private final int statusCode;
	private final String eventType;
	private final String eventId;
	private final SessionParams sessionParams;

	@SuppressWarnings("unchecked")
	public CallUpdateNotification(NotificationData data) {
		statusCode = data.getDataInt("statusCode");
		eventType = data.getDataString("eventType");
		eventId = data.getDataString("eventId");
		sessionParams = new SessionParams((HashMap<String, Object>) data.getData("sessionParams"));
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getEventType() {
		return eventType;
	}

	public String getEventId() {
		return eventId;
	}

	public SessionParams getSessionParams() {
		return sessionParams;
	}
}
