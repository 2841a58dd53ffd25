package com.ralsadex.multiscreen.interactive.improve.ipmsg;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The own-protocol link to a TV: one TCP connection to port 2425 that carries Java-serialized
 * Strings both ways, each a six-digit command code followed by its payload (the framing of the
 * karaoke app's link), for example "000149" + "24" for key 24. A reader thread hands each message
 * from the TV to the registered listener.
 */
public class NetSocket {
	private static final String TAG = "NetSocket";
	/**
	 * Same number as the UDP discovery port in NetThreadHelper, but this link is TCP.
	 */
	public static final int PORT = 2425;
	/** OnError code: a message from the TV could not be read. */
	public static final int ERROR_READ = 1;

	public interface OnMSGReceiveListener {
		public void OnMSGReceive(int cmdType, String imp);

		public void OnError(int error_num);

		public void OnDeviceDisconnected();
	}

	private final String ip;
	private Socket s;
	private ObjectOutputStream dos;
	private ObjectInputStream dis;
	private volatile boolean isConnect = false;
	private volatile OnMSGReceiveListener listener;

	public NetSocket(String ip) {
		this.ip = ip;
	}

	public void registerOnMSGReceiveListener(OnMSGReceiveListener l) {
		listener = l;
	}

	/**
	 * Connects to the TV (1 s timeout) and starts the reader; true when the link is up.
	 */
	public synchronized boolean QueryConnect() {
		// A second call on a live link opens no new socket and starts no second reader.
		if (isConnect) {
			return true;
		}
		try {
			s = new Socket();
			s.connect(new InetSocketAddress(ip, PORT), 1000);
			// The output stream is made and flushed first, because the ObjectInputStream
			// constructor blocks until the peer's stream header arrives, and the peer may be
			// waiting for ours.
			dos = new ObjectOutputStream(s.getOutputStream());
			dos.flush();
			// Only Strings are read; they need no class lookup, so every class is refused.
			dis = new ObjectInputStream(s.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					throw new InvalidClassException(desc.getName(), "unexpected class");
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy", "unexpected class");
				}
			};
		} catch (Exception e) {
			Log.e(TAG, "connect to " + ip + " failed: " + e);
			// Releases a half-open socket; isConnect is still false, so no listener is told.
			close();
			return false;
		}
		// Set before the reader starts, since receive() loops only while it is true.
		isConnect = true;
		new Thread(new Runnable() {
			public void run() {
				receive();
			}
		}, TAG).start();
		return true;
	}

	/**
	 * Sends one command; false when the link is down or the write fails.
	 */
	public synchronized boolean sendCommand(int cmdType, String info) {
		if (!isConnect) {
			return false;
		}
		try {
			// The code is zero-padded to six digits, 149 becoming "000149"; a null info sends the
			// code alone. A code of seven digits or more does not fit the six-digit prefix that
			// the reader cuts off.
			dos.writeObject(String.format("%06d", cmdType) + (info == null ? "" : info));
			dos.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "send " + cmdType + " failed: " + e);
			return false;
		}
	}

	public void stop() {
		// Cleared before the socket closes, so the reader's exception on the closed socket reaches
		// neither OnDeviceDisconnected nor OnError.
		isConnect = false;
		close();
	}

	private void close() {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread, so every listener callback arrives there, not on the UI thread.
	 */
	private void receive() {
		try {
			while (isConnect) {
				String msg = (String) dis.readObject();
				// Read once into a local because another thread may replace the listener between
				// the check and the call.
				OnMSGReceiveListener l = listener;
				// Messages shorter than six characters are dropped; a non-numeric prefix throws
				// and ends the link through OnError.
				if (msg.length() >= 6 && l != null) {
					l.OnMSGReceive(Integer.parseInt(msg.substring(0, 6)), msg.substring(6));
				}
			}
		} catch (EOFException e) {
			// The TV closed the stream, or stop() closed the socket; disconnected() tells the
			// listener only in the first case.
			disconnected();
		} catch (SocketException e) {
			disconnected();
		} catch (Exception e) {
			Log.e(TAG, "read failed: " + e);
			// Only when stop() has not already ended the link, so the listener hears a single
			// outcome.
			if (isConnect) {
				isConnect = false;
				close();
				OnMSGReceiveListener l = listener;
				if (l != null) {
					l.OnError(ERROR_READ);
				}
			}
		}
	}

	private void disconnected() {
		if (isConnect) {
			isConnect = false;
			close();
			OnMSGReceiveListener l = listener;
			if (l != null) {
				l.OnDeviceDisconnected();
			}
		}
	}
}
