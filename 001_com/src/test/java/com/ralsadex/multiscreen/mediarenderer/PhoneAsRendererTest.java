/*
 * Runs the phone's UPnP renderer and a control point in one process over loopback. The control
 * point searches until it lists the renderer's UDN, subscribes to it, and then sends play and
 * seek. The renderer hands these to Player, whose recorded calls are compared in order. State
 * events come back through the listener into states. Setup starts the renderer's server before the
 * controller, and teardown stops them the other way round.
 */
package com.ralsadex.multiscreen.mediarenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's renderer, handed a player, is found by a control point, plays what it is sent
 * and seeks where it is told, and reports PLAYING to the subscribed control point.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAsRendererTest {
	/** The player the renderer's caller hands in; it records what it is asked to do. */
	static class Player implements MediaPlayInterface {
		/**
		 * Calls in arrival order: prepare with its type, play with its URL, and seek with its
		 * position.
		 */
		final List<String> calls = new ArrayList<String>();

		public void preparePlay(String type) {
			calls.add("prepare " + type);
		}

		public void play(String url, int begin) {
			// The start position is not recorded, so only the URL is compared.
			calls.add("play " + url);
		}

		public void setVolume(int numValue) {
		}

		public void setMute(boolean isMute) {
		}

		public int getVolume() {
			// Reports the interface's default volume, so volume queries get a value.
			return PLAY_VOLUME_DEFAULT_VALUE;
		}

		public boolean getMute() {
			return false;
		}

		public void pause() {
		}

		public void stop() {
		}

		public void seek(long begin) {
			calls.add("seek " + begin);
		}

		public String getCurrentTransportActions() {
			return "Play,Stop";
		}

		public PLAY_STATE getPlayState() {
			return PLAY_STATE.STOPPED;
		}

		public PLAY_STATUS getPlayStatus() {
			return PLAY_STATUS.OK;
		}

		public long getCurPlayPosition() {
			return 0;
		}

		public long getMediaDuration() {
			return -1;
		}

		public List<String> getSupportedMediaType() {
			return null;
		}
	}

	private final Player player = new Player();
	/**
	 * Event lines in the form name=value. The listener writes them and the test loop reads them,
	 * so both lock the list.
	 */
	private final List<String> states = new ArrayList<String>();
	private MediaRenderer renderer;
	private MediaControl control;

	@Before
	public void startRendererAndController() {
		HostInterface.setInterface("127.0.0.1");
		// The same player is given to getInstance and, on the next line, as the callback.
		renderer = MediaRenderer.getInstance(player);
		renderer.setMediaPlayerCallBack(player);
		// The server must start before any control point can find it.
		assertTrue(renderer.startServer());
		control = new MediaControl(new MediaControl.ControlListener() {
			public void onDeviceAdded(Device dev) {
			}

			public void onDeviceRemoved(Device dev) {
			}

			public void onEventNotifyReceived(String uuid, long seq, String varName, String value) {
				synchronized (states) {
					states.add(varName + "=" + value);
				}
			}

			public void onDeviceDisconnected(String udn) {
			}
		});
		control.startController();
	}

	@After
	public void stopAll() {
		control.stopController();
		renderer.stopServer();
	}

	@Test
	public void urlSentByTheControlPointReachesThePlayer() throws Exception {
		String udn = null;
		// Searches again every half second for up to 15 s, until a listed renderer carries this
		// renderer's UDN.
		for (long end = System.currentTimeMillis() + 15000; udn == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
			control.search();
			ArrayList<MediaDevice> renderers = control.getAllDeviceByDeviceType(MediaControl.DEVICETYPE_MEDIARENDER,
					MediaControl.DEVICE_GET_MODE.LIST);
			for (int i = 0; renderers != null && i < renderers.size(); i++) {
				if (renderers.get(i).getUdn().equals(renderer.getUDN()))
					udn = renderer.getUDN();
			}
		}
		assertEquals(renderer.getUDN(), udn);
		// The subscription is what lets TransportState events reach onEventNotifyReceived.
		assertTrue(control.subscribeRenderer(udn));

		String url = "http://127.0.0.1:7983/sdcard/clip.mp4";
		assertEquals(MediaControl.OPERATION_OK, control.play(udn, new URL(url), MediaControl.VIDEO_TYPE));
		// VIDEO_TYPE reaches the player as the type Video, followed by the URL unchanged.
		assertEquals(List.of("prepare Video", "play " + url), player.calls);
		assertEquals(MediaControl.OPERATION_OK, control.seek(udn, 95000));
		// The seek position arrives unchanged as the third call.
		assertEquals("seek 95000", player.calls.get(2));
		// Events come asynchronously, so the test polls the list every 100 ms for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			synchronized (states) {
				if (states.contains("TransportState=PLAYING"))
					return;
			}
		}
		fail("no PLAYING event: " + states);
	}
}
