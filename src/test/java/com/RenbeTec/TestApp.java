package com.RenbeTec;

/**
 * App as Robolectric creates it for the tests: ExitApplication stops the core as
 * App's does, and records the exit instead of ending the test's process.
 */
public class TestApp extends App {
	static boolean exited;

	@Override
	public void ExitApplication() {
		// Stops the core first, then records the exit instead of ending the process.
		JniFinalize();
		exited = true;
	}
}
