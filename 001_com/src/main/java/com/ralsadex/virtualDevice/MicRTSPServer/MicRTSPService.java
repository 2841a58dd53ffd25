/*
 * An Android service whose only job is to hand a ScreenSharedServiceStub binder to bound clients;
 * its other lifecycle callbacks just log. The public constants give integer codes for video
 * codecs, audio codecs and container file types, with -1 meaning none in each group.
 */
package com.ralsadex.virtualDevice.MicRTSPServer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MicRTSPService extends Service {
	public static final int SCREEN_SHARED_VIDEO_NONE = -1;
	public static final int SCREEN_SHARED_VIDEO_MPEG = 0;
	public static final int SCREEN_SHARED_VIDEO_MPEG4 = 1;
	public static final int SCREEN_SHARED_VIDEO_H264 = 2;
	public static final int SCREEN_SHARED_VIDEO_H263 = 3;

	public static final int SCREEN_SHARED_AUDIO_NONE = -1;
	public static final int SCREEN_SHARED_AUDIO_MPEG = 0;
	public static final int SCREEN_SHARED_AUDIO_AMR = 1;
	public static final int SCREEN_SHARED_AUDIO_AAC = 2;
	public static final int SCREEN_SHARED_AUDIO_AC3 = 3;
	public static final int SCREEN_SHARED_AUDIO_LATM = 4;
	public static final int SCREEN_SHARED_AUDIO_MP3 = 5;

	public static final int SCREEN_SHARED_FILE_NONE = -1;
	public static final int SCREEN_SHARED_FILE_AUTO = 0;
	public static final int SCREEN_SHARED_FILE_MPG = 1;
	public static final int SCREEN_SHARED_FILE_MP4 = 2;
	public static final int SCREEN_SHARED_FILE_MKV = 3;
	public static final int SCREEN_SHARED_FILE_3GP = 4;
	public static final int SCREEN_SHARED_FILE_TS = 5;
	
	/**
	 * One binder instance is created per service and returned to every client that binds.
	 */
	private final IBinder mBinder = new ScreenSharedServiceStub();
    
	@Override
	public IBinder onBind(Intent intent) {		
    	Log.i("ScreenSharedService", "onBind : "+intent);	
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
        Log.i("ScreenSharedService", "onDestroy ");
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
        Log.i("ScreenSharedService", "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
        Log.i("ScreenSharedService", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		Log.i("ScreenSharedService", "Received start id " + startId + ": " + intent);
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again with a null intent if no start is pending.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
        Log.i("ScreenSharedService", "onUnbind");		
		// The default onUnbind returns false, so later binds go through onBind again rather than
		// onRebind.
		return super.onUnbind(intent);
	}
}
