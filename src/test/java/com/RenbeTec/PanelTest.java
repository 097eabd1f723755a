/*
 * These tests drive the web panel that the core opens from its toolbar. They check which views
 * each button shows and which URL each web view loads, and how the web view clients handle links.
 * They also cover typed addresses, the account sign-on, the history buttons, the progress spinner
 * and the back key. Touches land at the x that button(n) gives, and loaded URLs are read back from
 * the WebView shadows.
 */
package com.RenbeTec;

import static com.RenbeTec.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The web panel that the core asks for, driven through the core's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	/**
	 * Loaded into NW by buttons 2 and 9 and by the broker list's first entry.
	 */
	static final String BROKER = "http://www.broker.example/cgi-bin/BuessinAction?group_id=11";
	static final String HOME = "http://broker.example/main/index/index.shtml";
	static final String NEWS = "http://www.broker.example/news";
	/**
	 * k and md are empty with no account logged in; otherwise k is the Base64 of the account and
	 * md is the MD5 hex of k.
	 */
	static final String PORTAL = "https://portal.example/qnblogin?k=%s&md=%s&agent=ipad";

	/** Toolbar button n, as the stand-in core lays it out. */
	static float button(int n) {
		// Buttons are 100 wide and each touch lands at a button's centre: button(2) is 150, and
		// 950 is button(10).
		return n * 100 - 50;
	}

	@Test
	public void pagesSwapThePanelsViews() throws Exception {
		Screen s = new Screen();
		// Button 2 shows the list and loads BROKER into NW, button 1 swaps in INDEX with the
		// portal, button 3 loads HOME into NW, and 950 closes the panel.
		s.touch(button(2));
		assertNotNull(s.view(LIST));
		assertNull(s.view(INDEX));
		assertEquals(BROKER, s.loaded(NW));
		s.touch(button(1));
		assertNull(s.view(LIST));
		assertEquals(String.format(PORTAL, "", ""), s.loaded(INDEX));
		s.touch(button(3));
		assertNull(s.view(INDEX));
		assertEquals(HOME, s.loaded(NW));
		s.touch(950);
		assertNull(s.view(PANEL));
	}

	@Test
	public void samePageIsNotLoadedAgain() throws Exception {
		Screen s = new Screen();
		s.touch(button(9));
		assertEquals(BROKER, s.loaded(NW));
		// The client takes the link and loads it into NW; button 1 afterwards must not reload NW,
		// so NEWS stays last.
		assertTrue(s.link(NW, NEWS));
		assertEquals(NEWS, s.loaded(NW));
		s.touch(button(1));
		assertEquals(NEWS, s.loaded(NW));
	}

	@Test
	public void typedAddressUntilTheInfoPageCloses() throws Exception {
		Screen s = new Screen();
		// An address typed before the panel opens is taken, and button 4 loads it. After button 8
		// closes the panel, button 4 loads "", so the address is gone.
		assertTrue(s.type(NEWS));
		s.touch(button(4));
		assertEquals(NEWS, s.loaded(NW));
		s.touch(button(8));
		assertNull(s.view(PANEL));
		s.touch(button(4));
		assertEquals("", s.loaded(NW));
	}

	@Test
	public void historyButtons() throws Exception {
		Screen s = new Screen();
		s.touch(button(2));
		WebView nw = s.view(NW);
		// Back with an empty history must not call goBack; after two history entries it calls
		// goBack once.
		s.touch(button(6));
		assertEquals(0, shadowOf(nw).getGoBackInvocations());
		shadowOf(nw).pushEntryToHistory(BROKER);
		shadowOf(nw).pushEntryToHistory(NEWS);
		s.touch(button(6));
		assertEquals(1, shadowOf(nw).getGoBackInvocations());
		// Button 5 goes forward and button 7 reloads.
		s.touch(button(5));
		assertEquals(1, shadowOf(nw).getGoForwardInvocations());
		s.touch(button(7));
		assertEquals(1, shadowOf(nw).getReloadInvocations());
	}

	@Test
	public void brokerListEntryLoadsItsPage() throws Exception {
		Screen s = new Screen();
		s.touch(button(2));
		s.link(NW, NEWS);
		ListView list = s.view(LIST);
		// Clicking the list's first entry after NW moved to NEWS must load BROKER again once the
		// queued work runs.
		list.performItemClick(list.getChildAt(0), 0, 0);
		s.settle();
		assertEquals(BROKER, s.loaded(NW));
	}

	@Test
	public void portalLinks() throws Exception {
		Screen s = new Screen();
		s.touch(button(1));
		String menu = "http://portal.example/qnbmenu?id=2";
		// Portal menu links stay in INDEX, while a link made of the treeid prefix and a URL opens
		// that URL in NW.
		assertTrue(s.link(INDEX, menu));
		assertEquals(menu, s.loaded(INDEX));
		assertTrue(s.link(INDEX, "http://www.treeid/in" + NEWS));
		assertEquals(NEWS, s.loaded(NW));
	}

	@Test
	public void signOnCarriesTheLoggedInAccount() throws Exception {
		Screen s = new Screen();
		s.touch(button(1));
		assertEquals(String.format(PORTAL, "", ""), s.loaded(INDEX));
		// The nologin link is not taken, and the panel closes.
		assertFalse(s.link(INDEX, "http://portal.example/nologin"));
		assertNull(s.view(PANEL));
		s.touch(button(2));
		// The account and the password are typed in turn, an empty entry is refused, and the panel
		// stays open.
		assertTrue(s.type("12345678"));
		assertFalse(s.type(""));
		assertTrue(s.type("secret"));
		assertNotNull(s.view(PANEL));
		s.touch(button(1));
		String k = Base64.getEncoder().encodeToString("12345678".getBytes());
		// %032x pads the MD5 of k to 32 lowercase hex digits, keeping leading zeros.
		String md = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(k.getBytes())));
		assertEquals(String.format(PORTAL, k, md), s.loaded(INDEX));
	}

	@Test
	public void spinnerWhileAPageLoads() throws Exception {
		Screen s = new Screen();
		s.touch(button(1));
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		for (int id : new int[] { NW, INDEX }) {
			WebView web = s.view(id);
			s.link(id, "http://portal.example/qnbmenu?id=1");
			// Each link shows the spinner, progress 50 keeps it showing, and 100 hides it once the
			// looper has run.
			assertTrue(spinner.isShowing());
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
			s.settle();
			assertTrue(spinner.isShowing());
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			s.settle();
			assertFalse(spinner.isShowing());
		}
	}

	@Test
	public void backKeyClosesThePanelThenGoesToTheCore() throws Exception {
		Screen s = new Screen();
		s.touch(button(2));
		// Back down is consumed and closes the panel without finishing the activity; back up then
		// finishes it.
		assertTrue(s.frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(s.view(PANEL));
		assertFalse(s.frame.isFinishing());
		s.frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(s.frame.isFinishing());
	}
}
