/* Stand-in for Doubango's NGN engine: an audio call. An outgoing call goes INPROGRESS, RINGING
 * and is answered by the far end; an ended call is reported to the provider's switch before its
 * TERMWAIT event, which goes out as it is hung up. No media flows; hold, mute, speaker and DTMF
 * keep their state. */
package org.doubango.ngn.sip;

import android.content.Context;

import org.doubango.ngn.NgnNetwork;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NgnAVSession extends NgnInviteSession {
	private static final Map<Long, NgnAVSession> sSessions = new ConcurrentHashMap<>();

	private final NgnMediaType mMediaType;
	private final String mCallUid = UUID.randomUUID().toString();
	private String mRemotePartyUri;
	private volatile long mStartTime;
	private volatile boolean mLocalHeld;
	private volatile boolean mMicrophoneMute;
	private volatile boolean mSpeakerOn;
	private final StringBuilder mDtmf = new StringBuilder();
	private int mCallType;
	private int mRefCount = 1;
	private Context mContext;

	/** What the app's speaker button tells when the audio route changes. */
	public static class AudioConsumer {
		public void routeChanged() {
		}
	}

	private final AudioConsumer mAudioConsumer = new AudioConsumer();

	private NgnAVSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		super(sipStack);
		mMediaType = mediaType;
		sSessions.put(mId, this);
	}

	public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		return new NgnAVSession(sipStack, mediaType);
	}

	/** The network's side: a call from remoteUri rings here. */
	public static NgnAVSession receiveCall(NgnSipStack sipStack, String remoteUri) {
		final NgnAVSession session = new NgnAVSession(sipStack, NgnMediaType.Audio);
		session.mRemotePartyUri = remoteUri;
		session.mState = InviteState.INCOMING;
		NgnNetwork.later(0, () -> session.send(NgnInviteEventTypes.INCOMING));
		return session;
	}

	public static NgnAVSession getSession(long id) {
		return sSessions.get(id);
	}

	public static List<NgnAVSession> getSessions() {
		return new ArrayList<>(sSessions.values());
	}

	public boolean makeCall(String remoteUri) {
		mRemotePartyUri = remoteUri;
		step(NgnNetwork.STEP_MS, InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS);
		step(2 * NgnNetwork.STEP_MS, InviteState.REMOTE_RINGING, NgnInviteEventTypes.RINGING);
		step(5 * NgnNetwork.STEP_MS, InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
		return true;
	}

	public boolean acceptCall() {
		if (mState != InviteState.INCOMING) {
			return false;
		}
		step(NgnNetwork.STEP_MS, InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
		return true;
	}

	public boolean hangUpCall() {
		end();
		return true;
	}

	/** The far end hangs up. */
	public void endByRemote() {
		end();
	}

	/** As the BYE goes out the switch records the call and the dialog is terminating at once;
	 * it is terminated a moment later. */
	private synchronized void end() {
		InviteState was = mState;
		if (was == InviteState.TERMINATING || was == InviteState.TERMINATED) {
			return;
		}
		if (was == InviteState.INCALL) {
			long seconds = (System.currentTimeMillis() - mStartTime + 999) / 1000;
			NgnNetwork.reportUsage("call", number(), seconds, mCallUid);
		}
		mState = InviteState.TERMINATING;
		send(NgnInviteEventTypes.TERMWAIT);
		NgnNetwork.later(NgnNetwork.STEP_MS / 2, () -> {
			mState = InviteState.TERMINATED;
			sSessions.remove(mId);
			send(NgnInviteEventTypes.TERMINATED);
		});
	}

	private void step(long delay, final InviteState state, final NgnInviteEventTypes type) {
		NgnNetwork.later(delay, () -> {
			synchronized (this) {
				if (mState == InviteState.TERMINATING || mState == InviteState.TERMINATED) {
					return;
				}
				if (state == InviteState.INCALL) {
					mStartTime = System.currentTimeMillis();
				}
				mState = state;
				send(type);
			}
		});
	}

	private void send(NgnInviteEventTypes type) {
		NgnNetwork.broadcast(NgnInviteEventArgs.ACTION_INVITE_EVENT,
				new NgnInviteEventArgs(mId, type, mMediaType, ""), null, null);
	}

	private String number() {
		String s = mRemotePartyUri == null ? "" : mRemotePartyUri;
		if (s.startsWith("sip:")) {
			s = s.substring(4);
		}
		int at = s.indexOf('@');
		return at < 0 ? s : s.substring(0, at);
	}

	public void setCallType(int type) {
		mCallType = type;
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public boolean isLocalHeld() {
		return mLocalHeld;
	}

	public boolean holdCall() {
		mLocalHeld = true;
		return true;
	}

	public boolean resumeCall() {
		mLocalHeld = false;
		return true;
	}

	public boolean isMicrophoneMute() {
		return mMicrophoneMute;
	}

	public void setMicrophoneMute(boolean mute) {
		mMicrophoneMute = mute;
	}

	public void setSpeakerphoneOn(boolean on) {
		mSpeakerOn = on;
	}

	public AudioConsumer getAudioConsumer() {
		return mAudioConsumer;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public synchronized int incRef() {
		return ++mRefCount;
	}

	public synchronized int decRef() {
		return --mRefCount;
	}

	public String getcall_uid() {
		return mCallUid;
	}

	/** Sends a DTMF tone: 0-9 the digits, 10 '*', 11 '#'. */
	public boolean sendDTMF(int digit) {
		if (digit < 0 || digit > 11) {
			return false;
		}
		mDtmf.append(digit == 10 ? '*' : digit == 11 ? '#' : (char) ('0' + digit));
		return true;
	}
}
