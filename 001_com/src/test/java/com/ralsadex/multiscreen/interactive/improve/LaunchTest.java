/*
 * Drives the app's start-up screens under Robolectric. Each test builds every activity by hand
 * from the intent the previous screen recorded, so the queues of started activities and services
 * are drained in the order the code starts them. Tile taps, pager drags and menu picks go through
 * helpers that idle the paused main looper, so work the app posted runs before the assertions. The
 * connected test hands a live NetThreadHelper to MainService and waits for TvStandIn on loopback.
 * MainService.socket is static and is cleared before each test, and whatever a test built is shut
 * down after it.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.multiscreen.guide.WhatsNewActivity;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;
import com.ralsadex.multiscreen.upgrade.UpgradeService;

import java.time.Duration;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.tv.TvStandIn;

/**
 * 001's start. The launcher from the manifest shows the splash, the guide on the first run
 * and main after it; main's tiles, its menu, and the services it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Robolectric's application for the test. Its shadow records every started activity and
	 * service in order, and the tests take them off one at a time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by the connected test, so tearDown checks it before stopping it.
	 */
	private TvStandIn tv;
	/**
	 * Built by startMainService. Tests that never start MainService leave it null.
	 */
	private ServiceController<MainService> service;
	/**
	 * The discovery service whose binder MainService receives when it binds. It is destroyed after
	 * the test.
	 */
	private ServiceController<NetThreadHelper> discovery;

	@Before
	public void setUp() {
		SearchDeviceService.InitDevice(app);
		// The socket is static and would outlive a test. Clearing it means each test starts with
		// no link, and the connected test waits to see it set again.
		MainService.socket = null;
		// From here the connectivity shadow reports a connected Wi-Fi network to every screen
		// built in the test.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, wifi);
	}

	@After
	public void tearDown() {
		if (service != null) {
			// Runs the service's onDestroy.
			service.destroy();
		}
		if (discovery != null) {
			discovery.destroy();
		}
		if (tv != null) {
			tv.stop();
		}
	}

	@Test
	public void firstRunShowsTheGuideThenMainAndTheSecondRunGoesStraightToMain() throws Exception {
		// launch has already idled a second of virtual time, so the launcher's start of the guide
		// is recorded by now.
		Activity splash = launch();
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(WhatsNewActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Robolectric only records starts. The guide is built here from the recorded intent and
		// then driven like a real screen.
		WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, guide).setup().get();
		whatsNew.findViewById(R.id.startBtn1).performClick();
		Intent toMain = shadowOf(app).getNextStartedActivity();
		assertEquals(main.class.getName(), toMain.getComponent().getClassName());
		assertTrue(whatsNew.isFinishing());

		// Building main starts two services, and the shadow returns them in start order.
		// MainService is started by its action only, and UpgradeService by its component.
		main hub = Robolectric.buildActivity(main.class, toMain).setup().get();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getAction());
		assertEquals(UpgradeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// There are 9 tiles on page 0 and 2 on page 1, 11 in all. This is why click maps a tile
		// number with / 9 and % 9.
		assertEquals(9, ((GridView) page(hub, 0)).getAdapter().getCount());
		assertEquals(2, page(hub, 1).getAdapter().getCount());
		// With no socket, both status fields show their not-connected texts.
		assertEquals(app.getString(R.string.disconnect_text), text(hub, R.id.textView2));
		LinearLayout state = (LinearLayout) hub.findViewById(R.id.linearLayout2);
		assertEquals(app.getString(R.string.connect_no), ((TextView) state.getChildAt(1)).getText().toString());

		// This launch shares the application with the first one, so it checks the path taken once
		// the guide has been passed.
		launch();
		assertEquals(main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachTileOpensItsScreenOrTakesItsNotConnectedBranch() throws Exception {
		// Tiles 3, 4, 7 and 9 open other apps. Installing their packages from this array lets main
		// start them.
		String[] packages = app.getResources().getStringArray(R.array.third_part_app_packages);
		for (int tile : new int[] { 3, 4, 7, 9 }) {
			install(packages[tile]);
		}
		// No TV is running, so tiles that need a link take their not-connected branch.
		main hub = Robolectric.buildActivity(main.class).setup().get();
		// The expected activity for each tile, by index. A null entry means the class comes from
		// the main-class array, or, for tiles 1 and 2, that nothing is started.
		String[] opens = { "tcl.smart.share.browse.BrowseActivity", null, null, null, null,
				"com.ralsadex.multiscreen.voiceassistant.VoiceAssistantActivity",
				"com.ralsadex.multiscreen.tvreturn.MainActivity", null,
				"com.ralsadex.multiscreen.interactive.improve.connectpanelActivity", null,
				"com.ralsadex.multiscreen.webvideo.SitesChooseActivity" };
		for (int tile = 0; tile < 11; tile++) {
			// Tile 9 is the first slot of page 1. click always targets page tile / 9, but the
			// pager has to be moved there first.
			if (tile == 9) {
				swipeToSecondPage(hub);
			}
			click(hub, tile);
			// This is null when the tile only showed a toast or an alert.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (tile == 1) {
				assertNull(started);
				assertEquals(app.getString(R.string.connect_wait), ShadowToast.getTextOfLatestToast());
			} else if (tile == 2) {
				// the game's app is not on the phone and this app does not carry it
				assertNull(started);
				assertEquals(app.getString(R.string.PadTvNoApp), alertText());
			} else {
				// For example, tile 7 has null here, so its expected class is entry 7 of the
				// main-class array.
				String cls = opens[tile] != null ? opens[tile] : getMainClass(tile);
				assertEquals("tile " + tile, cls, started.getComponent().getClassName());
				// Tile 4 must also target the karaoke package itself, not only a class of the same
				// name.
				if (tile == 4) {
					assertEquals(new ComponentName("com.ralsadex.kwktv", "com.ralsadex.kwktv.MainActivity"), started.getComponent());
				}
			}
		}
		// the game's app on the phone, but no TV: the not-connected alert
		install("com.aibelive.aiwi");
		// Swipe back to page 0, where tile 2 sits in slot 2.
		swipeToFirstPage(hub);
		click(hub, 2);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.tips_DisConnectTV), alertText());
		// no karaoke app: the install path, which finds no carried apk
		shadowOf(app.getPackageManager()).deletePackage("com.ralsadex.kwktv");
		// With the package removed, tile 4 cannot start it and ends at the alert.
		click(hub, 4);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.PadTvNoApp), alertText());
	}

	@Test
	public void withTheTvConnectedTheTilesReachIt() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		tv = new TvStandIn().start();
		// Tile 2 only reaches the TV when the game's package is installed.
		install("com.aibelive.aiwi");
		main hub = Robolectric.buildActivity(main.class).setup().get();
		// This must come after main is built, because it takes the MainService start that main's
		// setup recorded.
		startMainService();
		// Discovery runs off the test thread, so the test polls until the TV shows up in
		// MainService's list.
		waitFor(() -> ownProtocolTv() >= 0);
		int row = ownProtocolTv();
		// The row's name is the text main shows once connected.
		String name = MainService.getDeviceList().get(row).getName();

		// menu, connect: ConnectActivity, where the user picks the TV
		assertEquals(ConnectActivity.class.getName(), menu(hub, R.id.menu1).getComponent().getClassName());
		// The menu call above only checked that main starts ConnectActivity. A fresh one is built
		// here to pick the TV.
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		ListView list = (ListView) connect.findViewById(R.id.listview);
		// The ListView shadow lays out no rows by itself. Populating them first lets the click
		// reach the adapter's row.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(row);
		// main hears the link come up and shows the TV
		String connected = app.getString(R.string.Connected) + "  " + name;
		// The link comes up asynchronously, so the test waits for both the static socket and
		// main's status text.
		waitFor(() -> MainService.socket != null && connected.equals(text(hub, R.id.textView2)));

		click(hub, 1);
		assertEquals("tcl.smart.share.remotecontrol.TCL_RC_MainActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(hub, 2);
		// The TV must log this exact message before the game's main class is started on the phone.
		waitFor(() -> tv.netSocket.received.contains("000156com.aibelive.aiwi"));
		assertEquals(new ComponentName("com.aibelive.aiwi", getMainClass(2)),
				shadowOf(app).getNextStartedActivity().getComponent());
		click(hub, 6);
		// Tile 6 passes the chosen TV's address as the DeviceIP extra.
		assertEquals("127.0.0.1", shadowOf(app).getNextStartedActivity().getStringExtra("DeviceIP"));
	}

	@Test
	public void theMenuOpensConnectAboutTheGuideAndExits() throws Exception {
		// The controller is kept so that main can be paused at the end.
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		main hub = controller.get();
		assertEquals(ConnectActivity.class.getName(), menu(hub, R.id.menu1).getComponent().getClassName());
		Intent about = menu(hub, R.id.menu2);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity version = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version: 1.0", text(version, R.id.versionCode)); // the space stays
		assertEquals(WhatsNewActivity.class.getName(), menu(hub, R.id.menu4).getComponent().getClassName());
		// The exit entry starts nothing. Main shows a confirm dialog instead, which is read next
		// as the latest alert.
		assertNull(menu(hub, R.id.menu3));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quick_ok), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handler runs through the main looper before main finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.isFinishing());
		// leaving main stops the upgrade check
		controller.pause();
		// Pausing main is enough for the stop of UpgradeService to be recorded.
		assertEquals(UpgradeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void mainOffersTheCarriedKaraokeAppOverAnOlderOne() throws Exception {
		// An installed karaoke package at version name 0.9. The test expects UpgradeService to
		// answer this older version with its upgrade dialog.
		PackageInfo old = new PackageInfo();
		old.packageName = "com.ralsadex.kwktv";
		old.versionName = "0.9";
		shadowOf(app.getPackageManager()).installPackage(old);
		Robolectric.buildActivity(main.class).setup();
		shadowOf(app).getNextStartedService(); // MainService
		// UpgradeService is built from its own recorded start intent, and only onCreate is run.
		Robolectric.buildService(UpgradeService.class, shadowOf(app).getNextStartedService()).create();
		// The dialog may show after create returns, so the test polls for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.SW_upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Starts the launcher that the manifest names, the way the home screen does, past the splash. */
	private Activity launch() throws Exception {
		// Asks the package manager for the manifest's launcher intent, so the test follows
		// whatever activity is declared there.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name is loaded and narrowed to Activity because buildActivity needs a class,
		// not a name.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, intent).setup().get();
		// The main looper is paused. One second of virtual time lets work the launcher posted with
		// a delay run and record its next start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return splash;
	}

	/** Opens main's menu, picks an entry and hands its result back to main; returns what main started. */
	private Intent menu(main hub, int entry) {
		// Only key-up for MENU is sent. Main answers it by starting translucentButton for a
		// result.
		hub.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Intent forResult = shadowOf(app).getNextStartedActivity();
		ActivityController<translucentButton> menu = Robolectric.buildActivity(translucentButton.class, forResult).setup();
		menu.get().findViewById(entry).performClick();
		// Every menu entry must close the menu screen.
		assertTrue(menu.get().isFinishing());
		// The result code the menu set is passed back to main with no data.
		shadowOf(hub).receiveResult(forResult, shadowOf(menu.get()).getResultCode(), null);
		// Null when main reacts without starting anything, as it does for the exit entry.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The row of the TV stand-in that the own discovery found, or -1. */
	private static int ownProtocolTv() {
		java.util.List<MyDeviceInfo> found = MainService.getDeviceList();
		for (int i = 0; i < found.size(); i++) {
			// Type 0 at loopback marks the entry that this app's own discovery added for
			// TvStandIn. The first such row wins.
			if (found.get(i).getDeviceType() == 0 && "127.0.0.1".equals(found.get(i).getIp())) {
				return i;
			}
		}
		return -1;
	}

	private void startMainService() {
		// This is the start that main recorded, carrying MainService's action. It becomes the
		// service's own intent below.
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric binds nothing by itself: hand MainService's bindService the real discovery
		discovery = Robolectric.buildService(NetThreadHelper.class).create();
		// Any bind to an intent for NetThreadHelper now gets this live service's binder, so
		// MainService talks to the discovery created above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NetThreadHelper.class),
				new ComponentName(app, NetThreadHelper.class), discovery.get().onBind(null));
		// Runs onCreate, then onStartCommand with flags 0 and start id 1.
		service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
	}

	private static GridView page(main hub, int page) {
		// The page number is the ScrollLayout's child index, and each child is a GridView.
		return (GridView) ((ScrollLayout) hub.findViewById(R.id.scr)).getChildAt(page);
	}

	private static void click(main hub, int tile) {
		// Tile 10 gives page 1, slot 1. Tile 8 gives page 0, slot 8.
		int page = tile / 9;
		GridView grid = page(hub, page);
		// Position and id both take the slot within the page, and the grid's laid-out child for
		// that slot is the view.
		grid.performItemClick(grid.getChildAt(tile % 9), tile % 9, tile % 9);
		// Runs what the click posted, such as a toast, a dialog or a started screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void swipeToSecondPage(main hub) {
		drag(hub, 0.9f, 0.1f);
		// getCurScreen confirms that the drag crossed over to the other page.
		assertEquals(1, ((ScrollLayout) hub.findViewById(R.id.scr)).getCurScreen());
	}

	private static void swipeToFirstPage(main hub) {
		drag(hub, 0.1f, 0.9f);
		assertEquals(0, ((ScrollLayout) hub.findViewById(R.id.scr)).getCurScreen());
	}

	/** A finger drawn across the pager, from and to fractions of its width. */
	private static void drag(main hub, float from, float to) {
		View pager = hub.findViewById(R.id.scr);
		// For a 480-pixel pager, dragging from 0.9 to 0.1 goes down at 432, moves to 240 and then
		// 48, and lifts at 48.
		float w = pager.getWidth();
		// All four events share this down time. Each one is 50 ms after the last, at a fixed y of
		// 50.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * (from + to) / 2, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * to, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * to, 50, 0));
		// Lets the pager's scroll settle before getCurScreen is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String getMainClass(int tile) {
		// Indexed by tile, parallel to the third_part_app_packages array.
		return app.getResources().getStringArray(R.array.third_part_app_packages_mainclass)[tile];
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Only the package name is set. The next line registers the package as installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the app's own alert (alert.java), the latest dialog shown. */
	private static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The app's alert has its own layout, so the message is child 0 of id_recordlayout rather
		// than the dialog's standard message.
		return ((TextView) ((LinearLayout) dialog.findViewById(R.id.id_recordlayout)).getChildAt(0)).getText().toString();
	}
}
