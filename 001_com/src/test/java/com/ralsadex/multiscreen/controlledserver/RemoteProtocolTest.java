package com.ralsadex.multiscreen.controlledserver;

import static org.junit.Assert.assertTrue;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.util.Constant.TRKEYCODE;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's RemoteController against the project's own TV side, over TCP 4123. */
@RunWith(RobolectricTestRunner.class)
public class RemoteProtocolTest {
	private RemoteControlledServer tv;
	private RemoteController rc;

	@Before
	public void setUp() {
		// Both sides use loopback.
		HostInterface.setInterface("127.0.0.1");
		// The TV side must listen before the controller connects.
		tv = TvRemoteSide.start();
		rc = RemoteController.getInstance();
		assertTrue(rc.enterRemoteServerByIP("127.0.0.1"));
	}

	@After
	public void tearDown() {
		// Disconnect first; the TV then records "disconnected", which next() skips.
		rc.disconnectRemoteServer();
		tv.stop();
	}

	/** The TV's "true" answer reaches the caller, and the application flag and binary data arrive as sent. */
	@Test
	public void actionsArriveAsSentAndReportTheTvsAnswer() throws Exception {
		// The int 1 arrives at the TV as flag true, and "root" arrives as the extra.
		assertTrue(rc.sendApplicationRequest("pkg.a", 1, "root"));
		assertTrue(rc.sendBinaryData("abc".getBytes("UTF-8"), "f.txt", "x"));
		// Checks the actions in the order they were sent.
		TvRemoteSide.expect("app pkg.a root true", "binary abc f.txt x");
	}
}
