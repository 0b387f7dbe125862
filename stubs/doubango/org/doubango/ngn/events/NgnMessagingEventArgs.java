/* Stand-in for Doubango's NGN engine: the arguments of a messaging event. */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnMessagingEventArgs extends NgnEventArgs {
	public static final String ACTION_MESSAGING_EVENT = "org.doubango.ngn.events.NgnMessagingEventArgs.ACTION_MESSAGING_EVENT";
	public static final String EXTRA_MSG_CALLID = "org.doubango.ngn.events.NgnMessagingEventArgs.EXTRA_MSG_CALLID";

	private final long mSessionId;
	private final NgnMessagingEventTypes mType;
	private final String mPayload;

	public NgnMessagingEventArgs(long sessionId, NgnMessagingEventTypes type, String payload) {
		mSessionId = sessionId;
		mType = type;
		mPayload = payload;
	}

	public long getSessionId() {
		return mSessionId;
	}

	public NgnMessagingEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
		dest.writeString(mType.name());
		dest.writeString(mPayload);
	}

	public static final Parcelable.Creator<NgnMessagingEventArgs> CREATOR = new Parcelable.Creator<NgnMessagingEventArgs>() {
		public NgnMessagingEventArgs createFromParcel(Parcel in) {
			return new NgnMessagingEventArgs(in.readLong(), NgnMessagingEventTypes.valueOf(in.readString()), in.readString());
		}

		public NgnMessagingEventArgs[] newArray(int size) {
			return new NgnMessagingEventArgs[size];
		}
	};
}
