/*
 * Connects through ConnectedTv, then builds the voice assistant from the intent that tile 5 yields
 * and checks what the TV receives. On its net socket it must get a start and a stop line. On the
 * voice part's own port it must get speech bytes. From the control screen it must get one line per
 * press on the direction pad.
 */
package com.ralsadex.multiscreen.voiceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;
import static tcl.smart.share.remotecontrol.ConnectedTv.touch;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.multiscreen.interactive.improve.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.tv.VoicePart;
import tcl.smart.share.remotecontrol.ConnectedTv;

/** The voice assistant, opened from main's tile 5, on a TV of the own protocol. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
	private final ConnectedTv tv = new ConnectedTv();

	@After
	public void tearDown() {
		tv.stop();
	}

	@Test
	public void speechStreamsToTheTvThenTheArrowsAndOkWorkIt() throws Exception {
		tv.connect("MS801");
		List<String> got = tv.netSocket.received;
		ActivityController<VoiceAssistantActivity> voice = Robolectric.buildActivity(VoiceAssistantActivity.class, tv.tap(5)).setup();
		// Opening the assistant is enough for the TV to log this line.
		waitFor(() -> got.contains("000157start"));

		View speak = voice.get().findViewById(R.id.start_voice_btn);
		touch(speak, MotionEvent.ACTION_DOWN, 80, 80);
		// Holding the button streams audio, and at least 6400 bytes must reach the own port within
		// the wait.
		assertTrue(tv.tv.voicePart.awaitBytes(VoicePart.OWN_PORT, 6400, 10000) >= 6400);
		touch(speak, MotionEvent.ACTION_UP, 80, 80);
		// After the release, 20 ms of main-looper work lets the assistant start its control
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent next = shadowOf(voice.get()).getNextStartedActivity();
		assertEquals(VoiceAssistantControl.class.getName(), next.getComponent().getClassName());
		// The stop line is awaited only after the assistant is paused.
		voice.pause();
		waitFor(() -> got.contains("000157stop"));

		VoiceAssistantControl control = Robolectric.buildActivity(VoiceAssistantControl.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View pad = control.findViewById(R.id.voice_directionId);
		// A press at the pad's centre and another 100 pixels lower must each send a different
		// line.
		touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2, pad.getHeight() / 2);
		touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2, pad.getHeight() / 2 + 100);
		waitFor(() -> got.contains("00014915") && got.contains("00014912"));
	}
}
