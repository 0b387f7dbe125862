/* Stand-in for the phone's geocoding service: the Geocoder answers with the address of the last
 * location the phone was given (Phone.location). Used through @Config(shadows = PhoneGeocoder.class). */
package device;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class PhoneGeocoder {
	static volatile Address sAddress;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/**
	 * The coordinates are ignored and the last address set is returned, unlike Android's Geocoder,
	 * which looks up addresses near the given latitude and longitude.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> out = new ArrayList<>();
		if (sAddress != null && maxResults > 0) {
			out.add(sAddress);
		}
		return out;
	}
}
