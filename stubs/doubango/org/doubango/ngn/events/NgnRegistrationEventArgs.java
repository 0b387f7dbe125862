/* Stand-in for Doubango's NGN engine: the arguments of a registration event. */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnRegistrationEventArgs extends NgnEventArgs {
	public static final String ACTION_REGISTRATION_EVENT = "org.doubango.ngn.events.NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT";

	private final long mSessionId;
	private final NgnRegistrationEventTypes mType;

	public NgnRegistrationEventArgs(long sessionId, NgnRegistrationEventTypes type) {
		mSessionId = sessionId;
		mType = type;
	}

	public NgnRegistrationEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
		dest.writeString(mType.name());
	}

	public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<NgnRegistrationEventArgs>() {
		public NgnRegistrationEventArgs createFromParcel(Parcel in) {
			return new NgnRegistrationEventArgs(in.readLong(), NgnRegistrationEventTypes.valueOf(in.readString()));
		}

		public NgnRegistrationEventArgs[] newArray(int size) {
			return new NgnRegistrationEventArgs[size];
		}
	};
}
