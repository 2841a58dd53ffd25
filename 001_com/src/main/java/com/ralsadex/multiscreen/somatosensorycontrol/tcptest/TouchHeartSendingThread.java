/*
 * Heartbeat loop that runs every 10 seconds until switched off. Each pass posts code 5 to the
 * handler, sends "^" through the ClientInteraction, reads the reply and posts it as code 3 under
 * the key "backKey". One Bundle, created in the constructor, is refilled on each pass. setHandler
 * and setClientInteraction must both be called before start().
 */
package com.ralsadex.multiscreen.somatosensorycontrol.tcptest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralsadex.multiscreen.somatosensorycontrol.client.ClientInteraction;

public class TouchHeartSendingThread extends Thread{
	private final static String TAG = "HeartSendingThread";
	private boolean threadSwitch = true;
	private Handler mHandler = null;
	private Message msg = null;
	private Bundle mBundle = null;
	private ClientInteraction mInteraction = null;

	public TouchHeartSendingThread() {
		mBundle = new Bundle();
	}

	public void run() {
		while (threadSwitch) {
			try {
				sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(5);

			/**
			 * 给服务器发送心跳的
			 */
			mInteraction.sendMsgToTV("^");
			// Blocks this thread until a reply is read. A null or empty reply is still posted but
			// is not logged.
			String back = mInteraction.getMsgFromTV();
			msg = mHandler.obtainMessage();
			msg.what = 3;// 向手机返回心跳值
			mBundle.putString("backKey", back);
			msg.setData(mBundle);
			mHandler.sendMessage(msg);
			// 命令执行完成

			if (back != null && !back.equals("")) {
				Log.d(TAG, back);
			}
		}
	}

	public void setClientInteraction(ClientInteraction interaction)
	{
		this.mInteraction = interaction;
	}
	public void setHandler(Handler h) {
		mHandler = h;
	}

	/**
	 * Interrupting cuts the current sleep short, so the pass in progress may still send its
	 * heartbeat before the loop reads the flag again.
	 */
	public void setThreadSwitch(boolean threadSwitch) {
		interrupt();
		this.threadSwitch = threadSwitch;
	}

	public void closeSocket() {
		mInteraction.closeSocket();
	}
}
