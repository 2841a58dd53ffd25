/*
 * Background loop that, every 15 seconds until switched off, posts empty messages with codes 4 and
 * 6 to the handler given through setHandler, which must be set before start().
 */
package com.ralsadex.multiscreen.somatosensorycontrol.tcptest;

import android.os.Handler;

public class HeartTestThread extends Thread{
	private boolean threadSwitch = true;
	private Handler mHandler = null;

	public HeartTestThread() {
	}

	public void run() {
		super.run();
		while (threadSwitch) {
			try {
				sleep(15 * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			mHandler.sendEmptyMessage(4);
			mHandler.sendEmptyMessage(6);
		}
	}

	public void setHandler(Handler h) {
		mHandler = h;
	}

	public void setThreadSwitch(boolean threadSwitch) {
		interrupt();
		this.threadSwitch = threadSwitch;
	}
}
