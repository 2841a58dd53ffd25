/*
 * Singleton remote controller that forwards keys, touches, text, commands, application requests
 * and binary data to one device, either as XML actions over a ControlConnection on port 4123 or as
 * UPnP actions on the discovered Device. mIsUsedPrivateProtocol picks the path, and
 * enterRemoteServer or enterRemoteServerByIP must run first to open the connection or find the
 * device. With key combining on, sendKeyAction only queues events, and a one-second timer task
 * drains the queue, merges repeats for the same key and posts them from the timer thread. Touch
 * moves are thinned by a sampling time, and destroyController tears everything down and drops the
 * singleton.
 */
package com.ralsadex.multiscreen.controller;

import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.util.Base64;
import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.util.Constant.TRKEYCODE;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class RemoteController extends MediaControl {
	/**
	 * Key event and key code pair; the setters return this so a queued entry can be rewritten and
	 * stored in the list in one expression.
	 */
	private class PressKeyInfo {
		private TREVENTACTION mKeyEvent = null;
		private TRKEYCODE mKeyCode = null;

		public PressKeyInfo() {
		}

		public PressKeyInfo(TREVENTACTION iKeyEvent, TRKEYCODE iKeyCode) {
			mKeyEvent = iKeyEvent;
			mKeyCode = iKeyCode;
		}

		public TRKEYCODE getKeyCode() {
			return mKeyCode;
		}

		public TREVENTACTION getKeyEvent() {
			return mKeyEvent;
		}

		public PressKeyInfo setKeyCode(TRKEYCODE keyCode) {
			mKeyCode = keyCode;
			return this;
		}

		public PressKeyInfo setKeyEvnet(TREVENTACTION keyEvent) {
			mKeyEvent = keyEvent;
			return this;
		}
	}

	private class PressKeyTimerTask extends TimerTask {
		ArrayList<PressKeyInfo> mArrayList = new ArrayList<PressKeyInfo>();

		/**
		 * Returns the index of the first pending entry with the same key code, or -1; when the
		 * incoming event is TR_PRESS it always returns -1, so presses are appended rather than
		 * merged. Example: two non-press events A then B for one key in one period: A is added at
		 * index 0, B finds index 0 and takes its place with its event set to TR_PRESS.
		 */
		private int indexOfKeyInfo(TRKEYCODE keyCode, TREVENTACTION keyEvent) {
			int index = -1;

			for (int i = 0; i < mArrayList.size(); i++) {
				if (mArrayList.get(i).getKeyCode() == keyCode) {
					if (keyEvent != TREVENTACTION.TR_PRESS) {
						index = i;
						break;
					}
				}
			}

			return index;
		}

		public void run() {
			if (mIsKeyCombined) {
				try {
					// The lock is held only while draining the queue, so sendKeyAction callers
					// wait for the drain but not for the network posts below.
					mPressKeyLock.lock();

					// Events queued for a key that is already pending are merged into one press
					while (!mPressKeyQueue.isEmpty()) {
						PressKeyInfo info = mPressKeyQueue.poll();
						TREVENTACTION keyEvent = info.getKeyEvent();
						int index = indexOfKeyInfo(info.getKeyCode(), keyEvent);
						if (index != -1) {
							mArrayList.set(index, info.setKeyEvnet(TREVENTACTION.TR_PRESS));
						} else {
							mArrayList.add(info);
						}
					}
				} finally {
					mPressKeyLock.unlock();
				}

				// Posts run on the timer thread in list order; a slow reply delays the later keys
				// and the next run of the task.
				for (PressKeyInfo iterator : mArrayList) {
					postKeyAction(iterator.getKeyEvent(), iterator.getKeyCode());
				}

				// Cleared so the next period starts empty; while mIsKeyCombined is false the task
				// does nothing and queued events stay in the queue.
				mArrayList.clear();
			}
		}
	}

	/**
	 * Static, shared through the singleton and cleared by destroyController.
	 */
	private static Device mCurrentDevice = null;
	private static ControlListener mListener = null;
	private static RemoteController mRemoteController = null;
	private String mDeviceUdn = null;
	/**
	 * Reference time for touch-move thinning; only a skipped move updates it.
	 */
	private long mLastActionTime = System.currentTimeMillis();
	/**
	 * Milliseconds; changed only through setTouchActionSamplingTime, which ignores values of zero
	 * or less.
	 */
	private long mSamplingTime = 500;

	private long mTimeTaskDelayTime = 1000;
	private long mTimeTaskPeriodTime = 1000;

	/**
	 * Runs the key task every 1000 ms after a 1000 ms delay.
	 */
	private Timer mPressKeyTimer = new Timer();
	private PressKeyTimerTask mPressKeyTimerTask = new PressKeyTimerTask();
	/**
	 * Plain field read by the timer thread and written by enableKeyCombined.
	 */
	private boolean mIsKeyCombined = true;

	/**
	 * LinkedList is not thread-safe, so every access goes through mPressKeyLock.
	 */
	private Queue<PressKeyInfo> mPressKeyQueue = new LinkedList<RemoteController.PressKeyInfo>();
	private Lock mPressKeyLock = new ReentrantLock();

	private ControlConnection mControlConnection = null;
	/**
	 * True selects the XML connection; false selects UPnP actions on mCurrentDevice.
	 */
	private boolean mIsUsedPrivateProtocol = true;

	/**
	 * Private so instances come only from getInstance; the key task scheduled here runs for the
	 * singleton's whole life until destroyController cancels it.
	 */
	private RemoteController() {
		super(null);
		/** Call base method **/
		startController();
		mPressKeyTimer.schedule(mPressKeyTimerTask, mTimeTaskDelayTime, mTimeTaskPeriodTime);
	}

	private void closeConnection() {
		if (mControlConnection != null) {
			mControlConnection.closeConnection();
			mControlConnection = null;
		}
	}

	private void enablePrivateProtocol(boolean enable_flag) {
		mIsUsedPrivateProtocol = enable_flag;
	}

	/**
	 * Any earlier connection is closed first, so at most one is held. The listener forwards
	 * disconnects with whatever mDeviceUdn holds at that moment. Returns openConnection's result,
	 * and callers null the field on false.
	 */
	private boolean establishConnection(String ipAddress, int port) {
		if (mControlConnection != null) {
			System.out.println("The previous connection need been disconnected before establishing new connection");
			closeConnection();
		}

		mControlConnection = new ControlConnection(ipAddress, port);
		mControlConnection.setControlListener(new com.ralsadex.multiscreen.controller.ControlConnection.ConnectionListener() {
			@Override
			public void onDeviceDisconnected() {
				if (mListener != null) {
					mListener.onDeviceDisconnected(mDeviceUdn);
				}
			}
		});

		return mControlConnection.openConnection();
	}

	/**
	 * Creates the instance on the first call, or again after destroyController has cleared it.
	 */
	public static RemoteController getInstance() {
		if (mRemoteController == null) {
			mRemoteController = new RemoteController();
		}
		return mRemoteController;
	}

	private boolean isPrivateProtocolEnabled() {
		return mIsUsedPrivateProtocol;
	}

	/**
	 * The ampersand is replaced first so the ampersands of entities added later are not escaped
	 * again: "a<b&c" becomes "a&lt;b&amp;c". A null stays null, which StringBuilder.append writes
	 * as the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Shared by the direct path and the timer task; on the UPnP path a missing device or setKey
	 * action gives false.
	 */
	private boolean postKeyAction(TREVENTACTION keyEvent, TRKEYCODE keyCode) {
		boolean isSuccess = false;

		if (mIsUsedPrivateProtocol) {
			isSuccess = sendKeyActionXML(keyEvent, keyCode);
		} else if (mCurrentDevice != null) {
			Action action = mCurrentDevice.getAction("setKey");
			if (action != null) {
				action.setArgumentValue("keyAction", keyEvent.toString());
				action.setArgumentValue("keyCode", keyCode.toString());

				isSuccess = action.postControlAction();
			}
		}
		return isSuccess;
	}

	private boolean sendApplicationRequestXML(final String packageName, final int extraData,
			final String rootPackageName) {
		if (mControlConnection == null) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<root>");
		builder.append("<action name=\"").append("sendApplication");
		builder.append("\" applicationName=\"").append(escapeXml(packageName));
		builder.append("\" flag=\"").append(extraData);
		builder.append("\" extra=\"").append(escapeXml(rootPackageName)).append("\" />");
		builder.append("</root>");

		return mControlConnection.postAction(builder.toString());
	}

	private boolean sendBinaryDataXML(final byte[] data, String fileName, final String userdata) {
		if (mControlConnection == null) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<root>");
		builder.append("<action name=\"").append("sendBinaryData");
		// The bytes travel Base64-encoded inside the data attribute of the single action element.
		builder.append("\" data=\"").append(Base64.encodeToString(data, 2));
		builder.append("\" fileName=\"").append(escapeXml(fileName));
		builder.append("\" extra=\"").append(escapeXml(userdata)).append("\" />");
		builder.append("</root>");

		return mControlConnection.postAction(builder.toString());
	}

	private boolean sendCommandXML(final String cmdName, final String cmdArg, final String userdata) {
		if (mControlConnection == null) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<root>");
		builder.append("<action name=\"").append("sendCommand");
		builder.append("\" commandName=\"").append(escapeXml(cmdName));
		builder.append("\" commandValue=\"").append(escapeXml(cmdArg));
		builder.append("\" extra=\"").append(escapeXml(userdata)).append("\" />");
		builder.append("</root>");

		return mControlConnection.postAction(builder.toString());
	}

	private boolean sendKeyActionXML(TREVENTACTION keyEvent, TRKEYCODE keyCode) {
		// Read once into a local because this runs on the timer thread while another thread may
		// call closeConnection and null the field between the check and the post.
		ControlConnection connection = mControlConnection;
		if (connection == null) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<root>");
		builder.append("<action name=\"").append("setKey");
		builder.append("\" eventAction=\"").append(keyEvent.toString());
		builder.append("\" keyCode=\"").append(keyCode.toString()).append("\" />");
		builder.append("</root>");

		return connection.postAction(builder.toString());
	}

	private boolean sendTextInputXML(final String str) {
		if (mControlConnection == null) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<root>");
		builder.append("<action name=\"").append("sendText");
		builder.append("\" text=\"").append(escapeXml(str)).append("\" />");
		builder.append("</root>");

		return mControlConnection.postAction(builder.toString());
	}

	private boolean sendTouchActionXML(TREVENTACTION keyEvent, int x, int y) {
		if (mControlConnection == null) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<root>");
		builder.append("<action name=\"").append("setEventMoveAction");
		builder.append("\" eventAction=\"").append(keyEvent.toString());
		builder.append("\" x=\"").append(x);
		builder.append("\" y=\"").append(y).append("\" />");
		builder.append("</root>");

		return mControlConnection.postAction(builder.toString());
	}

	/**
	 * Cancelling the timer stops further key-task runs before the connection closes; clearing the
	 * static singleton lets the next getInstance build a controller with a new timer, since a
	 * cancelled Timer cannot be scheduled again.
	 */
	public void destroyController() {
		mPressKeyTimer.cancel();
		closeConnection();
		stopController();

		mCurrentDevice = null;
		mDeviceUdn = null;
		mRemoteController = null;
	}

	public void disconnectRemoteServer() {
		closeConnection();
	}

	public void enableKeyCombined(boolean isCombined) {
		mIsKeyCombined = isCombined;
	}

	/**
	 * mDeviceUdn is stored even when entry fails, and do-while(false) lets each failed check break
	 * to the false return. On the private path the device's SSDP remote address is dialed on port
	 * 4123; on the UPnP path finding the device is enough.
	 */
	public boolean enterRemoteServer(String deviceUdn) {
		boolean isSuccess = false;
		mDeviceUdn = deviceUdn;

		do {
			if (mDeviceUdn == null) {
				break;
			}

			SSDPPacket packet = null;
			String address = null;
			mCurrentDevice = this.getDevice(mDeviceUdn);
			if (mCurrentDevice == null) {
				break;
			}

			if (mIsUsedPrivateProtocol) {
				packet = mCurrentDevice.getSSDPPacket();
				if (packet == null) {
					break;
				}
				address = packet.getRemoteAddress();
				if (address == null) {
					break;
				}

				// establishConnection has already assigned the field, so clearing it makes
				// isDeviceConnected and the XML senders report no connection.
				if (!establishConnection(address, 4123)) {
					mControlConnection = null;
					break;
				}
			}

			isSuccess = true;
		} while (false);

		return isSuccess;
	}

	/**
	 * Only opens the XML connection; it neither looks up a device nor sets mDeviceUdn, so UPnP
	 * sends keep using whatever mCurrentDevice holds.
	 */
	public boolean enterRemoteServerByIP(String ip) {
		if (ip != null) {
			if (establishConnection(ip, 4123)) {
				return true;
			} else {
				mControlConnection = null;
			}
		}

		return false;
	}

	public ArrayList<MediaDevice> getRemoteDeviceList() {
		return getAllDeviceByDeviceType("urn:schemas-upnp-org:device:tclRemoteServer:1",
				MediaControl.DEVICE_GET_MODE.LIST);
	}

	public long getTouchActionSamplingTime() {
		return mSamplingTime;
	}

	/**
	 * On the UPnP path "connected" means only that a device was found, as no socket is held.
	 */
	public boolean isDeviceConnected() {
		if (mIsUsedPrivateProtocol) {
			return mControlConnection == null ? false : mControlConnection.isConnectionAlive();
		} else {
			return mCurrentDevice == null ? false : true;
		}
	}

	public boolean isKeyCombined() {
		return mIsKeyCombined;
	}

	public void refreshDevices() {
		search();
	}

	/**
	 * The UPnP form sends no rootPkgName; only the XML form carries it, in the extra attribute.
	 */
	public boolean sendApplicationRequest(String pkgName, int extraData, String rootPkgName) {
		boolean isSuccess = false;

		if (mIsUsedPrivateProtocol) {
			isSuccess = sendApplicationRequestXML(pkgName, extraData, rootPkgName);
		} else if (mCurrentDevice != null) {
			Action action = mCurrentDevice.getAction("sendApplication");
			if (action != null) {
				action.setArgumentValue("applicationName", pkgName);
				action.setArgumentValue("flag", extraData);
				isSuccess = action.postControlAction();
			}
		}

		return isSuccess;
	}

	/**
	 * With the private protocol off there is no UPnP counterpart, so this returns true without
	 * sending anything.
	 */
	public boolean sendBinaryData(final byte[] data, final String fileName, String userAction) {
		boolean isSuccess = true;

		if (mIsUsedPrivateProtocol) {
			isSuccess = sendBinaryDataXML(data, fileName, userAction);
		}

		return isSuccess;
	}

	/**
	 * Like sendBinaryData, returns true without sending when the private protocol is off.
	 */
	public boolean sendCommand(final String cmdName, final String cmdArg, String userAction) {
		boolean isSuccess = true;

		if (mIsUsedPrivateProtocol) {
			isSuccess = sendCommandXML(cmdName, cmdArg, userAction);
		}

		return isSuccess;
	}

	/**
	 * Combined mode queues and returns true at once, so the result says nothing about delivery;
	 * uncombined mode posts on the caller's thread and returns the reply's result.
	 */
	public boolean sendKeyAction(TREVENTACTION keyEvent, TRKEYCODE keyCode) {
		if (!mIsKeyCombined) {
			return postKeyAction(keyEvent, keyCode);
		} else {
			try {
				mPressKeyLock.lock();
				mPressKeyQueue.offer(new PressKeyInfo(keyEvent, keyCode));
			} finally {
				mPressKeyLock.unlock();
			}
			return true;
		}
	}

	public boolean sendTextInput(final String str) {
		boolean isSuccess = false;

		if (mIsUsedPrivateProtocol) {
			isSuccess = sendTextInputXML(str);
		} else if (mCurrentDevice != null) {
			Action action = mCurrentDevice.getAction("sendText");
			if (action != null) {
				action.setArgumentValue("inputText", str);
				isSuccess = action.postControlAction();
			}
		}

		return isSuccess;
	}

	public boolean sendTouchAction(TREVENTACTION keyEvent, int x, int y) {
		boolean isSuccess = false;

		// Only TR_MOVE is thinned; other events always go out. A move less than mSamplingTime
		// after mLastActionTime is dropped yet reported as success, and moves mLastActionTime to
		// now: with 500 ms, a move 200 ms after it is dropped, and a move 600 ms after that one is
		// sent.
		if ((System.currentTimeMillis() - mLastActionTime) < mSamplingTime && keyEvent == TREVENTACTION.TR_MOVE) {
			isSuccess = true;
			mLastActionTime = System.currentTimeMillis();
		} else if (mIsUsedPrivateProtocol) {
			isSuccess = sendTouchActionXML(keyEvent, x, y);
		} else if (mCurrentDevice != null) {
			Action action = mCurrentDevice.getAction("setEventMoveAction");
			if (action != null) {
				action.setArgumentValue("eventAction", keyEvent.toString());
				action.setArgumentValue("x", x);
				action.setArgumentValue("y", y);
				isSuccess = action.postControlAction();
			}
		}

		return isSuccess;
	}

	public void setControlListener(ControlListener listener) {
		mListener = listener;
	}

	public void setTouchActionSamplingTime(long time) {
		if (time > 0) {
			mSamplingTime = time;
		}
	}
}
