/*
 * Holds the selected device and the last search results as static state shared across the app.
 * searchDevice copies MainService's device list into parallel arrays of names, ids, IPs and types,
 * and the setters record the user's choice. InitDevice clears the selection and writes an empty IP
 * through ShareIpToOtherApk. SetDeviceIP writes the new IP, then asks ShareIpToOtherApk for a
 * version string from that address on a background thread and writes it out. SetDeviceUuidID also
 * recomputes the PCTV flag from the device description.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SearchDeviceService
{
    private static final String TAG = "SearchDeviceService";
    
    /**
     * Parallel arrays indexed alike, replaced as whole arrays by searchDevice or by the list
     * setters.
     */
    private static String[] Renderer_list = null;
    private static int[] Renderer_type = null;
    private static String[] RendererId_list = null;
    private static String[] DeviceIp_list = null;
    private static String RendererId = null;
    private static String DeviceIp = null;
    private static int deviceType = 0;
    private static boolean isPCTV = false;
    private static String RendererName = null;
    private static boolean ConnectState = false;
    private static int Num = 0;
    private static String WifiName = null;
    
    /**
     * A single shared instance used by InitDevice and SetDeviceIP.
     */
    private static ShareIpToOtherApk shareIp = new ShareIpToOtherApk();
    /** The context InitDevice was given, for SetDeviceIP when the hub (main.ct) has not run. */
    private static Context initContext = null;
    
    public static boolean GetDeviceConnectState()
    {
        return ConnectState;
    }
    
    public static int getDeviceType() {
    	return deviceType;
    }
    
    public static void setDeviceType(int device_type) {
    	deviceType = device_type;
    }
    
    static int GetDeviceCount()
    {
        return Num;
    }
    
    public static String GetDeviceIP()
    {
    	return DeviceIp;
    }
    
    static String[] GetDeviceIpAddr()
    {
        return DeviceIp_list;
    }
    
    public static String GetDeviceName()
    {
        return RendererName;
    }
    
    public static String GetDeviceUuidID()
    {
        return RendererId;
    }
    
    public static String[] GetDeviceUuidListID()
    {
        return RendererId_list;
    }
    
    public static String[] GetDeviceUuidListName()
    {
        return Renderer_list;
    }    
    
    public static boolean GetPCTVFlag()
    {
        return isPCTV;
    }
    
    /**
     * Returns a space for a null name or a negative length, and the whole name when leng is 0 or
     * at least the name's length. Otherwise it returns the prefix of leng characters plus "...".
     */
    private static String getSubName(String name, int leng)
    {
        String retValue = " ";
        if (name == null || leng < 0)
        {
            retValue = " ";
        }
        else
        {
            if (leng == 0 || leng >= name.length())
            {
                retValue = name;
            }
            else
            {
                String subName = name.substring(0, leng);
                retValue = subName + "...";
            }
        }
        return retValue;
    }
    
    public static String GetWifiName()
    {
        return WifiName;
    }
    
    public static void InitDevice(Context context)
    {
    	// The application context is kept rather than the caller's, so that it outlives the
    	// caller.
    	initContext = context.getApplicationContext();
    	// Writes an empty string as the shared IP before the fields are reset.
    	shareIp.WriteSettings(context, "");
        Renderer_list = null;
        RendererId_list = null;
        DeviceIp_list = null;
        RendererId = null;
        RendererName = null;
        ConnectState = false;
        Num = 0;
        // deviceType, DeviceIp, Renderer_type and WifiName are left as they were.
        isPCTV = false;
    }
    
    /**
     * synchronized on the class so that two searches cannot interleave their writes to the arrays.
     */
    public static synchronized void searchDevice()
    {
    	if(MainService.mDeviceList != null)
		{
    		ArrayList<MyDeviceInfo> deviceList = MainService.getDeviceList();
            // The arrays are sized from the list just fetched. With an empty list, all four become
            // zero-length and Num is 0.
            Num = deviceList.size();
            Renderer_list = new String[Num];
            RendererId_list = new String[Num];
            DeviceIp_list = new String[Num];
            Renderer_type = new int[Num];
            for(int i=0;i<deviceList.size();i++)
            {
                Renderer_list[i] = deviceList.get(i).getName();
                RendererId_list[i] = deviceList.get(i).getUuid();
                DeviceIp_list[i] = deviceList.get(i).getIp();
                Renderer_type[i] = deviceList.get(i).getDeviceType();
            }
		}
    }
    
    static void SetDeviceConnectState(boolean value)
    {
        ConnectState = value;
    }
    
    public static void SetDeviceCount(int count)
    {
        Num = count;
    }
    
    public static void SetDeviceIP(String ip)
    {
    	DeviceIp = ip;
    	final Context ctx = main.ct != null ? main.ct : initContext;
    	shareIp.WriteSettings(ctx, DeviceIp);
    	final String ipaddr = ip;
    	// The version lookup runs on its own thread. If any of the three exceptions is thrown, the
    	// default "Version 1" is written instead.
    	new Thread()
    	{
    		@Override
    		public void run() 
    		{
    			String kara_version = "Version 1";
    			try {
					kara_version = shareIp.getKARAVersion(ctx, ipaddr);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
    			shareIp.WriteKARAVersion(ctx, kara_version);
    		}
    	}.start();  	
    	Log.v("zxs", "set IP");
    }  
    
    public static void SetDeviceIpAddr(String[] ip)
    {
        DeviceIp_list = ip;
    }
    
    public static void SetDeviceName(String name)
    {
    	Log.v(TAG, "SetDeviceName==>"+name);
        RendererName = name;
    }
    
    public static void SetDeviceUuidID(String id)
    {
        RendererId = id;
        // Setting the id also recomputes isPCTV. If MainService.rmc is null at that moment, the
        // flag becomes false.
        SetPCTVFlag(id);
    }
    
    public static void SetDeviceUuidListID(String[] list_id)
    {
        RendererId_list = list_id;
    }
    
    public static int[] getDeviceUuidListType() {
    	return Renderer_type;
    }
    
    public static void SetDeviceUuidListName(String[] list_name)
    {
        Renderer_list = list_name;
    }
    
    public static void SetPCTVFlag(String deviceUuid)
    {
        // The flag is true only when the control-type description entry for this id equals "pctv".
        // A null id or a null rmc gives false.
        if (deviceUuid!=null && MainService.rmc != null)
        {
        	String controlType = MainService.rmc.getDeviceDescriptionInfo(deviceUuid, "TCLControlType");
        	if (controlType.equals("pctv"))
            {
                isPCTV = true;
            }
            else
            {
                isPCTV = false;
            }
        	Log.v("zxs", "isPCTV==" + isPCTV);
        }
        else
        {
            isPCTV = false;
        }
    }
    
    public static void SetWifiName(String wifiName)
    {
        WifiName = wifiName;
    }
}
