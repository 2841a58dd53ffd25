/*
 * Lists the devices that MainService has discovered and lets the user pick one to connect to.
 * initListView calls getDeviceList to copy the shared device list into parallel name, id, IP and
 * type lists, then rebuilds the adapter rows and marks the row that matches the connected device's
 * name and type. It runs on creation, after the refresh button's delayed search, after an item
 * click, and whenever the disconnect broadcast arrives. Choosing a row writes that device into
 * SearchDeviceService's static state, sends a broadcast, saves the name through ConnectInfo and
 * redraws the list.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectActivity extends Activity
{
	private ProgressBar progressBar = null;
	private TextView textView = null;
	private Button flushButton = null;
	private String wifiName = null;
	ListView listview = null;
	private int deviceNumber = 0;
	/**
	 * Parallel lists indexed by row position. getDeviceList clears and refills all four together,
	 * so index i in each describes the same device and ListView row i.
	 */
	ArrayList<String> deviceUdnList = new ArrayList<String>();
	ArrayList<String> deviceNameList = new ArrayList<String>();
	ArrayList<String> deviceIpList = new ArrayList<String>();
	ArrayList<Integer> deviceTypeList = new ArrayList<Integer>();
	/**
	 * Row maps backing the SimpleAdapter, whose keys match the from-array given to the adapter in
	 * onCreate.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	ProgressDialog dialog;
	SimpleAdapter adapter;
	TextView connectState;
	/**
	 * Name and type of the connected device, refreshed only while SearchDeviceService reports a
	 * connection. initListView matches rows against both.
	 */
	private String currentDeviceName = null;
	private int currentDeviceType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect);

		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so each broadcast with this action
		// rebuilds the list while the activity lives.
		intentFilter.addAction("TCLDevDisconnect");
		registerReceiver(disconnectReceiver, intentFilter);
		
		progressBar = (ProgressBar)this.findViewById(R.id.progressBarId);
		progressBar.setVisibility(View.GONE);
		textView = (TextView)this.findViewById(R.id.msgTextId);
		textView.setVisibility(View.GONE);
		flushButton = (Button)this.findViewById(R.id.flushId);
		listview = (ListView)this.findViewById(R.id.listview);
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The SSID is read once, at creation, and handed to SearchDeviceService when a device is
		// chosen.
		wifiName = info.getSSID();
		connectState = (TextView)findViewById(R.id.textView2);
    	adapter = new SimpleAdapter(
            		ConnectActivity.this,
            		list,
            		R.layout.devicelist,
            		new String[]{"img", "info", "state", "title", "stateImage"},
            		new int[]{R.id.Deviceimg, R.id.DeviceInfo, R.id.DeviceState, R.id.Devicetitle, R.id.ConnectedId}
            );
		
		flushButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				
				// Clearing the rows and setting the adapter again empties the visible list before
				// the progress dialog appears.
				list.clear();
				listview.setAdapter(adapter);
				dialog = ProgressDialog.show(ConnectActivity.this, ConnectActivity.this.getString(R.string.multiscreen),
						ConnectActivity.this.getString(R.string.devices_searching));
				dialog.show();

				
				// Waits 1.3 seconds off the UI thread, then rebuilds the list on the UI thread,
				// because views may only be touched there. The dialog is dismissed only if it is
				// still showing.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try {
							Thread.sleep(1300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initListView();
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
					}
				}).start();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the parallel lists directly, which holds because initListView
				// builds the rows in the same order.
				SearchDeviceService.SetWifiName(wifiName);
				SearchDeviceService.SetDeviceUuidID(deviceUdnList.get(position));
				SearchDeviceService.SetDeviceName(deviceNameList.get(position));
				SearchDeviceService.SetDeviceIP(deviceIpList.get(position));
				SearchDeviceService.setDeviceType((deviceTypeList.get(position)).intValue());
				// All selection fields are stored before the broadcast is sent.
				SearchDeviceService.SetDeviceConnectState(true);
				ConnectActivity.this.sendBroadcast(new Intent("ConnectToTVOutofSerivce"));

	    		ConnectInfo connectInfo = new ConnectInfo(ConnectActivity.this);
	    		connectInfo.SaveConneceInfoToFile(deviceNameList.get(position));
	    		Log.v("lyr", "mulitscreen info is " + connectInfo.GetConnectInfoFromFile());
		    	 
		    	// Redraws the list so the chosen row now shows the connected state.
		    	initListView();
			}
		});
		
		initListView();
	}
	
	private void initListView()
	{
		
		// When MainService.mDeviceList is null, getDeviceList leaves the lists and deviceNumber
		// unchanged, so the previous rows are drawn again.
		getDeviceList();
		list.clear();
		listview.setAdapter(adapter);
		for(int i = 0; i < deviceNumber; i++)
    	{
        	Map<String, Object> map = new HashMap<String, Object>();
    		map.put("img", R.drawable.device);
    		map.put("title", deviceNameList.get(i));
    		map.put("info", "IP:" + deviceIpList.get(i));
    		
    		// A row shows as connected only when a connection exists and both name and type match,
    		// so two devices with the same name and type would both show connected.
    		if(SearchDeviceService.GetDeviceConnectState() && deviceNameList.get(i).equals(currentDeviceName) && (deviceTypeList.get(i)).intValue() == currentDeviceType)    		
            {
            	map.put("state",getString(R.string.connect_text)); 
            	map.put("stateImage",R.drawable.connect);
            }
            else
            {
            	map.put("state",getString(R.string.disconnect_text));
            	map.put("stateImage",R.drawable.disconnect);
            }
    		list.add(map);
    	}
		listview.setAdapter(adapter);
		if(SearchDeviceService.GetDeviceConnectState())
		{
			// getSubName cuts the device name to 14 characters and adds an ellipsis.
			connectState.setText(getString(R.string.already_connect_to) + getSubName(currentDeviceName, 14));
		}
		else
		{
			connectState.setText(getString(R.string.disconnect_text));
		}
	}

	BroadcastReceiver disconnectReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			initListView();
		}
	};
    
    @Override
    protected void onDestroy()
    {
    	unregisterReceiver(disconnectReceiver);
    	super.onDestroy();
    }
    
    private void getDeviceList()
    {
    	if(MainService.mDeviceList != null)
		{
    		ArrayList<MyDeviceInfo> deviceList = MainService.getDeviceList();
	        // deviceNumber comes from the same list that fills the parallel lists, which keeps
	        // initListView's row loop in bounds.
	        deviceNumber = deviceList.size();
	        if(SearchDeviceService.GetDeviceConnectState())
			{
				currentDeviceName = SearchDeviceService.GetDeviceName();
				Log.v("zxs", "currentDeviceName = " + currentDeviceName);
				currentDeviceType = SearchDeviceService.getDeviceType();
			}
			deviceNameList.clear();
        	deviceUdnList.clear();
        	deviceIpList.clear();
        	deviceTypeList.clear();
            for(int i=0;i<deviceList.size();i++)
            {  
            	deviceNameList.add(deviceList.get(i).getName());
            	deviceUdnList.add(deviceList.get(i).getUuid());
            	deviceIpList.add(deviceList.get(i).getIp());
            	deviceTypeList.add(deviceList.get(i).getDeviceType());
            }
		}
    }
    
    /**
     * Returns a single space for a null name or a negative length, and the whole name when leng is
     * 0 or not below its length. Otherwise it returns the first leng characters plus "...". For
     * example, a 20-character name with leng 14 gives 14 characters followed by "...".
     */
    String getSubName(String name, int leng)
    {
    	String retValue = " ";
    	if(name==null || leng<0)
    	{
    		retValue = " ";
    	}
    	else if(leng==0 || leng >= name.length())
    	{
    		retValue = name;
    	}
    	else
    	{
    		String subName = name.substring(0, leng);
    		retValue = subName+"...";
    	}
    	return retValue;
    }

}
