/*
 * Runs as a background Android service that discovers TV devices on the local network, picks one
 * to connect to, and keeps checking that it is still reachable. Two discovery threads feed one
 * shared list, mDeviceList: one polls a bound messaging service for type-0 (private) devices, and
 * one runs a UPnP control point for type-1 media renderers. A connection-search thread reads that
 * list every five seconds and writes the chosen device into SearchDeviceService's static state. It
 * then starts a heartbeat socket whose callbacks report playback data and post connect or
 * disconnect messages to a main-thread Handler, which restarts the search. The service also serves
 * files over HTTP on port 7983 and starts a media server, publishing the address as link.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.Device;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NanoHTTPD;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetSocket;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import tcl.smart.share.browse.PlayControl;

public class MainService extends Service {
	
	private static final String TAG = "MainService";
	public static final String OPERATION = "operation";
	public static final int OPERATION_SHOW = 100;
	public static final int OPERATION_HIDE = 101;
	private static final int HANDLE_CHECK_ACTIVITY = 200;
	private NanoHTTPD httpServer;
	
	private static int onErrorCount = 0;
	/**
	 * Heartbeat socket to the connected device; set by CheckTVIsAlive and cleared on a private
	 * disconnect, so sendCommand sees null between connections.
	 */
	public static NetSocket socket;
	private static final int DEVICE_CONNECT = 1;
	private static final int PRIVATE_DEVICE_DISCONNECT = 0;
	private static final int RECONNECTED = 2;
	private static final int DLNA_DEVICE_DISCONNECT = 3;
	private boolean isAdded = false; 
	private static WindowManager.LayoutParams params;
	private static WindowManager wm;
	private Button btn_floatView;
	private ActivityManager mActivityManager;
	private List<String> homeList;
	public static MediaServer ms;
	public static RemoteController rmc;
	public static String link;
	public static String clienttype ="";
	/**
	 * Written from the binding callback on the main thread and read by the private search thread,
	 * so volatile keeps the polling loop seeing the bound instance.
	 */
	public static volatile NetThreadHelper mIpMsgService;
	
	/**
	 * Updated by mBatInfoReceiver; while false the connection-search thread skips its selection
	 * step and only sleeps.
	 */
	private boolean isScreenOn = true;
	
	/**
	 * Loop guard of the connection-search thread: set true once a device is chosen, which ends
	 * that thread, and reset by each new search thread and by disconnect messages.
	 */
	static boolean isConnect = false;
	/**
	 * Master list of discovered devices merged from both discovery threads; the service-level
	 * synchronized methods change it, and several steps also lock the list object itself, which
	 * getDeviceList uses for its snapshot.
	 */
	static ArrayList<MyDeviceInfo> mDeviceList = null;
    /**
     * True while a heartbeat runs against a type-0 device; the private search thread then polls
     * every 30 seconds instead of every 5.
     */
    private static boolean isPrivateConnected = false;
	/**
	 * Persists the name of the last chosen device so a later search with several candidates can
	 * prefer it.
	 */
	ConnectInfo connectInfo = new ConnectInfo(this);
	
	private netBroadcastReceiver mBR = new netBroadcastReceiver();
	
	// 判断是否绑定了自定义的网络通信的Service
	private boolean mIsBound;
	/**
	 * True when no CheckTVIsAlive is running; startCheckTvThread waits for it before starting
	 * another heartbeat. It starts true so the first start does not wait.
	 */
	private boolean isThreadExit = true;

	ControlPoint cp = null;

	/**
	 * Binder returned to clients: SendCmd forwards to the static sendCommand, and getLink returns
	 * the HTTP address built in onCreate or after a network change.
	 */
	private IService.Stub binder = new IService.Stub() {
		@Override
		public void SendCmd(int cmd, String info) throws RemoteException {
			sendCommand(cmd, info);
		}

		@Override
		public String getLink() throws RemoteException {
			return link;
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// If the UPnP control point cannot be built, onCreate returns before registering receivers
		// or starting any thread, and the service does nothing else.
		if (cp ==null){
			try {
				cp = new ControlPoint();		
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}		
		}
		
		MyLog.v(TAG, "MainService onCreate()");
		
		//监听读屏幕，关屏幕广播
		IntentFilter mBatIntentFilter = new IntentFilter();
		mBatIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mBatIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(mBatInfoReceiver, mBatIntentFilter);
		
		
		IntentFilter filter = new IntentFilter();
		// Lets another component announce that a device was chosen outside this service;
		// connectReceiver then restarts the heartbeat.
		filter.addAction("ConnectToTVOutofSerivce");
		this.registerReceiver(connectReceiver, filter);
		
		homeList = getHomes();
		// Binding is asynchronous: mIpMsgService stays null, and mIsBound false, until mConnection
		// is called back, so both search threads idle until then.
		startCustomService();		

		SearchDeviceService.InitDevice(this); // no TV yet; also the context SetDeviceIP shares through
		// Started before mDeviceList is assigned on the next line; the list is read only after the
		// thread checks mIsBound.
		new SearchTCLTVThread().start();
		mDeviceList = new ArrayList<MyDeviceInfo>();
		new dlnaDeviceSearchThread().start();
		// Field thread, so it can be started once per service instance.
		privateDeviceSearchThread.start();
		
		// The HTTP server is given the filesystem root as its base directory and is started off
		// the main thread.
		final File wwwroot = new File("/").getAbsoluteFile();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {				
						httpServer = new NanoHTTPD(7983, wwwroot);
						httpServer.start();
						Log.w("MainSevice","httpServer");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		//新建Thread,否则会阻塞UI线程
		
		String ip = getLocalIpAddress();		
		// Without a non-loopback IPv4 address, link stays unset and the media server is not
		// started here; netBroadcastReceiver can start it later.
		if (ip == null){
			return;
		}
		link = "http://" + ip + ":7983";
		Log.v(TAG,"onCreate==>link is :"+link);	
		
		// MediaServer and RemoteController are obtained as singletons; the media server starts
		// only if it is not already running.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ms  = MediaServer.getInstance();
				rmc = RemoteController.getInstance();
				Log.w("MainSevice","MediaServer.getInstance");
				if (!ms.isRunning()) ms.start();
				
			}
		}).start();

		MyLog.v(TAG, "MainService onCreate()  end");
		
	}

	/**
	 * Stops the HTTP server, removes the connectivity and connect receivers, and unbinds the
	 * messaging service if it was bound.
	 */
	@Override
	public void onDestroy() {		
		
		if(httpServer != null){
			httpServer.stop();
		}
		
		unregisterReceiver(mBR);
		unregisterReceiver(connectReceiver);
		stopCustomService();
		super.onDestroy();
	}
	/**
	 * Service's default onStartCommand calls onStart, so each start request still reaches onStart
	 * below.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MyLog.v(TAG, "MainService onStart()");
		
		// Runs on each start request, so the connectivity receiver is registered here rather than
		// in onCreate.
		registerWiFiStateReceiver();		
	
	}

	private void createFloatView(){
		// 初始化添加图片按钮
		btn_floatView = new Button(getApplicationContext());
		btn_floatView.setText("Connected");
		btn_floatView.setTextSize(10);
		btn_floatView.setTextColor(Color.RED);

		// 实例化LayoutParams(重要)
		wm = (WindowManager) getApplicationContext().getSystemService("window");
		params = new LayoutParams();

		// 设置LayoutParams(全局变量）相关参数
		params.type = LayoutParams.TYPE_PHONE;
		params.format = 1;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.width = 100;
		params.height = 100;

		// 设置悬浮窗的Touch监听
		btn_floatView.setOnTouchListener(new OnTouchListener() {
			int lastX, lastY;
			int paramX, paramY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = params.x;
					paramY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					params.x = paramX + dx;
					params.y = paramY + dy;
					// 更新悬浮窗位置
					wm.updateViewLayout(btn_floatView, params);
					break;
				case MotionEvent.ACTION_UP:
					if(Math.abs(event.getRawX()-lastX)<3f && Math.abs(event.getRawY()-lastY)<3f){
						Intent it = new Intent();
						it.setClass(MainService.this, main.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainService.this.startActivity(it);
					}
					break;
				}
				return true;
			}
		});
		// 浮动窗口按钮
		
		wm.addView(btn_floatView, params);
		isAdded = true;
	}
	
	/**
	 * Collects the package names of all activities that resolve the HOME intent, used by isHome to
	 * tell whether a launcher is in front.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	  }
	
	/**
	 * Reads only the top running task and reports whether its package is one of the launchers
	 * found at creation.
	 */
	public boolean isHome() {		
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}	
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		
		return homeList.contains(rti.get(0).topActivity.getPackageName());
	}
	
	
	
	/**
	 * Created during field setup on the service's main thread, so every message below runs on that
	 * thread; worker threads post here instead of touching the UI or broadcasts directly.
	 */
	private Handler mHandler = new  Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			// Full reset after losing a private device: clears both flags, drops the socket,
			// removes every type-0 entry, resets the stored device and starts a fresh search
			// thread.
			case PRIVATE_DEVICE_DISCONNECT:
				isPrivateConnected = false;
				isConnect = false;
				sendBroadcast(new Intent("TCLDevDisconnect"));
				socket = null;
				
				// The message value 0 matches the device-type code for private devices, so this
				// removes all type-0 entries from mDeviceList.
				clearDeviceByDeviceType(PRIVATE_DEVICE_DISCONNECT);
				SearchDeviceService.InitDevice(MainService.this);
				Log.v(TAG, "PRIVATE_DEVICE_DISCONNECT");
				new SearchTCLTVThread().start();
				break;
			// Unlike the private case, the device list and socket are left alone; the DLNA thread
			// has already removed the device from the list.
			case DLNA_DEVICE_DISCONNECT:
				sendBroadcast(new Intent("TCLDevDisconnect"));
				isConnect = false;
				SearchDeviceService.InitDevice(MainService.this);
				Log.v(TAG, "DLNA_DEVICE_DISCONNECT");
				new SearchTCLTVThread().start();
				break;
			case DEVICE_CONNECT:
					isConnect = true;
					sendBroadcast(new Intent("TCLDevConnect"));
				break;
			case HANDLE_CHECK_ACTIVITY:
				if(isHome() && SearchDeviceService.GetDeviceConnectState()){
					if(!isAdded){
						wm.addView(btn_floatView, params);
						isAdded = true;
					}
				}else{
					if(isAdded){
						wm.removeView(btn_floatView);
						isAdded = false;
					}
				}
				
				break;
			// Posted after a heartbeat socket reports a disconnect fewer than three times; re-runs
			// the connection check, which opens a fresh socket to the stored IP.
			case RECONNECTED:
				startCheckTvThread();
				break;
			}
					
		}
		
	};
	
	/**
	 * Tracks screen state only; the value gates the connection-search loop.
	 */
	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
	 @Override 
		public void onReceive(Context context, Intent intent) { 
		 String action = intent.getAction(); 
		 if(Intent.ACTION_SCREEN_ON.equals(action))
		 { 
			 isScreenOn = true;
			 MyLog.d(TAG, "Screen On"); 
	 	 } else if(Intent.ACTION_SCREEN_OFF.equals(action))
		 { 
			 isScreenOn = false;
			 MyLog.d(TAG, "Screen Off");
		 } 
	 
	 }
	}; 
	
	/**
	 * Called back on the main thread once binding completes; the LocalBinder cast hands over the
	 * messaging service instance the private search thread polls.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// 成功开启Service之后，初始化Service中的一些参数
			mIpMsgService = ((NetThreadHelper.LocalBinder) arg1).getService();
			mIsBound = true;
			MyLog.v(TAG, "OnBind Service");
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mIpMsgService = null;
			MyLog.v(TAG, "OnUnBind Service");
		}
	};

	private void startCustomService() {
		bindService(new Intent(this, NetThreadHelper.class), mConnection,Context.BIND_AUTO_CREATE);
		MyLog.v(TAG, "Bind Service");
	}

	/**
	 * Unbinds only when the connection callback has run, since mIsBound is set there.
	 */
	private void stopCustomService() {
		if (mIsBound == true) {
			unbindService(mConnection);
			mIsBound = false;
			MyLog.v(TAG, "UnBind Service");
		}

	}
	
	
	
	// 启动TV连接检测线程。当成功连接上TV立即进行对TV的当前正常连接状态的监测
	private void startCheckTvThread() {
		
		// Type-1 (DLNA) devices get no heartbeat, so the private flag is cleared; any other type
		// starts CheckTVIsAlive, and a lost connection state posts a private disconnect instead.
		if (SearchDeviceService.GetDeviceConnectState()) {	
			if(SearchDeviceService.getDeviceType()==1){
				isPrivateConnected = false;			
			}else{
				//只有连接就绪后才能进行心跳测试
				new Thread(new Runnable() {
					public void run() {
						while(!isThreadExit){};
						// Reached only after the previous CheckTVIsAlive has set isThreadExit back
						// to true, so at most one heartbeat is started per wait.
						isPrivateConnected = true;
						new CheckTVIsAlive().start();
						Log.v("MainService","CheckTVIsAlive start");
					}
				}).start();
			}
		} else {
			mHandler.sendEmptyMessage(PRIVATE_DEVICE_DISCONNECT);
		}
		
		Log.w("MainService","startCheckTvThread");
	}
	
	/**
	 * Returns "" for null or empty input; otherwise splits on "-", replaces the first segment and,
	 * if present, the second with fixed words, and rejoins with "-". A three-part name such as
	 * "a-b-c" keeps only "c" as it was, and "solo" becomes the first fixed word alone.
	 */
	private String ChangeDeviceName(String devicename){
		String devicename_tv = "",m_devicename[];	
			
		if(devicename==null || devicename.equals("")){
			return "";
		}
		
		// String.split drops trailing empty strings, so a name like "a-b-" yields two segments and
		// loses its final dash.
		m_devicename = devicename.split("-");
		if(m_devicename.length>0){
			m_devicename[0]= "TCL";
			if(m_devicename.length>1){
				m_devicename[1] = "TV";
			}
		} 
						
		for(int i=0;i<m_devicename.length;i++){
			if(i==(m_devicename.length-1)){
				devicename_tv+=m_devicename[i];
			}else{
				devicename_tv+=m_devicename[i]+"-";
			}
		}		
			
		return devicename_tv;
	}
	
	
	
	
	
	/**
	 * Returns false when no heartbeat socket exists; otherwise passes NetSocket's own result back
	 * to the binder caller.
	 */
	public static boolean sendCommand(int cmdType, String info) {
		if(socket!=null){
			return socket.sendCommand(cmdType,info);
		}else{
			return false;
		}
		

	}
	
	
	/**
	 * Stops any running heartbeat socket, posts DEVICE_CONNECT, and starts a new heartbeat against
	 * whatever device SearchDeviceService currently holds.
	 */
	BroadcastReceiver connectReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ConnectToTVOutofSerivce")) {				
				if(socket!=null){
					socket.stop();
				}					
				mHandler.sendEmptyMessage(DEVICE_CONNECT);
				startCheckTvThread();
			}
		}
	};
	
	/**
	 * One heartbeat pass: opens a NetSocket to the stored IP, and only if QueryConnect succeeds,
	 * attaches the listener that keeps receiving events; the thread itself ends right after.
	 */
	class CheckTVIsAlive extends Thread {
		public void run() {
			// Cleared at start and set again at the end, so a waiting startCheckTvThread proceeds
			// only after this run finishes.
			isThreadExit = false;
			if (SearchDeviceService.GetDeviceConnectState()) {
				socket = new NetSocket(SearchDeviceService.GetDeviceIP());					
				// A failed query goes straight to a private disconnect, which resets the stored
				// device and restarts the search.
				if (socket.QueryConnect()) {

					onErrorCount = 0;// 第一次连上后才连续检测tv的存活状态,重新连接后onErrorCount=0，都没死;

					while (socket == null)
						;
						socket.registerOnMSGReceiveListener(new NetSocket.OnMSGReceiveListener() {
							@Override
							public void OnMSGReceive(int cmdType, String imp) {
								// Each command code writes one static field read by PlayControl:
								// 159 sets clienttype, 130 volume, 146 total time, 147 current
								// time, 145 play status, and 144 the player-exit flag.
								// Integer.valueOf and Long.valueOf throw on text that is not a
								// number.
								switch (cmdType) {
								case 159:
									clienttype = imp;
									Log.w("zwh",clienttype);
									break;
								case 130:
									PlayControl.mVolume = Integer.valueOf(imp);
									break;
								case 146:
									PlayControl.TotalTime = Long.valueOf(imp);
									Log.v("zwh","time: "+timeFormat_m(Long.valueOf(imp)));
									break;
								case 147:
									PlayControl.Curtime = Long.valueOf(imp);
									break;
								case 145:
									PlayControl.playstatus = imp;
									break;
								// Only "PLAYER_EXIT" and "OK" change the flag; any other text
								// leaves it as it was.
								case 144:
									if(imp.equals("PLAYER_EXIT")){
										PlayControl.isPlayerExit = true;
									}else if(imp.equals("OK")){
										PlayControl.isPlayerExit = false;
									}
								default:
									break;
								}
								
							}
							
							// Any socket error is treated as a full private disconnect, with no
							// retry.
							@Override
							public void OnError(int error_num) {
								MyLog.v(TAG, "OnError===>NetSocket Error");
								mHandler.sendEmptyMessage(PRIVATE_DEVICE_DISCONNECT);
							}

							// The counter is reset only when QueryConnect succeeds, so it counts
							// disconnect callbacks since the last good query. Calls 1 and 2 post
							// RECONNECTED after a one-second pause, and call 3 resets it to 0 and
							// posts a full disconnect.
							@Override
							public void OnDeviceDisconnected() {
								delaySeconds(1);
								onErrorCount++;
								if (onErrorCount > 2) {
									onErrorCount = 0;									
									mHandler.sendEmptyMessage(PRIVATE_DEVICE_DISCONNECT);								
									Log.v(TAG, "DEVICE_DISCONNECT   onErrorCount = >"+onErrorCount);
								} else {
									Log.v(TAG, "RECONNECTED   onErrorCount = >"+onErrorCount);
									mHandler.sendEmptyMessage(RECONNECTED);
								}
							}
						});
				} else {
					mHandler.sendEmptyMessage(PRIVATE_DEVICE_DISCONNECT);// the TV does not answer: not connected
				}
					
			}
			isThreadExit = true;
			 Log.e("MainService","CheckTVIsAlive");
			super.run();
		}		
		
	}
	
 /**
  * Tags that tell updateDeviceList whether to merge (both update kinds) or remove (DlnaDeviceDel).
  */
 enum updateState{PrivateDeivceUpdate,DlnaDeviceAdd,DlnaDeviceDel};
 
 /**
  * Starts the UPnP control point, adds media renderers as type-1 devices when announced, and every
  * five seconds runs a search, removing those that stopped answering.
  */
 class dlnaDeviceSearchThread extends Thread{
	 boolean flag = true;
	 ArrayList<MyDeviceInfo> dlnaList = new ArrayList<MyDeviceInfo>();
	 ArrayList<String> tmpDevice = new ArrayList<String>();
	 /**
	  * Devices missed in one search round; a device missed in two consecutive rounds is removed,
	  * and a device seen again is dropped from here.
	  */
	 ArrayList<MyDeviceInfo> toRmoveList = new ArrayList<MyDeviceInfo>();
	 @Override
	public void run() {
		 Log.v(TAG,"DLNA device search thread start!======begin");
		 // The control point is started before the listeners are added, so devices announced in
		 // between are not reported to them.
		 cp.start();  		 		 
		 Log.w("MainSevice","dlnaDeviceSearchThread");
		 cp.addDeviceChangeListener(new DeviceChangeListener() {
			public void deviceRemoved(org.cybergarage.upnp.Device arg0) {
				 Log.e(TAG,"deviceRemoved:"+ChangeDeviceName(arg0.getFriendlyName()));
				 
			}
			public void deviceAdded(org.cybergarage.upnp.Device arg0) {
				 // Only media-renderer devices are kept; other UPnP devices are ignored.
				 if(arg0.isDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1"))
				{				
	                 
	                 MyDeviceInfo device = new MyDeviceInfo();
					 device.setDeviceType(1);
					 String[] str = arg0.getLocation().split(":"); 
					 if(str.length > 1){
						 String ipStr = str[1];
						 ipStr = ipStr.substring(ipStr.indexOf("//") + 2, ipStr.length());
						 Log.v(TAG, "DLNA device IP :" + ipStr);
						 device.setIp(ipStr);
						 device.setName(ChangeDeviceName(arg0.getFriendlyName()));
						 device.setUuid(arg0.getUDN());
						 
						 Log.v(TAG, "DLNA device name :" + ChangeDeviceName(arg0.getFriendlyName()) + "(dlna)");
						 Log.v(TAG, "DLNA device UUID :" + arg0.getUDN());
						 dlnaList.add(device);
						 ArrayList<MyDeviceInfo> list = new ArrayList<MyDeviceInfo>();
						 list.add(device);
						 addDlnaDeviceList(list,updateState.DlnaDeviceAdd);						 
						 Log.e(TAG,"add :"+ChangeDeviceName(arg0.getFriendlyName()));					 
					 }else{
						 Log.e(TAG, "Can not get the IP address of DLNA device" + ":" + arg0.getFriendlyName());
					 }
				}
	             
	             
			}
		 });
		 
		 cp.addSearchResponseListener(new SearchResponseListener() {
			
			@Override
			public void deviceSearchResponseReceived(SSDPPacket arg0) {
				// Search responses are matched to devices by name: a response carrying "MYNAME:"
				// adds that name, after ChangeDeviceName, to this round's seen list.
				if(arg0.toString().contains("MYNAME:")){
					String a = arg0.toString().replace("\n", "");
					// After newlines are removed, the name is taken from two characters past the
					// last ":" up to, but not including, the last two characters of the packet
					// text.
					String name =a.substring(a.lastIndexOf(":")+2, a.length()-2);
					Log.w(TAG,"deviceSearchResponseReceived:"+ChangeDeviceName(name));
					tmpDevice.add(ChangeDeviceName(name));
				}
				
			}
		});
		 
		// Each round clears the seen names, sends a search, and waits five seconds for responses
		// before comparing them with dlnaList.
		while (true) {			 
			 Log.v(TAG,"DLNA device search thread start!");
			 tmpDevice.clear();
			 cp.search();
			 
			delaySeconds(5);
			ArrayList<MyDeviceInfo> deviceToRemove = new ArrayList<MyDeviceInfo>();			

			for (MyDeviceInfo m : dlnaList) {
				boolean isExsit = false;
				try{
				for (String s : tmpDevice) {
					if (m.getName().equals(s)) {
						isExsit = true;
						Log.v(TAG,"DLNA device search the same :"+s);
					} 
				}
				}catch (ConcurrentModificationException e) {
					e.printStackTrace();
				}				
				// First miss: remember the device. Second consecutive miss: schedule it for
				// removal. toRmoveList is checked by name but changed by object.
				if (!isExsit) {												
					if(isInListByName(toRmoveList,m.getName())){
						 toRmoveList.remove(m);
						 deviceToRemove.add(m);		 
						 Log.e("TAG","remove :"+m.getName());
					}else{
						 toRmoveList.add(m);	
					}
				} else {
					toRmoveList.remove(m);
				}
			}
			// Removals are applied after the loop so dlnaList is not changed while it is iterated;
			// each device is reported one at a time as a deletion.
			for (MyDeviceInfo toRemove : deviceToRemove) {
				dlnaList.remove(toRemove);
				ArrayList<MyDeviceInfo> list = new ArrayList<MyDeviceInfo>();
				list.add(toRemove);
				addDlnaDeviceList(list, updateState.DlnaDeviceDel);				
			}
			deviceToRemove.clear();			
		}		
	}
	 
 }
 
 Runnable restartDLNASearchThread = new Runnable() {
	 
		@Override
		public void run() {
			
			while (true) {
				
				DeviceList devices = new DeviceList();
				
				cp.start();
				devices = cp.getDeviceList();
				
				for(int i=0;i<devices.size();i++){
					Log.v(TAG,"aaaa =="+devices.getDevice(i).getFriendlyName());
				}
				cp.stop();

				delaySeconds(10);
			}
		}
	};
 
 
	private Thread floatWindowUIThread =  new Thread(new Runnable() {
		
		@Override
		public void run() {
			while (true) { 				
				delaySeconds(1);
				mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
			}
		}
	});

	/**
	 * Polls the bound messaging service for its user table and turns each user into a type-0
	 * device entry in mDeviceList.
	 */
	Thread privateDeviceSearchThread = new Thread() {
		public void run() {
			Map<String, Device> mDevices = new HashMap<String, Device>();
			ArrayList<MyDeviceInfo> mPrivateDeviceList = new ArrayList<MyDeviceInfo>();

			while (true) {
				
				// Nothing happens until the binding callback has set mIpMsgService.
				if(null != mIpMsgService){
					mIpMsgService.refreshUsers();
					delaySeconds(1);
					mDevices.clear();
					Log.e("MainService", "privateDeviceSearchThread");
					// The service's table is copied into a local map after refreshUsers and a
					// one-second wait, so the iteration below works on this copy.
					mDevices.putAll(mIpMsgService.getUsers());					
					
					if (null != mDevices && mDevices.size() > 0) {
						Iterator<String> iterator = mDevices.keySet().iterator();
						// Devices are passed one per call, since addPrivateDeviceList clears the
						// list it is given each time.
						for (int i = 0; i < mDevices.size(); i++) {
							if (iterator.hasNext()) {
								Device device = mDevices.get(iterator.next());
								MyDeviceInfo mDeviceInfo = new MyDeviceInfo();
								mDeviceInfo.setDeviceType(0);
								mDeviceInfo.setName(ChangeDeviceName(device.getUserName()));
								mDeviceInfo.setIp(device.getIp());
								mDeviceInfo.setUuid(null);	
								Log.v("zwh",(mDevices.size())+":"+mDeviceInfo.getName());
								Log.v("zwh",(mDevices.size())+":"+mDeviceInfo.getIp());
								mPrivateDeviceList.add(mDeviceInfo);
								addPrivateDeviceList(mPrivateDeviceList);
								mPrivateDeviceList.clear();
							}
						}

					} else {
						// With no users found, an empty list is passed, which adds nothing;
						// existing entries stay until a private disconnect clears them.
						addPrivateDeviceList(mPrivateDeviceList);
					}
					
					// While a heartbeat to a private device is running, the table is refreshed
					// every 30 seconds instead of every 5.
					if(isPrivateConnected){
						delaySeconds(30);
					}else{
						delaySeconds(5);
					}
					
					
				}
			}
		}

	};
	
	
	/**
	 * Repeats every five seconds until a device is chosen: it reads mDeviceList, writes the choice
	 * into SearchDeviceService, saves its name, starts the heartbeat and posts DEVICE_CONNECT.
	 */
	class SearchTCLTVThread extends Thread{
		public void run() {
			isConnect = false;
			while(!isConnect){
				Log.v("MainService","SearchTCLTVThread Thread start");
				// Selection runs only once the messaging service is bound and the screen is on;
				// otherwise the loop just sleeps.
				if(mIsBound && isScreenOn){
					
					       ArrayList<MyDeviceInfo> deviceList = mDeviceList;						                    
		                    
							int deviceNum = deviceList.size();
							// An empty list clears the connection state and resets the stored
							// device, then tries again after five seconds.
							if (deviceNum == 0) {
								SearchDeviceService.SetDeviceConnectState(false);
								SearchDeviceService.InitDevice(MainService.this);

							} else if (1 == deviceNum) {
								
								//只有一个设备查找到，就只连接这个设备，哪怕以前连接过别的设备
								
								MyDeviceInfo device = deviceList.get(0);
								// With one device it is always the candidate; if already
								// connected, the stored details are replaced only when the name
								// differs.
								String deviceName = device.getName();									
								if (!SearchDeviceService.GetDeviceConnectState()) {											
									if(null != deviceName){
										SearchDeviceService.SetDeviceName(deviceName);
										SearchDeviceService.SetDeviceIP(device.getIp());
										SearchDeviceService.SetDeviceUuidID(device.getUuid());
										SearchDeviceService.setDeviceType(device.getDeviceType());
										SearchDeviceService.SetDeviceConnectState(true);
										connectInfo.SaveConneceInfoToFile(deviceName);
										

										isConnect = true;		
										startCheckTvThread();
										mHandler.sendEmptyMessage(DEVICE_CONNECT);
																		
									}
								} else {									
									// GetDeviceName is called on the stored name, so the stored
									// name must be non-null while the connection state is true.
									if (!(SearchDeviceService.GetDeviceName().equals(deviceName)) && null != deviceName) {
										SearchDeviceService.SetDeviceName(deviceName);
										SearchDeviceService.SetDeviceIP(device.getIp());
										SearchDeviceService.setDeviceType(device.getDeviceType());
										SearchDeviceService.SetDeviceUuidID(device.getUuid());
										SearchDeviceService.SetDeviceConnectState(true);
										connectInfo.SaveConneceInfoToFile(deviceName);		
										isConnect = true;
										startCheckTvThread();
										mHandler.sendEmptyMessage(DEVICE_CONNECT);

									}

								}

							} else {

								// Several devices and already connected: keep the current device
								// if its name is still listed, otherwise switch to the first
								// type-0 device, or to the first entry when none is type 0.
								if (SearchDeviceService.GetDeviceConnectState()) {
									MyDeviceInfo firstDevice = null;
									boolean isExist = false;
									for (int i = 0; i < deviceList.size(); i++) {
										MyDeviceInfo device = deviceList.get(i);

										if (firstDevice == null) {
											// findFirstPrivateDevice scans the whole list, so
											// after its first call the fallback below applies only
											// when there is no type-0 device at all.
											firstDevice = findFirstPrivateDevice(deviceList);
										}
										if (firstDevice == null) {
											if (i == 0)
												firstDevice = device;
										}
										if (SearchDeviceService.GetDeviceName().equals(device.getName())) {
											isExist = true;
											break;
										}
									}
									// firstDevice is non-null here, since the list has at least
									// two entries and the fallback takes entry 0 on the first
									// pass.
									if (!isExist) {										
										SearchDeviceService.SetDeviceName(firstDevice.getName());
										SearchDeviceService.SetDeviceIP(firstDevice.getIp());
										SearchDeviceService.SetDeviceUuidID(firstDevice.getUuid());
										SearchDeviceService.setDeviceType(firstDevice.getDeviceType());
										SearchDeviceService.SetDeviceConnectState(true);
										connectInfo.SaveConneceInfoToFile(firstDevice.getName());									
										isConnect = true;
										startCheckTvThread();
										mHandler.sendEmptyMessage(DEVICE_CONNECT);

									}

								} else {
									MyDeviceInfo firstDevice = null;
									boolean isExist = false;
									// Not connected: the name saved from the last choice is
									// preferred; failing that, the first type-0 device, and then
									// the first entry.
									String savedDeviceName = connectInfo.GetConnectInfoFromFile();
									if(null != savedDeviceName){									
										for (int i = 0; i < deviceList.size(); i++) {
											MyDeviceInfo device = deviceList.get(i);
	
											if (firstDevice == null) {
												firstDevice = findFirstPrivateDevice(deviceList);
											}
											if (firstDevice == null) {
												if (i == 0)
													firstDevice = device;
											}
	
											// A match on the saved name connects without saving
											// again, since that name is already on file.
											if (savedDeviceName.equals(device.getName())) {
												isExist = true;											
												SearchDeviceService.SetDeviceName(device.getName());
												SearchDeviceService.SetDeviceIP(device.getIp());
												SearchDeviceService.SetDeviceUuidID(device.getUuid());
												SearchDeviceService.setDeviceType(device.getDeviceType());
												SearchDeviceService.SetDeviceConnectState(true);
												isConnect = true;
												startCheckTvThread();
												mHandler.sendEmptyMessage(DEVICE_CONNECT);
		
												break;
											}
										}
										
										// Reached when the saved name is not in the list; the
										// choice is saved so the next search prefers it.
										if (!isExist && firstDevice != null) {										
											SearchDeviceService.SetDeviceName(firstDevice.getName());
											SearchDeviceService.SetDeviceIP(firstDevice.getIp());
											SearchDeviceService.SetDeviceUuidID(firstDevice.getUuid());
											SearchDeviceService.setDeviceType(firstDevice.getDeviceType());
											SearchDeviceService.SetDeviceConnectState(true);
											connectInfo.SaveConneceInfoToFile(firstDevice.getName());
											connectInfo.SaveConneceInfoToFile(firstDevice.getName());
											isConnect = true;
		
											startCheckTvThread();
											mHandler.sendEmptyMessage(DEVICE_CONNECT);
		
										}
									}else{
										// With no saved name the same preference applies, and
										// entry 0 is used when the list holds no type-0 device.
										for (int i = 0; i < deviceList.size(); i++) {
											MyDeviceInfo device = deviceList.get(i);
	
											firstDevice = findFirstPrivateDevice(deviceList);
											
											if (firstDevice == null) {
												if (i == 0)
													firstDevice = device;
											}
											
											
										}
										if(firstDevice == null){
											firstDevice = deviceList.get(0);
										}
										SearchDeviceService.SetDeviceName(firstDevice.getName());
										SearchDeviceService.SetDeviceIP(firstDevice.getIp());
										SearchDeviceService.SetDeviceUuidID(firstDevice.getUuid());
										SearchDeviceService.setDeviceType(firstDevice.getDeviceType());
										SearchDeviceService.SetDeviceConnectState(true);
										connectInfo.SaveConneceInfoToFile(firstDevice.getName());
										connectInfo.SaveConneceInfoToFile(firstDevice.getName());
										isConnect = true;
	
										startCheckTvThread();
										mHandler.sendEmptyMessage(DEVICE_CONNECT);

									}
								}

							}

						
					
					super.run();
					
				}
				Log.w("MainSevice","SearchTCLTVThread ");
				// Waits five seconds between tries, including after a successful choice, before
				// the loop sees isConnect and ends.
				delaySeconds(5);
			}
			
		}
	}
	
	/**
	 * Sleeps for d seconds, so 0.5 means 500 ms; an interrupt is printed and the wait ends early.
	 */
	private void delaySeconds(double d) {
		try {
			Thread.sleep((long) (1000 * d));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first entry with device type 0, or null for a null or empty list, or when no
	 * entry has that type.
	 */
	private MyDeviceInfo findFirstPrivateDevice(
			ArrayList<MyDeviceInfo> mList) {
		if (mList == null) {
			return null;
		} else if (mList.size() == 0) {
			return null;
		} else {
			for (MyDeviceInfo m : mList) {
				if (m.getDeviceType() == 0) {
					return m;
				}
			}
		}
		return null;
	}
	
	/**
	 * Merges private entries into mDeviceList and then empties the caller's list, which the
	 * private search thread relies on to reuse it.
	 */
	private synchronized void addPrivateDeviceList(
			ArrayList<MyDeviceInfo> privateList) {
		updateDeviceList(privateList, 0,updateState.PrivateDeivceUpdate);
		privateList.clear();	
		Log.w(TAG,"addPrivateDeviceList");
	}

	/**
	 * Removing the connected device, when it is a DLNA device, posts DLNA_DEVICE_DISCONNECT before
	 * the entry is taken from the master list. The name is compared on element 0 only, which
	 * matches how callers pass one device per call.
	 */
	private synchronized void addDlnaDeviceList(
			ArrayList<MyDeviceInfo> dlnaList,updateState state) {

		if (SearchDeviceService.GetDeviceConnectState()) {			
			if(SearchDeviceService.getDeviceType() == 1){
				if(state == updateState.DlnaDeviceDel){
					if(dlnaList.get(0).getName().equals(SearchDeviceService.GetDeviceName())){
						mHandler.sendEmptyMessage(DLNA_DEVICE_DISCONNECT);
					}							
				}
			}						
		}
		updateDeviceList(dlnaList, 1,state);
		Log.w(TAG,"addDlnaDeviceList");
	}
	
	/**
	 * Returns a copy made under the list's own lock, so callers can iterate it while the discovery
	 * threads keep changing the master list.
	 */
	public static ArrayList<MyDeviceInfo> getDeviceList() {
		ArrayList<MyDeviceInfo> tmpList = new ArrayList<MyDeviceInfo>();
		synchronized (mDeviceList) {
			for (MyDeviceInfo m : mDeviceList) {
				tmpList.add(m);
			}
		}
		return tmpList;
	}

	/**
	 * Matching entries are collected first and removed in a second loop, so the master list is not
	 * changed while it is being iterated.
	 */
	private synchronized void clearDeviceByDeviceType(int deviceType) {
		ArrayList<MyDeviceInfo> tmpList = new ArrayList<MyDeviceInfo>();
		
		for (MyDeviceInfo m : mDeviceList) {
			if (m.getDeviceType() == deviceType) {
				tmpList.add(m);
			}
		}
		
		for (MyDeviceInfo m : tmpList) {
			synchronized (mDeviceList) { mDeviceList.remove(m); }
		}
		tmpList.clear();
	}
	
	/**
	 * For merges, entries are matched by IP: if the matched master entry is type 1 it is replaced
	 * by the incoming one; if it is type 0 the incoming one is dropped. For example, a private
	 * device at an IP held by a DLNA entry replaces it, while a DLNA device at an IP held by a
	 * private entry is not added.
	 */
	private synchronized void updateDeviceList(ArrayList<MyDeviceInfo> deviceList,int listType,updateState state) {	
		
		if(state!=updateState.DlnaDeviceDel){
			ArrayList<MyDeviceInfo> tempList = new ArrayList<MyDeviceInfo>();
			MyDeviceInfo tempDevice = null;
			boolean isFindIPSameDevice = false;
			int type=-1;
		
			// tempDevice and type keep only the last IP match found, so at most one entry is
			// replaced or dropped per call.
			for (MyDeviceInfo m : deviceList) {
				for (MyDeviceInfo md : mDeviceList) {
					if (md.getIp().equals(m.getIp())) {
						if (md.getDeviceType() == 1) {
							tempDevice = md;
							type = 1;
							isFindIPSameDevice = true;
						} else {
							tempDevice = m;
							type = 0;
							isFindIPSameDevice = true;
						}
					}
				}
				
			}
			if (isFindIPSameDevice) {
				if (type == 1) {
					synchronized (mDeviceList) { mDeviceList.remove(tempDevice); }
				} else if (type == 0) {
					deviceList.remove(tempDevice);
				}
				
			}
		
			tempList.clear();			
			synchronized (mDeviceList) { mDeviceList.addAll(deviceList); }
			
	}else{	
			
			 // Deletion removes only the first entry of the given list, matched by the list's
			 // equals.
			 if(mDeviceList != null && deviceList !=null){
				 synchronized (mDeviceList) { mDeviceList.remove(deviceList.get(0)); }
			 }
	}
		// Logs every master entry with its type, as a running count from 1.
		int i=0;
		for(MyDeviceInfo m : mDeviceList){
			i++;
			Log.v(TAG,"Device "+i+":"+m.getName()+";"+(m.getDeviceType()==1 ? "DLNA_DEVICE":"PRIVATE_DEVICE"));
		}
		
		Log.w(TAG,"updateDeviceList");
	}
	
	
	/**
	 * Listens for connectivity changes; netBroadcastReceiver restarts the network servers whenever
	 * a network comes up.
	 */
	private void registerWiFiStateReceiver() {
		 IntentFilter filter = new IntentFilter();
		           filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		          filter.addCategory(Intent.CATEGORY_DEFAULT);  
		          registerReceiver(mBR, filter);
		          MyLog.v(TAG, "registerWiFiStateReceiver");
	}
	
	/**
	 * A system property, when set, overrides discovery. Otherwise it returns the first
	 * non-loopback IPv4 address in interface enumeration order, or null when none exists or the
	 * interfaces cannot be read.
	 */
	private String getLocalIpAddress() {
		if (System.getProperty("ipmsg.localIp") != null) {
			return System.getProperty("ipmsg.localIp"); // runs and tests: loopback
		}
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if(inetAddress instanceof Inet4Address){
							return inetAddress.getHostAddress().toString();
						}
						
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Formats milliseconds as minutes and seconds, each padded to two digits, with hours dropped:
	 * 125000 gives min 2, sec 5, so "02:05", and 3725000 gives "02:05" too.
	 */
	private  String timeFormat_m(long time) {
		String str_min, str_sec;
		int min = (int) time / 1000 / 60 % 60;
		int sec = (int) time / 1000 % 60;
		if (min < 10)
			str_min = "0" + min;
		else
			str_min = min + "";
		if (sec < 10)
			str_sec = "0" + sec;
		else
			str_sec = sec + "";
		return str_min + ":" + str_sec;
	}
	
	
		/**
		 * Returns true when any entry's name equals the given name; null list or name gives false.
		 */
		private boolean isInListByName(ArrayList<MyDeviceInfo> deviceList,
			String name) {

		if (null == deviceList || null == name) {
			return false;
		}

		for (MyDeviceInfo m : deviceList) {
			if (m.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}
	
	private boolean removeDeviceByName(ArrayList<MyDeviceInfo> list,
			String name) {
		if (list == null || name == null) {
			return false;
		}
		MyDeviceInfo device = null;
		for (MyDeviceInfo m : list) {
			if (m.getName().equals(name)) {
				device = m;
			}
		}
		if (device != null) {
			list.remove(device);
			return true;
		}
		return false;
	}
	
	/**
	 * When a network connects, restarts the media server and control point and rebuilds the HTTP
	 * server off the main thread, since both block; link is then refreshed with the new address.
	 */
	private class netBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){   
        		final NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        		// Only the connected case acts; a disconnect is just logged, and servers keep
        		// running until the next connect.
        		if(ni.isConnected()){
        				new Thread(new Runnable() {
        					@Override
        					public void run(){
        						Log.v(TAG,"Network connected,restart the NanoHttpServer");
        						
        						try {   							
            							// An existing media server is restarted together with the
            							// control point; when none exists yet, only a new media
            							// server is started.
            							if (ms!=null){
            								ms.stop();
            								cp.stop();
                							ms.start();
                							cp.start();
            							}
            							else{
            								ms = MediaServer.getInstance();
            								ms.start();
            							}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
        					        					
        						// The HTTP server is rebuilt only if one already exists, with a
        						// half-second pause between stopping it and binding port 7983
        						// again.
        						if (httpServer != null) {
									try {
										httpServer.stop();
										httpServer = null;	
										delaySeconds(0.5);
										httpServer = new NanoHTTPD(7983, new File("/").getAbsoluteFile());
										httpServer.start();
									} catch (IOException e) {
										e.printStackTrace();
									}
									
								}							
        							// The link is rebuilt after the restart, so binder clients get
        							// the address of the current network.
        							link = "http://" + getLocalIpAddress() + ":7983";
        							Log.v(TAG,"Network reconnected ==>link is :"+link);	        						
        					}
        				}).start();
        			
        		}else{
        			Log.v(TAG,"Network disconnected");
        		}
        			
        	        	
        	}
        }
	}
}
