/*
 * Runs the microphone session as an Android Handler state machine, so every state change and
 * callback happens on the thread of the Looper it was created on. init sets up a recorder, an RTSP
 * server controller and a TCP order parser, then starts a thread that polls until both the server
 * and the parser are ready. The resulting MIC_READY or MIC_UNREADY message moves mState, and only
 * in the matching states do RECORD_START and RECORD_STOP take effect. A heartbeat message pair
 * checks the link every cycle. Any failure, and release itself, tears down every component in a
 * fixed order and tells the registered listeners.
 */
package com.ralsadex.virtualDevice.Mic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.virtualDevice.Mic.MicDataSource.MicRecorder;
import com.ralsadex.virtualDevice.Mic.MicDataSource.RTSPServerController;
import com.ralsadex.virtualDevice.Mic.TCPDataParser.MicOrderParser;
import com.ralsadex.virtualDevice.Mic.TCPMonitor.HeartSendingThread;
import com.ralsadex.virtualDevice.Mic.View.MessageBox;

import java.io.IOException;

/**
 * Mic controller
 *
 */
public class MicManager  extends Handler{
    public static final String MSG_KEY_GENE_STR = "gene_string";
    /**
     * Bundle key under which a HEART_TEST_SEND message carries the heartbeat text.
     */
    public static final String MSG_KEY_HEART_STR = "heart_test";
	private static final String LOGTAG = "MicManager";
	/**
	 * Port passed to the order parser together with mRemoteIP.
	 */
	private static final int REMOTE_PORT  = 9098;
	public static final int RECORD_START = 100;
	public static final int RECORD_STOP = 101;
	public static final int RECORD_RELEASE = 102;
	public static final int MIC_READY = 103;
	public static final int MIC_UNREADY = 104;
	public static final int MIC_VOLUME = 105;
	public static final int SEND_GENERIC_MSG = 106;
	public static final int HEART_TEST = 110;
	public static final int HEART_TEST_FAIL = 107;
	public static final int HEART_TEST_SEND = 108;
	public static final int HEART_TEST_RECE = 109;
	
	/**
	 * Session states. The flow is UNINIT, then INIT in init, then UNREADY in the monitor thread.
	 * From there it goes to READY on MIC_READY, then RECORDING and STOP by the record messages,
	 * and back to UNINIT on release.
	 */
	private static final int DEVICE_UNINIT = 200;
	private static final int DEVICE_INIT = 201;
	private static final int DEVICE_UNREADY = 202;
	private static final int DEVICE_READY = 203;
	private static final int DEVICE_RECORDING = 204;
	private static final int DEVICE_STOP = 205;
	
	private static final long MSG_SHOW_TIME = 3000;
	private MessageBox mBox;
	
	/**
	 * Recorder contract: init and uninit bracket the recorder's use, and startRec and stopRec run
	 * between them.
	 */
	public interface IRecorder{
		void initRecorder(String p) throws IllegalStateException;
		void uninitRecorder();
		
		void startRec() throws IllegalStateException,IOException;
		void stopRec();
	}
	private MicRecorder mRecorder = null;
	private Context mContext= null;
	private MicOrderParser mParser = null;
	private String mRemoteIP = "";
	
	private HeartSendingThread mHeartSendT;
	/**
	 * Set false when a heartbeat is sent and true when a reply message arrives. HEART_TEST reads
	 * it 2500 ms after sending.
	 */
	private boolean mbHeart = true;
	/*microphone data server*/
	RTSPServerController mRTSPServer = null;
	/**
	 * Placeholder value. init rebuilds it from the running package name before the server opens
	 * it.
	 */
	private String mMicPipePath = "/data/data/com.ralsadex.virtualDevice.Mic/dft_a_pipe";
	
	/**
	 * Written by the monitor thread and the handler thread alike.
	 */
	private int mState = DEVICE_UNINIT;
	private MicManager(){
		Log.i(LOGTAG,"constructor mic manager~~~~~~~~~~~");
	}
	/**
	 * Returns a new manager on every call.
	 */
	public static MicManager instance(){
		return new MicManager();
	}
	
