/*
 * Posts a heartbeat message to the handler passed in: what 108, with "^" under the key
 * "heart_test", once every SEND_HEART_TIME ms until stopped. stopThread sets the stop flag and
 * interrupts the sleep, so the loop exits without waiting out the full period.
 */
package com.ralsadex.virtualDevice.Mic.TCPMonitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.virtualDevice.Mic.TCPDataTrans.ClientInteraction;

public class HeartSendingThread extends Thread {

	private ClientInteraction mKeysSending = null;
	private Handler mHandler = null;
	private boolean threadStop = false;
	public static final String mHeartTestStr = "^";
	public static final int TEST_HEART_TIME = 2500;
	public static final int SEND_HEART_TIME = 5000;
	
	public HeartSendingThread(Handler msgSendHandler) {
		mHandler = msgSendHandler;
		createSendMsg();
	}
	
	private Message createSendMsg() {
    	Message msg = mHandler.obtainMessage(108);
    	
    	Bundle b = new Bundle();
    	b.putString("heart_test", mHeartTestStr);
    	msg.setData(b);
    	return msg;
    }
	
	@Override
	public void run() {
		while (threadStop == false) {
			try {
				// A new Message is built each round because a sent Message belongs to the queue
				// and cannot be sent again.
				mHandler.sendMessage(createSendMsg());
				sleep(SEND_HEART_TIME);//延时
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopThread() {
		threadStop = true;
		interrupt();
	}
}
