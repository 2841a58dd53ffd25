package tcl.smart.share.remotecontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.ralsadex.multiscreen.interactive.improve.BootCompletedReceiver;
import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.util.concurrent.Callable;

import org.cybergarage.net.HostInterface;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.tv.NetSocketPart;
import standin.tv.TvStandIn;

/**
 * The TV stand-in on loopback, found and chosen the way the app does it: MainService started as
 * BootCompletedReceiver starts it, the TV picked in ConnectActivity. Wi-Fi is up.
 */
public class ConnectedTv {
	public final TvStandIn tv = new TvStandIn();
	/** The TV end of the own-protocol link, answering the client-type query with the type given. */
	public NetSocketPart netSocket = tv.netSocket;
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MainService> service;
	private ServiceController<NetThreadHelper> discovery;

	/** Chooses the TV by the own protocol, with that client type, or, when it is null, as a DLNA TV. */
	public ConnectedTv connect(String clientType) throws Exception {
		// The DLNA stack is kept on loopback, where the TV listens.
		HostInterface.setInterface("127.0.0.1");
		tv.start();
		if (clientType == null) {
			tv.ownDiscovery.stop();
		} else if (!clientType.equals("MS801")) {
			tv.netSocket.stop();
			netSocket = new NetSocketPart(clientType);
			netSocket.start();
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.ct = app; // what main's onCreate does
		// The receiver starts MainService as a boot does; the intent it started is taken so the
		// service is built from it.
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		discovery = Robolectric.buildService(NetThreadHelper.class).create();
		// Binding NetThreadHelper hands back the binder of the service built here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NetThreadHelper.class),
				new ComponentName(app, NetThreadHelper.class), discovery.get().onBind(null));
		service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
		// A null client type means DLNA, listed as device type 1; any other value is listed as
		// type 0.
		final int type = clientType == null ? 1 : 0;
		waitFor(() -> MainService.getDeviceList().size() == 1 && MainService.getDeviceList().get(0).getDeviceType() == type);
		ListView list = (ListView) Robolectric.buildActivity(ConnectActivity.class).setup().get().findViewById(R.id.listview);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		if (clientType != null) {
			// The own protocol is ready once a socket exists, a command goes through and the TV's
			// client type has arrived.
			waitFor(() -> MainService.socket != null && MainService.sendCommand(159, "") && clientType.equals(MainService.clienttype));
		} else {
			// DLNA is ready once the remote control knows the address of the chosen device.
			waitFor(() -> MainService.rmc != null && MainService.rmc.getDeviceIpAddr(SearchDeviceService.GetDeviceUuidID()) != null);
		}
		return this;
	}

	public void stop() {
		tv.stop();
		// A replacement NetSocketPart is stopped here separately.
		if (netSocket != tv.netSocket) {
			netSocket.stop();
		}
		// Both are null when connect failed early or was never called.
		if (service != null) {
			service.destroy();
		}
		if (discovery != null) {
			discovery.destroy();
		}
	}

	/**
	 * Taps a tile of main's first page, as a user does, and returns the intent of the screen that
	 * the tap starts.
	 */
	public Intent tap(int tile) {
		main hub = Robolectric.buildActivity(main.class).setup().get();
		// The first child of scr is the first page of tiles.
		GridView firstPage = (GridView) ((ViewGroup) hub.findViewById(R.id.scr)).getChildAt(0);
		shadowOf(firstPage).populateItems();
		shadowOf(firstPage).performItemClick(tile);
		return shadowOf(hub).getNextStartedActivity();
	}

	/** A finger's touch event on the view, at x, y in it. */
	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are the same moment, with no meta keys.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Waits (a minute at most) for the condition, running the main looper meanwhile. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Checks every 100 ms, running the main looper between checks.
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
