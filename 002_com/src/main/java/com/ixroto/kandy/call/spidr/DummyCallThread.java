/*
 * Builds one fixed incoming-call notification as a JSON string and hands it to the event service
 * obtained from ServiceProvider, which handles it as it would any other notification. The JSON
 * holds a notificationMessage of eventType "call" on the WebRtcSocketChannel channel. It carries
 * caller and callee display fields, pipe-separated action lists and a session description with
 * bundled audio and video media. Nothing is returned, and a failure is only logged.
 */
package com.ixroto.kandy.call.spidr;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.api.utilities.exception.MobileException;

final class DummyCallThread extends Thread {
	/**
	 * When the thread is started with start(), this runs on the new thread, so building the JSON
	 * and the receiveNotification call do not block the starter.
	 */
	@Override
	public final void run() {
		try {
			// The service provider is looked up from Kandy's application context on each run.
			// Inside the sdp value each line ends with a backslash-escaped r and n in the JSON
			// text, which a JSON parser turns back into a real carriage return and line feed. The
			// plain CRLFs between fields are only JSON whitespace. sessionParams allows answer,
			// reject and forward, while callDispositionParams lists only reject and forward.
			ServiceProvider
					.getInstance(Kandy.getApplicationContext())
					.getEventService()
					.receiveNotification(
							"{\r\n"
									+ "  \"notificationMessage\": {\r\n"
									+ "    \"statusCode\": 0,\r\n"
									+ "    \"eventType\": \"call\",\r\n"
									+ "    \"eventId\": \"000111\",\r\n"
									+ "    \"notificationChannelId\": \"WebRtcSocketChannel\",\r\n"
									+ "    \"active\": \"true\",\r\n"
									+ "    \"time\": \"1451318515920\",\r\n"
									+ "    \"callNotificationParams\": {\r\n"
									+ "      \"callerDisplayNumber\": \""
									+ "webrtcinit@webrtcinit.webrtcinit<mailto:webrtcinit@webrtcinit.webrtcinit>"
									+ "\",\r\n"
									+ "      \"callerName\": \"WebRTC InitCaller\",\r\n"
									+ "      \"calleeDisplayNumber\": \"WebRTC InitCallee\"\r\n"
									+ "    },\r\n"
									+ "    \"callDispositionParams\": {\r\n"
									+ "      \"sessionData\": \"WebRTCInitCall\",\r\n"
									+ "      \"actions\": \"reject|forward\"\r\n"
									+ "    },\r\n"
									+ "    \"sessionParams\": {\r\n"
									+ "      \"actions\": \"answer|reject|forward\",\r\n"
									+ "      \"sessionData\": \"WebRTCInitCall\",\r\n"
									+ "      \"sdp\": \"v=0\\r\\n"
									+ "o=- 4788162695864899749 2 IN IP4 127.0.0.1\\r\\n"
									+ "s=-\\r\\n"
									+ "t=0 0\\r\\n"
									+ "a=group:BUNDLE audio video\\r\\n"
									+ "a=msid-semantic: WMS ARDAMS\\r\\n"
									+ "m=audio 32973 RTP/SAVPF 111 9 8 0 103 102 105 13 126\\r\\n"
									+ "c=IN IP4 0.0.0.0\\r\\n"
									+ "a=rtcp:0 IN IP4 0.0.0.0\\r\\n"
									+ "a=ice-ufrag:K1sAwBwvohf2ZDJj\\r\\n"
									+ "a=ice-pwd:D6Kdb9LtIJP+gx8MD/BvA6AL\\r\\n"
									+ "a=mid:audio\\r\\n"
									+ "a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level\\r\\n"
									+ "a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time\\r\\n"
									+ "a=sendrecv\\r\\n"
									+ "a=rtcp-mux\\r\\n"
									+ "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:fKzUjOnGJUi2H0K2QxJ1x5q1HIj2j7VHfYQrLO+t\\r\\n"
									+ "a=rtpmap:111 opus/48000/2\\r\\n"
									+ "a=fmtp:111 minptime=10; useinbandfec=1\\r\\n"
									+ "a=rtpmap:9 G722/8000\\r\\n"
									+ "a=rtpmap:8 PCMA/8000\\r\\n"
									+ "a=rtpmap:0 PCMU/8000\\r\\n"
									+ "a=rtpmap:103 ISAC/16000\\r\\n"
									+ "a=rtpmap:102 ILBC/8000\\r\\n"
									+ "a=rtpmap:105 CN/16000\\r\\n"
									+ "a=rtpmap:13 CN/8000\\r\\n"
									+ "a=rtpmap:126 telephone-event/8000\\r\\n"
									+ "a=maxptime:60\\r\\n"
									+ "m=video 37653 RTP/SAVPF 100 120 116 117\\r\\n"
									+ "c=IN IP4 0.0.0.0\\r\\n"
									+ "a=rtcp:0 IN IP4 0.0.0.0\\r\\n"
									+ "a=ice-ufrag:K1sAwBwvohf2ZDJj\\r\\n"
									+ "a=ice-pwd:D6Kdb9LtIJP+gx8MD/BvA6AL\\r\\n"
									+ "a=mid:video\\r\\n"
									+ "a=extmap:2 urn:ietf:params:rtp-hdrext:toffset\\r\\n"
									+ "a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time\\r\\n"
									+ "a=extmap:4 urn:3gpp:video-orientation\\r\\n"
									+ "a=sendrecv\\r\\n"
									+ "a=rtcp-mux\\r\\n"
									+ "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:fKzUjOnGJUi2H0K2QxJ1x5q1HIj2j7VHfYQrLO+t\\r\\n"
									+ "a=rtpmap:100 VP8/90000\\r\\n"
									+ "a=rtcp-fb:100 ccm fir\\r\\n"
									+ "a=rtcp-fb:100 nack\\r\\n"
									+ "a=rtcp-fb:100 nack pli\\r\\n"
									+ "a=rtcp-fb:100 goog-remb\\r\\n"
									+ "a=rtpmap:120 H264/90000\\r\\n"
									+ "a=rtcp-fb:120 ccm fir\\r\\n"
									+ "a=rtcp-fb:120 nack\\r\\n"
									+ "a=rtcp-fb:120 nack pli\\r\\n"
									+ "a=rtcp-fb:120 goog-remb\\r\\n"
									+ "a=rtpmap:116 red/90000\\r\\n"
									+ "a=rtpmap:117 ulpfec/90000\\r\\n"
									+ "\",\r\n"
									+ "      \"conversation\": \"brdplayed=yes\"\r\n"
									+ "    }\r\n" + "  }\r\n" + "}");
		} catch (MobileException e) {
			// A MobileException from receiveNotification ends the run after an error log that
			// includes the exception. Nothing is rethrown or reported back to any caller.
			KandyLog.e("SpidrCallCoreService",
					"emulateIncommingDummyCall: failed", e);
		}
	}
}
