/* Stand-in for Doubango's NGN engine: the SIP service. */
package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.sip.NgnSipStack;

public interface INgnSipService {
	boolean start();

	boolean stopStack();

	boolean isRegistered();

	NgnSipStack getSipStack();

	NgnSipSession.ConnectionState getRegistrationState();

	boolean register(Context context);

	boolean unRegister();
}
