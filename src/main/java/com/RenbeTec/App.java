/*
 * Loads the TdxPadCore native library at class load and starts the native side in onCreate;
 * ExitApplication finalizes it, then ends the process.
 */
package com.RenbeTec;

import android.app.Application;

public class App extends Application {
	static {
		System.loadLibrary("TdxPadCore");
	}

	public void onCreate() {
		super.onCreate();
		System.setProperty("java.net.preferIPv6Addresses", "false");
		JniInitalize();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void ExitApplication() {
		JniFinalize();
		System.exit(0);
	}

	public native void JniInitalize();

	public native void JniFinalize();
}
