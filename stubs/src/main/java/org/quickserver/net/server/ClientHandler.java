package org.quickserver.net.server;

import java.io.IOException;
import java.net.Socket;

/**
 * Replacement for QuickServer's client handler interface (QuickServer is served by no registry):
 * one connected client, as its command handler sees it.
 */
public interface ClientHandler {
	Socket getSocket();

	void setDataMode(DataMode dataMode, DataType dataType) throws IOException;

	/** Writes a message to the client: a line in STRING mode, the bare bytes in BYTE mode. */
	void sendClientMsg(String msg) throws IOException;

	/** Logs a message of the server's own. */
	void sendSystemMsg(String msg);

	void closeConnection();
}
