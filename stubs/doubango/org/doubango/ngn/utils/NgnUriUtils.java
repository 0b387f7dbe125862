/* Stand-in for Doubango's NGN engine: SIP URI helpers. */
package org.doubango.ngn.utils;

public class NgnUriUtils {
	/** Gives the URI back when it is a sip:user@host URI with both parts, else null. */
	public static String makeValidSipUri(String uri) {
		// A bare number or a tel: URI gives null in this stub, unlike Doubango's own version,
		// which builds a sip: URI from it.
		if (uri == null || !uri.startsWith("sip:")) {
			return null;
		}
		int at = uri.indexOf('@');
		return at > 4 && at < uri.length() - 1 ? uri : null;
	}
}
