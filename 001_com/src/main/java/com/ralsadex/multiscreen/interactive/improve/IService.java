package com.ralsadex.multiscreen.interactive.improve;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of MainService: send a command to the connected TV, and ask for the base URL of
 * the phone's file server.
 */
public interface IService extends IInterface {

	public void SendCmd(int cmd, String info) throws RemoteException;

	/**
	 * The TV gets a file by this base URL with the file's path appended.
	 */
	public String getLink() throws RemoteException;

	/** Server half; MainService subclasses it and returns it from onBind. */
	public static abstract class Stub extends Binder implements IService {
		@Override
		public IBinder asBinder() {
			// The Stub is both the interface and the Binder, so it hands out itself.
			return this;
		}
	}
}
