package com.obvizo.v2;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's requests answer from other threads. */
public class TestSupport {

	public static final int BACKEND_PORT = 8089;

	public static void waitUntil(BooleanSupplier condition) {
		// Ten seconds at most, then the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs what the request threads posted to the main looper; the sleep gives those
			// threads time to progress.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last run, for work posted just as the condition came true.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
