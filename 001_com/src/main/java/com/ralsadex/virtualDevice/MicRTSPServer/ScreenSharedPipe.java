/*
 * Exposes a native pipe through thin Java wrappers. A default pipe is created for a package name,
 * then separate video and audio channels are opened, written with byte buffers and closed. Each
 * method passes its arguments straight to the JNI library loaded when the class is first
 * initialized and returns the native result unchanged.
 */
package com.ralsadex.virtualDevice.MicRTSPServer;

public class ScreenSharedPipe 
{

	public int CreateDefaultPipe(String pkg_name){	
		return nativeCreateDefaultPipe(pkg_name);
	}
	public int OpenVideo(){
		return nativeOpenVideo();
	}
	public void CloseVideo(){
		nativeCloseVideo();
	}
	public int WriteVideo(byte []javaData, int size){
		return nativeWriteVideo(javaData, size);
	}
	public int OpenAudio(){
		return nativeOpenAudio();
	}
	public void CloseAudio(){
		nativeCloseAudio();
	}
	public int WriteAudio(byte []javaData, int size){
		return nativeWriteAudio(javaData, size);
	}

    private native int nativeCreateDefaultPipe(String pkg_name);
    private native int nativeOpenVideo();
    private native void nativeCloseVideo();
    private native int nativeWriteVideo(byte []javaData, int size);
    private native int nativeOpenAudio();
    private native void nativeCloseAudio();
    private native int nativeWriteAudio(byte []javaData, int size);
    
    static {
    	System.loadLibrary("VirtualMicPipeJni");
    }
};
