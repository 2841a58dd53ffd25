/*
 * Binds to the microphone RTSP service when constructed and exposes start, stop and address
 * queries on it. The ServiceConnection callbacks set and clear both the service reference and
 * mReady. Until binding completes, each service call is skipped and getServerAddr falls back to
 * BAD_RTSP_ADDR. Call unBind with a Context once the controller is no longer needed, so the
 * connection is released.
 */
package com.ralsadex.virtualDevice.Mic.MicDataSource;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralsadex.virtualDevice.Mic.TCPDataParser.IRTSPInfo;
import com.ralsadex.virtualDevice.MicRTSPServer.IMicRTSPService;

public class RTSPServerController implements IRTSPInfo {
	private static final String LOGTAG = "RTSPServerController";
	IMicRTSPService mScreenSharedService = null;
	public static final String BAD_RTSP_ADDR = "Failed to open RTSP";
	private boolean mReady = false;
	
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mScreenSharedService = IMicRTSPService.Stub.asInterface(service);
			mReady = true;
			Log.i(LOGTAG, "onServiceConnected <><><><><>");
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mScreenSharedService = null;
			mReady = false;
			Log.i(LOGTAG, "onServiceDisconnected ><><><><><><><");
		}
	};
	
	public RTSPServerController(Context c){
		super();
		Log.i(LOGTAG, "RTSPServerController constructor!!!!!"
				+ "mScreenSharedService:"+mScreenSharedService);
		// Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
		// running.
		if (mScreenSharedService == null){
			Intent i = new Intent(IMicRTSPService.class.getName());
			c.bindService(i, mConnection, 1);
		}
	}
	
	public void closeServer() throws RemoteException{
		if (mScreenSharedService != null){
			mScreenSharedService.Stop();
		}
	}
	
	@Override
	public String getServerAddr() throws RemoteException{
		String addr = BAD_RTSP_ADDR;
		if (mScreenSharedService != null){
			addr = mScreenSharedService.GetRemoteURL();
		}
		Log.i(LOGTAG,"getServerAddr:addr="+addr + " mScreenSharedService:"+mScreenSharedService);
		return addr;
	}
	
	public boolean isRTSPReady(){
		return mReady;
	}
	
	public void openServer(String pipeName, int sampleRate) throws RemoteException{
		Log.i(LOGTAG, "openServer "
				+ "mScreenSharedService:"+mScreenSharedService);
		// The video source is /dev/zero with input format fmt:-1/, and the audio comes from
		// pipeName. With sampleRate 8000 the audio descriptor ends in sfrq:8000/. Nothing is sent
		// while the service is unbound.
		String inputSource = "fmt:-1/";
		if (mScreenSharedService != null){
			mScreenSharedService.LunchAudioVideo("/dev/zero", inputSource, pipeName, 
					"fmt:6/ch:1/mime:L16/rtpfmt:96/sfrq:"+sampleRate+"/");
		}
	}
	
	public void unBind(Context c){
		Log.i(LOGTAG,"unBind:"+mConnection);
		c.unbindService(mConnection);
	}
}
