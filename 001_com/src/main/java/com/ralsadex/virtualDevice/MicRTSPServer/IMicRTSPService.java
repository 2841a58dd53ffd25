package com.ralsadex.virtualDevice.MicRTSPServer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the mic's RTSP service: MicRTSPService hands out a ScreenSharedServiceStub, and
 * RTSPServerController binds it by the action that is this interface's class name. The service runs
 * in the app's own process, so the binder it hands out is the Stub itself.
 */
public interface IMicRTSPService extends IInterface {
	public int LunchService(String hostname, String networkport) throws RemoteException;

	public int LunchAudioVideo(String videoName, String videoParam, String audioName, String audioParam)
			throws RemoteException;

	public String GetRemoteURL() throws RemoteException;

	public int SetDestionationIP(String ip) throws RemoteException;

	public int Stop() throws RemoteException;

	/** Server half; ScreenSharedServiceStub subclasses it. */
	public static abstract class Stub extends Binder implements IMicRTSPService {
		/** The local object that the service handed out; null gives null. */
		public static IMicRTSPService asInterface(IBinder obj) {
			// A plain cast holds only for the local Stub; a proxy binder from another process
			// would throw ClassCastException.
			return (IMicRTSPService) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
