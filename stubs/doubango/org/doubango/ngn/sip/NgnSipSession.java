/* Stand-in for Doubango's NGN engine: a SIP session with its id. */
package org.doubango.ngn.sip;

import java.util.concurrent.atomic.AtomicLong;

public class NgnSipSession {
	public enum ConnectionState {
		NONE, CONNECTING, CONNECTED, TERMINATING, TERMINATED
	}

	private static final AtomicLong sNextId = new AtomicLong(1);
	protected final long mId = sNextId.getAndIncrement();
	protected final NgnSipStack mSipStack;

	protected NgnSipSession(NgnSipStack sipStack) {
		mSipStack = sipStack;
	}

	public long getId() {
		return mId;
	}
}
