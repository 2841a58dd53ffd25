/*
 * Single-slot sender: setData stores a string and raises dataFlag, and the loop, waking about
 * every millisecond, sends it through ClientInteraction once connected, then lowers the flag. A
 * second setData before the send overwrites the first string, so only the latest value goes out.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.client;

public class SensorSendingThread extends Thread {
	
	private ClientInteraction mInteraction = null;

	// 退出该线程标志
	private boolean threadSwitch = true;

	// 是否发送数据标志
	private boolean dataFlag = false;

	private String sensorString = null;

	@Override
	public void run() {
		super.run();
		while(threadSwitch){
			if (dataFlag) {
				// While unconnected the flag stays raised, so the same string is retried on each
				// pass; mInteraction must be set before the first setData.
				if (mInteraction.isSuccessfullyCreated()) {
					mInteraction.sendMsgToTV(sensorString);
					dataFlag = false;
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
	
	public void setData(String sensorString) {
		this.sensorString = sensorString;
		dataFlag = true;
	}
	
	public void setThreadSwitch(boolean threadSwitch) {
		this.threadSwitch = threadSwitch;
	}
}
