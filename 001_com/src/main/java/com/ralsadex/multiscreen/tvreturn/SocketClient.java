/*
 * Runs the client side of a TCP handshake, then keeps the connection alive with periodic
 * exchanges. go() connects, sends two ints and reads a 4-byte little-endian state reply. On
 * acceptance it keeps requesting a length-prefixed string until one fits and stores it in mUrl. It
 * then starts a keepxt thread that reuses the same socket and streams for a heartbeat loop.
 * Results are reported through a static message id and a static exit flag; when the heartbeat
 * ends, a network_disconnect broadcast is sent and the socket is closed.
 */
package com.ralsadex.multiscreen.tvreturn;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {
    public static final String TAG = "tvreturn/SocketClient";
    /**
     * Values stored by setConnectMessageId to report how go() ended; the accepted path with a
     * valid URL leaves the id unchanged, which is 0 right after construction.
     */
    public static final int Connect_Failed          = 1;
    public static final int Send_Recv_Failed        = 2;
    public static final int Alread_Have_Connect      = 3;
    public static final int Resource_Used           = 4;
    public static final int Onknow_Error            = 0x0010;
    Context sxContext;
    private int mServerPort = 0;
    private String mServerIp = null;
    private String mUrl = null;
    /**
     * Timeouts in milliseconds for the connect attempt and for each blocking read, applied in go()
     * through connect and setSoTimeout.
     */
    private int TIMEOUT_CONNECT = 5000;
    private int TIMEOUT_RECV = 15000;
    /**
     * Both fields are static, so every SocketClient instance shares them, and constructing a new
     * instance resets both to 0 for all instances.
     */
    private static int mExitflag = 0;
    private static int messageId = 0;
    Socket mSocket = null;
    DataOutputStream mDos;
    DataInputStream mDdis;
    public static final String ACTION_NETWORK_DISCONNECT = "network_disconnect";

    public SocketClient(Context context) {
        sxContext = context;
        mExitflag = 0;
        messageId = 0;
    }

    public void setExitFlag(int isexit) {
        mExitflag = isexit;
        Log.d(TAG, "mExitflag:" + mExitflag);
    }

    public int getExitFlag() {
        return mExitflag;
    }

    public int getConnectMessageId() {
        return messageId;
    }

    /**
     * Closes the socket before storing the id if it is connected, so each result go() reports also
     * ends the connection, including already-connected and resource-used replies. It expects go()
     * to have created mSocket first.
     */
    public void setConnectMessageId(int msgId) {
        if(mSocket.isConnected()){
            try {
                mSocket.close();
                Log.i(TAG, "Close mSocket");
            } catch (IOException e) {
                Log.e(TAG, "close socket failed!" + e);
            }
        }
        messageId = msgId;
    }

    /**
     * Returns null both when no URL has been received and when the stored one is empty.
     */
    public String getUrl() {
        return (mUrl != null && mUrl.length() > 0) ? mUrl : null;
    }

    public void setServerPort(int port) {
        mServerPort = port;
    }

    /**
     * Rejects a null or empty address and keeps the previous value in that case.
     */
    public boolean setServerIp(String ip) {
        if (ip == null || ip.length() <= 0) {
            return false;
        }
        mServerIp = ip;
        return true;
    }


    /**
     * Blocks the calling thread until the handshake finishes. Each I/O failure records
     * Connect_Failed or Send_Recv_Failed and then rethrows, so callers get both the id and the
     * exception.
     */
    public void go() throws IOException {
        /* len = 256 */
        final int URL_LEN        = 256;

        /* handshake header */
        final int DPHD           = 0x44504844;

        /* client type = 0x0 */
        final int client_type    = 0x0;

        /* url request */
        final int LJKS           = 0x4C4A4B53;

        /* connect state: accepted */
        final int RECG           = 0x47434A4C;

        /* connect state: already connected */
        final int RETZ           = 0x5A544A4C;

        /* connect state: resource used */
        final int REZY          = 0x595A595A;

        // Every read in go() uses this buffer; URL payloads are capped below URL_LEN, well within
        // its 1024 bytes.
        byte[] buf      = new byte[1024];
        Log.d(TAG, "IN go()\n");
        try {
            mSocket = new Socket();
            // The read timeout also covers the later keepxt reads, since they use the same socket;
            // a timed-out read throws an IOException subclass and is handled like any other
            // receive error.
            mSocket.setSoTimeout(TIMEOUT_RECV);
            mSocket.connect(new InetSocketAddress(mServerIp, mServerPort), TIMEOUT_CONNECT);
            mDos = new DataOutputStream(mSocket.getOutputStream());
            mDdis = new DataInputStream(mSocket.getInputStream());
        } catch (IOException e) {
            setConnectMessageId(Connect_Failed);
            Log.e(TAG, "connect server failed!" + e);
            throw e;
        }
        Log.d(TAG, "connect OK Ip:" + mServerIp + "\t mServerPort:" + mServerPort);
        try {
            mDos.writeInt(DPHD);
            Log.d(TAG, "sent DPHD OK");

        } catch (IOException e) {
            Log.e(TAG, "send DPHD failed!" + e);
            setConnectMessageId(Send_Recv_Failed);
            throw e;
        }

        try {
            mDos.writeInt(client_type);
            Log.d(TAG, "sent client type OK");
        } catch (IOException e) {
            Log.e(TAG, "send client type failed!" + e);
            setConnectMessageId(Send_Recv_Failed);
            throw e;
        }

        try {
            Log.d(TAG, "recv connect state before");
            // readFully blocks until all 4 bytes arrive; the state is then assembled least
            // significant byte first, with each byte masked because Java bytes are signed.
            mDdis.readFully(buf, 0, 4);
        } catch (IOException e) {
            Log.e(TAG, "send connect state failed!" + e);
            setConnectMessageId(Send_Recv_Failed);
            throw e;
        }
        /* replies are little-endian ints */
        int connect_state = (((buf[3] << 24) & 0xff000000) |
                                   ((buf[2] << 16) & 0x00ff0000) |
                                   ((buf[1] << 8) & 0x0000ff00) |
                                   ((buf[0] << 0) & 0x000000ff));
        Log.d(TAG, "recv connect_state OK");
        // Only RECG continues. The other two known replies and any unknown value just record an
        // id, and setConnectMessageId then closes the socket.
        if (connect_state == RETZ) {
            Log.d(TAG, "recv RETZ ");
            setConnectMessageId(Alread_Have_Connect);
        } else if(connect_state == REZY) {
            Log.d(TAG, "recv REZY ");
            setConnectMessageId(Resource_Used);
        } else if (connect_state ==  RECG) {
            Log.d(TAG, "connect server and recv connect state OK !!!");
            // Retries the URL request with no limit; the loop ends only by breaking out after a
            // usable URL or by a rethrown exception.
            while (true) {
                try {
                    mDos.writeInt(LJKS);
                    Log.d(TAG, "send LJKS OK");
                } catch (IOException e) {
                    Log.e(TAG, "send LJKS failed!" + e);
                    setConnectMessageId(Send_Recv_Failed);
                    throw e;
                }

                try {
                    mDdis.readFully(buf, 0, 4);
                } catch (IOException e) {
                    Log.e(TAG, "recv length failed!" + e);
                    setConnectMessageId(Send_Recv_Failed);
                    throw e;
                }

                // Example: bytes 0x20 0x00 0x00 0x00 give 32. Without the 0xff mask, a byte 0xFF
                // would sign-extend to -1 and set all the higher bits.
                int mUrlLen = (((buf[3] << 24) & 0xff000000) |
                                     ((buf[2] << 16) & 0x00ff0000) |
                                     ((buf[1] << 8) & 0x0000ff00) |
                                     ((buf[0] << 0) & 0x000000ff));
                Log.d(TAG, "recv mUrlLen:" + mUrlLen);
                // A length of 0 or less, or of 256 or more, is not read; the loop goes straight to
                // the 500 ms pause and sends the request again.
                if ( mUrlLen > 0 && mUrlLen < URL_LEN) {
                    try {
                    	mDdis.readFully(buf, 0, mUrlLen);
                    } catch (IOException e) {
                        Log.e(TAG, "recv url failed!" + e);
                        setConnectMessageId(Send_Recv_Failed);
                        throw e;
                    }
                    // The announced length is read in full; end of stream before that throws an
                    // EOFException, handled like any other receive error above.
                    mUrl = new String(buf, 0, mUrlLen);
                    Log.d(TAG, "mUrl:" + mUrl + "mUrl.length:" + mUrl.length());
                    // The string is decoded with the platform default charset, so its char count
                    // can differ from mUrlLen; it is checked again and reset to null if it falls
                    // out of range.
                    if (mUrl.length() > 0 && mUrl.length() < URL_LEN) {
                        Log.d(TAG, "get mUrl is OK");
                        // The heartbeat thread starts only after a valid URL, and go() then
                        // returns with the socket left open for it.
                        Thread xt = new Thread(new keepxt());
                        xt.start();
                        break;
                    } else {
                        mUrl = null;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException  e) {
                    Log.e(TAG, "sleep failed!" + e);
                }
            }
       }  else {
           Log.d(TAG, "recv on know flag connect_state:" + connect_state);
           setConnectMessageId(Onknow_Error);
       }
    }

    /**
     * As a non-static inner class it uses the enclosing client's socket, streams, context and exit
     * flag.
     */
    public class keepxt implements Runnable {

        @Override
        public void run() {
           Log.i(TAG, "IN run");
            /* keep xt message */
            final int REXT           = 0x54584342;
            final int BCXT           = 0x42435854;
            byte[] buf  = new byte[1024];

            Log.d(TAG, "IN run");
            // Each round sends BCXT, reads a 4-byte little-endian reply and sleeps 2 s if the
            // reply equals REXT. The flag is checked once per round, so setting it can take up to
            // the sleep plus the 15 s read timeout to take effect.
            while (true) {
                if (getExitFlag() == 1) {
                    Log.d(TAG, "getExitFlag is 1, exit::" + mExitflag);
                    break;
                }
                try {
                    mDos.writeInt(BCXT);
                    Log.d(TAG, "send xt OK");
                } catch (IOException e) {
                    Log.e(TAG, "send xt failed!" + e);
                    break;
                }

                try {
                    Log.d(TAG, "recv xt before");
                    mDdis.readFully(buf, 0, 4);
                } catch (IOException e) {
                    Log.e(TAG, "recv xt failed!" + e);
                    break;
                }

                int xt = (((buf[3] << 24) & 0xff000000) |
                                     ((buf[2] << 16) & 0x00ff0000) |
                                     ((buf[1] << 8) & 0x0000ff00) |
                                     ((buf[0] << 0) & 0x000000ff));
                Log.d(TAG, "recv xt OK");
                if (xt == REXT) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "sleep failed!" + e);
                    }
                } else {
                    Log.d(TAG, "xt != REXT");
                    break;
                }
            }

            Log.i(TAG, "ExitFlag 1");
            // Sets the flag to 1 when the loop ended on its own; a flag already holding another
            // nonzero value is left as is.
            if (getExitFlag() == 0) {
                setExitFlag(1);
            }

            // The broadcast therefore fires on both kinds of exit, but not when the flag holds a
            // value other than 0 or 1.
            if(getExitFlag() == 1) {
                Intent intent = new Intent(ACTION_NETWORK_DISCONNECT);
                sxContext.sendBroadcast(intent);
                Log.i(TAG, "after sendBroadcast ");
            }

            // isConnected reports whether the socket ever connected, so this close runs after any
            // go() that got past connect.
            if(mSocket.isConnected()){
                try {
                    mSocket.close();
                    Log.i(TAG, "Close mSocket");
                } catch (IOException e) {
                    Log.e(TAG, "close socket failed!" + e);
                }
            }
            Log.i(TAG, "OUT run");
        }
    }
}
