/*
 * Shows the devices found on the current Wi-Fi network as a list and records which one the user is
 * connected to in the static SearchDeviceService state. onCreate first fills the list from results
 * stored earlier when the SSID is unchanged, then starts a SearchDevice thread. That thread runs
 * the search in the service and posts numbered messages to a MainHandler on the main looper, which
 * rebuilds the rows and the status text. Tapping a row starts a TimeThread that posts code 2 (mark
 * the row as connecting and store it as the current device), then code 5 two seconds later (mark
 * it connected). The show flag records whether the progress views are visible and blocks refresh
 * and row taps while true; list backs the single SimpleAdapter and is changed by every handler.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectActivity_bak extends ListActivity implements View.OnClickListener{
	/**
	 * Message codes handled by uiHandler: _true (1) drops the connection and searches again,
	 * _false (2) does nothing.
	 */
	private static final int _true = 1;
	private static final int _false = 2;
    /**
     * Longest name shown before getSubName cuts it and appends "...".
     */
    private int subNum = 14;
    /**
     * Set by Back; a running SearchDevice then writes the activity's arrays back into the service
     * instead of building rows, and MainHandler code 0 skips its alert. Reset in onStart, onResume
     * and on refresh.
     */
    private boolean keyBack=false;
    /**
     * Set once a search matches or auto-selects a connected device; MainHandler code 3 shows
     * "already connected" only while it is true.
     */
    private boolean connectflag=false;
    private String deviceName=null;
	private ProgressBar progressBar = null;
	private TextView textView = null;
	/**
	 * Index of the last tapped row; MainHandler codes 2 and 5 use it to pick the device out of the
	 * parallel arrays.
	 */
	private int Position = 0;
	/**
	 * Parallel arrays copied from SearchDeviceService (names, ids, IPs, types), all indexed by the
	 * same device position up to Num.
	 */
	private String [] Renderer_list=null;
	private String [] RendererId_list=null;
	private String [] DeviceIp_list=null;
	private int [] DeviceType_list=null;	
	private String DeviceUuid=null;
	private String wifiName=null;


   /**
    * Device count from the service; every loop over the parallel arrays uses it as the bound, so
    * each array must hold at least Num entries.
    */
   int Num=0;
 
    ListView listView = null;
    int before = 0;
    /**
     * Adapter rows; each map uses the keys img, title, info, state and stateImage, which the
     * adapter binds to the row layout views.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    int n = 0;
    int i = 0;
    /**
     * True while the progress bar and search text are visible. ShowProgress and StopProgress only
     * act when it changes, and refresh clicks and row taps are ignored while it is true.
     */
    private boolean show = true;
	/**
	 * Static, and replaced by each worker thread with a new MainHandler on the main looper before
	 * that thread posts anything.
	 */
	static Handler handler=new Handler();
	SimpleAdapter adapter;
	TextView connectState;
	Button flushButton;
	SearchDevice searchDevice=null;
	TimeThread timeThread=null;
	
	Context context;
	/**
	 * Compares the current SSID with the one stored in SearchDeviceService; when both exist and
	 * differ, a dialog is shown whose OK button ends the process. Nothing happens when Wi-Fi is
	 * not connected or no SSID has been stored yet.
	 */
	void CheckWifiName()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 		
	
		if (wifi == State.CONNECTED)
		{
			 WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			 WifiInfo wifiinfo= wifiManager.getConnectionInfo();//获取连接WiFi名称
			 String  name=wifiinfo.getSSID();
			 Log.v("netconn","after name "+name);
			 Log.v("netconn","before name "+SearchDeviceService.GetWifiName());
			if (SearchDeviceService.GetWifiName()==null) {
			// no network recorded yet
			}
			else {
				if (!name.equals(SearchDeviceService.GetWifiName())) {
					
					Dialog dialog = new AlertDialog.Builder(ConnectActivity_bak.this)
	                .setTitle(getString(R.string.Tip_Title))
	                .setMessage(getString(R.string.warn_wifi))
	                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    dialog.dismiss();
	    		        System.exit(0);
	                    }
	                })          	        

	                .create();

	                dialog.show();

				}
			}
		
		}
	}
	/**
	 * Counts CONNECTING as usable as well as CONNECTED, so a search can start before the link is
	 * fully up.
	 */
	public boolean checkNetworkInfo(){
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 

        if (wifi == State.CONNECTED || wifi == State.CONNECTING)
         return true;

        else
         return false;
	
	}
	/**
	 * Null dest or negative sub gives a single space; sub 0, or sub at least the length, returns
	 * dest unchanged. Otherwise the result is the first sub characters plus "...". With sub 14, a
	 * 20-character name becomes 14 characters plus "..." (17 total), while an 11-character name is
	 * returned as is.
	 */
	String getSubName(String dest,int sub)
	{
		String string=null;	
	    if (dest==null||sub<0) {
	    	string=" ";
			}
	    else if (sub==0||sub>=dest.length()) {			
		     string=dest;
			}
		else {
		string=dest.substring(0, sub);
	    string=string+"...";
		}		
		return string;
	}
	/**
	 * Rebuilds list from the last search stored in the service, but only when the stored SSID
	 * equals the current one. A null on either side returns without change, and a different
	 * network resets the service through InitDevice so that devices from the old network are
	 * dropped.
	 */
	private void initDeviceList()
	{
		
   	String beforeWifiName=SearchDeviceService.GetWifiName();
		 if (beforeWifiName==null) {
			 return;
			}
		 if (wifiName==null) {
			return ;
			}
    	if (beforeWifiName.equals(wifiName)) {
    		        list.clear();
    				Renderer_list=SearchDeviceService.GetDeviceUuidListName();
    				RendererId_list=SearchDeviceService.GetDeviceUuidListID();
    				DeviceIp_list=SearchDeviceService.GetDeviceIpAddr();
    				DeviceType_list=SearchDeviceService.getDeviceUuidListType();
    				Num=SearchDeviceService.GetDeviceCount();
    				Log.v("netconn","initDeviceList dev num is "+Num);	
    		        DeviceUuid=SearchDeviceService.GetDeviceUuidID();
    		        // Rows are added only when a device is recorded as connected; otherwise the
    		        // list stays empty and only the status text changes.
    		        if (DeviceUuid!=null) {
    		        	deviceName=SearchDeviceService.GetDeviceName();
    		        	connectState.setText(getString(R.string.already_connect_to)+getSubName(deviceName, subNum));
    		        	for (int j=0;j<Num;j++) {
    		        			// A missing IP is replaced by a placeholder string inside the
    		        			// array itself, so later readers of DeviceIp_list see the
    		        			// placeholder.
    		        			if (DeviceIp_list[j]==null) {
    		        				DeviceIp_list[j]=getString(R.string.IpInfo);	
    		        			}
						
		         		        	Map<String, Object> map = new HashMap<String, Object>();
				   		   			map.put("img", R.drawable.device);
				   					map.put("title", getSubName(Renderer_list[j], subNum));
	    		        				map.put("info", "IP:"+DeviceIp_list[j]);
	    		        				// The connected row is found by display name, not by id.
	    		        				if (deviceName.equals(Renderer_list[j])) {
		    					   			map.put("state", getString(R.string.connect_text));
		    					   			map.put("stateImage", R.drawable.connect);
		    					   			list.add(map);
										
									}
	    		        				else {
	    		        					map.put("state", getString(R.string.disconnect_text));
	    		        		   			map.put("stateImage", R.drawable.disconnect);
	    		        		   			list.add(map);
									}
						}

    				}
    		        else {
    		        	connectState.setText(getString(R.string.disconnect_text));
					}

    	        	    		        
		}
    	else {//can not use the same TV
    		//clear resource here
    		SearchDeviceService.InitDevice(this);
		}
    	 		
    	     		
	}
	@Override
	public void onClick(View arg0) {
		// The SSID check runs on every click, before the source view is tested.
		CheckWifiName();
		if (arg0==flushButton) {
			// Without Wi-Fi the stored device data is reset and an alert wired to uiHandler is
			// shown instead of searching.
			if (!checkNetworkInfo()) {
				SearchDeviceService.InitDevice(this);	
				//alert dialog
				alert at = new alert(this,uiHandler, getString(R.string.warmTips),getString(R.string.No_WIFI),3,4);
				at.show();
			}
			else					
		       if (!show) {
		    	   keyBack=false;
		    	   // A new search starts only if one was created before and neither the connect
		    	   // timer nor the previous search thread is alive; a finished Thread cannot be
		    	   // started again, so a fresh SearchDevice is built.
		    	   if (searchDevice!=null && ((timeThread==null || !timeThread.isAlive()) &&!searchDevice.isAlive())) {
					searchDevice=new SearchDevice();
					searchDevice.start();
				}
				
				
			}
		}
		
	}

	
   


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Inflates the layout again and rebinds every view and a new adapter over the same list,
		// so the rows survive the change. The progress views are hidden, then shown again with a
		// freshly read SSID if show is true.
		setContentView(R.layout.connect);
		
		Log.v("netconn","connect onConfigurationChanged");
		int orientation = newConfig.orientation;		
        adapter = new SimpleAdapter(ConnectActivity_bak.this, list,
				R.layout.devicelist, new String[] { "img", "info", "state",
						"title","stateImage" }, new int[] { R.id.Deviceimg,
						R.id.DeviceInfo, R.id.DeviceState,R.id.Devicetitle,R.id.ConnectedId });
		
		
		setListAdapter(adapter);

		progressBar = (ProgressBar) findViewById(R.id.progressBarId);
		textView = (TextView) findViewById(R.id.msgTextId);
		textView.setText(getString(R.string.searching));
		flushButton = (Button) findViewById(R.id.flushId);
		flushButton.setOnClickListener(this);
		connectState = (TextView) findViewById(R.id.textView2);
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		if (show) {
			 WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			 WifiInfo wifinfo= wifiManager.getConnectionInfo();//获取连接WiFi名称
			 wifiName=wifinfo.getSSID();
			 progressBar.setVisibility(View.VISIBLE);
			 textView.setVisibility(View.VISIBLE);
			 textView.setText(getString(R.string.SearchDev)+getSubName(wifiName,subNum)+"\n"+getString(R.string.LanNet));
			 Log.v("netconn",getString(R.string.SearchDev)+wifiName+getString(R.string.LanNet));
		}
		// The status text here comes from the device id stored in the service, not from
		// connectflag.
		DeviceUuid=SearchDeviceService.GetDeviceUuidID();
	     if (DeviceUuid==null) {
			 connectState.setText(getString(R.string.disconnect_text));
		}
	    else {
	    	deviceName=SearchDeviceService.GetDeviceName();
	    	connectState.setText(getString(R.string.already_connect_to)+getSubName(deviceName, subNum));
		}
			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v("netconn","connect onCreate");
		// show starts true, so the StopProgress call below hides the views and sets it false; the
		// later ShowProgress can then make them visible. Without Wi-Fi the views stay hidden.
		setContentView(R.layout.connect);		
		progressBar = (ProgressBar) findViewById(R.id.progressBarId);		
		textView = (TextView) findViewById(R.id.msgTextId);
		textView.setText(getString(R.string.searching));
	
	  WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	WifiInfo wifinfo= wifiManager.getConnectionInfo();//获取连接WiFi名称
	 // The SSID is read once here; initDeviceList compares it with the stored one, and the search
	 // message displays it.
	 wifiName=wifinfo.getSSID();		

		context=this;
		flushButton = (Button) findViewById(R.id.flushId);
		flushButton.setOnClickListener(this);
		connectState = (TextView) findViewById(R.id.textView2);

		adapter = new SimpleAdapter(ConnectActivity_bak.this, list,
				R.layout.devicelist, new String[] { "img", "info", "state",
						"title","stateImage" }, new int[] { R.id.Deviceimg,
						R.id.DeviceInfo, R.id.DeviceState,R.id.Devicetitle,R.id.ConnectedId });
		
		setListAdapter(adapter);
		
		StopProgress();		
		if (!checkNetworkInfo()) {
			SearchDeviceService.InitDevice(this);
			//alert dialog
			alert at = new alert(this,uiHandler, getString(R.string.warmTips),getString(R.string.No_WIFI),3,4);
			at.show();
		}
		else {
			
			// Cached results fill the list first so it is not empty while the new search runs.
			initDeviceList();
			
			ShowProgress(null);
			searchDevice=new SearchDevice();
			searchDevice.start();
			Log.v("netconn","oncreate end");	
		}
	}
	 
	@Override
	protected void onDestroy() {
		// Only the search thread is interrupted; a running TimeThread carries on and still posts
		// to the handler.
		if (searchDevice!=null && searchDevice.isAlive()) {			
	      searchDevice.interrupt();
		}		
		if (show) {
			StopProgress();
		}
		super.onDestroy();
		Log.v("netconn","connectActivity onDestroy()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count 0) is handled; true is returned for every key.
		// While progress is showing, Back only hides it; otherwise it goes to the default
		// handling. keyBack makes a running search push the current arrays back into the service
		// instead of updating the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			
			
			Log.v("netconn","click onkeydown");
			keyBack=true;
			if (show) {
				StopProgress();
			} else {
				super.onKeyDown(keyCode, event);
			}
			if (searchDevice!= null && searchDevice.isAlive()) {
				 searchDevice.interrupt();
				 Log.v("netconn","searchDevice interrupt");
		     } 		    

			if (timeThread!=null && timeThread.isAlive()) {
				
			}
		}
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		 // Position is stored before the checks, so it changes even when the tap is ignored
		 // afterwards. A tap acts only when no progress is showing, no search is alive and no
		 // TimeThread is running.
		 Position=position;
		 if (!show) {
			 if (searchDevice != null && searchDevice.isAlive()) {
				
				}
			 else {

				 if (timeThread==null) {
					 timeThread=new TimeThread();
					 	timeThread.start();
					
				
						}
				 else {
					 if (timeThread.isAlive()) {		
						 return;
					 }
					 else {
						 timeThread=new TimeThread();
						 timeThread.start();
					}


	        	 }			
						
			super.onListItemClick(l, v, position, id);
			}
		}
	}	

	 /**
	  * Posts code 2 at once, sleeps 2000 ms, then posts code 5. An interrupt during the sleep is
	  * only printed, and code 5 is still sent.
	  */
	 class TimeThread extends Thread{
		@Override
		public void run() {
	     Looper looper = Looper.getMainLooper();
         handler = new MainHandler(looper);
         //first 
	       handler.removeMessages(0);
		   Message msg6= handler.obtainMessage();
		   msg6.what=2;//connecting
		   handler.sendMessage(msg6);
		      try {
		    	  Thread.sleep(2000);
		      } catch (InterruptedException e) {
		    	  e.printStackTrace();
		      }
		      msg6= handler.obtainMessage();
		      msg6.what=5;//connect result
		      handler.sendMessage(msg6);
		}
	}
	/**
	 * Posts code 4 to show progress, then runs the blocking search in SearchDeviceService.
	 * Afterwards it either restores the old data (after Back) or reads the new results and posts
	 * rows for 0, 1 or several devices.
	 */
	class SearchDevice extends Thread
	{	
		@Override
		public void run() {
			Log.v("netconn","SearchDevice");
	        Looper looper = Looper.getMainLooper();
            handler = new MainHandler(looper);
		    handler.removeMessages(0);
		    Message msg2 = handler.obtainMessage();
		    msg2.what=4;//update listview
		    handler.sendMessage(msg2);			
  		   //search device
	       SearchDeviceService.searchDevice();
			// After Back, the values this activity held before the search overwrite what the
			// search just stored in the service.
			if (keyBack) {//if key back update data in global
				SearchDeviceService.SetDeviceUuidListID(RendererId_list);
				SearchDeviceService.SetDeviceUuidListName(Renderer_list);
				SearchDeviceService.SetDeviceCount(Num);
				SearchDeviceService.SetDeviceIpAddr(DeviceIp_list);
				SearchDeviceService.SetDeviceUuidID(DeviceUuid);
				SearchDeviceService.SetDeviceName(deviceName);
			}
			else {
				//clear data
				final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				
				Renderer_list=SearchDeviceService.GetDeviceUuidListName();
				RendererId_list=SearchDeviceService.GetDeviceUuidListID();
				DeviceIp_list=SearchDeviceService.GetDeviceIpAddr();
				DeviceType_list=SearchDeviceService.getDeviceUuidListType();
				Num=SearchDeviceService.GetDeviceCount();
				Log.v("netconn","yaya SearchDevice dev num is "+Num);	
		        DeviceUuid=SearchDeviceService.GetDeviceUuidID();
			
		      for (int k=0;k<Num;k++) {
		    	                if (DeviceIp_list[k]==null) {
		    		                 DeviceIp_list[k]=getString(R.string.IpInfo);
							   }
	    	}

		    // No devices: code 0 clears the list, resets the service, marks it disconnected and
		    // shows an alert unless Back was pressed.
		    if (Num==0) {
		    	handler.removeMessages(0);
		    	msg2 = handler.obtainMessage();
		    	msg2.what=0;//stop progress show null
		    	handler.sendMessage(msg2);
		    	connectflag=false;
		    	Log.v("netconn","sendmessage 0");	
			    }
		    else if (Num==1) {	    		    
			           Map<String, Object> map = new HashMap<String, Object>();
	   		   		   map.put("img", R.drawable.device);	   		   		   
	   		   		   map.put("title", getSubName(Renderer_list[0],subNum));
	   		   		   map.put("info", "IP:"+DeviceIp_list[0]);
	   		   		   
					   map.put("state", getString(R.string.connect_text));
	   		   		   map.put("stateImage", R.drawable.connect);
	   		   		   rows.add(map);
	   		   		   
	   		   		   //only one device found, connect to it directly
	   		   		  SearchDeviceService.SetDeviceUuidID(RendererId_list[0]);
	   		   		  SearchDeviceService.SetDeviceName(Renderer_list[0]); 
					  SearchDeviceService.SetDeviceIP(DeviceIp_list[0]);		   		   		
					  SearchDeviceService.setDeviceType(DeviceType_list[0]);
					  SearchDeviceService.SetDeviceConnectState(true);
	   		   				  
					  sendBroadcast(new Intent("ConnectToTVOutofSerivce"));
					  ConnectInfo mConnectInfo=new ConnectInfo(ConnectActivity_bak.this);
				   	  mConnectInfo.SaveConneceInfoToFile(Renderer_list[0]);
				   	  String muti=mConnectInfo.GetConnectInfoFromFile();
				   	  Log.v("netconn", "mulitscreen info is "+muti);         

	   		   		   connectflag=true;
	 		    	    handler.removeMessages(0);
	 		    	    msg2 = handler.obtainMessage();
	 		    	    msg2.what=1;
	 		    	  handler.sendMessage(msg2);
	   		   		   //indicate connected device
						handler.removeMessages(0);
					    msg2= handler.obtainMessage();
					    msg2.what=3;//update adapter
					    msg2.obj=rows;
					    handler.sendMessage(msg2);	
		    	        return;
						}
		    else {
		    	  // Several devices: a row is shown as connected only if a device id is recorded
		    	  // and its name equals the stored device name. That device is stored again with
		    	  // its current id, IP and type, and the broadcast and save are repeated.
		    	  for (int k=0;k<Num;k++) {
					    // One code-1 message is sent per device; MainHandler ignores code 1, but
					    // each such message still runs its IP placeholder loop.
					    msg2 = handler.obtainMessage();
		                msg2.what=1;
		                Map<String, Object> map = new HashMap<String, Object>();
		                map.put("img", R.drawable.device);
		                if (DeviceIp_list[k]==null) {
						 map.put("info", getString(R.string.IpInfo));
						}
		                else {
						map.put("info", "IP:"+DeviceIp_list[k]);
						}
		                
                       //for connected device
                        if (DeviceUuid!=null) {
                        	deviceName=SearchDeviceService.GetDeviceName();
                        	if (deviceName.equals(Renderer_list[k])) {
                        		connectflag=true;
		    					   map.put("state", getString(R.string.connect_text));
		    					   map.put("title", getSubName(Renderer_list[k],subNum));
		    					   map.put("stateImage", R.drawable.connect);
		    					   rows.add(map);
		    					   SearchDeviceService.SetDeviceUuidID(RendererId_list[k]);
	   		   		   		       SearchDeviceService.SetDeviceName(Renderer_list[k]); 
					               SearchDeviceService.SetDeviceIP(DeviceIp_list[k]);		   		   		
					               SearchDeviceService.setDeviceType(DeviceType_list[k]);
								   SearchDeviceService.SetDeviceConnectState(true);
	   		   		   		       sendBroadcast(new Intent("ConnectToTVOutofSerivce"));
	   		   		   		       ConnectInfo mConnectInfo=new ConnectInfo(ConnectActivity_bak.this);
	   		   		   		       mConnectInfo.SaveConneceInfoToFile(Renderer_list[k]);
	   		   		   		       String muti=mConnectInfo.GetConnectInfoFromFile();
	   		   		   		       Log.v("netconn", "mulitscreen info is "+muti); 
								   	        
								
					    }
		    					else {
		    						map.put("title", getSubName(Renderer_list[k],subNum));
		   		                	map.put("state", getString(R.string.disconnect_text));
		   		                	map.put("stateImage", R.drawable.disconnect);
		   		                	rows.add(map);
								}

						}
                        //before not device was connected
                        else {
			                map.put("state", getString(R.string.disconnect_text));
			                map.put("title", getSubName(Renderer_list[k],subNum));
		   		        	map.put("stateImage", R.drawable.disconnect);
		   		             rows.add(map);
						}
                        handler.removeMessages(0);
                        handler.sendMessage(msg2);
		    	  }
		    	  
		    	  // The final code 3 replaces the whole visible list with rows and updates the
		    	  // status from connectflag.
		    	  handler.removeMessages(0);
		    	  msg2= handler.obtainMessage();
			    msg2.what=3;//update adapter
			    msg2.obj=rows;
			    handler.sendMessage(msg2);
			}
			    
		}
		
	}
	}
		/**
		 * Created on the thread that builds the activity and passed to the alert dialogs. _true
		 * marks the connection dropped, clears the list, resets the service and restarts the
		 * search if the last search thread has finished. Code 3 opens the system Wi-Fi settings
		 * and closes this screen.
		 */
		private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case _true:
				//disconnect device
				
				connectState.setText(getString(R.string.disconnect_text));
	             SearchDeviceService.SetDeviceConnectState(false);
				list.clear();
				SearchDeviceService.InitDevice(ConnectActivity_bak.this);	

                if (searchDevice!=null && !searchDevice.isAlive()) {
					searchDevice=new SearchDevice();
					searchDevice.start();
				}
				break;
			case _false:

				break;
			case 3:
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				finish();
				break;		
			
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onResume() {
		
		super.onResume();
		// The SSID check runs on every resume, so a network change made while away brings up the
		// exit dialog.
		CheckWifiName();
				
		keyBack=false;
		Log.v("netconn","connectActivity onResume()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		keyBack=false;
		Log.v("netconn","connectActivity onStart()");
	}
	/**
	 * Runs on the main looper. Each message first fills missing IPs with the placeholder, then
	 * acts on its code: 0 empty result, 1 nothing, 2 connecting, 3 replace rows, 4 show progress,
	 * 5 connected.
	 */
	private class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
		    Log.v("netconn","connect activity get msg!");
		    int h=0;
		    for (h=0;h<Num;h++)
				{
					if (DeviceIp_list[h]==null) {
						DeviceIp_list[h]=getString(R.string.IpInfo);
						}
					
				}
			
			switch (msg.what) {
			case 0:
				  list.clear();
				  SearchDeviceService.InitDevice(ConnectActivity_bak.this);
				  setListAdapter(adapter);
				  StopProgress();
				  connectState.setText(getString(R.string.disconnect_text));
	              SearchDeviceService.SetDeviceConnectState(false);

				  if (!keyBack) {
				  //alert dialog
				  alert at = new alert(context,
				                           uiHandler, getString(R.string.tv_control),getString(R.string.tv_control_tips),1, 2);
				  at.show();
				     }
				
				break;
			case 1:
			
				break;
            // Code 2 rebuilds every row and writes the tapped device into the service, marked as
            // connected, before the two-second wait ends.
            case 2:// stand for connecting
            	{
            		connectState.setText(getString(R.string.connecting));
            		setListAdapter(adapter);
            		list.clear();
			
					for (int j = 0; j < Num; j++) {	
						
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("img", R.drawable.device);					
				      map.put("title", getSubName(Renderer_list[j],subNum));
				    map.put("info", "IP:"+DeviceIp_list[j]);				  
					
					
					
						// Only the tapped row shows the connecting text; every row keeps the
						// disconnected icon until code 5 arrives.
						if (j == Position) {
							map.put("state", getString(R.string.Connecting));
							map.put("stateImage", R.drawable.disconnect);
							list.add(map);
							
						}
						
						else {
							
							map.put("state", getString(R.string.disconnect_text));
							map.put("stateImage", R.drawable.disconnect);
							list.add(map);
						}
					}
					// This is the only place in this class that stores the SSID; initDeviceList
					// and CheckWifiName compare against it later.
					SearchDeviceService.SetWifiName(wifiName);
					SearchDeviceService.SetDeviceUuidID(RendererId_list[Position]);
					SearchDeviceService.SetDeviceName(Renderer_list[Position]);
					SearchDeviceService.SetDeviceIP(DeviceIp_list[Position]);
					SearchDeviceService.setDeviceType(DeviceType_list[Position]);
					SearchDeviceService.SetDeviceConnectState(true);
					sendBroadcast(new Intent("ConnectToTVOutofSerivce"));
					ConnectInfo mConnectInfo=new ConnectInfo(ConnectActivity_bak.this);
					mConnectInfo.SaveConneceInfoToFile(Renderer_list[Position]);
					String muti=mConnectInfo.GetConnectInfoFromFile();
					Log.v("netconn", "mulitscreen info is "+muti);
					setListAdapter(adapter);
            	}
			break;
		case 3:
			
           // A null obj keeps the existing rows; setListAdapter is called again so the list view
           // redraws.
           if (msg.obj != null) {
        	   list.clear();
        	   list.addAll((List<Map<String, Object>>) msg.obj);
           }
           setListAdapter(adapter);
   		   deviceName=SearchDeviceService.GetDeviceName();
           // "Already connected" needs both connectflag and a stored device name.
           if (!connectflag || deviceName==null) {
        		  connectState.setText(getString(R.string.disconnect_text));
			}
		  else {
		     connectState.setText(getString(R.string.already_connect_to)
				   +getSubName(deviceName, subNum));
		  }
			   StopProgress();

			break;
         case 4:
        	   setListAdapter(adapter);
        	   ShowProgress(null);
				break;
         // Replaces the row at Position in place, so list must still hold at least Position + 1
         // rows, as code 2 built them.
         case 5:
        	     String dev=Renderer_list[Position];
         	     connectState.setText(getString(R.string.already_connect_to)+getSubName(dev, subNum));
         	     Map<String, Object> map = new HashMap<String, Object>();
      		     map.put("img", R.drawable.device);
      		    map.put("title", getSubName(Renderer_list[Position],subNum));
                 map.put("info", "IP:"+DeviceIp_list[Position]);
                map.put("state", getString(R.string.connect_text));
                map.put("stateImage", R.drawable.connect);
    		    list.set(Position, map);
    		    setListAdapter(adapter);
				break;
			
			default:
				break;
			}
		}
	}
     /**
      * Acts only when the progress views are hidden, and always sets show true. With no SSID, the
      * views are shown with whatever text they already hold.
      */
     void  ShowProgress(String message)
      {
    	    if (show) {
				
    	    }
    	    else {
    	    	progressBar.setVisibility(View.VISIBLE);
    	    	textView.setVisibility(View.VISIBLE);
    	    	if (wifiName==null) {
			    
    	    	    show=true;
				}
    	    	else {
    	    	textView.setText(getString(R.string.SearchDev)+getSubName(wifiName,subNum)+"\n"+getString(R.string.LanNet));
    	    	show=true;
    	    	}
			}
      }
     /**
      * Hides the progress bar and text and clears show, which allows refresh and row taps again;
      * calling it while they are already hidden does nothing.
      */
     void  StopProgress()
     {
       	if (show) {
       	  progressBar.setVisibility(View.GONE);	
		  textView.setVisibility(View.GONE);		  
		  show=false;
		  }
      }

}
