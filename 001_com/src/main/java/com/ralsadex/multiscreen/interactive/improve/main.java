/*
 * Shows the app's home screen: eleven feature tiles spread over two swipeable grid pages, and a
 * status area for the device link that SearchDeviceService tracks. Each tile tap either opens a
 * local screen, installs or starts a bundled third-party app, or first asks the connected device
 * to start an app. onCreate starts the background services and registers the connect/disconnect
 * receiver. It then builds the status views and both SimpleAdapters before the pages, so curPage,
 * the adapters and PageCount exist before setCurPage runs. onStart, onResume, connectReceiver and
 * MainHandler all write the status into connect_state, connect_text and connect_status. Wi‑Fi or
 * connection problems raise alert dialogs carrying button codes that come back through
 * alertHandler, and the menu key opens an overlay whose result code onActivityResult maps to a
 * screen.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.multiscreen.guide.WhatsNewActivity;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;
import com.ralsadex.multiscreen.tvreturn.MainActivity;
import com.ralsadex.multiscreen.upgrade.UpgradeService;
import com.ralsadex.multiscreen.voiceassistant.VoiceAssistantActivity;
import com.ralsadex.multiscreen.webvideo.SitesChooseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import tcl.smart.share.browse.BrowseActivity;
import tcl.smart.share.remotecontrol.TCL_RC_MainActivity;
import tcl.smart.share.remotecontrol.TCL_RC_MainActivity_DLNA;

/**
 * Activity state is split between instance fields for views and flags, and public statics (ct, ip,
 * mSearchDeviceService, isNotificationRunning) reachable through the class itself; ct is set in
 * onCreate.
 */
public class main  extends Activity   {
	/**
	 * Maximum device-name length shown before getSubName cuts it and appends "..."; an
	 * 18-character name keeps only its first 14 characters.
	 */
	private int subNum = 14;
	public static NetThreadHelper mSearchDeviceService;
	/**
	 * Button codes handed to alert dialogs together with alertHandler; alertHandler opens Wi‑Fi
	 * settings for me1 and me3 and takes no action for me2 or me4.
	 */
	private static final int me1 = 1;
	private static final int me2 = 2;
	private static final int me3 = 3;
	private static final int me4 = 4;
	private boolean keyClick = false;
	/**
	 * Created and acquired afresh in each onResume and released in onPause, so the bright-screen
	 * lock is held only between those two callbacks.
	 */
	PowerManager.WakeLock wakeLock;
    private ScrollLayout curPage;
    private LinearLayout layoutBottom;// 底部滚动条
    private ImageView imgCur;// 当前点
    /**
     * Set to 2 by setGrid; setCurPage draws one dot for each page.
     */
    private int PageCount;// 总页数
    /**
     * Read from curPage on every tile tap to turn a grid position into a global tile index.
     */
    private int PageCurrent;// 当前第几页

	private GridView gridView;
	public GridView gridview;
	private String wifi_ssid = null;
	/**
	 * True while the connect panel is open; the panel callbacks set and clear it, and the back key
	 * uses it to choose between rebuilding the status views and asking to exit.
	 */
	private boolean openConnectFalg = false;
	private String wifiName = null;
	private String beforOfDevName = null;
	private ConnectInfo connectInfo = null;
	public static String ip = null;
	/**
	 * Status area that showPortUi empties and refills with the icon and text views.
	 */
	public LinearLayout container;	
	TextView tip_text,wifidev_text;
	ImageView tip;
	private Handler handler = new Handler();
	TextView connect_state;
	TextView connect_text;
	Button btn_multiscreen,btn_connect;
	ImageView dis_line;
	/**
	 * Global index of the last tapped tile (page * 9 + position), -1 before any tap.
	 */
	private int gridID = -1;
	public static boolean isNotificationRunning = false;
	SimpleAdapter saImageItems_page1,saImageItems_page2;
	ImageView connect_status;
	/**
	 * Parallel to apps_names: index i is tile i and matches the gridID values handled in
	 * gridListener; the first nine entries fill page one, the remaining two fill page two.
	 */
	private int[] apps_icons ={R.drawable.icon_sharefile, R.drawable.icon_controller,  R.drawable.icon_games, R.drawable.icon_qqvideo, R.drawable.kwktv_icon,
			R.drawable.voice_assistant, R.drawable.icon_tvreturn, R.drawable.icon_cloudshare,R.drawable.icon_connetseting, R.drawable.ksvod_icon, R.drawable.web};
	private int[] apps_names ={R.string.app_name_fileshare, R.string.app_name_controller, R.string.app_name_games, R.string.app_name_qqvideo,R.string.app_name_kwktv, 
			R.string.app_name_voiceassistant, R.string.app_name_tvreturn, R.string.app_name_cloudshare, R.string.connect_setup, R.string.app_name_ksvod, R.string.app_name_webvideo};
	
