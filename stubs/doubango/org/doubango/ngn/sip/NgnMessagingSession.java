/* Stand-in for Doubango's NGN engine: a SIP MESSAGE (text) session. While registered the message is
 * reported to the provider's switch and a SUCCESS event follows; otherwise a FAILURE event. */
package org.doubango.ngn.sip;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNetwork;
import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMessagingEventTypes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * sendTextMessage picks SUCCESS or FAILURE only from whether the SIP service was registered when
 * it was called, without sending a SIP MESSAGE, unlike Doubango, where the result follows the
 * server's answer.
 */
public class NgnMessagingSession extends NgnSipSession {
	private static final Map<Long, NgnMessagingSession> sSessions = new ConcurrentHashMap<>();
	private final String mToUri;
	private String mFromUri;

	private NgnMessagingSession(NgnSipStack sipStack, String toUri) {
		super(sipStack);
		mToUri = toUri;
		sSessions.put(mId, this);
	}

	public static NgnMessagingSession createOutgoingSession(NgnSipStack sipStack, String toUri) {
		return new NgnMessagingSession(sipStack, toUri);
	}

	public static NgnMessagingSession getSession(long id) {
		return sSessions.get(id);
	}

	public static void releaseSession(NgnMessagingSession session) {
		if (session != null) {
			sSessions.remove(session.getId());
		}
	}

	public void setFromUri(String uri) {
		mFromUri = uri;
	}

	public boolean sendTextMessage(final String text, final UUID callId) {
		final boolean registered = NgnEngine.getInstance().getSipService().isRegistered();
		NgnNetwork.later(NgnNetwork.STEP_MS, () -> {
			if (registered) {
				String to = mToUri.startsWith("sip:") ? mToUri.substring(4) : mToUri;
				int at = to.indexOf('@');
				NgnNetwork.reportUsage("sms", at < 0 ? to : to.substring(0, at), 1, callId.toString());
			}
			NgnNetwork.broadcast(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT,
					new NgnMessagingEventArgs(mId, registered ? NgnMessagingEventTypes.SUCCESS
							: NgnMessagingEventTypes.FAILURE, text),
					NgnMessagingEventArgs.EXTRA_MSG_CALLID, callId.toString());
		});
		return registered;
	}
}
