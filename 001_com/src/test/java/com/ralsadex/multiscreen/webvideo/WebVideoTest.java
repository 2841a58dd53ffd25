/*
 * Drives the sites screen and the in-app browser under Robolectric and checks that a video found
 * on a page reaches TvStandIn. setUp starts PageStandIn and routes every plain http request of the
 * JVM to it through the standard proxy properties, so fixed site URLs are answered locally. Device
 * type and connect state live in static fields of SearchDeviceService and MainService, so each
 * test sets them first and tearDown resets them. The own-protocol test checks the command
 * TvStandIn receives, and the DLNA test finds the renderer by SSDP and checks what it fetched.
 */
package com.ralsadex.multiscreen.webvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetSocket;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.page.PageStandIn;
import standin.tv.DlnaRenderer;
import standin.tv.TvStandIn;

/**
 * The sites screen keeps the sites opened; a video found on a web page goes to the TV by the
 * own protocol (an HTML5 page, its script played by the test) and by DLNA (a watch page read by
 * YoutubeUrlParser through the page stand-in; with no TV connected, the push only says so, and
 * the same page pushes once a TV is connected).
 */
@RunWith(RobolectricTestRunner.class)
public class WebVideoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PageStandIn pages;
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		pages = new PageStandIn(0).start();
		// With these standard properties, HttpURLConnection sends requests for any http host to
		// PageStandIn on the port read back from it, so a fixed URL such as the watch page is
		// answered locally.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(pages.port()));
	}

	@After
	public void tearDown() throws Exception {
		// Cleared first so that later test classes in the same JVM do not send requests to a proxy
		// that has stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// The connect state is static, so resetting it keeps the next test from starting as
		// connected.
		setConnected(false);
		// The socket and the remote controller are static and outlive the test; stopping and
		// nulling them frees their threads and ports for the next test.
		if (MainService.socket != null) {
			MainService.socket.stop();
			MainService.socket = null;
		}
		if (MainService.rmc != null) {
			MainService.rmc.stopController();
			MainService.rmc = null;
			MainService.ms = null;
		}
		if (tv != null) {
			tv.stop();
		}
		pages.stop();
	}

	@Test
	public void openingASiteStoresAVisitThatTheCommonTabLists() {
		SitesChooseActivity sites = Robolectric.buildActivity(SitesChooseActivity.class).setup().get();
		GridView grid = (GridView) sites.findViewById(R.id.sites_gridview);
		// Before any site has been visited, the common tab lists nothing and shows a dialog
		// instead.
		sites.findViewById(R.id.button_common).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertNotNull(ShadowDialog.getLatestDialog());

		sites.findViewById(R.id.button_recommend).performClick();
		assertEquals(14, grid.getAdapter().getCount());
		View youku = grid.getAdapter().getView(1, null, grid);
		// The click goes to the tile's image view, which is the view that starts the browser.
		youku.findViewById(R.id.webs_gridview_item_image).performClick();
		Intent web = shadowOf(sites).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.youku.com", web.getStringExtra("URL"));

		// Back on the common tab, the one site just visited is now listed first.
		sites.findViewById(R.id.button_common).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(app.getString(R.string.text_youku), ((SiteInfo) grid.getAdapter().getItem(0)).getName());
	}

	@Test
	public void html5VideoOfAPageGoesToTheTvByTheOwnProtocol() throws Exception {
		tv = new TvStandIn().start();
		// Opens the own-protocol link to TvStandIn on loopback, and the test stops here if the
		// query fails.
		MainService.socket = new NetSocket("127.0.0.1");
		assertTrue(MainService.socket.QueryConnect());
		// Type 0 selects the own protocol for the push, while the DLNA test uses 1.
		SearchDeviceService.setDeviceType(0);
		setConnected(true);

		WebViewActivity web = open(pages.pageUrl()).get();
		// what the page's script hands over for its <video>: its src, here relative to the page
		WebView page = (WebView) web.findViewById(R.id.openNetworkWebView);
		((WebViewActivity.InJavaScriptLocalObj) shadowOf(page).getJavascriptInterface("local_obj"))
				.showSource("media/clip.mp4", PageStandIn.TITLE);
		// Runs the work that the interface call posted to the main thread, which is what shows the
		// detection bar.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.findViewById(R.id.onm_video_detected_bar).getVisibility());

		web.findViewById(R.id.onm_btn_push_to_tv).performClick();
		// The relative src "media/clip.mp4" is expected resolved against the page URL into
		// pages.videoUrl(), placed between the fixed prefix and the query marker.
		String play = "000134" + pages.videoUrl() + "?mtkUAString=";
		// The received list is copied before streaming, so the check reads a snapshot while the
		// TV's thread keeps appending.
		waitFor(() -> new ArrayList<>(tv.netSocket.received).stream().anyMatch(m -> m.startsWith(play)));
	}

	@Test
	public void watchPageVideoGoesToTheTvByDlna() throws Exception {
		tv = new TvStandIn().start();
		MainService.rmc = RemoteController.getInstance();
		MainService.ms = MediaServer.getInstance();
		// Waits until the renderer answers discovery and takes its UDN, so the push goes to that
		// device.
		String udn = findTv(MainService.rmc);
		SearchDeviceService.SetDeviceUuidID(udn);
		SearchDeviceService.setDeviceType(1);

		// with no TV connected the push only says so
		ActivityController<WebViewActivity> page = watchPage();
		page.get().findViewById(R.id.onm_btn_push_to_tv).performClick();
		// Still disconnected, the push only shows this toast.
		waitFor(() -> app.getString(R.string.disconnect_text).equals(ShadowToast.getTextOfLatestToast()));
		// the TV chosen on the connect screen, then back to the same page
		page.pause().stop();
		setConnected(true);
		page.restart().start().resume();
		page.get().findViewById(R.id.onm_btn_push_to_tv).performClick();
		waitFor(() -> tv.dlnaRenderer.getFetched() != null);
		assertEquals(64 * 1024, tv.dlnaRenderer.getFetched().length);
	}

	/** The user follows a link to a watch page. */
	private ActivityController<WebViewActivity> watchPage() {
		ActivityController<WebViewActivity> controller = open("http://www.youtube.com");
		WebViewActivity web = controller.get();
		WebView page = (WebView) web.findViewById(R.id.openNetworkWebView);
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		// Calling the client directly acts as a tap on a link, and the watch-page URL is what
		// makes the browser detect a video.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.youtube.com/watch?v=abc");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.findViewById(R.id.onm_video_detected_bar).getVisibility());
		return controller;
	}

	private ActivityController<WebViewActivity> open(String url) {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("URL", url);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	/** What choosing a TV on the connect screen sets. */
	private static void setConnected(boolean connected) throws Exception {
		// The setter is found as a declared method and made accessible before use; it is static,
		// so invoke takes a null target.
		Method m = SearchDeviceService.class.getDeclaredMethod("SetDeviceConnectState", boolean.class);
		m.setAccessible(true);
		m.invoke(null, connected);
		SearchDeviceService.SetDeviceName(connected ? "Room TV" : null);
	}

	private static String findTv(RemoteController rmc) throws Exception {
		// Polls every 500 ms for at most 15 seconds and asks for a fresh device list each round.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			rmc.refreshDevices();
			ArrayList<MediaDevice> renderers = rmc.getAllDeviceByDeviceType(MediaControl.DEVICETYPE_MEDIARENDER,
					MediaControl.DEVICE_GET_MODE.LIST);
			// The list can be null in a round before any renderer has answered, so that round is
			// skipped.
			for (int i = 0; renderers != null && i < renderers.size(); i++) {
				if (DlnaRenderer.NAME.equals(renderers.get(i).getName())) {
					return renderers.get(i).getUdn();
				}
			}
		}
		throw new AssertionError("TV not found by SSDP");
	}
}
