package org.cybergarage.upnp.std.av.renderer;

/**
 * Replacement for CyberLink's std.av (served by no registry): one connection of a renderer; it
 * takes media in (Input) through AVTransport 0 and RenderingControl 0, with no peer.
 */
public class ConnectionInfo {
	private final int id;

	public ConnectionInfo(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public int getRcsID() {
		return 0;
	}

	public int getAVTransportID() {
		return 0;
	}

	public String getPeerConnectionManager() {
		return "";
	}

	public int getPeerConnectionID() {
		return -1;
	}

	public String getDirection() {
		return "Input";
	}

	public String getStatus() {
		return "OK";
	}
}
