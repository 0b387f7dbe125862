/* Stand-in for Doubango's NGN engine: the SIP stack's state. */
package org.doubango.ngn.sip;

public class NgnSipStack {
	public enum STACK_STATE {
		NONE, STARTING, STARTED, STOPPING, STOPPED
	}

	private volatile STACK_STATE mState = STACK_STATE.STOPPED;

	public STACK_STATE getState() {
		return mState;
	}

	public void setState(STACK_STATE state) {
		mState = state;
	}
}
