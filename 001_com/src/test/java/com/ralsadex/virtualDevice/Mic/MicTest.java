/*
 * Checks the mic tab of SomaTabActivity against the mic part of TvStandIn on loopback. setUp
 * points the app's data directory at a temporary folder, binds MicRTSPService by hand and feeds
 * AudioRecord a fixed byte pattern, so the pipe file's bytes can be checked exactly. The TV's
 * reports arrive on a queue that awaitReport drains. The first test reads the WAV header in the
 * pipe and checks that writing stops after close_mic, and the second checks that with the mic part
 * stopped the drawer ends up closed.
 */
package com.ralsadex.virtualDevice.Mic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.multiscreen.somatosensorycontrol.activity.SomaTabActivity;
import com.ralsadex.virtualDevice.MicRTSPServer.IMicRTSPService;
import com.ralsadex.virtualDevice.MicRTSPServer.MicRTSPService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import standin.tv.TvStandIn;

/**
 * The mic tab of the air mouse's tabs. Opening its drawer readies the mic for the TV stand-in on
 * 9098; the TV's open_mic gets the mic's info and its RTSP address back and the recorded audio goes
 * into the pipe (native stand-in) until the TV's close_mic.
 */
@RunWith(RobolectricTestRunner.class)
public class MicTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private TvStandIn tv;
	private ActivityController<SomaTabActivity> tabs;
	private ServiceController<MicRTSPService> rtsp;

	@Before
	public void setUp() throws Exception {
		// The pipe file is looked up later under this root plus the package name.
		System.setProperty("virtualmic.dataDir", data.getRoot().getPath());
		tv = new TvStandIn();
		tv.start();
		main.ct = app; // what main's onCreate does
		SearchDeviceService.SetDeviceIP("127.0.0.1"); // what choosing the TV does
		// Robolectric binds nothing by itself: the manifest's service for the bind action
		Intent bind = new Intent(IMicRTSPService.class.getName());
		// resolveService finds the manifest entry for the bind action, and its package and class
		// are registered with the created service's binder, so bindService receives that binder.
		ServiceInfo info = app.getPackageManager().resolveService(bind, 0).serviceInfo;
		rtsp = Robolectric.buildService(MicRTSPService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.packageName, info.name), rtsp.get().onBind(bind));
		// the phone's microphone: a steady tone at 8000 samples of 16 bits a second
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try {
					// At 16000 bytes a second, size bytes take size / 16 milliseconds, so 1600
					// bytes sleep 100 ms and reads come at real-time pace.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					// Each read restarts the pattern 0, 1, ... 49 at offset, so the first audio
					// bytes after the header are 0 to 4.
					buffer[offset + i] = (byte) (i % 50);
				}
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		if (tabs != null) {
			tabs.pause().stop().destroy();
		}
		rtsp.destroy();
		tv.stop();
	}

	@Test
	public void theTvOpensTheMicAndGetsTheAudioUntilItClosesIt() throws Exception {
		MicActivity mic = micTab();
		mic.findViewById(R.id.handle).performClick();
		// Runs a simulated second of main-thread work, letting the drawer open and the posted mic
		// setup run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((SlidingDrawer) mic.findViewById(R.id.slidingDrawer1)).isOpened());
		assertEquals("usable", awaitReport("mic_info").get("status"));
		assertEquals("rtsp://127.0.0.1:8554/dft_a_pipe", awaitReport("rtsp_server_info").get("addr"));

		File pipe = new File(data.getRoot(), app.getPackageName() + "/dft_a_pipe");
		// This is 44 header bytes plus 8000 audio bytes, half a second at 16000 bytes a second.
		waitFor(() -> pipe.length() > 44 + 8000);
		byte[] audio = Files.readAllBytes(pipe.toPath());
		ByteBuffer header = ByteBuffer.wrap(audio, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
		assertEquals("WAVEfmt ", new String(audio, 8, 8, "US-ASCII"));
		// In the WAV header, offset 20 is the format (1 for PCM), offset 22 the channel count (1)
		// and offset 24 the sample rate (8000).
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(8000, header.getInt(24));
		// The byte rate is 8000 samples × 2 bytes = 16000, and offset 34 holds 16 bits a sample.
		assertEquals(16000, header.getInt(28));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(audio, 36, 4, "US-ASCII"));
		// The data chunk's size field holds Integer.MAX_VALUE rather than a real length.
		assertEquals(Integer.MAX_VALUE, header.getInt(40));
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4 }, Arrays.copyOfRange(audio, 44, 49));

		tv.micPart.closeMic();
		// Passes only once the pipe has not grown during 600 ms, which means writing stopped after
		// close_mic.
		waitFor(() -> {
			long before = pipe.length();
			Thread.sleep(600);
			return pipe.length() == before;
		});
	}

	@Test
	public void withoutTheTvTheMicIsNotReady() throws Exception {
		// Only the mic part of TvStandIn is stopped, and the rest keeps running.
		tv.micPart.stop();
		MicActivity mic = micTab();
		mic.findViewById(R.id.handle).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The dialog may come later than the first second, so it is polled for.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		TextView box = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text);
		assertEquals(app.getString(R.string.mic_unready), box.getText().toString());
		// A further second lets the drawer close again before its state and the mic icon are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((SlidingDrawer) mic.findViewById(R.id.slidingDrawer1)).isOpened());
		assertEquals(R.drawable.mic_close, shadowOf(((ImageView) mic.findViewById(R.id.imageView_mic)).getDrawable()).getCreatedFromResId());
	}

	/** The air mouse's tabs as the help screen starts them, switched to the mic tab. */
	private MicActivity micTab() {
		tabs = Robolectric.buildActivity(SomaTabActivity.class, new Intent(app, SomaTabActivity.class)).setup();
		// Index 1 is the mic tab, whose activity runs inside the tab host and is fetched by its
		// "mic" tag.
		tabs.get().getTabHost().setCurrentTab(1);
		return (MicActivity) tabs.get().getLocalActivityManager().getActivity("mic");
	}

	private Map<String, String> awaitReport(String header) throws Exception {
		// A one-element array holds the result because the lambda can only capture effectively
		// final locals.
		Map<String, String>[] found = new Map[1];
		waitFor(() -> {
			// Each poll waits at most 50 ms so that waitFor keeps idling the main looper, and
			// reports with other headers are taken off the queue and dropped.
			Map<String, String> r = tv.micPart.reports.poll(50, TimeUnit.MILLISECONDS);
			// Only the first matching report is kept.
			if (r != null && header.equals(r.get("header")) && found[0] == null) {
				found[0] = r;
			}
			return found[0] != null;
		});
		return found[0];
	}
}
