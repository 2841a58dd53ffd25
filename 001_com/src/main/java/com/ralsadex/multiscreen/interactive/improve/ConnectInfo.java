package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the name of the last connected device in the private preferences file "ConnectInfo".
 */
public class ConnectInfo {
	Context ct = null;

	public ConnectInfo(Context context) {
		ct = context;
	}

	/**
	 * Returns null when no device has been saved yet.
	 */
	public String GetConnectInfoFromFile() {
		// MODE_PRIVATE keeps the file to this app; the same name and key must be used by the save
		// method.
		SharedPreferences info = ct.getSharedPreferences("ConnectInfo", Context.MODE_PRIVATE);
		return info.getString("DeviceName", null);
	}

	public boolean SaveConneceInfoToFile(String DeviceName) {
		SharedPreferences info = ct.getSharedPreferences("ConnectInfo", Context.MODE_PRIVATE);
		// commit() writes before it returns, but its result is not passed on, so this method
		// always returns true.
		info.edit().putString("DeviceName", DeviceName).commit();
		return true;
	}
}
