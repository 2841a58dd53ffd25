/*
 * Shows the upgrade prompt that UpgradeService launches. onCreate stops that service and publishes
 * this activity and a context of the package named by PACKAGENAME_MULTISCREEN in static fields.
 * UpdateManager reads those fields for file access and asset copying, then runs with the tips and
 * version from the intent extras.
 */
package com.ralsadex.kwktv.kwktv1.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class UpgradeActivity extends Activity {
	private static String TAG = "UpgradeActivity";
	private static String mUpTips = "";
	private static String mNewVer = "";
	private static String mApkURL = "";
	private static final String PACKAGENAME_MULTISCREEN = "com.ralsadex.multiscreen.interactive.improve";
	protected static final int GET_BTNOK_CLICK = 1;
	protected static final int GET_DOWNLOAD_POSITION = 0;
	/**
	 * Static so UpdateManager can reach them; both are assigned before an UpdateManager is
	 * created.
	 */
	static Activity at = null;
	static Context thirdPartContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stopService(new Intent(UpgradeActivity.this,UpgradeService.class));
		Bundle bundle = getIntent().getExtras();
		
		at = this;
		try {
			// If the package is not installed, the exception is only logged and thirdPartContext
			// keeps its previous value, so the later asset copy fails.
			thirdPartContext = createPackageContext(PACKAGENAME_MULTISCREEN,
					CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Without extras no dialog is shown and the activity stays open.
		if(bundle != null){
			mUpTips = bundle.getString("uptips");
			mNewVer = bundle.getString("newver");
			Log.d(TAG, "mUpTips = "+mUpTips);
			Log.d(TAG, "mNewVer = "+mNewVer);
			UpdateManager mUpdateManager = new UpdateManager(this,mUpTips,mNewVer,mApkURL);
			mUpdateManager.checkUpdateInfo();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    // Only logs the new orientation; nothing is rebuilt.
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	         //横屏 
	        	Log.v("psm", "当前屏幕为横屏");
	       
	     }else{
	         //竖屏 
	        	Log.v("psm", "当前屏幕为竖屏");
	     }
	}
}
