package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordanex.dialneo.login.splashactivity;
import com.nordanex.dialneo.op_code.OPCodeWrapper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

import device.Phone;

/** The DEMO operator stored through the app's own OPCodeWrapper, as EnterActivity stores it. */
final class AppSetup {
	static Phone configured(String user, String password) throws Exception {
		Phone phone = new Phone();
		assertEquals("ok", new OPCodeWrapper(phone.app).parseop_code("DEMO"));
		SharedPrefHelper.setbooldata(SharedPrefHelper.OP_CODE_DONE, true, phone.app);
		if (user != null) {
			SharedPrefHelper.setdata("username", user, phone.app);
			SharedPrefHelper.setdata("password", password, phone.app);
		}
		return phone;
	}

	/** Through the splash to the main screen. */
	static FragmentHolder mainScreen(Phone phone) {
		phone.launch(splashactivity.class);
		assertTrue(phone.settleUntil(() -> phone.current() instanceof FragmentHolder, 6000));
		return (FragmentHolder) phone.current();
	}
}
