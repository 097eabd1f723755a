/*
 * These tests check the launch state: the application is an App, and the window is full screen
 * with the screen kept on. They also check that the core's MainViewCtrl view fills
 * MainFrameLayout, that no panel is open and that JniFirstRun is false. A summary line is printed
 * before the assertions.
 */
package com.RenbeTec;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start; README's start command runs it and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsTheCoreFullScreen() throws Exception {
		Screen s = new Screen();
		FrameLayout main = s.view(R.id.MainFrameLayout);
		View core = main.getChildAt(0);
		// Only these two flags are kept, so the other window flags cannot change the result.
		int flags = s.frame.getWindow().getAttributes().flags & (FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON);
		// The last item prints the negation of JniFirstRun.
		System.out.println("started " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
				+ " and launcher activity " + s.frame.getClass().getSimpleName()
				+ (flags == (FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON) ? ", full screen, screen kept on" : "")
				+ "; core's view " + core.getWidth() + "x" + core.getHeight() + " in MainFrameLayout "
				+ main.getWidth() + "x" + main.getHeight() + "; default files handed to the core: " + !s.frame.JniFirstRun());

		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertEquals(FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON, flags);
		assertEquals(R.view.MainViewCtrl, core.getId());
		assertEquals(main.getWidth(), core.getWidth());
		assertEquals(main.getHeight(), core.getHeight());
		assertNull(s.view(Screen.PANEL));
		assertFalse(s.frame.JniFirstRun());
	}
}
