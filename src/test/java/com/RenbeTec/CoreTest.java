/*
 * These tests run under Robolectric and cover how the launcher activity passes input and
 * configuration changes on to the core. They also check how it redraws the core's view, when it
 * exits, how it sets the panel's margins and what it returns to the core's queries for network,
 * device id, md5 and local IP. Each test builds a fresh Screen and drives it with touches, key
 * events, lifecycle calls or static MainFrame calls. It then asserts on views, shadows or returned
 * values. The static helpers redrawn and connected prepare a view or a NetworkInfo for those
 * checks.
 */
package com.RenbeTec;

import static com.RenbeTec.PanelTest.button;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Input to the core, the exit, and the calls that the core makes into the app. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Test
	public void inputReachesTheCore() throws Exception {
		Screen s = new Screen();
		// button(2) opens the panel, as PanelTest shows, so the later checks have a panel to keep.
		s.touch(button(2));
		assertNotNull(s.view(Screen.PANEL));
		// An ACTION_MULTIPLE event for KEYCODE_A with repeat count 3 must not be reported as
		// consumed.
		assertFalse(s.frame.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));
		// The current configuration is copied, so orientation is the only field that changes.
		Configuration portrait = new Configuration(s.frame.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		s.controller.configurationChange(portrait);
		// The controller must still hold the same activity after the change, and the panel must
		// survive it.
		assertSame(s.frame, s.controller.get());
		assertNotNull(s.view(Screen.PANEL));
	}

	@Test
	public void coresViewRedrawsWhileActive() throws Exception {
		Screen s = new Screen();
		View core = ((FrameLayout) s.view(R.id.MainFrameLayout)).getChildAt(0);
		// Both a real rectangle and the all -1 rectangle must dirty the core's view.
		assertTrue(redrawn(core, () -> MainFrame.invalidateRect(10, 10, 100, 100)));
		assertTrue(redrawn(core, () -> MainFrame.invalidateRect(-1, -1, -1, -1)));
		s.controller.pause();
		// While paused, the no-argument invalidateRect must leave the view clean; after resume it
		// must dirty it again.
		assertFalse(redrawn(core, MainFrame::invalidateRect));
		s.controller.resume();
		assertTrue(redrawn(core, MainFrame::invalidateRect));
	}

	/**
	 * Drawing into a 1x1 bitmap clears the dirty flag first, so isDirty reports only what call
	 * did.
	 */
	static boolean redrawn(View view, Runnable call) {
		view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		call.run();
		return view.isDirty();
	}

	@Test
	public void exitsOnlyAfterTheCoreAsks() throws Exception {
		// exited is static, so it is cleared before anything can set it.
		TestApp.exited = false;
		Screen s = new Screen();
		// Ending the lifecycle without SetExit must not reach ExitApplication, and JniFirstRun
		// stays false.
		s.controller.pause().stop().destroy();
		assertFalse(TestApp.exited);
		assertFalse(s.frame.JniFirstRun());
		s = new Screen();
		// After SetExit, the same teardown must reach TestApp's ExitApplication, and JniFirstRun
		// then reports true.
		MainFrame.SetExit();
		s.controller.pause().stop().destroy();
		assertTrue(TestApp.exited);
		assertTrue(s.frame.JniFirstRun());
	}

	@Test
	public void webMarginsSetThePanelsMargins() throws Exception {
		Screen s = new Screen();
		s.touch(button(2));
		// The first argument becomes the top margin and the second the bottom margin, on both the
		// NW and LIST views.
		MainFrame.SetWebMargin(40, 50);
		for (int id : new int[] { Screen.NW, Screen.LIST }) {
			LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) s.view(id).getLayoutParams();
			assertEquals(40, margins.topMargin);
			assertEquals(50, margins.bottomMargin);
		}
	}

	@Test
	public void networkKinds() throws Exception {
		Screen s = new Screen();
		ConnectivityManager net = (ConnectivityManager) s.frame.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connected(ConnectivityManager.TYPE_MOBILE, true);
		NetworkInfo wifi = connected(ConnectivityManager.TYPE_WIFI, true);
		// No active network gives -1, an active mobile network gives 1, and an active wifi network
		// with mobile disconnected gives 2.
		shadowOf(net).setActiveNetworkInfo(null);
		assertEquals(-1, s.frame.checkNetworkInfo());
		shadowOf(net).setActiveNetworkInfo(mobile);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertEquals(1, s.frame.checkNetworkInfo());
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, connected(ConnectivityManager.TYPE_MOBILE, false));
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(net).setActiveNetworkInfo(wifi);
		assertEquals(2, s.frame.checkNetworkInfo());
	}

	/**
	 * Builds a NetworkInfo of the given type with subtype 0, available, and in the CONNECTED or
	 * DISCONNECTED state to match the flag.
	 */
	static NetworkInfo connected(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void deviceIdIsTheImeiElseTheMac() throws Exception {
		Screen s = new Screen();
		TelephonyManager phone = (TelephonyManager) s.frame.getSystemService(Context.TELEPHONY_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("a0:b1:c2:d3:e4:f5");
		shadowOf((WifiManager) s.frame.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// With no IMEI, the id falls back to the wifi MAC with its colons removed:
		// "a0:b1:c2:d3:e4:f5" becomes "a0b1c2d3e4f5". A null line number comes back as "".
		shadowOf(phone).setDeviceId(null);
		shadowOf(phone).setLine1Number(null);
		assertEquals("a0b1c2d3e4f5", s.frame.getDevId());
		assertEquals("a0b1c2d3e4f5", s.frame.getDevMac());
		assertEquals("", s.frame.getPhoneNo());
		// Once the telephony shadow has an IMEI, a newly built Screen must return it as the device
		// id.
		shadowOf(phone).setDeviceId("356938035643809");
		assertEquals("356938035643809", new Screen().frame.getDevId());
	}

	@Test
	public void md5TakesEveryByteOfTheText() {
		// The text is multibyte, so the expected digest covers its encoded bytes rather than its
		// chars; the result is 32 lowercase hex digits.
		assertEquals("275bf318ab7c49d6cbbcf2f4827d334a", MainFrame.md5("示例证券"));
	}

	@Test
	public void localIpAddressIsTheFirstNonLoopbackIpv4() throws Exception {
		int ip = new Screen().frame.getLocalIpAddress();
		// The test reads the int high byte first, so 0x0A000002 would be 10.0.0.2.
		InetAddress address = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ip).array());
		// A nonzero result must be a non-loopback address owned by some interface. A result of 0
		// is accepted only when every interface address is loopback or not 4 bytes long.
		if (ip != 0)
			assertTrue(!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) != null);
		else
			assertTrue(Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
					.flatMap(i -> Collections.list(i.getInetAddresses()).stream())
					.allMatch(a -> a.isLoopbackAddress() || a.getAddress().length != 4));
	}
}
