/*
 * Runs a remote-control screen that turns touches, three buttons and, while a sliding drawer is
 * open, sensor readings into packed records for two client connections to the host from
 * SearchDeviceService: port 9088 for touch and 9078 for sensors. onCreate builds the views, then
 * the handler and clients, then the worker threads, then the listeners, and each step uses objects
 * made by the one before. Worker threads and this class report connection state as numbered
 * handler messages, which handlerMessageMethod turns into counters and a retry dialog. reConnect
 * replaces both clients, rewires the threads and resends the screen resolution, and onDestroy
 * stops the threads and closes both clients.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.connectpanelActivity;
import com.ralsadex.multiscreen.somatosensorycontrol.client.ClientInteraction;
import com.ralsadex.multiscreen.somatosensorycontrol.client.SensorRecieveThread;
import com.ralsadex.multiscreen.somatosensorycontrol.client.SensorSendingThread;
import com.ralsadex.multiscreen.somatosensorycontrol.client.TouchDataExchangeThread;
import com.ralsadex.multiscreen.somatosensorycontrol.handlerdata.MouseAndTouchPadGestureDetector;
import com.ralsadex.multiscreen.somatosensorycontrol.handlerdata.ObtainSensorData;
import com.ralsadex.multiscreen.somatosensorycontrol.tcptest.HeartTestThread;
import com.ralsadex.multiscreen.somatosensorycontrol.tcptest.TouchHeartSendingThread;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.InputDataStructure;

public class SomatosensoryControlActivity extends Activity {

	/**
	 * Holds the last pair of button records built by a click listener before it is passed to the
	 * touch thread.
	 */
	private String clickStr = null;

	/**
	 * Holds the last backKey received through message 3. It starts as "test" and is set to "" by
	 * message 5; while it is non-empty, each message 4 resets touchCount instead of raising it.
	 */
	private String Test = null;

	private String initScreen = null;

	/**
	 * Counts message 4 arrivals while Test is empty; on reaching 3 it is reset and message 2 is
	 * posted.
	 */
	private int touchCount = 0;

	/**
	 * Counts message 7 arrivals since the last message 6; a message 6 that finds it at 0 posts
	 * message 2.
	 */
	private int sensorCount = 0;

	/* screenWidth，screenHeight */
	private int screenWidth = 0;

	private int screenHeight = 0;

	/**
	 * True when no retry dialog is showing. Showing one clears it and every dialog button sets it
	 * again, so repeated failure messages open at most one dialog.
	 */
	private boolean dialogSwitch = true;

	/* host */
	private String host = null;

	/* UI */
	private TextView mTextView = null;

	private LinearLayout mLinearLayout = null;

	private Button menu = null;

	private Button back = null;

	private Button home = null;

	private SlidingDrawer mSlidingDrawer = null;

	/* handler */
	private Handler mHandler = null;

	/* sensorManager */
	private SensorManager mSensorManager = null;

	/* 唤醒锁 */
	private PowerManager.WakeLock wakeLock = null;

	/* 手势识别类 */
	private MouseAndTouchPadGestureDetector mGestureDetector = null;

	private InputDataStructure mDataStructure = null;

	/* Touch类 */
	private TouchDataExchangeThread mTouchDataExchangeThread = null;

	/**
	 * Touch client, shared by the touch data and touch heartbeat threads and replaced by
	 * reConnect.
	 */
	private ClientInteraction mTouchInteraction = null;

	private ClientInteraction mSensorInteraction = null;

	/* 心跳包发送线程 */
	private TouchHeartSendingThread mTouchHeartSendingThread = null;

	/**
	 * This thread gets only the handler and no client, so reConnect leaves it alone.
	 */
	private HeartTestThread mTestThread = null;

	/* 传感器类 */
	private SensorSendingThread mSensorSendingThread = null;

	private SensorRecieveThread mSensorRecieveThread = null;

	private ObtainSensorData mGetSensorData = null;

	/**
	 * 获取屏幕分辨率
	 */
	private void getScreenSize() {
		// Get Screen Size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * 处理数据方法
	 */

	private void handlerMessageMethod(Message msg) {
		// mHandler is created in onCreate on the main looper, so this method, and every read and
		// write of the counters and dialogSwitch in it, runs on the main thread.
		Bundle b = msg.getData();
		switch (msg.what) {
		// socket未建立或者完全断开连接
		case 1:
			// showDialog can throw when the window is gone or the activity state forbids it. Both
			// exceptions are swallowed so a late message cannot crash the activity, and
			// dialogSwitch then stays true.
			try {
				if (dialogSwitch) {
					// Message 1 opens dialog 2, with the not-connected text; message 2 opens
					// dialog 1, with the disconnected text.
					showDialog(2);
					dialogSwitch = false;
				}
			} catch (WindowManager.BadTokenException badToken) {

			} catch (IllegalStateException illegalstate) {
			}
			break;

		case 2:
			try {
				if (dialogSwitch) {
					showDialog(1);
					dialogSwitch = false;
				}
			} catch (WindowManager.BadTokenException badToken) {
			} catch (IllegalStateException illegalstate) {
			}
			// This runs even when a dialog is already showing, so every message 2 hands "temp" to
			// the touch thread.
			mTouchDataExchangeThread.setKey("temp");
			break;

		case 3:
			//调用tcp测试类的handler
			String backKey = null;
			if (b != null) {
				backKey = b.getString("backKey");
			}
			// An absent or empty backKey is treated as a missed heartbeat and forwarded as message
			// 4.
			if (backKey == null || backKey.equals("")) {
				mHandler.sendEmptyMessage(4);
			} else {
				touchCount = 0;
				Test = backKey;
			}
			break;

		case 4:
			//触屏的心跳包regain方法
			if ((Test != null) && !Test.equals("")) {
				touchCount = 0;
			} else {
				touchCount++;
			}
			// Example: after reConnect posts 5, Test is "". Three message 4s with no key-bearing
			// message 3 between them take touchCount to 1, 2 and 3, and the third posts message 2.
			if (touchCount < 3) {

			} else {

				mHandler.sendEmptyMessage(2);
				touchCount = 0;
			}
			break;

		case 5:
			//当重新建立Socket成功时的回调
			Test = "";
			break;
		// Example: messages 7, 7, 6 leave sensorCount at 0 after the 6; a second 6 with no 7 in
		// between then posts message 2.
		case 6:
			//传感器心跳包发送方法失败
			if(sensorCount == 0){
				//断开连接
				mHandler.sendEmptyMessage(2);
			}else{
				sensorCount = 0;
			}
			break;
		case 7:
			//传感器心跳包regain方法
			sensorCount ++;
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//初始值
		Test = "test";
		//创建handler
		setHandler();
		//获取host
		host = SearchDeviceService.GetDeviceIP();

		// setHandler has already run, so the failure message posted below has a handler. It is
		// handled only after onCreate returns, when the threads used by message 2 exist.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
		//初始化手势识别类
		mGestureDetector = new MouseAndTouchPadGestureDetector(mLinearLayout,
				screenWidth, screenHeight);
		// The gesture detector takes mLinearLayout and the screen size, so initUI must run before
		// initData.
		mGestureDetector.setSensitivity(2);
		//初始化传感器类
		mGetSensorData = new ObtainSensorData(mSensorManager);

		mDataStructure = new InputDataStructure();

		mSensorInteraction = new ClientInteraction(host,
				9078);

		mTouchInteraction = new ClientInteraction(host,
				9088);

		//检查两个Socket的创建
		if (mTouchInteraction.isSuccessfullyCreated()
				&& mSensorInteraction.isSuccessfullyCreated()) {
			// The timeouts are set only when both clients report success. If either fails, message
			// 1 opens the not-connected dialog and neither timeout is set.
			mTouchInteraction.setSoTimeout(1000);
			mSensorInteraction.setSoTimeout(1000);
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 初始化分辨率
	 */
	private void initResolution() {
		// Example: on a 1080 by 1920 screen this gives packageDataStructure(3, 3, 0, 1080) + "$" +
		// packageDataStructure(3, 3, 1, 1920) + "$", where the third argument is 0 for width and 1
		// for height. It needs mTouchDataExchangeThread, so it is only called after setThread.
		initScreen = mDataStructure.packageDataStructure(3,
				3, 0, screenWidth)
				+ "$"
				+ mDataStructure.packageDataStructure(3, 3,
						1, screenHeight) + "$";
		//发送屏幕分辨率
		mTouchDataExchangeThread.setKey(initScreen);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		setContentView(R.layout.somatosensorycontrol);
		// 获取手机屏幕宽高
		getScreenSize();

		mTextView = (TextView) findViewById(R.id.soma_explanation);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.soma_power_switch);
		mLinearLayout = (LinearLayout) findViewById(R.id.soma_third_screen);

		menu = (Button) findViewById(R.id.soma_menu);
		back = (Button) findViewById(R.id.soma_back);
		home = (Button) findViewById(R.id.soma_home);

		mTextView.setText(R.string.soma_prompt);
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData needs views and sizes from initUI, setThread needs the
		// clients and handler from initData, and setListener relies on the threads wired by
		// setThread.
		super.onCreate(savedInstanceState);
		initUI();
		initData();
		setThread();
		setListener();
	}

	/**
	 * 重连Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// With showDialog, the activity calls this once per id and reuses the returned dialog
		// afterwards.
		Dialog dialog = null;
		AlertDialog builderUnconnect;
		switch (id) {
		case 1:
			builderUnconnect = new AlertDialog(SomatosensoryControlActivity.this) {
			};
			builderUnconnect
					.setMessage(getString(R.string.soma_socket_disconnect));
			builderUnconnect.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.soma_try_again),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Example: on a failed retry, reConnect queues message 1 and this
							// branch queues another. The first is handled after dialogSwitch is
							// true again and opens dialog 2; the second finds dialogSwitch false
							// and does nothing.
							reConnect();
							touchCount = 0;
							// Only the touch client is checked here; a failed sensor client is
							// reported by the message 1 that reConnect posts.
							if (mTouchInteraction.isSuccessfullyCreated()) {

								dialog.dismiss();
								dialogSwitch = true;
							} else {

								dialog.dismiss();
								dialogSwitch = true;
								mHandler.sendEmptyMessage(1);
							}
						}
					});
			builderUnconnect.setButton(DialogInterface.BUTTON_NEUTRAL,
					getString(R.string.soma_net_set),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							dialogSwitch = true;
							Intent mIntent = new Intent();
							mIntent.setClass(
									SomatosensoryControlActivity.this,
									connectpanelActivity.class);
							startActivity(mIntent);
						}
					});
			builderUnconnect.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.soma_exit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							dialogSwitch = true;
							finish();
						}
					});
			// Since the dialog cannot be cancelled, the back key and outside taps cannot close it,
			// so dialogSwitch is only reset through one of the three buttons.
			builderUnconnect.setCancelable(false);
			builderUnconnect.setCanceledOnTouchOutside(false);
			dialog = builderUnconnect;
			break;
		// Same three buttons and behaviour as id 1; only the message differs.
		case 2:
			builderUnconnect = new AlertDialog(SomatosensoryControlActivity.this) {
			};
			builderUnconnect
					.setMessage(getString(R.string.soma_socket_unconnect));
			builderUnconnect.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.soma_try_again),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reConnect();
							touchCount = 0;
							if (mTouchInteraction.isSuccessfullyCreated()) {

								dialog.dismiss();
								dialogSwitch = true;
							} else {

								dialog.dismiss();
								dialogSwitch = true;
								mHandler.sendEmptyMessage(1);
							}
						}
					});
			builderUnconnect.setButton(DialogInterface.BUTTON_NEUTRAL,
					getString(R.string.soma_net_set),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							dialogSwitch = true;
							Intent mIntent = new Intent();
							mIntent.setClass(
									SomatosensoryControlActivity.this,
									connectpanelActivity.class);
							startActivity(mIntent);
						}
					});
			builderUnconnect.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.soma_exit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							dialogSwitch = true;
							finish();
						}
					});
			builderUnconnect.setCancelable(false);
			builderUnconnect.setCanceledOnTouchOutside(false);
			dialog = builderUnconnect;
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Queued messages 1 to 7 are dropped first so none reaches a dialog or thread afterwards.
		// Then each worker thread is told to stop through its switch, and both clients are closed.
		super.onDestroy();
		//handler中没有执行的语句全部清空
		mHandler.removeMessages(3);
		mHandler.removeMessages(5);
		mHandler.removeMessages(4);
		mHandler.removeMessages(2);
		mHandler.removeMessages(1);
		mHandler.removeMessages(7);
		mHandler.removeMessages(6);

		//本类中自定义线程全部停止，防止线程不能释放问题
		mTouchDataExchangeThread.setThreadSwitch(false);
		mTouchHeartSendingThread.setThreadSwitch(false);
		mSensorRecieveThread.setThreadSwitch(false);
		mSensorSendingThread.setThreadSwitch(false);
		mTestThread.setThreadSwitch(false);

		//关闭socket
		mTouchInteraction.closeSocket();
		mSensorInteraction.closeSocket();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop unregisters the sensors and only the drawer's open listener registers them, so
		// after a restart sensor readings flow again only once the user reopens the drawer.
		if (mSlidingDrawer.isOpened()) {
			mSlidingDrawer.close();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGetSensorData.unRegistSensor(); 
	}

	//Socket重连
	public void reConnect() {
		// Both clients are closed and rebuilt even if only one failed, and the host is read again
		// from SearchDeviceService.
		mTouchInteraction.closeSocket();
		mSensorInteraction.closeSocket();
		host = SearchDeviceService.GetDeviceIP();
		mTouchInteraction = new ClientInteraction(host,
				9088);
		mSensorInteraction = new ClientInteraction(host,
				9078);
		// Message 5 clears Test, so touch heartbeat counting restarts for the new connection until
		// a message 3 carries a key.
		mHandler.sendEmptyMessage(5);

		if (mTouchInteraction.isSuccessfullyCreated()
				&& mSensorInteraction.isSuccessfullyCreated()) {
			mTouchInteraction.setSoTimeout(1000);
			mSensorInteraction.setSoTimeout(1000);
		} else {
			mHandler.sendEmptyMessage(1);
		}

		// Four threads hold client references, and each is given its new one before initResolution
		// queues the screen size again.
		mTouchDataExchangeThread.setClientInteraction(mTouchInteraction);
		mTouchHeartSendingThread.setClientInteraction(mTouchInteraction);
		mSensorSendingThread.setClientInteraction(mSensorInteraction);
		mSensorRecieveThread.setClientInteraction(mSensorInteraction);

		initResolution();

	}
	//设置handler的handleMessage方法
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handlerMessageMethod(msg);
			}
		};
	}
	//设置各种监听器
	private void setListener() {
		mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				mGetSensorData.registSensor();
			}
		});

		mSlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						mGetSensorData.unRegistSensor();
					}
				});

		// Returning true consumes every event, so the layout keeps receiving the moves and ups
		// that follow a down.
		mLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mGestureDetector.onTouch(view, event);
				return true;
			}
		});

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button sends two records with its own code, the first with last argument 1
				// and the second with 0, each ended with "$"; the three listeners differ only in
				// that code.
				clickStr =

				mDataStructure.packageDataStructure(0, 1,
						102, 1)
						+ "$"
						+ mDataStructure.packageDataStructure(
								0, 1, 102, 0)
						+ "$";
				mTouchDataExchangeThread.setKey(clickStr);
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickStr =
				mDataStructure.packageDataStructure(0, 1,
						139, 1)
						+ "$"
						+ mDataStructure.packageDataStructure(
								0, 1, 139, 0)
						+ "$";
				mTouchDataExchangeThread.setKey(clickStr);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickStr =
				mDataStructure.packageDataStructure(0, 1,
						158, 1)
						+ "$"
						+ mDataStructure.packageDataStructure(
								0, 1, 158, 0)
						+ "$";
				mTouchDataExchangeThread.setKey(clickStr);
			}
		});
	}

	/*
	 * 为所有线程设置Handler，ClientInteraction
	 * 开启线程等操作！！！！所有与线程有关的操作都在这里！！！！
	 */
	private void setThread() {
		// Each thread gets its client and handler before it starts. The gesture detector and
		// sensor reader are handed the threads they feed, which is why setListener runs after
		// this.
		mTouchDataExchangeThread = new TouchDataExchangeThread();
		mTouchDataExchangeThread.setClientInteraction(mTouchInteraction);
		mTouchDataExchangeThread.setHandler(mHandler);

		mTouchHeartSendingThread = new TouchHeartSendingThread();
		mTouchHeartSendingThread.setClientInteraction(mTouchInteraction);
		mTouchHeartSendingThread.setHandler(mHandler);

		mGestureDetector.setThread(mTouchDataExchangeThread);

		mSensorSendingThread = new SensorSendingThread();
		mSensorSendingThread.setClientInteraction(mSensorInteraction);
		mGetSensorData.setThread(mSensorSendingThread);

		mSensorRecieveThread = new SensorRecieveThread();
		mSensorRecieveThread.setClientInteraction(mSensorInteraction);
		mSensorRecieveThread.setHandler(mHandler);

		mTestThread = new HeartTestThread();
		mTestThread.setHandler(mHandler);
		//开启线程
		if (!mTouchDataExchangeThread.isAlive()) {
			mTouchDataExchangeThread.start();
		}
		if (!mTouchHeartSendingThread.isAlive()) {
			mTouchHeartSendingThread.start();
		}
		if (!mSensorSendingThread.isAlive()) {
			mSensorSendingThread.start();
		}
		if (!mSensorRecieveThread.isAlive()) {
			mSensorRecieveThread.start();
		}
		if (!mTestThread.isAlive()) {
			mTestThread.start();
		}

		// The resolution is queued last, once the touch thread exists and is running.
		initResolution();
	}
}
