package com.ralsadex.multiscreen.mediaserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tv.DlnaRenderer;
import standin.tv.TvStandIn;

/** M11's core: a file shared by the phone's media server goes to the DLNA TV by the phone's control point. */
@RunWith(RobolectricTestRunner.class)
public class ShareToDlnaTvTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private TvStandIn tv;
	private MediaServer ms;
	private RemoteController rmc;

	@Before
	public void startTvAndPhone() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		tv = new TvStandIn().start();
		ms = MediaServer.getInstance();
		ms.start();
		rmc = RemoteController.getInstance();
	}

	@After
	public void stopAll() {
		rmc.stopController();
		ms.stop();
		tv.stop();
	}

	@Test
	public void sharedFileIsFetchedAndPlayedByTheTv() throws Exception {
		byte[] clip = new byte[64 * 1024];
		new Random(11).nextBytes(clip);
		File file = folder.newFile("clip.mp4");
		Files.write(file.toPath(), clip);

		String tvUdn = null;
		for (long end = System.currentTimeMillis() + 15000; tvUdn == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
			rmc.refreshDevices();
			ArrayList<MediaDevice> renderers = rmc.getAllDeviceByDeviceType(MediaControl.DEVICETYPE_MEDIARENDER,
					MediaControl.DEVICE_GET_MODE.LIST);
			for (int i = 0; renderers != null && i < renderers.size(); i++) {
				if (DlnaRenderer.NAME.equals(renderers.get(i).getName()))
					tvUdn = renderers.get(i).getUdn();
			}
		}
		assertNotNull("TV found by SSDP", tvUdn);

		ArrayList<MediaServerItem> list = ms.getLocalItemList(file.getPath());
		assertEquals(1, list.size());
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("tcl_extrainfo_remotefilename", "clip.mp4");
		assertEquals(MediaControl.OPERATION_OK, rmc.playWithExtraInfo(ms.getUdn(), tvUdn, list, extra));

		awaitState(tvUdn, MediaControl.OPERATION_STATE_PLAYING);
		assertArrayEquals(clip, tv.dlnaRenderer.getFetched());
		awaitState(tvUdn, MediaControl.OPERATION_STATE_STOPPED);
	}

	private void awaitState(String udn, int state) throws InterruptedException {
		int now = rmc.getPlayState(udn);
		for (long end = System.currentTimeMillis() + 10000; now != state && System.currentTimeMillis() < end; Thread.sleep(100))
			now = rmc.getPlayState(udn);
		assertEquals(state, now);
	}
}
