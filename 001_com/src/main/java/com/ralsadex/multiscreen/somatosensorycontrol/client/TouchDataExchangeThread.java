/*
 * Sends the newest key string to the server, waits for one reply line, and reports to the Handler:
 * first an empty message with what 5, then a message with what 3 whose Bundle holds the reply
 * under "backKey". The literal "temp" marks that no key is pending. setKey overwrites any key not
 * yet taken, so between sends only the latest one survives.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class TouchDataExchangeThread extends Thread {
	
	private boolean threadSwitch = true;
	
	private volatile String key = null;
	
	private ClientInteraction mInteraction = null;
	
	private Handler mHandler = null;
	
	private Message msg = null;
	
	private Bundle mBundle = null;
	
	public TouchDataExchangeThread() {
		key = "temp";
		mBundle = new Bundle();
	}
	
	@Override
	public void run() {
		super.run();
		while (threadSwitch) {
			// Compared by reference; the constructor and the reset below both assign the same
			// interned literal, so the test matches exactly that marker.
			if (key != "temp") {
				String sendKey;
				// Taking the key and resetting it together, before the blocking read, lets a new
				// key set during the send or read be picked up on the next pass.
				synchronized (this) {
					sendKey = key;
					key = "temp";
				}
				mHandler.sendEmptyMessage(5);
				mInteraction.sendMsgToTV(sendKey);
				// Blocks until a reply line or the socket timeout; a timeout gives "" and end of
				// stream gives null, and either is still posted as backKey.
				String backKey = mInteraction.getMsgFromTV();
				
				msg = mHandler.obtainMessage();
				msg.what = 3;
				mBundle.putString("backKey", backKey);
				msg.setData(mBundle);
				mHandler.sendMessage(msg);
			}
				
			try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setClientInteraction(ClientInteraction mInteraction) {
		this.mInteraction = mInteraction;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public synchronized void setKey(String key) {
		this.key = key;
	}
	
	public void setThreadSwitch(boolean threadSwitch) {
		// interrupt cuts short the current sleep, whose exception is caught and printed, but it
		// does not stop a blocked socket read.
		interrupt();
		this.threadSwitch = threadSwitch;
	}
}
