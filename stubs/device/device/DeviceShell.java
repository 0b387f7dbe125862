/* The start: the app as a phone runs it, under Robolectric (SDK 35, native graphics). It starts
 * the provider stand-in, then the app at its launcher activity with wifi connected, and reads
 * commands from standard input, one a line, printing what each did (see DeviceSession). */
package device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DeviceShell {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(DeviceSession.class);
		for (Failure f : result.getFailures()) {
			System.out.println("the device stopped: " + f.getMessage());
			f.getException().printStackTrace(System.out);
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
