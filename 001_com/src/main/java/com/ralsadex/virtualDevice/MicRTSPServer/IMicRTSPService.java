package com.ralsadex.virtualDevice.MicRTSPServer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the mic's RTSP service: MicRTSPService hands out a ScreenSharedServiceStub, and
 * RTSPServerController binds it by the action that is this interface's class name.
 */
public interface IMicRTSPService extends IInterface {
	public int LunchService(String hostname, String networkport) throws RemoteException;

	public int LunchAudioVideo(String videoName, String videoParam, String audioName, String audioParam)
			throws RemoteException;

	public String GetRemoteURL() throws RemoteException;

	public int SetDestionationIP(String ip) throws RemoteException;

	public int Stop() throws RemoteException;

	public static abstract class Stub extends Binder implements IMicRTSPService {
		private static final String DESCRIPTOR = "com.ralsadex.virtualDevice.MicRTSPServer.IMicRTSPService";
		static final int TRANSACTION_LunchService = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_LunchAudioVideo = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_GetRemoteURL = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_SetDestionationIP = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_Stop = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, else a Proxy; null gives null.
		 */
		public static IMicRTSPService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMicRTSPService) {
				return (IMicRTSPService) iin;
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
			case TRANSACTION_LunchService: {
				data.enforceInterface(DESCRIPTOR);
				int result = LunchService(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_LunchAudioVideo: {
				data.enforceInterface(DESCRIPTOR);
				int result = LunchAudioVideo(data.readString(), data.readString(), data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_GetRemoteURL: {
				data.enforceInterface(DESCRIPTOR);
				String result = GetRemoteURL();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_SetDestionationIP: {
				data.enforceInterface(DESCRIPTOR);
				int result = SetDestionationIP(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_Stop: {
				data.enforceInterface(DESCRIPTOR);
				int result = Stop();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client half: marshals each call in the order that onTransact reads it.
		 */
		private static class Proxy implements IMicRTSPService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private Parcel request(String... args) {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				for (String arg : args) {
					data.writeString(arg);
				}
				return data;
			}

			private int callInt(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int LunchService(String hostname, String networkport) throws RemoteException {
				return callInt(TRANSACTION_LunchService, request(hostname, networkport));
			}

			@Override
			public int LunchAudioVideo(String videoName, String videoParam, String audioName, String audioParam)
					throws RemoteException {
				return callInt(TRANSACTION_LunchAudioVideo, request(videoName, videoParam, audioName, audioParam));
			}

			@Override
			public String GetRemoteURL() throws RemoteException {
				Parcel reply = call(TRANSACTION_GetRemoteURL, request());
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int SetDestionationIP(String ip) throws RemoteException {
				return callInt(TRANSACTION_SetDestionationIP, request(ip));
			}

			@Override
			public int Stop() throws RemoteException {
				return callInt(TRANSACTION_Stop, request());
			}
		}
	}
}
