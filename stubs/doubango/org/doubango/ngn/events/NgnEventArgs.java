/* Stand-in for Doubango's NGN engine: the base of the event arguments carried by its broadcasts. */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class NgnEventArgs implements Parcelable {
	public static final String EXTRA_EMBEDDED = "org.doubango.ngn.events.EXTRA_EMBEDDED";

	@Override
	public int describeContents() {
		return 0;
	}
}
