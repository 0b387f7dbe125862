/* Stand-in for Doubango's NGN engine: the sound service; it keeps which tone plays, no audio. */
package org.doubango.ngn.services.impl;

public class NgnSoundService {
	private volatile boolean mRingTone;
	private volatile boolean mRingBackTone;

	public void startRingTone() {
		mRingTone = true;
	}

	public void stopRingTone() {
		mRingTone = false;
	}

	public void startRingBackTone() {
		mRingBackTone = true;
	}

	public void stopRingBackTone() {
		mRingBackTone = false;
	}

}
