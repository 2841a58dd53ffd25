package org.quickserver.net.server;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Replacement for QuickServer's command handler interface (QuickServer is served by no registry):
 * the server makes one instance of the named class and calls it for each client's life cycle and
 * each command it receives.
 */
public interface ClientCommandHandler {
	void gotConnected(ClientHandler handler) throws SocketTimeoutException, IOException;

	/** The client closed the link, or it broke. */
	void lostConnection(ClientHandler handler) throws IOException;

	/** The server is closing the link. */
	void closingConnection(ClientHandler handler) throws IOException;

	void handleCommand(ClientHandler handler, String command) throws SocketTimeoutException, IOException;
}
