/*
 * Drives the remote activity built from tap(1) after a connect as "TV01": it presses two keys,
 * commits text, then uses the touchpad on tab index 2, and waits for each expected message to show
 * among what the TV's net socket received.
 */
package tcl.smart.share.remotecontrol;

import static tcl.smart.share.remotecontrol.ConnectedTv.touch;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.ralsadex.multiscreen.interactive.improve.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote for a TV of the own protocol (device type 0), opened from main's tile 1. */
@RunWith(RobolectricTestRunner.class)
public class OwnProtocolRemoteTest {
	private final ConnectedTv tv = new ConnectedTv();

	@After
	public void tearDown() {
		tv.stop();
	}

	private void expect(String message) throws Exception {
		// Waits through waitFor instead of asserting once, so a message that comes in later still
		// counts.
		waitFor(() -> tv.netSocket.received.contains(message));
	}

	@Test
	public void keysTextAndTouchpadReachTheTv() throws Exception {
		tv.connect("TV01");
		TCL_RC_MainActivity rc = Robolectric.buildActivity(TCL_RC_MainActivity.class, tv.tap(1)).setup().get();
		touch(rc.findViewById(R.id.backId), MotionEvent.ACTION_DOWN, 5, 5);
		touch(rc.findViewById(R.id.infoId), MotionEvent.ACTION_DOWN, 5, 5);
		((EditText) rc.findViewById(R.id.EditTextId)).setText("hello");
		touch(rc.findViewById(R.id.commitId), MotionEvent.ACTION_DOWN, 5, 5);
		expect("00014916");
		expect("00014941");
		expect("000155hello");

		((TabHost) rc.findViewById(R.id.TabHost01)).setCurrentTab(2);
		View pad = rc.findViewById(R.id.touchBgId);
		// A down at (10,10), then a move to (20,25); the one message expected after them comes
		// from this pair of points.
		touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pad, MotionEvent.ACTION_MOVE, 20, 25);
		expect("00015120>>30");
	}
}
