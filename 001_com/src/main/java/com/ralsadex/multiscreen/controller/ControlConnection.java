/*
 * Keeps one TCP control socket to a device, sends XML action requests over it and reads back a
 * one-line XML reply whose response element carries true or false. openConnection must succeed
 * first: it sets the alive flag and starts a timer that sends a "nop" heartbeat when no traffic
 * has passed for a while. postAction sends through the synchronized postMessage and parses the
 * reply with ActionXmlHandler. An I/O failure in a send or a heartbeat clears the alive flag and
 * notifies the listener, which is static and so shared by every instance.
 */
package com.ralsadex.multiscreen.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ControlConnection {
	/**
	 * Static, so the listener set last on any instance receives the disconnect notices of all
	 * instances.
	 */
	private static ConnectionListener mListener = null;

	public interface ConnectionListener {
		public void onDeviceDisconnected();
	}

	private Socket mSocket = null;
	private String mHostName = null;
	private int mPort = -1;
	private InputStream mSocketInputStream = null;
	private OutputStream mSocketOutputStream = null;
	/**
	 * Volatile because the heartbeat timer thread and the callers' threads both read and clear it.
	 */
	private volatile boolean mIsAlive = false;

	private Timer mHeartBeatTimer = new Timer();
	private HeartBeatTask mHeartBeatTask = new HeartBeatTask();
	/**
	 * Time of the last outgoing traffic; postMessage and a successful heartbeat both refresh it.
	 */
	private long mLastHeartBeatTime = System.currentTimeMillis();
	/**
	 * Checks run every 10 s after a 10 s delay and send only when more than 40 s have passed: if
	 * the last post was at 0 s and checks fall at 10, 20, 30, 40 and 50 s, only the 50 s check
	 * sends, since 40 - 0 is not greater than 40.
	 */
	private long mHeartBeatIntervalTime = 40000;
	private long mTimeTaskDelayTime = 10000;
	private long mTimeTaskPeriodTime = 10000;

	public ControlConnection(String hostName, int port) {
		mHostName = hostName;
		mPort = port;
	}

	/**
	 * Marks the connection dead before notifying, so any send started afterwards returns null at
	 * once.
	 */
	private void notifyDeviceDisconnected() {
		mIsAlive = false;
		mListener.onDeviceDisconnected();
	}

	/**
	 * Returns the boolean of the reply's response element; a parse error is logged and gives
	 * false, as does a reply with no response element.
	 */
	private boolean parserXml(String xml) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// External entities are turned off so the parser does not fetch entities that the
			// reply references; a parser lacking these features is used as it is.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// The parser does not support these features
		}
		try {
			ActionXmlHandler handler = new ActionXmlHandler();
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)), handler);
			return handler.isSucess();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			System.out.println("parserXml throw ParserConfigurationException " + e.getLocalizedMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			System.out.println("parserXml throw SAXException " + e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("parserXml throw IOException " + e.getLocalizedMessage());
		}

		return false;
	}

	/**
	 * Synchronized so concurrent posts cannot interleave writes or read each other's reply line.
	 * Returns the first reply line, or null when the connection is dead, the streams are gone, the
	 * stream has ended or I/O fails; only the failure path notifies the listener.
	 */
	private synchronized String postMessage(String text) {
		String strLine = null;

		if (!mIsAlive) {
			System.out.println("Connection has lost.");
			return null;
		}

		try {
			// Counting the post as traffic resets the heartbeat idle clock.
			mLastHeartBeatTime = System.currentTimeMillis();
			// The streams are read once, as closeConnection may clear the fields meanwhile.
			OutputStream out = mSocketOutputStream;
			InputStream in = mSocketInputStream;
			if (out != null && in != null) {
				out.write(text.getBytes());
				out.flush();
				// A new reader for each call; readLine blocks until a line break arrives or the
				// stream ends, and gives null at the end.
				BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(in));
				strLine = mBufferedReader.readLine();
			}

			return strLine;
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw InterruptedIOException " + e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("postMessage throw SocketException " + e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw IOException " + e.getLocalizedMessage());
		}

		notifyDeviceDisconnected();

		return strLine;
	}

	/**
	 * Cancels the heartbeat and clears the alive flag before closing, so the timer and postMessage
	 * stop using the streams. Closing runs input, output, then socket, and an IOException at any
	 * step ends there and returns false.
	 */
	public boolean closeConnection() {
		boolean isSucess = false;
		mHeartBeatTimer.cancel();

		try {
			mIsAlive = false;

			if (mSocketInputStream != null) {
				mSocketInputStream.close();
				mSocketInputStream = null;
			}

			if (mSocketOutputStream != null) {
				mSocketOutputStream.close();
				mSocketOutputStream = null;
			}

			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}

			isSucess = true;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("closeConnection throw IOException " + e.getLocalizedMessage());
		}

		return isSucess;
	}

	public boolean isConnectionAlive() {
		return mIsAlive;
	}

	/**
	 * Connects and enables TCP keep-alive, and only after both streams are obtained marks the
	 * connection alive and starts the heartbeat; any failure is logged and returns false.
	 */
	public boolean openConnection() {
		try {
			mSocket = new Socket(mHostName, mPort);
			mSocket.setKeepAlive(true);
			mSocketInputStream = mSocket.getInputStream();
			mSocketOutputStream = mSocket.getOutputStream();

			if (mSocketOutputStream == null) {
				mSocket = null;
				return false;
			}
			mIsAlive = true;
			mHeartBeatTimer.schedule(mHeartBeatTask, mTimeTaskDelayTime, mTimeTaskPeriodTime);
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.out.println("openConnection throw UnknownHostException " + e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("openConnection throw SocketException " + e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("openConnection throw IOException " + e.getLocalizedMessage());
		}

		return false;
	}

	/**
	 * False when no reply line came back; otherwise the response element decides.
	 */
	public boolean postAction(String text) {
		String response = postMessage(text);
		System.out.println("Receive message = " + response);
		return response == null ? false : parserXml(response);
	}

	public void setControlListener(ConnectionListener listener) {
		mListener = listener;
	}

	/**
	 * Runs on the Timer thread; it sends only when the connection is alive and idle past the
	 * interval, and a write failure reports the disconnect.
	 */
	private class HeartBeatTask extends TimerTask {
		private final static String HeatBeat = "nop";

		public void run() {
			if (System.currentTimeMillis() - mLastHeartBeatTime > mHeartBeatIntervalTime) {
				if (mIsAlive) {
					try {
						System.out.println("Send heart beat packet");
						if (mSocketOutputStream == null) {
							return;
						}

						mSocketOutputStream.write(HeatBeat.getBytes());
						mSocketOutputStream.flush();
						mLastHeartBeatTime = System.currentTimeMillis();
						return;
					} catch (InterruptedIOException e) {
						System.out.println("HeartBeatTask throw InterruptedIOException " + e.getLocalizedMessage());
					} catch (SocketException e) {
						e.printStackTrace();
						System.out.println("HeartBeatTask throw SocketException " + e.getLocalizedMessage());
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("HeartBeatTimerTask throw IOException" + e.getLocalizedMessage());
					}

					notifyDeviceDisconnected();
				}
			}
		}
	}

	/**
	 * Remembers the name of the element being read and, for a response element (case ignored),
	 * turns its text into the result; Boolean.valueOf gives true only for "true" in any letter
	 * case.
	 */
	private class ActionXmlHandler extends DefaultHandler {
		private boolean mIsSuccess = false;
		private String mCurrentTag = null;

		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if (mCurrentTag != null) {
				if (mCurrentTag.equalsIgnoreCase("response")) {
					mIsSuccess = Boolean.valueOf(new String(ch, start, length));
				}
			}
		}

		public void endDocument() throws SAXException {
			super.endDocument();
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// Clearing the tag stops text after the closing tag, such as whitespace, from being
			// read as the response.
			mCurrentTag = null;
		}

		public boolean isSucess() {
			return mIsSuccess;
		}

		public void startDocument() throws SAXException {
			super.startDocument();
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// the factory is not namespace-aware, so the element's name is in qName; localName is empty
			mCurrentTag = qName;
		}
	}
}
