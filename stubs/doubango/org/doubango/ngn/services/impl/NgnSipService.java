/* Stand-in for Doubango's NGN engine: registration against the configured registrar. It succeeds
 * with an identity, a password and a P-CSCF host that resolves; the network's answers come as
 * broadcasts a moment later. Incoming calls and far-end hang-ups enter through incomingCall and
 * remoteHangUp, called by the host (device shell or test). */
package org.doubango.ngn.services.impl;

import android.content.Context;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNetwork;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnSipSession.ConnectionState;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;

import java.net.InetAddress;

/**
 * Registration here never contacts a registrar: the result depends only on a non-empty IMPI and
 * password and a DNS lookup of the P-CSCF host, unlike Doubango, where it follows the registrar's
 * reply to a REGISTER. A stopStack before the delayed check runs discards that check's result.
 */
public class NgnSipService implements INgnSipService {
	private final NgnSipStack mStack = new NgnSipStack();
	private volatile ConnectionState mRegistrationState = ConnectionState.NONE;

	public boolean start() {
		mStack.setState(NgnSipStack.STACK_STATE.STARTED);
		return true;
	}

	public synchronized boolean stopStack() {
		boolean wasRegistered = isRegistered();
		mRegistrationState = ConnectionState.NONE;
		mStack.setState(NgnSipStack.STACK_STATE.STOPPED);
		if (wasRegistered) {
			send(NgnRegistrationEventTypes.UNREGISTRATION_OK);
		}
		return true;
	}

	public boolean isRegistered() {
		return mRegistrationState == ConnectionState.CONNECTED;
	}

	public NgnSipStack getSipStack() {
		return mStack;
	}

	public ConnectionState getRegistrationState() {
		return mRegistrationState;
	}

	public synchronized boolean register(Context context) {
		INgnConfigurationService config = NgnEngine.getInstance().getConfigurationService();
		final String impi = config.getString(NgnConfigurationEntry.IDENTITY_IMPI, "");
		final String password = config.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, "");
		final String host = config.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, "");
		mStack.setState(NgnSipStack.STACK_STATE.STARTED);
		mRegistrationState = ConnectionState.CONNECTING;
		send(NgnRegistrationEventTypes.REGISTRATION_INPROGRESS);
		NgnNetwork.later(NgnNetwork.STEP_MS, () -> {
			boolean ok = impi.length() > 0 && password.length() > 0 && resolves(host);
			synchronized (NgnSipService.this) {
				if (mRegistrationState != ConnectionState.CONNECTING) {
					return;
				}
				mRegistrationState = ok ? ConnectionState.CONNECTED : ConnectionState.NONE;
				if (!ok) {
					mStack.setState(NgnSipStack.STACK_STATE.STOPPED);
				}
			}
			NgnNetwork.broadcast(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT,
					new NgnRegistrationEventArgs(0, ok ? NgnRegistrationEventTypes.REGISTRATION_OK
							: NgnRegistrationEventTypes.REGISTRATION_NOK), null, null);
		});
		return true;
	}

	public synchronized boolean unRegister() {
		if (isRegistered()) {
			mRegistrationState = ConnectionState.NONE;
			send(NgnRegistrationEventTypes.UNREGISTRATION_OK);
		}
		return true;
	}

	/** The network's side: a call from number arrives for the registered account. */
	public NgnAVSession incomingCall(String number) {
		if (!isRegistered()) {
			return null;
		}
		String host = NgnEngine.getInstance().getConfigurationService()
				.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, "");
		return NgnAVSession.receiveCall(mStack, "sip:" + number + "@" + host);
	}

	/** The network's side: the far end of every live call hangs up. */
	public void remoteHangUp() {
		for (NgnAVSession session : NgnAVSession.getSessions()) {
			session.endByRemote();
		}
	}

	private void send(final NgnRegistrationEventTypes type) {
		NgnNetwork.later(NgnNetwork.STEP_MS / 4, () -> NgnNetwork.broadcast(
				NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT, new NgnRegistrationEventArgs(0, type), null, null));
	}

	private static boolean resolves(String host) {
		try {
			InetAddress.getByName(host);
			return host.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
