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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app from its manifest, as a new process, and drives it as a user does. */
class Screen {
	/** MainFrame's ids for the main web view, the portal web view, the broker list and the panel */
	static final int NW = 1, INDEX = 2, LIST = 3, PANEL = 4;

	final ActivityController<? extends MainFrame> controller;
	final MainFrame frame;

	Screen() throws Exception {
		// These statics outlive an activity, so they are reset to start as a fresh process would.
		MainFrame.bfirstrun = true;
		MainFrame.m_bExit = false;
		// g_Uriflag is private, so it is cleared through reflection.
		Field page = MainFrame.class.getDeclaredField("g_Uriflag");
		page.setAccessible(true);
		page.setInt(null, 0);
		Application app = RuntimeEnvironment.getApplication();
		// The activity class comes from the manifest's launcher entry, so the tests follow the
		// manifest.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(MainFrame.class), launch).setup();
		frame = controller.get();
	}

	/** A touch on the core's screen that ends at x, on its toolbar below the panel. */
	void touch(float x) {
		// 20 px above the bottom of the layout lands on the toolbar.
		float y = view(R.id.MainFrameLayout).getHeight() - 20;
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Text typed into the app; true when it was taken. */
	boolean type(String text) {
		// A KeyEvent carrying text arrives as ACTION_MULTIPLE with its characters.
		boolean taken = frame.dispatchKeyEvent(
				new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
		settle();
		return taken;
	}

	/** A link followed in a web view, handed to its client as the WebView does. */
	boolean link(int id, String url) {
		WebView web = view(id);
		// Calls the client directly, as WebView does when a link is followed.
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

	/** Runs what the main looper has queued. */
	void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The WebView as the system keeps it: its methods throw off the main thread (robolectric.properties). */
	@Implements(WebView.class)
	public static class MainThreadWebView extends ShadowWebView {
		static void check() {
			// A thread with no looper gets null here, which also differs from the main looper, so
			// it throws too.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new IllegalStateException("WebView method called on " + Thread.currentThread().getName());
		}

		@Implementation
		protected void loadUrl(String url) {
			check();
			super.loadUrl(url);
		}

		@Implementation
		protected void goBack() {
			check();
			super.goBack();
		}

		@Implementation
		protected void goForward() {
			check();
			super.goForward();
		}
	}
}
