package com.RenbeTec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app from its manifest, as a new process, and drives it as a user does. */
class Screen {
	/** MainFrame's ids for the main web view, the portal web view, the broker list and the panel */
	static final int NW = 1, INDEX = 2, LIST = 3, PANEL = 4;

	final ActivityController<? extends MainFrame> controller;
	final MainFrame frame;

	Screen() throws Exception {
		MainFrame.bfirstrun = true;
		MainFrame.m_bExit = false;
		Field page = MainFrame.class.getDeclaredField("g_Uriflag");
		page.setAccessible(true);
		page.setInt(null, 0);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(MainFrame.class), launch).setup();
		frame = controller.get();
	}

	/** A touch on the core's screen that ends at x, on its toolbar below the panel. */
	void touch(float x) throws InterruptedException {
		float y = view(R.id.MainFrameLayout).getHeight() - 20;
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Text typed into the app; true when it was taken. */
	boolean type(String text) throws InterruptedException {
		boolean taken = frame.dispatchKeyEvent(
				new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
		settle();
		return taken;
	}

	/** A link followed in a web view, handed to its client as the WebView does. */
	boolean link(int id, String url) throws InterruptedException {
		WebView web = view(id);
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		settle();
		return handled;
	}

	String loaded(int id) {
		return shadowOf((WebView) view(id)).getLastLoadedUrl();
	}

	<T extends View> T view(int id) {
		return frame.findViewById(id);
	}

	/** Waits for the worker threads that MainFrame loads pages on, then runs the main looper. */
	void settle() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread())
				thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