	/**
	 * Clears the open-panel flag so the next back press shows the exit dialog.
	 */
	Panel.PanelClosedEvent panelClosedEvent = new Panel.PanelClosedEvent() {
		@Override
		public void onPanelClosed(View panel) {
			Log.v("lyr","panelClosedEvent");
			openConnectFalg = false;
		}
	};

	/**
	 * Marks the panel open so the next back press rebuilds the status views instead of showing the
	 * exit dialog.
	 */
	Panel.PanelOpenedEvent panelOpenedEvent = new Panel.PanelOpenedEvent() {
		@Override
		public void onPanelOpened(View panel) {
			Log.v("lyr","panelOpenedEvent");
			openConnectFalg = true;
		}
	};

	/**
	 * Static reference to the most recently created main instance, assigned in onCreate.
	 */
	public static Context ct = null;
	
    /**
     * Scans at most 30 running services from ActivityManager and returns true on the first whose
     * class name equals className exactly; an empty list returns false before the loop runs.
     */
    public static boolean isServiceRunning(Context mContext) {
        boolean isRunning = false;
        String className = "com.ralsadex.multiscreen.interactive.NetThreadHelper";
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
 
    /**
     * Handler passed to every alert dialog in this class; codes 1 (me1) and 3 (me3) both jump
     * straight to the system Wi‑Fi settings, and any other code only reaches the default handling.
     */
    Handler alertHandler = new Handler(){
    	public void handleMessage(Message msg) {
			switch(msg.what){
			case me1:
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)); // 直接进入手机中的wifi网络设置界面
				break;
			case me3:
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)); // 直接进入手机中的wifi网络设置界面
				break;
			}
			super.handleMessage(msg);
    	}
    };
    
    /**
     * Maps connection-progress codes to the status views: 0 searching, 1 connected, 2 not found
     * plus a failure alert, 3 connecting; other codes are ignored. Because it writes to views, it
     * has to be built on the main Looper.
     */
    private final class MainHandler extends Handler {

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 正在搜索到
				connect_state.setText(getString(R.string.equipment_searching));
				break;
			case 1:
				// 已连接到
	    		String devname = SearchDeviceService.GetDeviceName();
	    		if(devname == null)
	    		{
					connect_text.setText(getString(R.string.connect_no));
	    		}
	    		else
	    		{
					connect_text.setText(getString(R.string.Connected) + "  " + getSubName(devname,subNum));
					connect_status.setImageResource(R.drawable.device_connected);
					connect_state.setText(getString(R.string.already_connect_to) + getSubName(devname,subNum));
	    		}
				break;
			case 2:
				// 搜索不到
				connect_state.setText(getString(R.string.disconnect_text));
				// Codes 5 and 4 are not handled by alertHandler, so neither button leads anywhere
				// beyond the dialog itself.
				alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.ConnectFail),5,4);
				at.show();
				break;
				
			case 3:
				//正在连接
				connect_state.setText(getString(R.string.connecting));
				break;

			default:
				break;
			}
		}
	}
    
    
	/**
	 * Dispatches a tap by global tile index; PageCurrent is read from curPage at tap time because
	 * each page's GridView numbers its positions from 0. The first tile on page two gives 1 * 9 +
	 * 0 = 9, the KS VOD branch.
	 */
	public AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View arg1,int postion, long arg3)
		{
			PageCurrent = curPage.getCurScreen();
			gridID = PageCurrent * 9 + postion;
			Log.v("zxs","you click===="+gridID);
			
			if(gridID == 0)
			{
				Intent mIntent = new Intent();
				mIntent.setClass(main.this, BrowseActivity.class);
				startActivity(mIntent);
			}
			else if(gridID == 1)//controller
			{
				// The remote controller needs a live connection; device type 1 selects the DLNA
				// controller screen, and any other type selects the default one.
				if(SearchDeviceService.GetDeviceConnectState())
				{
					
	            Intent mIntent = new Intent();
		    		int device_type = SearchDeviceService.getDeviceType();
		    		if(device_type == 1) //dlna
		    			mIntent.setClass(main.this, TCL_RC_MainActivity_DLNA.class);
		    		else
		    			mIntent.setClass(main.this, TCL_RC_MainActivity.class);
		    		startActivity(mIntent);
				}
				else
				{
					Toast.makeText(main.this, R.string.connect_wait, Toast.LENGTH_SHORT).show();

				}
				
			}
			
			else if(gridID == 2)//game
			{

			
                // Read before the checks because it is needed below to re-enter the remote server
                // when the rmc link is down.
                String uuid = SearchDeviceService.GetDeviceUuidID(); 
                
				// Wi‑Fi must be connected first; checkNetworkInfo also refreshes wifiName as a
				// side effect.
				if(!checkNetworkInfo()){
					alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),me3,me4);
					at.show();
					return ;
				}
				Intent mIntent = new Intent();
				// Both arrays are indexed by gridID, so entry i of each must be the package and
				// the launcher class for tile i, and each needs at least 10 entries because tile 9
				// uses them.
				String[] third_part_app_package = getResources().getStringArray(R.array.third_part_app_packages);
				String[] third_part_app_package_mainclass = getResources().getStringArray(R.array.third_part_app_packages_mainclass);
				
				
				
				// getApplicationInfo serves only as an existence test: its result is dropped, and
				// NameNotFoundException means the package is not installed.
				try {
	                PackageManager pm = main.this.getPackageManager();
	                pm.getApplicationInfo(third_part_app_package[gridID], 1);
                
            } catch (PackageManager.NameNotFoundException e) {
            	// The bundled asset is named after the last dotted segment of the package, so a
            	// package a.b.game maps to game.apk.
            	String apkname=third_part_app_package[gridID];
            	apkname = apkname.substring(apkname.lastIndexOf(".")+1)+".apk";
            	Log.v("zxs",apkname);
        		
                // Copies the asset into private files and opens the system installer; the tap
                // returns without launching, so the app starts only on a later tap once installed.
                // A missing asset or a failed copy throws and shows the PadTvNoApp alert instead.
                try {
					getAssetFile(apkname);
	            	installApk(apkname);
	            	
			} catch (Exception e1) {

				e1.printStackTrace();
				alert al = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.PadTvNoApp),2,2);
				al.show();
				Log.v("zxs","Fail to install the apk!");	
				return;
			}       	
            	return;
            }
				
		
		// The game tile also needs the device connected, and the me1/me2 codes let this dialog
		// lead to Wi‑Fi settings.
		if(!SearchDeviceService.GetDeviceConnectState()){
				alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.tips_DisConnectTV),me1,me2);
				at.show();
				return ;
		}
	
				// Device type 1 with a remote-control object present asks that object to start the
				// game on the device, re-entering the remote server with the saved uuid if it is
				// not connected. Any other case sends the package name through
				// MainService.sendCommand. Either failure shows TvNoApp and skips the local
				// launch.
				if(MainService.rmc != null && SearchDeviceService.GetDeviceConnectState() && SearchDeviceService.getDeviceType() == 1 )
				{

					if(!MainService.rmc.isDeviceConnected())
						MainService.rmc.enterRemoteServer(uuid);
					if( !MainService.rmc.sendApplicationRequest("com.aibelive.aiwi", 1 , null))
					{
						alert al = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.TvNoApp),2,2);
						al.show();
						return;
					}
				}
				else{
					final int  APK_NAME = 0x9C ; 
					// Command code 0x9C carries the package name, and a false return is treated as
					// the app being unavailable on the device.
					if(!MainService.sendCommand(APK_NAME, "com.aibelive.aiwi")){
						
						alert al = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.TvNoApp),2,2);
						al.show();
						return;
					}
				};
	            
				// The local game app starts only after the device side has accepted, via an
				// explicit component with ACTION_VIEW.
				ComponentName comp= new ComponentName(third_part_app_package[gridID], third_part_app_package_mainclass[gridID]);
				mIntent.setComponent(comp);
		        mIntent.setAction("android.intent.action.VIEW");
		        startActivity(mIntent);

			
			}

			
			else if(gridID == 3)//qq video
			{
				// Same install-or-launch flow as the game tile, with no device connection
				// requirement.
				if(!checkNetworkInfo()){
					alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),me3,me4);
					at.show();
					return ;
				}
				Intent mIntent = new Intent();
				String[] third_part_app_package = getResources().getStringArray(R.array.third_part_app_packages);
				String[] third_part_app_package_mainclass = getResources().getStringArray(R.array.third_part_app_packages_mainclass);
				try {
	                PackageManager pm = main.this.getPackageManager();
	                pm.getApplicationInfo(third_part_app_package[gridID], 1);
                
            } catch (PackageManager.NameNotFoundException e) {
            	String apkname=third_part_app_package[gridID];
            	apkname = apkname.substring(apkname.lastIndexOf(".")+1)+".apk";
            	Log.v("zxs",apkname);
        		
                try {
					getAssetFile(apkname);
	            	installApk(apkname);            	
			} catch (Exception e1) {

				e1.printStackTrace();
				alert al = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.PadTvNoApp),2,2);
				al.show();
				Log.v("zxs","Fail to install the apk!");	
				return;
			}       	
            	return;
            }
		
				ComponentName comp= new ComponentName(third_part_app_package[gridID], third_part_app_package_mainclass[gridID]);
				mIntent.setComponent(comp);
		        mIntent.setAction("android.intent.action.VIEW");
		        startActivity(mIntent);
			}
			
			else if(gridID == 4)// ktv
			{
			
				// Unlike tiles 3, 7 and 9, this tile makes no Wi‑Fi check before the same
				// install-or-launch flow.
				Intent mIntent = new Intent();
				String[] third_part_app_package = getResources().getStringArray(R.array.third_part_app_packages);
				String[] third_part_app_package_mainclass = getResources().getStringArray(R.array.third_part_app_packages_mainclass);
				try {
	                PackageManager pm = main.this.getPackageManager();
	                pm.getApplicationInfo(third_part_app_package[gridID], 1);
                
            } catch (PackageManager.NameNotFoundException e) {
            	String apkname=third_part_app_package[gridID];
            	apkname = apkname.substring(apkname.lastIndexOf(".")+1)+".apk";
            	Log.v("zxs",apkname);
        		
                try {
					getAssetFile(apkname);
	            	installApk(apkname);            	
			} catch (Exception e1) {

				e1.printStackTrace();
				alert al = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.PadTvNoApp),2,2);
				al.show();
				Log.v("zxs","Fail to install the apk!");	
				return;
			}       	
            	return;
            }
		
				ComponentName comp= new ComponentName(third_part_app_package[gridID], third_part_app_package_mainclass[gridID]);
				mIntent.setComponent(comp);
		        mIntent.setAction("android.intent.action.VIEW");
		        startActivity(mIntent);
			}
			
			else if(gridID == 5)//voice assistant
			{
				Intent mIntent = new Intent();
				mIntent.setClass(main.this, VoiceAssistantActivity.class);
				startActivity(mIntent);
			}
			else if(gridID == 6)//tvreturn
			{
			    // Starts the TV-return screen in a new task and passes the current device IP and
			    // name as extras; the name is null when no device is connected, and it is passed
			    // as is.
			    Intent mIntent = new Intent();
			    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.setClass(main.this, MainActivity.class);
				Bundle bundle = new Bundle();
				String Ip = SearchDeviceService.GetDeviceIP();
				String deviceName = SearchDeviceService.GetDeviceName();
				bundle.putString("DeviceIP", Ip );
				bundle.putString("DeviceName", deviceName);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
						
			}
			else if(gridID == 7)//cloudshare
			{
				if(!checkNetworkInfo()){
					alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),me3,me4);
					at.show();
					return ;
				}
				//启动显性应用
				Intent mIntent = new Intent();
				String[] third_part_app_package = getResources().getStringArray(R.array.third_part_app_packages);
				String[] third_part_app_package_mainclass = getResources().getStringArray(R.array.third_part_app_packages_mainclass);
				try {
	                PackageManager pm = main.this.getPackageManager();
	                pm.getApplicationInfo(third_part_app_package[gridID], 1);
                
            } catch (PackageManager.NameNotFoundException e) {
            	String apkname=third_part_app_package[gridID];
            	apkname = apkname.substring(apkname.lastIndexOf(".")+1)+".apk";
            	Log.v("zxs",apkname);
        		
                try {
					getAssetFile(apkname);
	            	installApk(apkname);            	
			} catch (Exception e1) {

				e1.printStackTrace();
				alert al = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.PadTvNoApp),2,2);
				al.show();
				Log.v("zxs","Fail to install the apk!");	
				return;
			}       	
            	return;
            }
				ComponentName comp= new ComponentName(third_part_app_package[gridID], third_part_app_package_mainclass[gridID]);
				mIntent.setComponent(comp);
		        mIntent.setAction("android.intent.action.VIEW");
		        startActivity(mIntent);
			}
			else if(gridID == 8)//setup
			{
				// Connection setup also requires Wi‑Fi but uses the me1/me2 codes; in
				// alertHandler, me1 opens Wi‑Fi settings just as me3 does.
				if(!checkNetworkInfo()){
					alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),me1,me2);
					at.show();
					return ;
				}
				Intent mIntent = new Intent();
				mIntent.setClass(main.this, connectpanelActivity.class);
				startActivity(mIntent);		
			}
			//KS VOD
			else if (gridID == 9) {
				if(!checkNetworkInfo()){
					alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),me3,me4);
					at.show();
					return ;
				}
				Intent mIntent = new Intent();
				String[] third_part_app_package = getResources().getStringArray(R.array.third_part_app_packages);
				String[] third_part_app_package_mainclass = getResources().getStringArray(R.array.third_part_app_packages_mainclass);
				try {
	                PackageManager pm = main.this.getPackageManager();
	                pm.getApplicationInfo(third_part_app_package[gridID], 1);
             
         } catch (PackageManager.NameNotFoundException e) {
        	 String apkname=third_part_app_package[gridID];
         	apkname = apkname.substring(apkname.lastIndexOf(".")+1)+".apk";
         	Log.v("zxs",apkname);
     		
             try {
					getAssetFile(apkname);
	            	installApk(apkname);            	
			} catch (Exception e1) {

				e1.printStackTrace();
				alert al = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.PadTvNoApp),2,2);
				al.show();
				Log.v("zxs","Fail to install the apk!");	
				return;
			}       	
         	return;
         }
		
				ComponentName comp= new ComponentName(third_part_app_package[gridID], third_part_app_package_mainclass[gridID]);
				mIntent.setComponent(comp);
		        mIntent.setAction("android.intent.action.VIEW");
		        startActivity(mIntent);
			}
			else if(gridID == 10)//VOD
			{
				Intent mIntent = new Intent();
				
				mIntent.setClass(main.this, SitesChooseActivity.class);
				startActivity(mIntent);		
			}				
		}
	};
	
	/**
	 * Returns true only when the Wi‑Fi network state is CONNECTED, and only then stores the
	 * current SSID in wifiName; a mobile data connection counts as false.
	 */
	public boolean checkNetworkInfo() {
		boolean isConnet = true;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// wifi
		if (wifi == NetworkInfo.State.CONNECTED ) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			wifiName = info.getSSID();
		}
		else {
			isConnet = false;
		}
		return isConnet;
	}
	
    /**
     * Confirms exit: OK dismisses the dialog and finishes the activity, while Cancel only
     * dismisses it. The back key and menu result code 3 both lead here.
     */
    protected void exitdialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.quick_ok);
    	builder.setTitle(R.string.tips);
    	builder.setPositiveButton(R.string.ok, 
    	new DialogInterface.OnClickListener(){
    	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	finish();
    	}
    	});
    	builder.setNegativeButton(R.string.cancal,
    	new DialogInterface.OnClickListener(){
    	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	}
    	});
    	builder.create().show();
    	}
    
	/**
	 * Must run after setContentView. It sizes the paging area to four fifths of the display height
	 * plus 10 px, so an 800 px display gives 800 * 4 / 5 + 10 = 650.
	 */
	private void findViews() {
        Log.e("zxs","findViews");
		curPage = (ScrollLayout) findViewById(R.id.scr);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);
		curPage.getLayoutParams().height = (this.getWindowManager().getDefaultDisplay().getHeight()*4)/5+10;;
    }

    
	 
	/**
	 * Handles the two device actions registered in onCreate. A disconnect only rewrites the status
	 * line. A connect with a known name writes the connected text plus the shortened name to the
	 * status line, and a connect without a name only switches the icon to disconnected.
	 */
	private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		@Override
			public void onReceive(Context context , Intent intent){
			Log.v("zxs","BroadcastReceiver");
			if(intent.getAction().equals("TCLDevDisconnect")){
				connect_state.setText(getString(R.string.connect_no));
	    		Log.v("zxs", "TCLDevDisconnect");
	    	}
	    	if(intent.getAction().equals("TCLDevConnect")){
	    		Log.v("zxs", "TCLDevCconnect");
	    		String devname = SearchDeviceService.GetDeviceName();
	    		if(null != devname){
	    			Log.v("zxs", "null != devname");
						connect_state.setText(getString(R.string.Connected) + "  " +getSubName(devname, subNum));
					}else {
	    			Log.v("zxs", "null == devname");
						connect_status.setImageResource(R.drawable.device_disconnected);
						
					}
					    	}
		
				}
			};
				
				
    /**
     * Copies a bundled asset in 1 KB chunks into the app's private files directory under the same
     * name (openFileOutput mode 1), which is where installApk looks for it. The returned File
     * holds only the bare name, and the callers here rely only on the copy.
     */
    public File getAssetFile(String APK_Name)throws Exception {
    	AssetManager mAssetManager = getAssets();
        File tempFile = null;
        InputStream mInputStream = mAssetManager.open(APK_Name);
        FileOutputStream mFileOutputStream = this.openFileOutput(APK_Name, 1 );
        
        byte[] buffer = new byte[1024];  
        int len = 0;  
        while( (len = mInputStream.read(buffer)) != -1){  
        	mFileOutputStream.write(buffer,0,len);  
        	
        }  
        mFileOutputStream.flush();  
        mInputStream.close();
        mFileOutputStream.close();                
        tempFile = new File(APK_Name);
        return tempFile;
    }
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which can be an IPv6
	 * or non-Wi‑Fi address; returns null when none exists or enumeration throws.
	 */
	private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                return inetAddress.getHostAddress().toString();
                            }
        }
        }
        } catch (SocketException ex) {
             ex.printStackTrace();
        }
        return null;
    }
	    
	/**
	 * Same search as getLocalIpAddress; only the failure handling differs, logging the exception
	 * text instead of printing its stack trace.
	 */
	public String getLocalIpAddress_a(){  
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                return inetAddress.getHostAddress().toString();
                            }
        }
        }
        } catch (SocketException e) {
             Log.e("WifiPreference IpAddress", e.toString());
        }
        return null;
    } 
	
	/**
	 * Reads the MAC address from the current Wi‑Fi connection info, as whatever value the platform
	 * chooses to report.
	 */
	public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String s= info.getMacAddress();
        return s;
    }
	
	/**
	 * Shortens a name to its first i characters plus "..." when it is longer than i. An i of 0
	 * leaves the name whole, and a null name or a negative i yields a single space. With i = 14,
	 * "LivingRoomTV-12345" (18 chars) becomes "LivingRoomTV-1...", while a 10-character name comes
	 * back unchanged.
	 */
	String getSubName(String name, int i){
		if (null != name && 0 <= i) {
			if (0 != i && i < name.length()) {
				String sub = name.substring(0, i);
				name = sub+"...";
			}
		}
		else {
			name = " ";
		}
		
		return name;
	}
	
	/**
	 * Returns the SSID of the current Wi‑Fi connection as the platform reports it, without first
	 * checking that Wi‑Fi is connected.
	 */
	public String getWifiSSID() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getSSID();
    }
	
	public void installApk(String filename) {
		String saveFileName = getFilesDir() + "/" + filename;
		
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Handles the result of the menu overlay started with request code 0, reading only the result
	 * code: 1 opens the connect screen, 2 about, 3 the exit dialog, 4 what's new, and anything
	 * else does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			Intent intent = new Intent();
			intent.setClass(main.this, ConnectActivity.class);
			startActivity(intent);
			break;
		case 2:
			Intent it = new Intent();
			it.setClass(main.this, AboutActivity.class);
			startActivity(it);
			break;
		case 3:
			exitdialog();
			break;
		case 4:
			Intent it1 = new Intent();
			it1.setClass(main.this, WhatsNewActivity.class);
			startActivity(it1);
			break;
		default:
			break;
		}
	}

	/**
	 * Called only when this activity handles orientation changes itself. Landscape calls
	 * showLandUi, which leaves the current views untouched, and portrait rebuilds the status
	 * views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
			showLandUi();
        }
        else
        {
        	showPortUi();
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startCustomService();
		//注册监听 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TCLDevDisconnect");
		intentFilter.addAction("TCLDevConnect");
		registerReceiver(connectReceiver, intentFilter);
		// Broadcasts ACTION_MEDIA_MOUNTED for the external storage root before any UI is built.
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,  
		    Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()))); 
		
		// Hands the current SSID to SearchDeviceService, or null when Wi‑Fi is not connected;
		// checkNetworkInfo reads the same state again below.
		NetworkInfo.State wifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		ct = this;
		if (wifi == NetworkInfo.State.CONNECTED ) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			wifiName = info.getSSID();
			SearchDeviceService.SetWifiName(wifiName);
		}
		else {
			SearchDeviceService.SetWifiName(null);
		}
		
     	start_upgradeserver();
		container = (LinearLayout)findViewById(R.id.linearLayout2);

        connect_state = (TextView) findViewById(R.id.textView2);
        connect_state.setText(getString(R.string.equipment_searching));
		// Called here only for its side effect of refreshing wifiName; the result is checked again
		// further down to decide on the No_WIFI alert.
		checkNetworkInfo();

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// connect_status and connect_text are created in showPortUi, or below in landscape,
			// because onStart, onResume, the handler and the receiver write to them.
			showPortUi();
		} else {
			connect_status = new ImageView(this);
			connect_text = new TextView(this);
		}

		if (!checkNetworkInfo()){
			alert at = new alert(main.this,alertHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),me1,me2);
			at.show();
		}
		// Page one gets tiles 0 to 8 and page two gets tiles 9 to the end of apps_icons (two
		// entries), so adapter position plus page * 9 reproduces the tile indexes gridListener
		// checks.
		ArrayList<HashMap<String, Object>> lstImageItem_page1 = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> lstImageItem_page2 = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 9; i++) {
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", apps_icons[i]);
			map.put("ItemText", getText(apps_names[i]));
			lstImageItem_page1.add(map);
		}
		for (int i = 9; i < apps_icons.length; i++) {
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", apps_icons[i]);
			map.put("ItemText", getText(apps_names[i]));
			lstImageItem_page2.add(map);
		}
		saImageItems_page1 = new SimpleAdapter(this, lstImageItem_page1,R.layout.item, new String[] { "ItemImage", "ItemText" }, 	new int[] { R.id.ItemImage, R.id.ItemText });
		saImageItems_page2 = new SimpleAdapter(this, lstImageItem_page2,R.layout.item, new String[] { "ItemImage", "ItemText" }, 	new int[] { R.id.ItemImage, R.id.ItemText });
		// Order matters: findViews sets curPage; setGrid needs curPage and the adapters and sets
		// PageCount; setCurPage needs PageCount to draw the dots.
		findViews();

        setGrid();
        setCurPage(0);

		// Each page change reported by the scroll layout redraws the dots with the new page
		// highlighted.
		curPage.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void page(int page) {
                Log.e("MAIN",""+page);
				setCurPage(page);
			}
		});
        Log.e("zxs","OnCreate");
	}
	

	
	/**
	 * Unregisters the receiver registered in onCreate, so the receiver lives exactly as long as
	 * this instance.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(connectReceiver);
		super.onDestroy();
    	Log.v("lyr", "Exit onDestroy()");
	}
	
	/**
	 * A first back press (repeat count 0) is always consumed. With the panel open it rebuilds the
	 * status views for the current orientation and clears the flag; otherwise it shows the exit
	 * dialog. Held-down repeats and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			keyClick = true;

			int cout = 0;
			if (cout == 100)
			{
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Tip_Title))
						.setMessage(getString(R.string.warn_net))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}

			if (openConnectFalg) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					showLandUi();	
				} else {
					showPortUi();
				}
				openConnectFalg = false;
			} else {
				Log.v("lyr", "connetThread isdeal");
					exitdialog();
			}
					
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	
	/**
	 * The menu key opens the translucent overlay for a result (request code 0) with a fade, and
	 * its choice arrives in onActivityResult; the event is still passed on to the default handler.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
	    {
	    	startActivityForResult(new Intent(this, translucentButton.class), 0);
	        overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Releases the wake lock taken in onResume and stops the upgrade service started in onCreate.
	 */
	@Override
	protected void onPause() {
		Log.v("lyr", "main onPause");
		super.onPause();
		if (wakeLock != null){
			wakeLock.release();
		}
		
		stop_upgradeserver();
	}


	/**
	 * Updates the connected text if a device name is known, otherwise sets the disconnected icon.
	 * It then takes a new bright-screen wake lock with ON_AFTER_RELEASE, which onPause releases.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("lyr", "main onResume");
			IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(Integer.MAX_VALUE);


        String wifiName = SearchDeviceService.GetWifiName();
        String devname = SearchDeviceService.GetDeviceName();
        

        if(devname != null){	
        	connect_text.setText(getString(R.string.Connected) + "  " +getSubName(devname,subNum));
        }else {
			connect_status.setImageResource(R.drawable.device_disconnected);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK	| PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
		wakeLock.acquire();
    	Log.v("lyr", "Exit onResume()");
	}
	
	/**
	 * Sets all three status views from the current device name each time the activity becomes
	 * visible; the views must already exist, and onCreate creates them for both orientations.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
    	Log.v("lyr", "main onStart");
    	String devname = SearchDeviceService.GetDeviceName();
    	if(devname != null){
    		connect_text.setText(getString(R.string.Connected) + "  "+ getSubName(devname,subNum));
    		connect_status.setImageResource(R.drawable.device_connected);
    		connect_state.setText(getString(R.string.already_connect_to) + getSubName(devname,subNum));
    	}else {
    		connect_text.setText(getString(R.string.connect_no));
    		connect_status.setImageResource(R.drawable.device_disconnected);
    		connect_state.setText(getString(R.string.disconnect_text));
		}
        

    	Log.v("lyr", "Exit onStart()");
	}
	
	
	/**
	 * 设置当前第几页，更新UI
	 * 
	 * @param page
	 */
	public void setCurPage(int page) 
	{

		// Rebuilds all PageCount dots from scratch so repeated calls never stack extra dots;
		// afterwards imgCur points at the last dot.
		layoutBottom.removeAllViews();
		for (int num = 0; num < PageCount; num++) {
			imgCur = new ImageView(this);
			imgCur.setBackgroundResource(R.drawable.welcome_dot_mormal);
			imgCur.setId(num);
			layoutBottom.addView(imgCur);
		}
		// 设置显示当前处于第几页
		if(layoutBottom != null && layoutBottom.getChildAt(page) != null){
		// The null check means a page number with no matching dot leaves every dot unhighlighted
		// instead of throwing.
		layoutBottom.getChildAt(page).setBackgroundResource(
				R.drawable.welcome_dot_foc);
		}

	}
	
	/**
	 * 设置gridview的页
	 */
	private void setGrid() 
	{
		// Always two pages. A second call first removes the old grids, while the first call finds
		// gridView still null. Each page gets its own GridView sharing gridListener.
		PageCount = 2;
		if (gridView != null) {
			curPage.removeAllViews();
		}
		for (int count = 0; count < PageCount; count++) {
			// 加载页面
			if (count == 0) {
				gridView = new GridView(this);
				 gridView.setAdapter(saImageItems_page1);
				
			} else if (count == 1) {
				gridView = new GridView(this);
				 gridView.setAdapter(saImageItems_page2);
			} 
			// With three columns, position p sits at row p / 3 and column p % 3, so page one's
			// nine tiles form a 3x3 block.
			gridView.setNumColumns(3);
			gridView.setOnItemClickListener(gridListener);
			curPage.addView(gridView);
		}

	}
	
	/**
	 * Does nothing, so in landscape container keeps whatever views it already holds.
	 */
	void showLandUi() 
	{	
	}
	
