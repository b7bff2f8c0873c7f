/*
 * Checks that the application start installs MyUncatchException as the default handler for
 * uncaught exceptions, and that a crash it receives reaches the handler that was in place before
 * it.
 */
package jp.melvono.yhdev.photoframewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: the app's start installs the crash handler, which passes crashes on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void startInstallsTheHandlerOnceAndItPassesCrashesOn() {
		// Robolectric has already created the application before the test, so its onCreate has run
		// once.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyUncatchException);
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// A recording lambda goes in first so the handler installed next wraps it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		try {
			RuntimeEnvironment.getApplication().onCreate();
			// A second start must still leave a MyUncatchException installed; the crash must reach
			// the lambda exactly once.
			RuntimeEnvironment.getApplication().onCreate();
			Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(installed instanceof MyUncatchException);

			RuntimeException crash = new RuntimeException("crash");
			installed.uncaughtException(Thread.currentThread(), crash);

			assertEquals(List.of(crash), passedOn);
		} finally {
			// Resetting to null keeps the recording lambda out of later tests in the same process.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
