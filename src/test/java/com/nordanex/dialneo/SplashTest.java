package com.nordanex.dialneo;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.nordanex.dialneo.login.splashactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void startsAtSplashWithBackground() {
		splashactivity splash = Robolectric.buildActivity(splashactivity.class).setup().get();
		View frame = splash.findViewById(R.id.splash_framelayout);
		assertNotNull(frame);
		assertNotNull(frame.getBackground());
	}
}
