/* Stand-in for Doubango's NGN engine: the configuration service. */
package org.doubango.ngn.services;

public interface INgnConfigurationService {
	boolean putString(String entry, String value);

	boolean putInt(String entry, int value);

	boolean putBoolean(String entry, boolean value);

	String getString(String entry, String defaultValue);

	int getInt(String entry, int defaultValue);

	boolean getBoolean(String entry, boolean defaultValue);

	boolean commit();
}
