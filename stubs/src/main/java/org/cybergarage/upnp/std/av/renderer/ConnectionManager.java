package org.cybergarage.upnp.std.av.renderer;

/**
 * Replacement for CyberLink's std.av (served by no registry): the renderer's connections; a
 * renderer without PrepareForConnection has the one connection 0.
 */
public class ConnectionManager {
	private final ConnectionInfo connection = new ConnectionInfo(0);

	/** The connection with the ID, or null. */
	public ConnectionInfo getConnectionInfo(int id) {
		return id == connection.getID() ? connection : null;
	}
}
