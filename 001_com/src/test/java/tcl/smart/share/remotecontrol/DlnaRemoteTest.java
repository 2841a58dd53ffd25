package tcl.smart.share.remotecontrol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tcl.smart.share.remotecontrol.ConnectedTv.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.ralsadex.multiscreen.controlledserver.RemoteControlledServer;
import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.controlledserver.TvRemoteSide;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.voiceassistant.VoiceAssistantActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.tv.VoicePart;

/**
 * The remote for a DLNA TV (device type 1), opened from main's tile 1; the TV side of TCP 4123
 * is the project's own RemoteControlledServer. Then the voice assistant (tile 5) on the same TV, its
 * DLNA branch (one TV a test class: MainService's threads outlive it).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaRemoteTest {
	private final ConnectedTv tv = new ConnectedTv();
	private RemoteControlledServer remoteSide;

	@After
	public void tearDown() {
		if (remoteSide != null) {
			remoteSide.stop();
		}
		tv.stop();
	}

	@Test
	public void keysTextTouchpadAndVoiceReachTheTv() throws Exception {
		// null chooses the TV as a DLNA TV.
		tv.connect(null);
		// The TV's side of port 4123 has to run before the remote opens.
		remoteSide = TvRemoteSide.start();
		TCL_RC_MainActivity_DLNA rc = Robolectric.buildActivity(TCL_RC_MainActivity_DLNA.class, tv.tap(1)).setup().get();
		touch(rc.findViewById(R.id.backId), MotionEvent.ACTION_DOWN, 5, 5);
		touch(rc.findViewById(R.id.infoId), MotionEvent.ACTION_DOWN, 5, 5);
		// Both keys arrive as down events, in the order they were touched.
		TvRemoteSide.expect("key TR_DOWN TR_KEY_BACK", "key TR_DOWN TR_KEY_INFOWINDOW");
		((EditText) rc.findViewById(R.id.EditTextId)).setText("hello");
		touch(rc.findViewById(R.id.commitId), MotionEvent.ACTION_DOWN, 5, 5);
		TvRemoteSide.expect("text hello");
		((TabHost) rc.findViewById(R.id.TabHost01)).setCurrentTab(2);
		View pad = rc.findViewById(R.id.touchBgId);
		touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pad, MotionEvent.ACTION_MOVE, 20, 25);
		// After a down at (10, 10), the move to (20, 25) reaches the TV as 20 30.
		TvRemoteSide.expect("touch TR_MOVE 20 30");

		// text from one thread and touches from another at once: each request gets its own reply
		RemoteController remote = RemoteController.getInstance();
		Callable<Boolean> texts = () -> IntStream.range(0, 40).allMatch(i -> remote.sendTextInput("t" + i));
		Callable<Boolean> touches = () -> IntStream.range(0, 40).allMatch(i -> remote.sendTouchAction(TREVENTACTION.TR_DOWN, i, i));
		// Each task sends 40 requests, and every send must succeed within 60 s while the other
		// task runs.
		for (Future<Boolean> sent : Executors.newFixedThreadPool(2).invokeAll(List.of(texts, touches), 60, TimeUnit.SECONDS)) {
			assertTrue(sent.get());
		}
		// 80 messages must reach the TV: 40 texts and 40 touches.
		for (int i = 0; i < 80; i++) {
			assertNotNull(TvRemoteSide.next());
		}

		// the voice assistant on a DLNA TV: record start/stop over 4123, the speech to 4332
		ActivityController<VoiceAssistantActivity> voice = Robolectric.buildActivity(VoiceAssistantActivity.class, tv.tap(5)).setup();
		// Opening the voice screen alone asks the TV to start recording.
		TvRemoteSide.expect("command record start ");
		View speak = voice.get().findViewById(R.id.start_voice_btn);
		touch(speak, MotionEvent.ACTION_DOWN, 80, 80);
		// At least 6400 bytes of speech must reach VoicePart's DLNA port within 10 s.
		assertTrue(tv.tv.voicePart.awaitBytes(VoicePart.DLNA_PORT, 6400, 10000) >= 6400);
		// Pausing the screen ends the recording.
		voice.pause();
		TvRemoteSide.expect("command record stop ");
	}
}