	/**
	 * A RemoteException is only printed, so release goes on with the rest of the teardown.
	 */
	private void closeServer(Context c){
		try {
			mRTSPServer.closeServer();
			mRTSPServer.unBind(c);
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case RECORD_START:
			// Starts only from READY or STOP. A RemoteException also covers sendRTSPServerInfo
			// rejecting the address. In that case the recorder is stopped again and mState stays
			// unchanged.
			if(mState == DEVICE_READY || mState == DEVICE_STOP){
				try {
					Log.i(LOGTAG,"record_start......");
					mRecorder.startRec();
					mParser.sendMicInfoToTV();
					sendRTSPServerInfo();
					mState = DEVICE_RECORDING;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					mRecorder.stopRec();
					e.printStackTrace();
				}
			}else if(mState == DEVICE_RECORDING){
				mParser.sendMicInfoToTV();
				try {
					sendRTSPServerInfo();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		case RECORD_STOP:
			// Volume is reset to 0 so the listener shows the lowest indicator.
			if(mState == DEVICE_RECORDING){
				mState = DEVICE_STOP;
				mRecorder.stopRec();
				mParser.sendMicInfoToTV();
				if (mUpdateVolume != null)
					mUpdateVolume.updateVolume(0);
				Log.i(LOGTAG,"record_stop");
			}
			
			break;
		case MIC_READY:
			if(mState == DEVICE_UNREADY){
				Log.i(LOGTAG,"mic_ready......");
				try {
					// The server streams from the pipe path at the recorder's sample rate. The TV
					// is told the mic is ready only after the server has opened.
					mRTSPServer.openServer(mMicPipePath,mRecorder.getMicSampleRate());
					mState = DEVICE_READY;
					mParser.sendMicReadyInfoToTV(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			 }
			break;
		// Runs in any state. release works here because the monitor has already moved mState away
		// from UNINIT.
		case MIC_UNREADY:
			if(mShowMSG != null){
				mShowMSG.showMSGBox(mContext.getResources().getString(R.string.mic_unready), 1, MSG_SHOW_TIME);
			}
			release(mContext);
			if(mUpdateRecordState != null)
				mUpdateRecordState.updateRecordState(false,mContext.getResources().getString(R.string.mic_unready));
			break;
		case MIC_VOLUME:
				Log.i(LOGTAG,"mic_volume~~~~~~~~~~~~~~");
				if(mUpdateVolume != null)
					mUpdateVolume.updateVolume(msg.arg1);
			break;
		case HEART_TEST_SEND:
			Log.i(LOGTAG,"heart_test_send_msg~~~~~~~~~~~~~~");
			// The reply must arrive as HEART_TEST_RECE within 2500 ms. Otherwise the scheduled
			// HEART_TEST sees mbHeart still false.
			mbHeart = false;
			if(mParser != null && msg.getData() != null){
				String ss = msg.getData().getString(MSG_KEY_HEART_STR);
				mParser.sendGenericMsg(ss);
				this.sendMessageDelayed(this.obtainMessage(MicManager.HEART_TEST), 2500);
			}
			break;
		case HEART_TEST_RECE:
			Log.i(LOGTAG,"heart_test_rece_msg~~~~~~~~~~~~~~");
			mbHeart = true;
			break;
		case HEART_TEST:
			// A missing heartbeat reply or a server that is no longer ready counts as a
			// disconnect. It shows a message, releases everything and reports the mic as unready.
			if( (! mbHeart) || (! mRTSPServer.isRTSPReady())){
				Log.i(LOGTAG,"tcp server disconnect~~~~~~~~~~~~~~");
				if(mShowMSG != null){
					mShowMSG.showMSGBox(mContext.getResources().getString(R.string.disconnect), 1, MSG_SHOW_TIME);
				}
				release(mContext);
				if(mUpdateRecordState != null)
					mUpdateRecordState.updateRecordState(false,mContext.getResources().getString(R.string.mic_unready));				
			}else{
				Log.i(LOGTAG,"tcp server connect~~~~~~~~~~~~~~");
			}
			break;
		default:  
			Log.i(LOGTAG,"Mic manager unhandle msg" + msg.what);
		}
		
		super.handleMessage(msg);
	}
	/**
	 * initialize MicManager: creates the MicRecorder, the RTSP server controller
	 * and the order parser, then waits for the device to become ready
	 *
	 */
	public void init(Context c){
		// setRemoteIp must come before init, because initParse hands mRemoteIP to the parser
		// constructor here.
		mContext = c;
		String p = c.getPackageName();
		mMicPipePath = "/data/data/" + p + "/dft_a_pipe";
		
		Log.i(LOGTAG,"create MicRecorder");	
		// The recorder must exist before initParse, which gives it to the parser.
		mRecorder = MicRecorder.instance(this);
				
		mRecorder.initRecorder(p);
		
		Log.i(LOGTAG,"create RTSP server");
		mRTSPServer = new RTSPServerController(c);
		 
		initParse();
		
		mState = DEVICE_INIT;
		
		// The monitor sets mState to UNREADY on its own thread, right after init sets it to INIT.
		new MicReadyMonitor().start();
	}
	
	private void initHeartTest(){
		mHeartSendT = new HeartSendingThread(this);
		mHeartSendT.start();
	}
	
	
	
	private void initParse(){
		Log.i(LOGTAG,"create MicOrderParser");
		mParser = new MicOrderParser(this,mRemoteIP,REMOTE_PORT);
		
		mParser.setMicInfo(mRecorder);
		mParser.setRTSPInfo(mRTSPServer);
	}
	/**
	 * Release MicManager, MicRecorder will be destroyed
	 *
	 */
	public void release(Context c){
		// The state guard makes repeated calls do nothing until the next init.
		if(mState != DEVICE_UNINIT){
			mParser.sendMicReadyInfoToTV(false);
			stopHeartTest();
			// Pending heartbeat messages are removed so a queued HEART_TEST cannot report a
			// disconnect for a session that has already been released.
			this.removeMessages(MicManager.HEART_TEST);
			this.removeMessages(MicManager.HEART_TEST_RECE);
			this.removeMessages(MicManager.HEART_TEST_SEND);
			closeServer(c);
			releaseMic();
			// Drops volume updates still queued from the recorder before the parser stops.
			this.removeMessages(MicManager.MIC_VOLUME);
			stopParse();
			mState = DEVICE_UNINIT;
			Log.i("MicManager","release end!!!!!!!");
		}
	}
	
 	private void releaseMic(){
		if(mRecorder != null){
			mRecorder.uninitRecorder();
		}
	}
	/**
	 * send message about MediaRecorder
	 * @param what message type
	 *
	 */
	public void sendRecordMessage(int what){
		Message msg = this.obtainMessage(what);
		this.sendMessage(msg);
	}
	public void sendRecordMessageWithArg(int what,int arg1,int arg2){
		Message msg = this.obtainMessage(what);
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		this.sendMessage(msg);
	}
	/**
	 * thread for detecting the microphone device ready
	 *
	 */
	private class MicReadyMonitor extends Thread{
		@Override
		public void run() {
			// MIC_READY is handled only in this state, so it must be set before any ready message
			// is sent.
			mState = DEVICE_UNREADY;
			
			int l = 0;
			/*DEFAULT overtime is 0.5 second */
			while(true){
				/*mic device ready*/
				if(mRTSPServer.isRTSPReady() && mParser.isParserReady()){
					// Heartbeats start only once both the server and the parser are ready.
					initHeartTest();
					
					sendRecordMessage(MicManager.MIC_READY);
					break;
				}
				// The loop checks 27 times with 26 sleeps of 20 ms, about 0.52 s, before giving up
				// with MIC_UNREADY.
				if(l <= 25){
					l++;
				}else{
					/*mic device not ready*/
					sendRecordMessage(MicManager.MIC_UNREADY);
					break;
				}
				
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			
			super.run();
		}
		
	}
	private void sendRTSPServerInfo() throws RemoteException{
		String addr = mRTSPServer.getServerAddr();
		Log.i(LOGTAG,"sendRTSPServerInfo: addr=" + addr);
		if(addr.startsWith("rtsp://")){
			mParser.sendRTSPInfoToTV();
		}else{
			if(mUpdateRecordState != null){
				mUpdateRecordState.updateRecordState(false,mContext.getResources().getString(R.string.no_rtsp_addr));
			}
			throw new RemoteException();
		}
	}
	public interface OnShowMSGBoxListener{
		void showMSGBox(String msg, int id, long delaytime);
	}
	public interface OnUpdateRecordStateListener{
		void updateRecordState(boolean bRecord, String errInfo);
	}
	public interface OnUpdateVolumeStateListener{
		void updateVolume(long volume);
	}
	OnShowMSGBoxListener mShowMSG = null;
	OnUpdateRecordStateListener mUpdateRecordState = null;
	OnUpdateVolumeStateListener mUpdateVolume = null;
	public void setOnShowMSGBoxListener(OnShowMSGBoxListener l){
		mShowMSG = l;
	}
	public void setOnUpdateRecordStateListener(OnUpdateRecordStateListener l){
		mUpdateRecordState = l;
	}
	public void setOnUpdateVolumeStateListener(OnUpdateVolumeStateListener l){
		mUpdateVolume = l;
	}
	
	public void setRemoteIp(String ip){
		mRemoteIP = ip;
	}
	
	private void stopHeartTest(){
		// Setting the field to null lets a later init create a fresh heartbeat thread.
		if(mHeartSendT != null)
			mHeartSendT.stopThread();
		
		mHeartSendT = null;
	}
	private void stopParse(){
		mParser.stopParse();
	}
}
