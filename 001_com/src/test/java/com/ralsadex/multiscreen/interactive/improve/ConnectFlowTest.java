package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.std.av.renderer.MediaRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.tv.KaraokeVersionPart;
import standin.tv.TvStandIn;

/**
 * MainService, started as BootCompletedReceiver starts it before the hub has run, finds the TV
 * stand-in on loopback, connects it and shares its IP and karaoke version with the karaoke app;
 * choosing it in ConnectActivity connects it and connectpanelActivity shows it. A TV that has gone
 * away takes the not-connected path.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectFlowTest {
	private TvStandIn tv;
	private ServiceController<MainService> service;
	private ServiceController<NetThreadHelper> discovery;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		tv = new TvStandIn(); // set first, so that @After stops what started if a port is taken
		tv.start();
	}

	@After
	public void tearDown() {
		tv.stop();
		if (service != null) {
			service.destroy();
		}
		if (discovery != null) {
			discovery.destroy();
		}
	}

	@Test
	public void findsChoosesAndConnectsTheTv() throws Exception {
		main.ct = null; // a boot start: the hub has not run
		// The receiver starts MainService with an intent whose action is the service's class name,
		// as checked below.
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), started.getAction());
		// Robolectric binds nothing by itself: hand MainService's bindService the real discovery
		discovery = Robolectric.buildService(NetThreadHelper.class).create();
		// Any bind to NetThreadHelper gets the binder of the discovery service built above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NetThreadHelper.class),
				new ComponentName(app, NetThreadHelper.class), discovery.get().onBind(null));
		service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
		// one entry for the TV; the own protocol wins over DLNA at the same IP
		waitFor(() -> MainService.getDeviceList().size() == 1 && MainService.getDeviceList().get(0).getDeviceType() == 0);
		String name = MainService.getDeviceList().get(0).getName();
		// MainService connects the only TV by itself and shares its IP and karaoke version
		waitFor(() -> "127.0.0.1".equals(read("shared_ip_info.dat")) && "Version 2".equals(read("kara_version_info.dat")));

		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		ListView list = (ListView) connect.findViewById(R.id.listview);
		// Builds the list rows so that getChildAt(0) exists.
		shadowOf(list).populateItems();
		assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.Devicetitle)).getText().toString());
		shadowOf(list).performItemClick(0);
		// Runs the work that the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// the link is up when the TV answers the client-type query, as the remote control asks it
		waitFor(() -> MainService.sendCommand(159, "") && "MS801".equals(MainService.clienttype));
		assertEquals(app.getString(R.string.Connected) + "  " + name, panelText());
		// The chosen TV's name is saved for the next start.
		assertEquals(name, new ConnectInfo(app).GetConnectInfoFromFile());
		assertTrue(broadcast("TCLDevConnect"));

		// the TV goes away; choosing it again ends in "not connected"
		tv.stop();
		shadowOf(list).performItemClick(0);
		waitFor(() -> broadcast("TCLDevDisconnect"));
		assertEquals(app.getString(R.string.connect_no), panelText());
		// The shared IP file is emptied, not removed: read() would give null for a missing file.
		assertEquals("", read("shared_ip_info.dat"));

		// two TVs that speak DLNA only; the chosen one goes away while the other stays
		MediaRenderer den = renderer("Other-TV-Den", 4005), hall = renderer("Other-TV-Hall", 4006);
		try {
			waitFor(() -> MainService.getDeviceList().size() == 1 && MainService.getDeviceList().get(0).getDeviceType() == 1
					&& MainService.getDeviceList().get(0).getName().startsWith("TCL-TV-"));
			String dlnaName = MainService.getDeviceList().get(0).getName();
			list = (ListView) Robolectric.buildActivity(ConnectActivity.class).setup().get().findViewById(R.id.listview);
			shadowOf(list).populateItems();
			shadowOf(list).performItemClick(0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, SearchDeviceService.getDeviceType());
			assertEquals(app.getString(R.string.Connected) + "  " + dlnaName, panelText());
			// Otherwise the earlier TCLDevDisconnect would satisfy the wait below at once.
			shadowOf(app).clearBroadcastIntents();
			(dlnaName.endsWith("Den") ? den : hall).stop();
			waitFor(() -> broadcast("TCLDevDisconnect"));
			// Only checks that the chosen TV is no longer shown as connected, not which text
			// replaces it.
			assertNotEquals(app.getString(R.string.Connected) + "  " + dlnaName, panelText());
		} finally {
			// Stops both, whichever is still running.
			den.stop();
			hall.stop();
		}
	}

	private static MediaRenderer renderer(String name, int port) {
		MediaRenderer r = new MediaRenderer();
		r.setFriendlyName(name);
		r.setHTTPPort(port);
		r.start();
		return r;
	}

	@Test
	public void aTvThatSendsNoVersionGetsTheFallbackVersion() throws Exception {
		// Unlike the boot test, the hub has run here.
		main.ct = app;
		tv.karaokeVersion.stop();
		KaraokeVersionPart silent = new KaraokeVersionPart(""); // accepts on 6844, closes without sending
		silent.start();
		try {
			SearchDeviceService.SetDeviceIP("127.0.0.1");
			// With no version sent, the fallback "Version 1" is stored.
			waitFor(() -> "Version 1".equals(read("kara_version_info.dat")));
		} finally {
			silent.stop();
		}
	}

	private String panelText() {
		connectpanelActivity panel = Robolectric.buildActivity(connectpanelActivity.class).setup().get();
		// The status text is the second child of linearLayout1.
		return ((TextView) ((LinearLayout) panel.findViewById(R.id.linearLayout1)).getChildAt(1)).getText().toString();
	}

	/** Whether the app broadcast the action (a copy read: MainService's threads add to the list). */
	private boolean broadcast(String action) {
		return List.copyOf(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i -> action.equals(i.getAction()));
	}

	private String read(String file) throws Exception {
		File f = app.getFileStreamPath(file);
		// Null for a file never written, which is distinct from the empty text of an emptied one.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}
}
