/*
 * Stores and reads one string under the key UID in a private shared preferences file, using the
 * context given to the constructor.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveUIDInfo {
	Context ct = null;
	public   SaveUIDInfo(Context context){
		ct = context;
	}
	/**
	 * Writes synchronously with commit and returns true whatever commit reports.
	 */
	public boolean SaveUIDInfoToFile(String DeviceName){
		SharedPreferences userInfo = ct.getSharedPreferences("KuWoUIDInfo",Context.MODE_PRIVATE);
		userInfo.edit().putString("UID", DeviceName).commit();
		return true;
	}
	
	/**
	 * Mode 0 is MODE_PRIVATE; this returns null when no UID was saved.
	 */
	public String GetUIDInfoFromFile(){
		SharedPreferences userInfo = ct.getSharedPreferences("KuWoUIDInfo", 0);
		return userInfo.getString("UID", null);
	}
}