/**
 * Builds new status icon and text views on every call and replaces everything in container with
 * them, so later status updates write to these new instances. The margins of 98 and 92 are in
 * pixels, and text size 18 is in scaled pixels.
 */
void showPortUi(){
	String devname = SearchDeviceService.GetDeviceName();
	
	connect_status = new ImageView(this);
	LinearLayout.LayoutParams imgview_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	imgview_layout.gravity = Gravity.CENTER_HORIZONTAL;
	imgview_layout.topMargin = 98;
	connect_status.setLayoutParams(imgview_layout);	
	if(devname == null)
	{
		connect_status.setImageResource(R.drawable.device_disconnected);
	}
	else
	{
		connect_status.setImageResource(R.drawable.device_connected);
	}
	
	connect_text = new TextView(this);
	LinearLayout.LayoutParams connect_text_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	connect_text_layout.gravity = Gravity.CENTER_HORIZONTAL;
	connect_text_layout.topMargin = 92;
	connect_text.setLayoutParams(connect_text_layout);
	
	connect_text.setTextColor(Color.BLACK);
	connect_text.setTextSize(18);
	if(devname == null)
	{
		connect_text.setText(getString(R.string.connect_no));
	}
	else
	{
		connect_text.setText(getString(R.string.Connected) + "  " +getSubName(devname,subNum));
	}
	container.removeAllViews();
	container.addView(connect_status);
	container.addView(connect_text);
}

/**
 * Called only from onCreate, while onPause stops the service.
 */
public void start_upgradeserver(){
	Intent serviceIntent = new Intent(this,UpgradeService.class);
	Log.v("zwh", "start service");
	startService(serviceIntent);  
	}
	
	/**
	 * Starts MainService through an implicit intent by action name, with an operation extra of
	 * 100.
	 */
	private void startCustomService(){
		
		Intent show = new Intent("com.ralsadex.multiscreen.interactive.improve.MainService");
		show.putExtra("operation", 100);
		startService(show);
	
	}
	
	/**
	 * Stops the same UpgradeService component that start_upgradeserver starts; stopping a service
	 * that is not running has no effect.
	 */
	public void stop_upgradeserver(){
		Intent serviceIntent = new Intent(this,UpgradeService.class);
		stopService(serviceIntent);
		Log.v("zwh", "stop_upgradeserver");
	
	}
	
}
