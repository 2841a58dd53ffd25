/*
 * Supplies the RTSP server address reported back to the TV.
 */
package com.ralsadex.virtualDevice.Mic.TCPDataParser;

import android.os.RemoteException;

public interface IRTSPInfo {
	public String getServerAddr() throws RemoteException;
}
