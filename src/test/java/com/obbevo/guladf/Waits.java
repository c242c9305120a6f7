package com.obbevo.guladf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the app's background tasks have done what the test waits for. */
public final class Waits {

	public static void until(BooleanSupplier done) throws InterruptedException {

		// At most 1000 rounds of 5 ms sleep, about 5 s plus the looper's work.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition met on the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}
}
