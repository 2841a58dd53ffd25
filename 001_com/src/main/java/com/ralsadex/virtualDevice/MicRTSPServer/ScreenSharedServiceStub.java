/*
 * Implements the IMicRTSPService binder interface by forwarding each call unchanged to native code
 * and returning its result. Clients reach these methods through the binder that MicRTSPService
 * returns from onBind.
 */
package com.ralsadex.virtualDevice.MicRTSPServer;

import android.util.Log;

public class ScreenSharedServiceStub extends IMicRTSPService.Stub {

	@Override
	public int LunchService(String hostname, String networkport) {
		Log.i("ScreenSharedServiceStub", "LunchService ");
	    return nativeLunchService(hostname, networkport);
    }

	@Override
	public int LunchAudioVideo(String videoName, String videoParam, String audioName, String audioParam) {		
		Log.i("ScreenSharedServiceStub", "LunchAudioVideo "+ android.os.Process.myPid());	
		return nativeLunchAudioVideo(videoName,videoParam,audioName,audioParam);
    }
	@Override
	public String GetRemoteURL() {
	    return nativeGetRemoteURL();
    }
	@Override
	public int SetDestionationIP(String ip){
		return nativeSetDestionationIP(ip);
	}
	@Override
	public int Stop(){
		return nativeStop();
	}
    private native int nativeLunchService(String hostname, String networkport);
    private native int nativeLunchAudioVideo(String videoName, String videoParam, String audioName, String audioParam);
    private native String nativeGetRemoteURL();
    private native int nativeSetDestionationIP(String ip);
    private native int nativeStop();
    static {
    	System.loadLibrary("VirtualMicRTSPServiceJni");
    }
}
