/*
 * Background loop that keeps reading lines from the shared ClientInteraction and sends the Handler
 * an empty message with what 7 for each non-empty line; the line text itself is not passed on. The
 * handler must be set before a line can arrive, and setThreadSwitch(false) ends the loop.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.os.Handler;

public class SensorRecieveThread extends Thread{

	private ClientInteraction mInteraction = null;
	
	private boolean threadSwitch = true;
	
	private Handler mHandler = null;
	
	private String string= null;
	
	@Override
	public void run() {
		super.run();
		while(threadSwitch){
			if (mInteraction!= null) {
				// 连接尚未建立时立即重新检查
				if (!mInteraction.isSuccessfullyCreated()) {
					continue;
				}
				// An error or timeout gives "" and end of stream gives null; the check below drops
				// both.
				string = mInteraction.getMsgFromTV();
				if (string != null && !string.equals("")) {
					mHandler.sendEmptyMessage(7);
				}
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
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void setThreadSwitch(boolean threadSwitch) {
		this.threadSwitch = threadSwitch;
	}
}
