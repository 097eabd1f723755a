/*
 * Full-screen activity that hands input, lifecycle and rotation events to the native library and
 * overlays a row of web panes on the main frame layout. The native side picks what to show: after
 * a consumed touch-up, nativeOpenUrl returns a flag, and openUrl uses it to rearrange the panes,
 * load a page, navigate history or hide the row. Pages load through loadurl, WebFB or loadurlcfjh.
 * Each posts message 0 to the shared static handler to show a spinner, and the chrome clients post
 * 1 at full progress to hide it. Static fields carry the layout, the last loaded URI and the draw
 * and exit flags across activity instances. Helpers report network state, device identifiers, the
 * IPv4 address and an MD5 hex digest.
 */
package com.RenbeTec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class MainFrame extends Activity {

	private static final int NWWEBVIEWID = 1;
	private static final int INDEXWEBVIEWID = 2;
	private static final int WEBLISTID = 3;
	private static final int LLAYOUTID = 4;

	/**
	 * Root layout looked up from R.layout.mainview; its child at index 0 is the surface that
	 * invalidateRect repaints.
	 */
	private static FrameLayout fLayout = null;
	/**
	 * Horizontal row holding a side pane (weblist or indexWebView) and nwWebView; it is added to
	 * or removed from fLayout to show or hide the web area.
	 */
	private static LinearLayout lLayout = null;

	/**
	 * Last flag passed to openUrl. Because it is static, a recreated activity replays it in
	 * onCreate.
	 */
	private static int g_Uriflag = 0;
	/**
	 * URI last loaded into nwWebView; openUrl skips a reload when the new URI equals it, and
	 * setting it to null forces the next load.
	 */
	private static String strUri = null;

	/**
	 * Cleared in onPause and set in onResume, so invalidateRect does nothing while the activity is
	 * paused.
	 */
	static boolean bDrawFlag = true;

	/**
	 * Static, so native creation and asset copying in onCreate run once per process even if the
	 * activity is recreated, for example after rotation.
	 */
	static boolean bfirstrun = true;
	/**
	 * Set through SetExit; only then does onDestroy ask the native side whether to shut the
	 * application down.
	 */
	static boolean m_bExit = false;

	private static WebView nwWebView;
	private static WebView indexWebView;
	private static ListView weblist;

	private static int g_topMargin = 0;
	private static int g_bottomMargin = 0;
	private static LinearLayout.LayoutParams nwWebViewParams;
	private static LinearLayout.LayoutParams sidePaneParams;

	private static ProgressDialog pd;
	/**
	 * Spinner control: message 0 shows pd and message 1 hides it. It is replaced in every
	 * onCreate, so it always targets the newest dialog.
	 */
	private static Handler handler;

	/**
	 * Handed to the native layer in nativeHandleOnCreate; each message it receives is forwarded
	 * unchanged to nativeHandleOnMessage on the main thread.
	 */
	public Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			nativeHandleOnMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("RenbeTec");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		Log.e("sdkVersion:", String.valueOf(sdkVersion));
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		boolean bLandscape = false;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bLandscape = true;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bLandscape = false;
		}
		// The native side is created before the views, so openUrl below can already depend on its
		// state.
		if (bfirstrun) {
			nativeHandleOnCreate(m_Handler, bLandscape);
			initDefaultFile();
		}

		fLayout = findViewById(R.id.MainFrameLayout);

		lLayout = new LinearLayout(this);
		lLayout.setId(LLAYOUTID);
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		weblist = new ListView(lLayout.getContext());

		weblist.setId(WEBLISTID);
		weblist.setBackgroundColor(Color.GRAY);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		HashMap<String, String> map3 = new HashMap<String, String>();
		map1.put("User_Name", "示例证券");
		map2.put("User_Name", "专家在线");
		map3.put("User_Name", "软件操作向导");
		// Only map1 is put in the list, so the adapter shows a single row.
		list.add(map1);
		SimpleAdapter listAdapter = new SimpleAdapter(this, list,
				R.layout.weblistview, new String[] { "User_Name" },
				new int[] { R.id.list_UserName });
		weblist.setAdapter(listAdapter);

		// Row position selects one of three fixed portal pages for nwWebView, and history is kept.
		weblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String uri = null;
				switch (position) {
				case 0:
					uri = "http://www.broker.example/cgi-bin/BuessinAction?group_id=11";
					break;
				case 1:
					uri = "http://www.securities.example/cgi-bin/help/ExpertOnline?function=ForwardMain&id=8";
					break;
				case 2:
					uri = "http://www.securities.example/cgi-bin/phonebond/PhoneBond?function=ShowGpadHelp&id=1";
					break;
				}
				if (uri != null)
					loadurl(nwWebView, uri, false);
			}
		});

		sidePaneParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		sidePaneParams.topMargin = 54;
		sidePaneParams.bottomMargin = 62;
		sidePaneParams.weight = 700;

		nwWebViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		nwWebViewParams.topMargin = 54;
		nwWebViewParams.bottomMargin = 62;
		nwWebViewParams.weight = 325;

		nwWebView = initWebView(NWWEBVIEWID);
		lLayout.addView(nwWebView, nwWebViewParams);

		indexWebView = new WebView(this);
		indexWebView.setId(INDEXWEBVIEWID);
		indexWebView.getSettings().setJavaScriptEnabled(true);
		indexWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		indexWebView.setInitialScale(0);
		// The arguments are passed straight to measure as raw measure specs.
		indexWebView.measure(0x00000046, 0x00000032);
	    indexWebView.getSettings().setBuiltInZoomControls(true);
		indexWebView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override=true;
				if (url.indexOf("nologin") != -1 || url.indexOf("qnbmenu") != -1) {
					if (url.indexOf("qnbmenu") != -1)
					{
						loadurl(view, url, false);
					}
					else
					{
						strUri = null;
						nativeLoginJy();
						fLayout.removeView(lLayout);
						override=false;
					}
				} else {
					loadurl(nwWebView, url.replaceFirst("http://www.treeid/in", ""), false);
				}
				return override;
			}

		});

		indexWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100)
					handler.sendEmptyMessage(1);
				super.onProgressChanged(view, progress);
			}
		});

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages are ignored if the main thread has been interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		setContentView(R.layout.mainview);
		// The frame is looked up again after setContentView, because that call installs the layout
		// that contains MainFrameLayout.
		fLayout = findViewById(R.id.MainFrameLayout);
		// Passing bCreate as true means a saved flag of 0 leaves the screen untouched. Any other
		// saved flag rebuilds the web row on the new layout.
		openUrl(g_Uriflag, true);
		// Cleared after the replay, so the next openUrl reloads its URI even if it matches the
		// previous one.
		strUri = null;
		bfirstrun = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		if (m_bExit) {
			// The native side decides whether the whole process should end. If it should,
			// App.ExitApplication finalizes the native side and calls System.exit.
			boolean bExitApp = nativeHandleOnDestroy();
			if (bExitApp) {
				App theApp = (App) getApplicationContext();
				theApp.ExitApplication();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
		// HOME and MENU return false without reaching the native handler.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
			result = false;
			break;
		// BACK hides the web row and then falls through into default, so the native handler still
		// sees the key.
		case KeyEvent.KEYCODE_BACK:
			fLayout = findViewById(R.id.MainFrameLayout);
			View lLayoutView = fLayout.findViewById(LLAYOUTID);
			if (lLayoutView != null) {
				fLayout.removeView(lLayoutView);
			}
		default:
			// If the native side consumes the key, false is returned. Otherwise the Activity
			// default handles it.
			if (!nativeHandleKeyDown(keyCode, event))
				result = super.onKeyDown(keyCode, event);
			else
				result = false;
			break;
		}
		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A key the native side consumes returns false, and only unconsumed keys reach the
		// superclass.
		if (nativeHandleKeyUp(keyCode, event))
			return false;
		return super.onKeyUp(keyCode, event);
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// Only the event's character string is passed on. If the native side accepts it, the event
		// counts as handled.
		if (nativeHandleKeyMultiple(event.getCharacters()))
			return true;
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	// TOUCH EVENT
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		int nPointerCount = event.getPointerCount();
		// Each pointer's index, id and position are sent first, so the native side has all
		// coordinates before nativeHandleTouch gets the action.
		for (int i = 0; i < nPointerCount; i++) {
			int nPointerID = event.getPointerId(i);
			float x = event.getX(i);
			float y = event.getY(i);
			nativeHandleTouchInfo(i, nPointerID, x, y);
		}
		int Action = event.getAction();
		if (nativeHandleTouch(Action, event.getPointerCount(), event.getX(),
				event.getY())) {
			// The action is compared raw, so only a plain ACTION_UP without pointer bits opens a
			// URL. The native side then supplies the flag, for example 5 to go forward.
			if (Action == MotionEvent.ACTION_UP) {
				g_Uriflag = nativeOpenUrl();
				openUrl(g_Uriflag, false);
			}
		} else
			handled = super.onTouchEvent(event);
		return handled;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean bLandscape = false;
		// An orientation that is neither landscape nor portrait is reported as portrait (false).
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bLandscape = true;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bLandscape = false;
		}
		nativeHandleOnRotation(bLandscape);
	}

	public void onResume() {
		super.onResume();
		bDrawFlag = true;
		// Resuming re-enables drawing and activates the native side; onPause reverses both.
		nativeSetActive(true);
	}

	public void onPause() {
		super.onPause();
		bDrawFlag = false;
		nativeSetActive(false);
	}

	/**
	 * Flags 1, 2, 3, 4 and 9 choose a URI and a pane layout, then make sure the row is attached. 5
	 * and 6 move forward or back in history, 7 reloads, and 8 closes through the native side and
	 * hides the row. Zero or a negative flag hides the row, except during onCreate. For example,
	 * flag 3 removes both side panes and loads the index page into nwWebView alone.
	 */
	private void openUrl(int nUriflag, boolean bCreate) 
	{
		// During creation, flag 0 keeps whatever the fresh layout shows instead of removing the
		// row.
		if (bCreate && nUriflag == 0) 
		{
			return;
		}
		if (nUriflag > 0) 
		{
			String uri = null;
			switch (nUriflag) 
			{		
			case 1:
				uri = "http://www.broker.example/cgi-bin/BuessinAction?group_id=11";
				break;
			case 9:
				uri = "http://www.broker.example/cgi-bin/BuessinAction?group_id=11";
				break;
			case 3:
				uri = "http://broker.example/main/index/index.shtml";
				break;
			case 2:
				uri = "http://www.broker.example/cgi-bin/BuessinAction?group_id=11";
				break;
			case 4:
				// Flag 4 takes its URI from the native side rather than a fixed address.
				uri = nativeGetUrl();
				break;
			case 6:
				// History moves only when a step exists, and each return skips the URI load and
				// row attachment below.
				if (nwWebView.canGoBack()) {
					WebFB(nwWebView, false);
				}
				return;
			case 5:
				if (nwWebView.canGoForward()) {
					WebFB(nwWebView, true);
				}
				return;
			case 7:
				nwWebView.reload();
				return;
			case 8:
				nativeclosexgzx();
				fLayout.removeView(lLayout);
				return;
			}
			if (nUriflag == 1) 
			{
				// Flag 1 swaps weblist for indexWebView and loads the login page into it.
				// loadurlcfjh fills the page's two placeholders.
				if (lLayout.findViewById(WEBLISTID) != null) 
				{
					lLayout.removeView(weblist);
				}
				if (lLayout.findViewById(INDEXWEBVIEWID) == null) 
				{
					lLayout.addView(indexWebView, sidePaneParams);
				}
				loadurlcfjh(indexWebView, "https://portal.example/qnblogin?k=tdx_zszqcode1&md=tdx_zszqcode2&agent=ipad", false);
			} 
			else 
			{
				if (nUriflag == 2) 
				{
					// All views are removed first, so the following null check always passes and
					// the row becomes weblist followed by nwWebView.
					lLayout.removeAllViews();
					if (lLayout.findViewById(WEBLISTID) == null) 
					{
						lLayout.addView(weblist, sidePaneParams);
						lLayout.addView(nwWebView, nwWebViewParams);
					}
				} 
				else 
				{
					if (nUriflag == 3) 
					{
						if (lLayout.findViewById(INDEXWEBVIEWID) != null) 
						{
							lLayout.removeView(indexWebView);
						}
						if (lLayout.findViewById(WEBLISTID) != null) 
						{
							lLayout.removeView(weblist);
						}
					} 
					else 
					{
						if( nUriflag == 9)
						{
							if (lLayout.findViewById(INDEXWEBVIEWID) != null) 
							{
								lLayout.removeView(indexWebView);
							}
							if (lLayout.findViewById(WEBLISTID) != null) 
							{
								lLayout.removeView(weblist);
							}
						} 
						else 
						{
							if (nUriflag == 4) 
							{
								if (lLayout.findViewById(INDEXWEBVIEWID) != null) 
								{
									lLayout.removeView(indexWebView);
								}
								if (lLayout.findViewById(WEBLISTID) != null) 
								{
									lLayout.removeView(weblist);
								}
							}
						}
					}
				}
			}
			// The main pane reloads only when the URI changes; flag 1 also fills placeholders
			// through loadurlcfjh. Either load clears history.
			if (strUri == null || strUri.compareTo(uri) != 0) 
			{
				strUri = uri;
				if (nUriflag == 1) 
				{
					loadurlcfjh(nwWebView, strUri, true);
				} 
				else 
				{
					loadurl(nwWebView, strUri, true);
				}
			}
			fLayout = findViewById(R.id.MainFrameLayout);
			// The row is attached only once, so repeated flags do not add it twice.
			if (fLayout.findViewById(LLAYOUTID) == null) 
			{
				fLayout.addView(lLayout);
			}
		} 
		else 
		{
			fLayout = findViewById(R.id.MainFrameLayout);
			View lLayoutView = fLayout.findViewById(LLAYOUTID);
			if (lLayoutView != null) 
			{
				fLayout.removeView(lLayoutView);
			}
		}
	}

	/**
	 * Runs only on the first onCreate. When the native side reports a first run, it reads every
	 * top-level asset except the images, sounds and webkit entries and passes each file's bytes to
	 * JniRedirectFile. If the asset list fails, nothing is copied. A file that fails to read is
	 * logged and skipped.
	 */
	public void initDefaultFile() {
		String[] files;
		try {
			files = getResources().getAssets().list("");
		} catch (IOException e1) {
			return;
		}
		if (JniFirstRun()) {
			for (int i = 0; i < files.length; i++) {
				try {
					String fileName = files[i];
					if (fileName.compareTo("images") == 0
							|| fileName.compareTo("sounds") == 0
							|| fileName.compareTo("webkit") == 0)
						continue;
					InputStream in = getResources().getAssets().open(fileName);
					// The buffer is sized from available(), and readFully fills it completely or
					// throws.
					byte[] buffer = new byte[in.available()];
					new DataInputStream(in).readFully(buffer);
					in.close();
					JniRedirectFile(fileName, buffer, buffer.length);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts the load to the UI thread, so callers on any thread can use it. The spinner is shown
	 * first, and history is cleared after loadUrl when clearHis is true.
	 */
	public void loadurl(final WebView view, final String url, final boolean clearHis) {
		runOnUiThread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				view.loadUrl(url);
				if (clearHis)
					view.clearHistory();
			};
		});
	}

	/**
	 * Moves forward when flag is true and back when it is false, showing the spinner first.
	 */
	public void WebFB(final WebView view, final boolean flag) {
		runOnUiThread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				if (flag)
					view.goForward();
				else
					view.goBack();
			};
		});
	}

	private static char[] hextable = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first. Adding 256 and masking
	 * with 0xFF gives the unsigned value, so byte -1 becomes 255 and then "ff".
	 */
	public static String byteArrayToHex(byte[] array) {
		String s = "";
		for (int i = 0; i < array.length; ++i) {
			int di = array[i] + 256 & 0xFF;
			s += hextable[(di >> 4) & 0x0F];
			s += hextable[di & 0x0F];
		}
		return s;
	}

	/**
	 * Returns the hex digest of the string's default-charset bytes. If the algorithm is
	 * unavailable, the input is returned unchanged.
	 */
	public static String digest(String s, String algorithm) {
		MessageDigest m;
		try {
			m = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return s;
		}
		m.update(s.getBytes());
		s = byteArrayToHex(m.digest());
		return s;
	}

	public static String md5(String s) {
		return digest(s, "MD5");
	}

	/**
	 * Builds a pane that sends every followed link back through loadurl in the same view, which
	 * shows the spinner; returning true stops the WebView's own handling.
	 */
	public WebView initWebView(final int viewID) {
		final WebView view = new WebView(this);
		view.setId(viewID);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setPluginsEnabled(true);
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		view.measure(0x00000046, 0x00000032);
		view.getSettings().setBuiltInZoomControls(true);
		view.setInitialScale(0);
		view.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				loadurl(view, url, false);
				return true;
			}

		});

		view.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100)
					handler.sendEmptyMessage(1);
				super.onProgressChanged(view, progress);
			}
		});
		return view;
	}

	/**
	 * If nativeGetKhh or nativeGetMm is empty, both placeholders are deleted, so
	 * "k=tdx_zszqcode1&md=tdx_zszqcode2" becomes "k=&md=". Otherwise tdx_zszqcode1 becomes
	 * nativeGetBase64Khh's result and tdx_zszqcode2 becomes the MD5 hex of that result. The native
	 * strings are read on the calling thread, and only the load is posted to the UI thread.
	 */
	public void loadurlcfjh(final WebView view, final String url, final boolean clearHis) {
		String tmpUrl = url;
		String strKhh = nativeGetKhh();
		String strMm = nativeGetMm();

		if (strKhh.length() == 0
				|| strMm.length() == 0)
		{
			tmpUrl = tmpUrl.replace("tdx_zszqcode1", "");
			tmpUrl = tmpUrl.replace("tdx_zszqcode2", "");
		} 
		else 
		{
			String encodedKhh = nativeGetBase64Khh();
			String encodedmd = md5(encodedKhh);
			tmpUrl = tmpUrl.replace("tdx_zszqcode1", encodedKhh);
			tmpUrl = tmpUrl.replace("tdx_zszqcode2", encodedmd);
		}
		final String realUrl = tmpUrl;

		runOnUiThread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				view.loadUrl(realUrl);
				if (clearHis)
					view.clearHistory();
			};
		});
	}

	/**
	 * Re-attaches the web row if it is not already on the frame.
	 */
	public void JyLoginSuc() {
		if (fLayout.findViewById(LLAYOUTID) == null)
			fLayout.addView(lLayout);
	}

	/**
	 * A value of -1 in any coordinate repaints the whole surface; otherwise only the given
	 * rectangle is repainted. Calls made while paused or before the layout exists are ignored.
	 */
	public static void invalidateRect(int left, int top, int right, int bottom) {
		if (bDrawFlag && fLayout != null)
		{
			if(left != -1 &&  top != -1 && right != -1 && bottom != -1)
			{
				fLayout.getChildAt(0).invalidate(left, top, right, bottom);
			}
			else
			{
				fLayout.getChildAt(0).invalidate();
			}
		}
	}
	
	public static void invalidateRect() {
		if (bDrawFlag && fLayout != null)
		{
			fLayout.getChildAt(0).invalidate();
		}
	}

	/**
	 * Updates the shared layout params of both panes. Views already laid out pick up the new
	 * margins on their next layout pass.
	 */
	public static void SetWebMargin(int topMargin, int bottomMargin) {
		g_topMargin = topMargin;
		g_bottomMargin = bottomMargin;
		if (nwWebViewParams != null) {
			nwWebViewParams.topMargin = topMargin;
			nwWebViewParams.bottomMargin = bottomMargin;
		}
		if (sidePaneParams != null) {
			sidePaneParams.topMargin = topMargin;
			sidePaneParams.bottomMargin = bottomMargin;
		}
	}

	public static void SetExit() {
		// lets onDestroy shut the native side and the application down
		m_bExit = true;
	}

	/**
	 * Returns -1 when no network is active, 1 when mobile data is connected, 2 when Wi-Fi is
	 * connected and 0 otherwise. Mobile is checked first, so if both are connected the result is
	 * 1.
	 */
	public int checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// state of wifi or 2/3G network
		{
			NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
			if (activeNetInfo == null)
				return -1;
		}
		// mobile 3G Data Network
		NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobNetInfo != null
				&& mobNetInfo.getState() == NetworkInfo.State.CONNECTED)
			return 1;
		// mobile WIFI Data Network
		NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo != null
				&& wifiNetInfo.getState() == NetworkInfo.State.CONNECTED)
			return 2;

		return 0;
	}

	private String imei = null;

	/**
	 * Cached after the first non-null result. It prefers the telephony device id and falls back to
	 * the Wi-Fi MAC without colons ("00:11:22:33:44:55" becomes "001122334455"). If both are null,
	 * the lookup runs again on the next call.
	 */
	public String getDevId() {
		if (imei == null) {
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
			if (imei == null) {
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				imei = info.getMacAddress();
				if (imei != null)
					imei = imei.replaceAll(":", "");
			}
		}
		return imei;
	}

	private String mac = null;

	/**
	 * Same caching as getDevId with the opposite preference: MAC without colons first, device id
	 * as the fallback.
	 */
	public String getDevMac() {
		if (mac == null) {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			if (mac != null)
				mac = mac.replaceAll(":", "");
			if (mac == null) {
				TelephonyManager telephonyManager = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				mac = telephonyManager.getDeviceId();
			}
		}
		return mac;
	}

	public int getLocalIpAddress() {
		int result = 0;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						byte[] ip = inetAddress.getAddress();
						if (ip.length == 4) {
							return ((ip[0] & 0xFF) << 24) + ((ip[1] & 0xFF) << 16)
									+ ((ip[2] & 0xFF) << 8) + (ip[3] & 0xFF);
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		return result;
	}

	/**
	 * An unavailable line number is returned as an empty string, never null.
	 */
	public String getPhoneNo() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String PhoneNo = mTelephonyMgr.getLine1Number();
		if (PhoneNo == null)
			PhoneNo = "";
		return PhoneNo;
	}

	/**
	 * Receives m_Handler and the starting orientation; it is called only on the first onCreate.
	 */
	public native void nativeHandleOnCreate(Handler handler,
			boolean bInitLandscape);

	public native boolean nativeHandleOnDestroy();

	public native void nativeOnResume();

	public native void nativeSetActive(boolean binit);

	public native void nativeHandleOnMessage(int nWhat, int nArg1, int nArg2,
			Object obj);

	public native boolean nativeHandleKeyDown(int nKeyCode, KeyEvent keyEvent);

	public native boolean nativeHandleKeyLongPress(int nKeyCode,
			KeyEvent keyEvent);

	public native boolean nativeHandleKeyUp(int nKeyCode, KeyEvent keyEvent);

	public native boolean nativeHandleKeyMultiple(String strCharacter);

	public native boolean nativeHandleTouch(int action, int nPointcnts, float fX, float fY);

	public native boolean nativeHandleTouchInfo(int Index, int id, float x, float y);

	public native void nativeHandleOnRotation(boolean bLandScape);

	public native boolean JniFirstRun();

	public native void JniRedirectFile(String name, byte[] buf, int size);

	public void javaTestPerformance() {
	}

	public native void nativeTestPerformance();

	/**
	 * Returns the flag that openUrl acts on after a consumed touch-up.
	 */
	public native int nativeOpenUrl();

	public native void nativeLoginJy();
	
	public native void nativeclosexgzx();

	public native String nativeGetUrl();

	public native String nativeGetKhh();

	public native String nativeGetMm();
	
	public native String nativeGetBase64Khh();
	
}
