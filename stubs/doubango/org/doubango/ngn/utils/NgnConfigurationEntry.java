/* Stand-in for Doubango's NGN engine: configuration keys. */
package org.doubango.ngn.utils;

public class NgnConfigurationEntry {
	public static final String NETWORK_REGISTRATION_TIMEOUT = "NETWORK_REGISTRATION_TIMEOUT";
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";
	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";
	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_USE_WIFI = "NETWORK_USE_WIFI";
	public static final String NETWORK_USE_3G = "NETWORK_USE_3G";
	public static final String NATT_HACK_AOR = "NATT_HACK_AOR";
	public static final String NATT_USE_ICE = "NATT_USE_ICE";
	public static final String NETWORK_TRANSPORT = "NETWORK_TRANSPORT";
	public static final String NATT_STUN_DISCO = "NATT_STUN_DISCO";
	public static final String NATT_USE_STUN = "NATT_USE_STUN";
	public static final String NATT_STUN_SERVER = "NATT_STUN_SERVER";
	public static final String NATT_STUN_PORT = "NATT_STUN_PORT";
	public static final String TUNNEL_ENABLE = "TUNNEL_ENABLE";
	public static final String TUNNEL_PORT = "TUNNEL_PORT";
	public static final String TUNNEL_IP_ADDRESS = "TUNNEL_IP_ADDRESS";
	public static final String TUNNEL_PROTOCOL = "TUNNEL_PROTOCOL";
	public static final String GENERAL_AEC = "GENERAL_AEC";
	public static final String MEDIA_CODECS = "MEDIA_CODECS";
}
