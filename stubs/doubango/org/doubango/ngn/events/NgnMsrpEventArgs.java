/* Stand-in for Doubango's NGN engine: MSRP events (none are sent). */
package org.doubango.ngn.events;

public class NgnMsrpEventArgs {
	public static final String ACTION_MSRP_EVENT = "org.doubango.ngn.events.NgnMsrpEventArgs.ACTION_MSRP_EVENT";
}
