/* Stand-in for Doubango's tinyWRAP: the stack's codec globals. */
package org.doubango.tinyWRAP;

import java.util.Map;
import java.util.TreeMap;

/**
 * Only stores the priorities and codec mask and always reports success, while Doubango's SipStack
 * passes both to its native media stack.
 */
public class SipStack {
	private static final Map<Integer, tdav_codec_id_t> sPriorities = new TreeMap<>();
	private static int sCodecs;

	public static synchronized boolean setCodecPriority(tdav_codec_id_t codec, int priority) {
		sPriorities.values().remove(codec);
		sPriorities.put(priority, codec);
		return true;
	}

	public static synchronized void setCodecs_2(int codecs) {
		sCodecs = codecs;
	}

}
