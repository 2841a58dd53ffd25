package com.ralsadex.multiscreen.interactive.improve;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of MainService: send a command to the connected TV, and ask for the base URL of
 * the phone's file server.
 */
public interface IService extends IInterface {

	public void SendCmd(int cmd, String info) throws RemoteException;

	public String getLink() throws RemoteException;

	/**
	 * Server half; MainService subclasses it, clients reach it through asInterface.
	 */
	public static abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "com.ralsadex.multiscreen.interactive.improve.IService";
		static final int TRANSACTION_SendCmd = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getLink = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IService) {
				return (IService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_SendCmd:
				data.enforceInterface(DESCRIPTOR);
				int cmd = data.readInt();
				SendCmd(cmd, data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_getLink:
				data.enforceInterface(DESCRIPTOR);
				String result = getLink();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void SendCmd(int cmd, String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(cmd);
					data.writeString(info);
					mRemote.transact(TRANSACTION_SendCmd, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getLink() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLink, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
