/*
 * Service whose onCreate starts a thread that compares this app's versionName with a version
 * string read from an asset of another installed package. If the installed version is lower, it
 * starts UpgradeActivity in a new task with the new version and a formatted prompt as extras.
 * Failures are signalled by the sentinel strings "getpkgstrerr" and "get_version_err", and in that
 * case nothing is launched. The service does not stop itself; UpgradeActivity stops it.
 */
package com.ralsadex.kwktv.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class UpgradeService extends Service{
	private static String TAG = "UpgradeService";
	/**
	 * %s is filled with the new version number.
	 */
	private static String mUpgradeTips = "发现云赏K歌新版本V%s,是否立即更新？";
	private static UpdataInfo mUpgradeInfo = new UpdataInfo();
	private static final String PACKAGENAME_MULTISCREEN = "com.ralsadex.multiscreen.interactive.improve";

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	@Override
	public void onCreate()
	{		
		super.onCreate();	
		Log.e("zxs","upgrade service start...");
		new Thread() {	
			@SuppressWarnings("null")
			public void run() {								
	  			
				//check version
			    String serv_ver=null,pkg_ver=null;
			    // The sentinel remains if try_get_pkgver throws.
			    pkg_ver ="getpkgstrerr";
				try {
					pkg_ver=try_get_pkgver();
				} catch (Exception e) {
					
				}				
				Log.d(TAG,"this apk version = "+ pkg_ver);
				serv_ver = ReadNewVersionFromNSC();
				Log.d(TAG,"server xml version = "+ serv_ver);
				if (serv_ver.equals("get_version_err") ||pkg_ver.equals("getpkgstrerr") )
				{
					 Log.d(TAG,"upgrade service err,quit...");					 
				}
				else
				{									
					// A negative result means the installed version is older, for example "1.2"
					// against "1.10", where 2 < 10.
					if (compareVersion(pkg_ver, serv_ver)<0)
					{//newer version is ok
						Log.d(TAG,"find new apk versiong = "+serv_ver);
						Intent intent = new Intent();
						// A Service context can only start an activity with
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(UpgradeService.this, UpgradeActivity.class);
						Bundle bundle = new Bundle();
			  			bundle.putString("newver", serv_ver);
			  			bundle.putString("uptips", String.format(mUpgradeTips,serv_ver));
			  			intent.putExtras(bundle);
			  			startActivity(intent);
					}
				}   
			}
		}.start();
		
	}
	@Override
	public void onDestroy()
	{
		Log.d(TAG,"upgrade service stop");
		super.onDestroy();
	}
	/**
	 * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8, and returns
	 * "get_version_err" on any exception; surrounding whitespace is left for compareVersion to
	 * trim.
	 */
	public String ReadNewVersionFromNSC()
	{
		String fileName = "kwktv_version.dat";
		String res = "get_version_err";
		try
		{

			Context third_ctx = this.createPackageContext(PACKAGENAME_MULTISCREEN,
					 Context.CONTEXT_IGNORE_SECURITY);			
			AssetManager  assetManager = third_ctx.getResources().getAssets();
			InputStream in = assetManager.open(fileName);
			int length = in.available();
			byte [] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8"); 	      
		} 
		catch (Exception e)
		{
			res = "get_version_err";
			e.printStackTrace();
		}    
		

		return res;    
	}
	private static int compareVersion(String a, String b)
	{
		// Splits on dots and treats missing parts as "0", so "1.2" equals "1.2.0"; parts that are
		// not numeric are compared as strings.
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}
	private String try_get_pkgver()throws Exception
	{
		PackageManager packageManager = getPackageManager();  
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),  0);  
		// versionName is the string that compareVersion compares with the asset version.
		String version = packInfo.versionName;
		return version;
	}
}
