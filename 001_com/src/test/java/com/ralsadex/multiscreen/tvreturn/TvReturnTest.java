package com.ralsadex.multiscreen.tvreturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.multiscreen.controlledserver.RemoteControlledServer;
import com.ralsadex.multiscreen.controlledserver.TvRemoteSide;
import com.ralsadex.multiscreen.interactive.improve.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.tv.TvReturnPart;
import standin.tv.TvStandIn;

/**
 * The TV picture screen, started as main's tile starts it, gets the stream URL from the TV on
 * 8553 and hands it to the player; the player's overlay keys reach the TV side on 4123.
 */
@RunWith(RobolectricTestRunner.class)
public class TvReturnTest {
	private TvStandIn tv;
	private RemoteControlledServer remote;

	@Before
	public void setUp() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		tv = new TvStandIn().start();
		remote = TvRemoteSide.start();
	}

	@After
	public void tearDown() {
		// Each resource is null-checked because setUp can fail partway, and rmc is a static that
		// only a started MainActivity sets.
		if (MainActivity.rmc != null) {
			MainActivity.rmc.disconnectRemoteServer();
		}
		if (remote != null) {
			remote.stop();
		}
		if (tv != null) {
			tv.stop();
		}
	}

	@Test
	public void tvPictureReachesThePlayerAndKeysReachTheTv() throws Exception {
		MainActivity main = startAsMainDoes();
		// the URL is there; the player opens 500 ms later
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The waitFor above only peeks at the intent; this call consumes it, because Robolectric
		// records started activities and never launches them.
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

		// The player has to be built by hand from the captured intent so that it receives the same
		// URL extras.
		VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
		waitFor(() -> LibVLC.getInstance().isPlaying());

		video.findViewById(R.id.imageButton_open).performClick();
		video.findViewById(R.id.imageButton_ok).performClick();
		video.findViewById(R.id.ImageButton_menu).performClick();
		// Three clicks map to two expected keys: the open button contributes none of them.
		TvRemoteSide.expect("key TR_DOWN TR_KEY_OK", "key TR_DOWN TR_KEY_MAINMENU");
	}

	@Test
	public void aTvThatDoesNotAnswerGetsTheRetryDialogAndRetryReachesIt() throws Exception {
		// Stopping the part frees TvReturnPart.PORT, so the socket below can bind it, accept no
		// connection and answer nothing.
		tv.tvReturnPart.stop();
		MainActivity main;
		// the screen shows while the TV is asked, not once the TV gives up
		try (ServerSocket silent = new ServerSocket(TvReturnPart.PORT, 1, InetAddress.getByName("127.0.0.1"))) {
			long asked = System.currentTimeMillis();
			main = startAsMainDoes();
			// Setup must return in under 5000 ms, so asking the TV cannot block the screen from
			// being created.
			assertTrue(System.currentTimeMillis() - asked < 5000);
		}
		// The dialog is awaited only after the try block has closed the silent socket.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.tvreturn_dialog_setMessage), shadowOf(retry).getMessage());

		// The TV part is brought back before the click, so the retry finds a TV that answers.
		tv.tvReturnPart.start();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The URL is read from a fresh instance, so this check holds only if getUrl reads state
		// shared across instances.
		assertEquals(tv.tvReturnPart.streamUrl(), new VideoPlayerActivity().getUrl());
	}

	/** main's TV picture tile, with the connected TV's IP and name. */
	private static MainActivity startAsMainDoes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("DeviceIP", "127.0.0.1");
		bundle.putString("DeviceName", "Room TV");
		intent.putExtras(bundle);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}
}
