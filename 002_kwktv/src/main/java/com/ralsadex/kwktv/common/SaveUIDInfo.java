/*
 * Stores and reads one user id string under the key UID in a private SharedPreferences file;
 * GetUIDInfoFromFile returns null until SaveUIDInfoToFile has stored a value.
 */
package com.ralsadex.kwktv.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveUIDInfo {
	Context ct = null;

	public SaveUIDInfo(Context context) 
	{
		ct = context;
	}
	
	public String GetUIDInfoFromFile()
	{
		SharedPreferences userInfo = ct.getSharedPreferences("KuWoUIDInfo",
				Context.MODE_PRIVATE);
		String ret = userInfo.getString("UID", null);
		return ret;
	}
	
	public boolean SaveUIDInfoToFile(String DeviceName)
	{
		SharedPreferences userInfo = ct.getSharedPreferences("KuWoUIDInfo",
				Context.MODE_PRIVATE);
		// commit writes synchronously; its result is not used, and the method returns true
		// whatever it reports.
		userInfo.edit().putString("UID", DeviceName)
				.commit();
		return true;
	}
}
