package com.ralsadex.multiscreen.interactive.improve.ipmsg;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The own LAN discovery of TVs, a bound Service. refreshUsers() forgets the known TVs and
 * broadcasts an entry packet on UDP 2425; each TV answers with an answer-entry packet that carries
 * its name, and getUsers() holds the TVs that answered, keyed by IP.
 * Packets are IP Messenger style text, "version:packetNo:user:host:command:extra".
 * The broadcast address is the system property "ipmsg.broadcast" (default 255.255.255.255).
 */
public class NetThreadHelper extends Service {
	private static final String TAG = "NetThreadHelper";
	public static final int PORT = 2425;
	public static final int IPMSG_BR_ENTRY = 0x00000001;
	public static final int IPMSG_ANSENTRY = 0x00000003;

	private final IBinder mBinder = new LocalBinder();
	private final Map<String, Device> users = new ConcurrentHashMap<String, Device>();
	private DatagramSocket udpSocket;
	/**
	 * Starts at the current time in seconds and rises by one for each packet sent.
	 */
	private long packetNo = System.currentTimeMillis() / 1000;

	public class LocalBinder extends Binder {
		public NetThreadHelper getService() {
			return NetThreadHelper.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Any free local port; the broadcast goes out from it and receive() reads the answers
			// on it.
			udpSocket = new DatagramSocket();
			udpSocket.setBroadcast(true);
		} catch (IOException e) {
			Log.e(TAG, "no UDP socket: " + e);
			// Without a socket no receive thread starts, and refreshUsers() then only clears the
			// map.
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				receive();
			}
		}, TAG).start();
	}

	@Override
	public void onDestroy() {
		if (udpSocket != null) {
			// Closing the socket also makes the blocked receive() throw, after which the loop
			// ends.
			udpSocket.close();
		}
		super.onDestroy();
	}

	public Map<String, Device> getUsers() {
		return users;
	}

	/**
	 * Forgets the known TVs and asks again; the answers arrive on the receive thread.
	 */
	public void refreshUsers() {
		// Cleared before sending, so old TVs do not stay listed; until answers arrive the map is
		// empty.
		users.clear();
		if (udpSocket == null) {
			return;
		}
		try {
			byte[] data = packet(IPMSG_BR_ENTRY, "phone").getBytes("UTF-8");
			InetAddress to = InetAddress.getByName(System.getProperty("ipmsg.broadcast", "255.255.255.255"));
			udpSocket.send(new DatagramPacket(data, data.length, to, PORT));
		} catch (IOException e) {
			Log.e(TAG, "broadcast failed: " + e);
		}
	}

	private synchronized String packet(int command, String extra) {
		// With packetNo 42 this gives "1:42:phone:phone:1:phone" for an entry.
		return "1:" + (packetNo++) + ":phone:phone:" + command + ":" + extra;
	}

	private void receive() {
		// One buffer for all packets; a datagram over 1024 bytes is cut off.
		byte[] buf = new byte[1024];
		while (!udpSocket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udpSocket.receive(p);
				// The limit of 6 keeps colons inside the last field as part of the name.
				String[] f = new String(p.getData(), 0, p.getLength(), "UTF-8").split(":", 6);
				// Only the low 8 bits are compared, so option bits above them do not stop a match.
				if (f.length == 6 && (Integer.parseInt(f[4]) & 0xff) == IPMSG_ANSENTRY) {
					String ip = p.getAddress().getHostAddress();
					// Keyed by sender IP, so a TV that answers twice is kept once, under its
					// latest name.
					users.put(ip, new Device(f[5].length() > 0 ? f[5] : f[2], ip));
				}
			} catch (NumberFormatException e) {
				// A bad command field skips just this packet; the loop keeps listening.
				Log.w(TAG, "not a discovery packet");
			} catch (IOException e) {
				// The loop goes on while the socket is open, and it ends once onDestroy has closed
				// the socket.
				Log.v(TAG, "discovery stopped: " + e);
			}
		}
	}
}
