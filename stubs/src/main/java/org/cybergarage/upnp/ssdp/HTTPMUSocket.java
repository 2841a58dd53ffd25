package org.cybergarage.upnp.ssdp;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.util.Debug;

/**
 * Replacement of the served CyberLink core's (upnp-stack 1.8.0) multicast SSDP socket, with the
 * members that the core's other classes call. The core sends NOTIFY from a new socket that names no interface, so it leaves by
 * the default route even when {@code HostInterface} names one interface; this one sends through the
 * interface the socket was opened on (loopback when that is 127.0.0.1).
 */
public class HTTPMUSocket {
	private InetSocketAddress ssdpMultiGroup = null;
	private MulticastSocket ssdpMultiSock = null;
	private NetworkInterface ssdpMultiIf = null;

	public HTTPMUSocket() {
	}

	protected void finalize() {
		close();
	}

	public String getLocalAddress() {
		InetAddress group = ssdpMultiGroup.getAddress();
		Enumeration<InetAddress> addrs = ssdpMultiIf.getInetAddresses();
		while (addrs.hasMoreElements()) {
			InetAddress addr = addrs.nextElement();
			if ((group instanceof Inet6Address && addr instanceof Inet6Address)
					|| (group instanceof Inet4Address && addr instanceof Inet4Address))
				return addr.getHostAddress();
		}
		return "";
	}

	public int getMulticastPort() {
		return ssdpMultiGroup.getPort();
	}

	public int getLocalPort() {
		return ssdpMultiSock.getLocalPort();
	}

	public InetAddress getMulticastInetAddress() {
		return ssdpMultiGroup.getAddress();
	}

	public String getMulticastAddress() {
		return getMulticastInetAddress().getHostAddress();
	}

	public boolean open(String addr, int port, InetAddress bindAddr) {
		try {
			ssdpMultiSock = new MulticastSocket(null);
			ssdpMultiSock.setReuseAddress(true);
			ssdpMultiSock.bind(new InetSocketAddress(port));
			ssdpMultiGroup = new InetSocketAddress(InetAddress.getByName(addr), port);
			ssdpMultiIf = NetworkInterface.getByInetAddress(bindAddr);
			ssdpMultiSock.joinGroup(ssdpMultiGroup, ssdpMultiIf);
		} catch (Exception e) {
			Debug.warning(e);
			return false;
		}
		return true;
	}

	public boolean open(String addr, int port, String bindAddr) {
		try {
			return open(addr, port, InetAddress.getByName(bindAddr));
		} catch (Exception e) {
			Debug.warning(e);
			return false;
		}
	}

	public boolean close() {
		if (ssdpMultiSock == null)
			return true;
		try {
			ssdpMultiSock.leaveGroup(ssdpMultiGroup, ssdpMultiIf);
			ssdpMultiSock.close();
			ssdpMultiSock = null;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean post(HTTPRequest req) {
		try {
			MulticastSocket sock = new MulticastSocket(null);
			sock.bind(new InetSocketAddress(0));
			if (ssdpMultiIf != null)
				sock.setNetworkInterface(ssdpMultiIf);
			byte[] data = req.toString().getBytes();
			sock.setTimeToLive(UPnP.getTimeToLive());
			sock.send(new java.net.DatagramPacket(data, data.length, ssdpMultiGroup));
			sock.close();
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
		// Any failure here, a closed socket included, is swallowed and an empty packet comes back,
		// where CyberLink's receive throws IOException.
		try {
			ssdpMultiSock.receive(packet.getDatagramPacket());
			packet.setTimeStamp(System.currentTimeMillis());
		} catch (Exception e) {
		}
		return packet;
	}
}
