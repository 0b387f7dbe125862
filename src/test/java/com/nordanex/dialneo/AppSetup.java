package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordanex.dialneo.login.HttpWrapper;
import com.nordanex.dialneo.login.splashactivity;
import com.nordanex.dialneo.op_code.CompanyValues;
import com.nordanex.dialneo.op_code.update_assync;
import com.nordanex.dialneo.sip.DialNeoSipEngine;
import com.nordanex.dialneo.sip.DialNeoSipService;
import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.CallOptionsHelper;
import com.nordanex.dialneo.utils.DialNeoLocationService;
import com.nordanex.dialneo.utils.NotificationHelper;
import com.nordanex.dialneo.op_code.OPCodeWrapper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

import device.Phone;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.sip.NgnAVSession;
import org.robolectric.util.ReflectionHelpers;

final class AppSetup {
	/**
	 * The phone with a new process of the app: Robolectric keeps the app's static fields from one
	 * test to the next in the same JVM, where a phone would have started a new process.
	 */
	static Phone phone() throws Exception {
		SipHelper sip = ReflectionHelpers.getStaticField(SipHelper.class, "mSingleTon");
		// The old SIP stack is stopped before the reference to it is dropped, and only if it was
		// started.
		if (sip != null && DialNeoSipEngine.isstarted) {
			sip.stopall(false);
		}
		ReflectionHelpers.setStaticField(SipHelper.class, "mSingleTon", null);
		// The engine and its session map are cleared so the next test builds a new engine with
		// none of the last test's calls.
		ReflectionHelpers.setStaticField(NgnEngine.class, "sInstance", null);
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(NgnAVSession.class, "sSessions").clear();
		// These flags are reset so the app starts its services again instead of taking them as
		// already running.
		DialNeoSipEngine.isstarted = false;
		DialNeoSipService.isstarted = false;
		FragmentHolder.started = false;
		OPCodeWrapper.inited = false;
		CompanyValues.values = null;
		update_assync.isruning = false;
		DialNeoLocationService.lastlocationupdate = null;
		// These private singletons are reached by field name, so renaming one of them breaks here
		// only at run time.
		ReflectionHelpers.setStaticField(splashactivity.class, "h", null);
		ReflectionHelpers.setStaticField(NotificationHelper.class, "np", null);
		ReflectionHelpers.setStaticField(CallOptionsHelper.class, "obj", null);
		ReflectionHelpers.setStaticField(HttpWrapper.class, "singleton", null);
		return new Phone();
	}

	/** The DEMO operator stored through the app's own OPCodeWrapper, as EnterActivity stores it. */
	static Phone configured(String user, String password) throws Exception {
		Phone phone = phone();
		// The test stops here unless parsing the DEMO code returns "ok".
		assertEquals("ok", new OPCodeWrapper(phone.app).parseop_code("DEMO"));
		SharedPrefHelper.setbooldata(SharedPrefHelper.OP_CODE_DONE, true, phone.app);
		// With a null user, no credentials are stored.
		if (user != null) {
			SharedPrefHelper.setdata("username", user, phone.app);
			SharedPrefHelper.setdata("password", password, phone.app);
		}
		return phone;
	}

	/** Through the splash to the main screen. */
	static FragmentHolder mainScreen(Phone phone) {
		phone.launch(splashactivity.class);
		// The test fails if the splash has not reached FragmentHolder within 6000.
		assertTrue(phone.settleUntil(() -> phone.current() instanceof FragmentHolder, 6000));
		return (FragmentHolder) phone.current();
	}
}
