package com.ralsadex.multiscreen.controlledserver;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.quickserver.net.server.ClientCommandHandler;
import org.quickserver.net.server.ClientHandler;
import org.quickserver.net.server.DataMode;
import org.quickserver.net.server.DataType;

/**
 * Command handler has the simple functionality that is to receive the data and
 * send response message aiming at socket server.
 */
public class RemoteCommandHandler implements ClientCommandHandler {

    /** a response message */
    private static String mMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><response>true</response></root>";

    /**
     * Instance the close connection lifecycle and notify the controller client
     * that this connection is to be lost.
     */
    public void lostConnection(ClientHandler handler) throws IOException {

        RemoteControlledServer.getRemoteControlledListener().onControllerDisconnected();
        handler.sendSystemMsg("Connection lost : " + handler.getSocket().getInetAddress());
    }

    /**
     * Instance the close connection lifecycle.
     */
    public void closingConnection(ClientHandler handler) throws IOException {
    }

    /**
     * Instance the open connection lifecycle.
     */
    public void gotConnected(ClientHandler handler) throws SocketTimeoutException, IOException {

        // Bytes in and strings out, matching the defaults that start() sets on the server.
        handler.setDataMode(DataMode.BYTE, DataType.IN);
        handler.setDataMode(DataMode.STRING, DataType.OUT);
    }

    /**
     * Instance the process the command when the server receive data.
     */
    public void handleCommand(ClientHandler handler, String cmd) throws SocketTimeoutException, IOException {
        // Once stop() has cleared bflag, every further command closes its connection and is never
        // queued or answered.
        if (!RemoteControlledServer.bflag) {
            handler.closeConnection();
            return;
        }
        // A "nop" only keeps the link alive, and no reply is sent for it, so a client must not
        // wait for one.
        if (cmd.equals("nop")) {
            return; // NOOP (No-Operation) Command
        } else {
            // The reply goes out right after queueing, before the command is parsed, so "true"
            // confirms receipt only, not that the command was valid or handled.
            RemoteControlledServer.threadStart(cmd);
            handler.sendClientMsg(mMsg);
        }
    }

}
