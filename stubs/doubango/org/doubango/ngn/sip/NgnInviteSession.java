/* Stand-in for Doubango's NGN engine: an INVITE (call) session's state. */
package org.doubango.ngn.sip;

public class NgnInviteSession extends NgnSipSession {
	public enum InviteState {
		NONE, INCOMING, INPROGRESS, REMOTE_RINGING, EARLY_MEDIA, INCALL, TERMINATING, TERMINATED
	}

	protected volatile InviteState mState = InviteState.NONE;

	protected NgnInviteSession(NgnSipStack sipStack) {
		super(sipStack);
	}

	public InviteState getState() {
		return mState;
	}
}
