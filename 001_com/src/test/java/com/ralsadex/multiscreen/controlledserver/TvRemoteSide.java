package com.ralsadex.multiscreen.controlledserver;

import static org.junit.Assert.assertEquals;

import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.util.Constant.TRKEYCODE;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TV side of the XML-over-TCP-4123 protocol for tests: the project's own RemoteControlledServer,
 * started with a listener that writes down each action it gets. The server is a singleton that keeps
 * its first listener, so every test shares this one.
 */
public class TvRemoteSide {
	/**
	 * Static and shared by every test; start() clears it.
	 */
	private static final BlockingQueue<String> actions = new LinkedBlockingQueue<String>();
	/**
	 * One instance only, because the singleton server keeps the first listener it is given.
	 */
	private static final RemoteControlledListener LISTENER = new RemoteControlledListener() {
		public void onKeyAction(TREVENTACTION eventAction, TRKEYCODE keyCode) {
			actions.add("key " + eventAction + " " + keyCode);
		}

		public void onTouchAction(TREVENTACTION eventAction, int x, int y) {
			actions.add("touch " + eventAction + " " + x + " " + y);
		}

		public void onTextInputAction(String text) {
			actions.add("text " + text);
		}

		public void onApplicationRequest(String applicationName, String extra, boolean flag) {
			actions.add("app " + applicationName + " " + extra + " " + flag);
		}

		public void onSendBinaryData(byte[] data, String fileName, String extra) {
			// Decodes with the platform's default charset; the test data is plain ASCII.
			actions.add("binary " + new String(data) + " " + fileName + " " + extra);
		}

		public void onSendCommand(String commandName, String commandValue, String extra) {
			actions.add("command " + commandName + " " + commandValue + " " + extra);
		}

		public void onControllerDisconnected() {
			actions.add("disconnected");
		}
	};

	public static RemoteControlledServer start() {
		// Drops actions left over from an earlier test.
		actions.clear();
		RemoteControlledServer server = RemoteControlledServer.getInstance(LISTENER);
		server.start();
		return server;
	}

	/** The next action the TV got, within 10 s; a controller's reconnecting is passed over. */
	public static String next() throws InterruptedException {
		String action;
		do {
			// poll gives null after 10 s, so a missing action fails expect() with null.
			action = actions.poll(10, TimeUnit.SECONDS);
		} while ("disconnected".equals(action));
		return action;
	}

	public static void expect(String... expected) throws InterruptedException {
		for (String e : expected) {
			assertEquals(e, next());
		}
	}
}
