/* Stand-in for Doubango's NGN engine: call event types. */
package org.doubango.ngn.events;

public enum NgnInviteEventTypes {
	INCOMING, INPROGRESS, RINGING, EARLY_MEDIA, CONNECTED, TERMWAIT, TERMINATED, LOCAL_HOLD_OK, REMOTE_HOLD, REMOTE_RESUME
}
