package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.cybergarage.util.Debug;

/**
 * Replacement of the served CyberLink core's (upnp-stack 1.8.0) unicast SSDP socket, with the
 * members that the core's other classes call. The core opens the control point's search socket on the wildcard address, so its
 * M-SEARCH to the multicast group leaves by the default route even when {@code HostInterface} names
 * one interface; this one binds the socket to the interface address it is given, and the kernel
 * then sends the multicast out of that interface only (loopback when it is 127.0.0.1).
 */
public class HTTPUSocket {
	private DatagramSocket ssdpUniSock = null;
	private String localAddr = "";

	public HTTPUSocket() {
		open(null, 0);
	}

	public HTTPUSocket(String bindAddr, int bindPort) {
		open(bindAddr, bindPort);
	}

	protected void finalize() {
		close();
	}

	public DatagramSocket getDatagramSocket() {
		return ssdpUniSock;
	}

	public String getLocalAddress() {
		if (0 < localAddr.length())
			return localAddr;
		return ssdpUniSock.getLocalAddress().getHostAddress();
	}

	public boolean open(String bindAddr, int bindPort) {
		close();
		try {
			ssdpUniSock = new DatagramSocket(bindAddr == null ? new InetSocketAddress(bindPort) : new InetSocketAddress(bindAddr, bindPort));
			ssdpUniSock.setReuseAddress(true);
		} catch (Exception e) {
			Debug.warning(e);
			return false;
		}
		if (bindAddr != null)
			localAddr = bindAddr;
		return true;
	}

	public boolean close() {
		if (ssdpUniSock == null)
			return true;
		ssdpUniSock.close();
		ssdpUniSock = null;
		return true;
	}

	public boolean post(String addr, int port, String msg) {
		try {
			byte[] data = msg.getBytes();
			ssdpUniSock.send(new DatagramPacket(data, data.length, InetAddress.getByName(addr), port));
		} catch (Exception e) {
			Debug.warning(e);
			return false;
		}
		return true;
	}

	public SSDPPacket receive() {
		byte[] buf = new byte[SSDP.RECV_MESSAGE_BUFSIZE];
		SSDPPacket packet = new SSDPPacket(buf, buf.length);
		packet.setLocalAddress(getLocalAddress());
		try {
			ssdpUniSock.receive(packet.getDatagramPacket());
			packet.setTimeStamp(System.currentTimeMillis());
		} catch (Exception e) {
			Debug.warning(e);
			return null;
		}
		return packet;
	}
}
