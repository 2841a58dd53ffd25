/*
 * Runs a looper thread that owns the connection, forwards outgoing strings and starts a separate
 * reader thread. run prepares a Looper, creates the handler bound to it and posts SOCKET_INIT, so
 * connecting, sending and quitting all happen on this thread in message order. After a successful
 * connect, the reader thread loops on getMsgFromTV and passes each line to the MicOrderParser.
 * closeServer sets the stop flag, interrupts the reader, drops queued sends, posts a quit and
 * closes the socket.
 */
package com.ralsadex.virtualDevice.Mic.TCPDataTrans;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralsadex.virtualDevice.Mic.TCPDataParser.MicOrderParser;

public class TCPDataTrans extends Thread{
	private static final String LOGTAG = "!!!!!!!!TCPDataConn";
	private String mIP = "";
	/**
	 * Static, so a constructor given a nonzero port changes the port for every instance; 0 keeps
	 * the current value, initially 5002.
	 */
	private static int mServerPort = 5002;
	private ClientInteraction mConn = null;
	private boolean mbStopServer = false;
	private MicOrderParser mMicParser = null;
	private static final int SOCKET_INIT = 100;
	private static final int SOCKET_SEND_DATA = 101;
	private static final int SOCKET_THREAD_QUIT = 102;
	private Handler mHandler = null;
	private Thread mReceiveDataThd = null;
	private boolean mbTCPReady = false;
	
	public TCPDataTrans(MicOrderParser parser, String IP, int port) {
		mMicParser = parser;
		mIP = (IP == null) ? mIP : IP;
		mServerPort = (port == 0) ? mServerPort : port;
	}
	
	public void closeServer() {
		mbStopServer = true;
		if (mReceiveDataThd != null) {
			mReceiveDataThd.interrupt();
		}
		
		if (mHandler != null) {
			mHandler.removeMessages(SOCKET_SEND_DATA);
			mHandler.sendEmptyMessage(SOCKET_THREAD_QUIT);		
		}
		
		Log.i(LOGTAG, "closeServer:" + mConn);
		if (mConn != null) {
			mConn.closeSocket();
		}
	}
	
	private void createTCPSocketHander() {
		// Handler() with no argument binds to the calling thread's Looper, so this must run after
		// Looper.prepare in run.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case SOCKET_INIT:
					Log.i(LOGTAG, "socket_init~~~~~~~~~" + "IP:" + mIP + " port:" + mServerPort);
					mConn = new ClientInteraction(mIP, mServerPort);
					if (mConn.isSuccessfullyCreated()) {
						mbTCPReady = true;
						// Reached only after a successful connect, so the reader thread never
						// starts on an unconnected socket.
						receiveData();
					} else {
						Log.i(LOGTAG, "socket_init failed!!!!!~~~~~~~~");
					}
					break;
					
				case SOCKET_SEND_DATA:
					String data = msg.getData().getString("send-data");
					Log.i(LOGTAG, "socket_send_data data:" + data);
					mConn.sendMsgToTV(data);
					break;
					
				case SOCKET_THREAD_QUIT:
					Looper myLoop = Looper.myLooper();
					if (myLoop != null) {
						myLoop.quit();
					}
					break;
					
				default:
					Log.i(LOGTAG, "invalid socket msg!!!!!~~~~~~~~");
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	private void initSocket() {
		mbTCPReady = false;
		Message msg = Message.obtain();
		msg.what = SOCKET_INIT;
		mHandler.sendMessage(msg);	
	}
	
	public boolean isTCPReady() {
		return mbTCPReady;
	}
	
	private void receiveData() {
		// closeServer may have run while the connect was in progress; then the new socket is
		// closed instead of being read.
		if (mbStopServer) {
			mConn.closeSocket();
			return;
		}
		mReceiveDataThd = new Thread(new Runnable() {
			@Override
			public void run() {
				String data = null;
				if (mConn != null) {
					Log.i(LOGTAG, "receiver ready.....");
					while (!mbStopServer) {
						data = mConn.getMsgFromTV();
						
						// A null line (peer closed) ends the loop.
						if (data == null) {
							break;
						}
						if (data != null) {
							Log.i(LOGTAG, "receive data:" + data);
							// "^" is the heartbeat marker and is not parsed
							if(!data.equals("^")) {
								mMicParser.startParse(data);
							}
							
							// Sent after every received line, heartbeat lines included.
							mMicParser.sendEmptyMessageToMgr(109);
						}
					}
				}						
			}
		});
		
		mReceiveDataThd.start();
	}
	
	public void run() {
		Looper.prepare();
		Log.i(LOGTAG, "createSocketThread -> new Handler");
		createTCPSocketHander();
		initSocket();
		// Blocks until SOCKET_THREAD_QUIT calls quit, after which run returns and the thread ends.
		Looper.loop();	
		Log.i(LOGTAG, "createSocketThread -> new Handler~~~~~~~~~~~~end~~~~~~~~~~~~!!!!!");
	}
	
	public void sendData(String data) {
		// Drops the data while the handler or connection object does not yet exist; once a
		// connection object exists the send is queued even if the connect failed, and sendMsgToTV
		// then only logs.
		if (mHandler != null && mConn != null) {
			Message msg = Message.obtain();
			msg.what = SOCKET_SEND_DATA;
			
			Bundle b = new Bundle();
			b.putString("send-data", data);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}	
}
