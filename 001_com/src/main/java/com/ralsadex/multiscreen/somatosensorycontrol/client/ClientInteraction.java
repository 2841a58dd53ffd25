/*
 * Wraps one TCP socket that connects with a 300 ms timeout and carries line-based text to and from
 * the server. The constructor connects and, only if that worked, builds the writer and the line
 * reader. The send and receive methods check the socket's connected state before touching those
 * streams. Connection errors are printed rather than thrown, so callers check
 * isSuccessfullyCreated before relying on the link.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.client;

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
	
	private Socket socket = null;
	private PrintWriter out = null;
	private BufferedReader in = null;
	private InputStreamReader isr = null;
	private InetSocketAddress isa = null;

	public static final String TAG = "KeySending";
	
	public ClientInteraction(String site , int port) {
		try {
			socket = new Socket();
			if (site != null) {
				isa = new InetSocketAddress(site, port);
				// With a null site no connect is tried, so the socket stays unconnected and out,
				// isr and in stay null.
				socket.connect(isa, 300);
			}
			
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
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 接收服务的返回值
	 * 
	 * @return 返回服务端发给的字符串
	 */
	public String getMsgFromTV() {
		String string = "";
		try {
			if (socket.isConnected()) {
				if(!socket.isInputShutdown()) {
					// readLine blocks until a full line arrives or the setSoTimeout limit passes;
					// a timeout is an IOException and yields "", while end of stream makes
					// readLine return null, which is passed back as is.
					string = in.readLine();
					return string;
				}
			} else {
				Log.d(TAG, "socket is unConnected!!!!!!!!!!");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 判断是否创建Socket成功
	 * 
	 * @return 返回真表示成功，否则为失败
	 */
	public boolean isSuccessfullyCreated() {
		// Socket.isConnected turns true after the first successful connect and stays true even
		// after close, so this reports that a connect happened, not that the link is still alive.
		return socket.isConnected();
	}
	
	/**
	 * 发送消息
	 * 
	 * @param msg
	 *            要发送的消息内容
	 */
	public void sendMsgToTV(String msg) {
		if (socket.isConnected()) {
			if (!socket.isOutputShutdown()) {
					out.println(msg);
					// PrintWriter buffers, so without flush the line would not leave the device
					// right away.
					out.flush();
			}
		} else {
			Log.d(TAG, "socket is unConnected!!!!!!!!!!");
		}
	}

	/**
	 * Timeout in milliseconds for later reads in getMsgFromTV; 0 means reads wait without limit.
	 */
	public void setSoTimeout(int timeout) {
		try {
			socket.setSoTimeout(timeout);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

}
