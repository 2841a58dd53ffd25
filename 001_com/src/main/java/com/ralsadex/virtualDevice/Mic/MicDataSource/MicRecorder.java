/*
 * Captures microphone PCM on a background thread, streams it into the audio pipe and reports a
 * volume level to the manager's handler. initRecorder must run first: it sizes the read buffer
 * from the current sample rate, channel and encoding, opens the pipe and writes the WAV header.
 * startRec then creates the AudioRecord and launches RecordThread, which sets the status to
 * opened. stopRec clears the shared misRecording flag so the loop ends, and uninitRecorder joins
 * the thread before closing the pipe and releasing the recorder. The audio settings are static, so
 * the setters affect every instance.
 */
package com.ralsadex.virtualDevice.Mic.MicDataSource;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.Log;

import com.ralsadex.virtualDevice.Mic.MicManager;
import com.ralsadex.virtualDevice.Mic.TCPDataParser.IMicInfo;
import com.ralsadex.virtualDevice.Mic.TCPDataParser.TVCommandToken;

public class MicRecorder implements MicManager.IRecorder,IMicInfo{
	private final static String LOGTAG = "MyAudioRecord";
	private AudioRecord mAudioRecord = null;
	private int mRecBufSize;
	private MicAudioDataManager	mAudioDataMgr		= null;
	/**
	 * Volatile because stopRec and uninitRecorder clear it from the caller's thread while
	 * RecordThread polls it.
	 */
	private volatile boolean	misRecording		= false;
	private String mMicStatus  = TVCommandToken.v_status.V_UNINIT;
	Thread						mtRec				= null;
	/**
	 * Static and shared by all instances. Change these before initRecorder, since the buffer size
	 * and WAV header are derived from them there.
	 */
	private static int			mSampleRate			= 8000;
	private static int			mChannel			= AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int			mFormat				= AudioFormat.ENCODING_PCM_16BIT;
	private int mInputVolume = 0;
	private Handler mMgrHandler = null;
	
	/**
	 * Creates a fresh recorder on each call; nothing is cached. The handler must be a MicManager,
	 * because RecordThread casts it.
	 */
	public static MicRecorder instance(Handler handler){
		return new MicRecorder(handler);
	}
	
	private MicRecorder(Handler handler){
		Log.i(LOGTAG,"MicRecorder constructor!!!!!");
		mMgrHandler = handler;
	}
	
	@Override
	public int getMicChannel() {
		return mChannel;
	}

	@Override
	public int getMicFormat() {
		return mFormat;
	}

	@Override
	public int getMicSampleRate() {
		return mSampleRate;
	}

	@Override
	public String getMicState() {
		return mMicStatus;
	}

	@Override
	public void initRecorder(String workDir) throws IllegalStateException {
		mMicStatus = TVCommandToken.v_status.V_UNINIT;
		// The buffer size is the platform minimum for the current settings, and startRec reuses it
		// for the AudioRecord.
		mRecBufSize = AudioRecord.getMinBufferSize(mSampleRate, mChannel, mFormat);
		mAudioDataMgr = new MicAudioDataManager(workDir);
		// A negative pipe descriptor aborts with IllegalStateException. On success the header goes
		// out before any samples.
		if (!mAudioDataMgr.open()){
			throw new IllegalStateException();
		}else{
			mAudioDataMgr.writeWAVHeader(mChannel, mFormat, mSampleRate);
		}
	}

	@Override
	public void setMicChannel(int channel) {
		mChannel = channel;
	}

	@Override
	public void setMicFormat(int format) {
		mFormat = format;
	}

	@Override
	public void setMicSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	@Override
	public void startRec() throws IllegalStateException{
		// Skips everything once a recording thread has reported opened, so a repeated start does
		// not spawn a second reader.
		if (mMicStatus != TVCommandToken.v_status.V_OPENED){
			try {
				mAudioRecord = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC, 
						mSampleRate, mChannel, mFormat, mRecBufSize);
				mMicStatus = TVCommandToken.v_status.V_INIT;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			//init failed
			if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED){
				throw new IllegalStateException();
			}
			misRecording = true;
			mtRec = new RecordThread();
			mtRec.start();
		}
	}

	@Override
	public void stopRec() {
		misRecording = false;
		// If the thread has not yet reached opened, clearing the flag alone ends its loop at the
		// next check.
		if (mMicStatus == TVCommandToken.v_status.V_OPENED){//make sure opened then interrupt
			mtRec.interrupt();
		}
	}

	@Override
	public void uninitRecorder() {
		// The join waits for RecordThread to finish its last write before the pipe is closed
		// below. An interrupt during the wait is re-asserted on the current thread.
		stopRec();
		if (mtRec != null){
			try {
				mtRec.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mAudioDataMgr.close();
		if (mAudioRecord != null){
			mAudioRecord.release();
		}
		mMicStatus = TVCommandToken.v_status.V_UNINIT;
	}

	/**
	 * Runs the capture loop. The status becomes opened only after startRecording returns.
	 */
	class RecordThread extends Thread{
		@Override
		public void run(){
			try{
				byte[] buffer = new byte[mRecBufSize];
				mAudioRecord.startRecording();

				mMicStatus = TVCommandToken.v_status.V_OPENED;
				Log.i(LOGTAG, "Mic record start!!!!!!!!!!!!!!!!!!!misRecording:"+misRecording);
				while(misRecording){
					// Fills at most mRecBufSize bytes and returns how many it got.
					int bufferReadResult = mAudioRecord.read(buffer, 0, mRecBufSize);
					Log.i(LOGTAG, "buffer:"+buffer+" mRecBufSize:"+mRecBufSize+" ReadReLen:"+bufferReadResult);
					// Volume is the sum of squared signed bytes divided by the count read. For
					// example, bytes 2, -2, 2, -2 with a read of 4 give 16 / 4 = 4. Message 105
					// carries the volume as its first argument.
					int sum = 0;
					for (int i = 0; i < buffer.length; ++i) {
						// Checking the flag inside the loop lets a stop take effect mid-buffer.
						if (!misRecording){
							break;
						}
						sum += buffer[i] * buffer[i]; 
					}
					mInputVolume = (int)((float)sum / bufferReadResult);
					//sendMsg to update UI volume
					((MicManager)mMgrHandler).sendRecordMessageWithArg(105, mInputVolume, 0);
					
					// Only the bytes actually read are forwarded to the pipe.
					int nWrite = mAudioDataMgr.write(buffer, bufferReadResult);
					Log.i(LOGTAG, "nWrite pipe: " + nWrite + " mInputVolume:" + mInputVolume);
				}
				Log.i(LOGTAG, "Mic record stoped!!!!!!!!!!!!!!!!!!!!!!!!");
				// After the loop the level is reset to 0 and reported, then the AudioRecord is
				// stopped and the status becomes closed.
				mInputVolume = 0;
				((MicManager)mMgrHandler).sendRecordMessageWithArg(105, mInputVolume, 0);
				mAudioRecord.stop();
				mMicStatus = TVCommandToken.v_status.V_CLOSED;
				
			}catch (IllegalStateException e){
				e.printStackTrace();
				misRecording = false;
				return;
			}
		}
	}
}
