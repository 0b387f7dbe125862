/* Stand-in for Doubango's NGN engine: messaging event types. */
package org.doubango.ngn.events;

public enum NgnMessagingEventTypes {
	INCOMING, SUCCESS, FAILURE
}
