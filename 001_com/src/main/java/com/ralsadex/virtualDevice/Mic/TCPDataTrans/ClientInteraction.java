/*
 * Wraps one TCP client socket that trades newline-terminated text lines with a remote peer. The
 * constructor connects with a 2000 ms timeout and builds the line writer and reader only if that
 * connect succeeded. On failure it prints the exception and leaves them null, so callers check
 * isSuccessfullyCreated before going further. sendMsgToTV and getMsgFromTV both test the
 * connection state first, and setSoTimeout bounds how long getMsgFromTV blocks.
 */
package com.ralsadex.virtualDevice.Mic.TCPDataTrans;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ClientInteraction {
    public static final String TAG = "KeySending";
    private Socket socket = null;
    private PrintWriter out = null;
    private BufferedReader in = null;
    private InputStreamReader isr = null;
    private InetSocketAddress isa = null;
    
    public ClientInteraction(String site, int port) {
            try {
                socket = new Socket();
                isa = new InetSocketAddress(site, port); 
                // Waits at most 2000 ms for the connect; a timeout or refusal lands in the
                // IOException branch below.
                socket.connect(isa,2000);
                
                if (isSuccessfullyCreated()) {
                    out = new PrintWriter(socket.getOutputStream());
                    isr = new InputStreamReader(socket.getInputStream());
                    in = new BufferedReader(isr);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public void closeSocket() {
        try {
            Log.d(TAG, "closeSocket!!!!!!!!!!" + socket);
            if(null != socket) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the peer closes the stream or the read fails or times out, and "" when the
     * input is shut down or the socket never connected.
     */
    public String getMsgFromTV() {
        try {
            // isConnected stays true after the socket is closed, so a closed socket still reaches
            // readLine, which throws and makes this method return null.
            if (socket.isConnected()) {
                if (!socket.isInputShutdown()) {
                    return in.readLine();
                }
            } else {
                Log.d(TAG, "socket is unConnected!!!!!!!!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return "";
    }
    
    public boolean isSuccessfullyCreated() {
        return socket.isConnected();
    }
    
    public void sendMsgToTV(String key) {
        if (socket.isConnected()) {
            if (!socket.isOutputShutdown()) {
                // println appends the line separator the peer's line reader needs, and flush
                // pushes the line out since PrintWriter buffers.
                out.println(key);
                out.flush();
            }
        } else {
            Log.d(TAG, "socket is unConnected!!!!!!!!!!");
        }
    }
    
    public void setSoTimeout(int milliseconds) {
    	try {
			socket.setSoTimeout(milliseconds);
		} catch (SocketException e) {
			e.printStackTrace();
		}
    }
}
