/*
 * Activity that UpgradeService launches when it finds a newer version. It stops that service and
 * stores itself and a context for another installed package in static fields that UpdateManager
 * reads. When extras are present, it builds an UpdateManager from the tips and version and shows
 * the upgrade prompt. The APK URL it passes is still the empty initial value.
 */
package com.ralsadex.kwktv.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class UpgradeActivity extends Activity {
	   protected final static int GET_DOWNLOAD_POSITION = 0;
	   protected final static int GET_BTNOK_CLICK = 1;
	   private static String TAG = "UpgradeActivity";
	   private static String mUpTips = "";
	   private static String mNewVer = "";
	   private static String mApkURL = "";
	   private static final String PACKAGENAME_MULTISCREEN = "com.ralsadex.multiscreen.interactive.improve";
	   /**
	    * Static handle that UpdateManager uses to reach the files directory, start the installer
	    * and finish this activity.
	    */
	   static Activity at=null;
	   static Context thirdPartContext = null;

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        stopService(new Intent(this, UpgradeService.class));
	        Bundle bundle = this.getIntent().getExtras();
	        at=this;
	        try {
	        	
	        	// If that package is not installed, thirdPartContext stays null and the later
	        	// asset copy fails.
	        	thirdPartContext = this.createPackageContext(PACKAGENAME_MULTISCREEN,Context.CONTEXT_IGNORE_SECURITY);
	        } catch (PackageManager.NameNotFoundException e1) {
	            e1.printStackTrace();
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
		    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
		        //当前为横屏
		        Log.v("psm", "当前屏幕为横屏");
		    } 
		    else { 
		       Log.v("psm", "当前屏幕为竖屏");
		    } 
		}
	   

}
