/* Stand-in for Doubango's NGN engine: media types. */
package org.doubango.ngn.media;

public enum NgnMediaType {
	None, Audio, Video, AudioVideo, SMS;

	public static boolean isAudioVideoType(NgnMediaType type) {
		return type == Audio || type == Video || type == AudioVideo;
	}
}
