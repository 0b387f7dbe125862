/* Stand-in for Doubango's NGN engine: its timer. */
package org.doubango.ngn.utils;

import java.util.Timer;

public class NgnTimer extends Timer {
	public NgnTimer() {
		super(true);
	}
}
