/*
 * Robolectric tests of splashactivity. The first checks that its layout contains
 * splash_framelayout and that the frame has a background. The second recreates the splash, runs
 * the main looper 2500 ms ahead, and requires exactly one start of EnterActivity.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nordanex.dialneo.login.splashactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void startsAtSplashWithBackground() {
		splashactivity splash = Robolectric.buildActivity(splashactivity.class).setup().get();
		View frame = splash.findViewById(R.id.splash_framelayout);
		assertNotNull(frame);
		assertNotNull(frame.getBackground());
	}

	@Test
	public void aSplashRecreatedWithinItsDelayOpensTheNextScreenOnce() {
		// Sets the static field h to null before building the activity, so a value left by an
		// earlier test does not carry over.
		ReflectionHelpers.setStaticField(splashactivity.class, "h", null);
		Robolectric.buildActivity(splashactivity.class).setup().recreate();
		// Moves the main looper's clock forward 2500 ms, so delayed posts due by then run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		int opened = 0;
		// Drains every started-activity intent and counts only those for EnterActivity; other
		// starts are ignored.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			opened += EnterActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, opened);
	}
}
