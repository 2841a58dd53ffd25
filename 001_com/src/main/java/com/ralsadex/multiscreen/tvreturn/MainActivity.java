/*
 * Connection screen that gets a video URL from a network device before opening
 * VideoPlayerActivity. onCreate reads the device IP and name from the intent, makes sure the
 * shared RemoteController is connected, and starts a WorkThread. That thread asks a SocketClient
 * on port 8553 for the URL and reports the outcome to mMessageHandler as a message code. The
 * handler then opens the player, retries once for two error codes, shows a retry dialog, or toasts
 * and kills the process after a delay. mConnectErrorFlag is shared by these steps and decides
 * whether the URL is fetched.
 */
package com.ralsadex.multiscreen.tvreturn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.interactive.improve.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	public final static String TAG = "tvreturn/MainActivity";
	/**
	 * These are message codes. Values 3, 4, 6 and 16 are also the ids that
	 * SocketClient.getConnectMessageId is compared against, so the worker forwards 3, 4 and 6
	 * unchanged.
	 */
	private static final int GET_URL_OK = 0;
	private static final int GET_INFO_FAIL = 1;
	private static final int ERRO_MUTLI_CLIENT = 3;
	private static final int ERRO_RESOURCE_UNANVILIBALE = 4;
	private static final int ERROR_UNCONNECT_TV = 5;
	private static final int ERRO_RESOURCE_CONFLICT = 6;
	private static final int ERROR_UNKNOW = 16;
	private static final int mDevicePort = 8553;
	/**
	 * Public static flag that is only read, in onDestroy, and is not assigned anywhere in this
	 * class.
	 */
	public static boolean ActivityResult = false;
	private String mDeviceIp = null;
	private String mDeviceName = null;
	private String mUrl = null;
	private boolean mConnectErrorFlag = false;
	private SocketClient mClient = null;
	private VideoPlayerActivity mVplayer = null;
	private AnimationDrawable mDraw = null;
	private TextView mDeviceconnect = null;
	private WorkThread mWorkThread = null;
	/**
	 * Set when the URL handoff begins. Together with ActivityResult it decides whether onDestroy
	 * runs normally.
	 */
	private boolean geturl = false;
    /**
     * One-shot retry allowances for the multi-client and resource-unavailable errors; onCreate
     * resets both to true.
     */
    private boolean MutiClient = true;
    private boolean ReUnanvilibale = true;
    
	public static RemoteController rmc;

	/**
	 * Messages come from WorkThread but are handled on the thread that created the activity, so
	 * the toasts, dialogs and startActivity calls below run there.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checked on every message. An incompatible CPU schedules the exit, but the message is
			// still handled below.
			if (!Util.hasCompatibleCPU()) {
				DisplayToast(getString(R.string.tvreturn_seToastText));
				DelayExit();
			}
			switch (msg.what) {
			case GET_URL_OK:
				// After 500 ms on a Timer thread, starts the player and finishes this screen.
				// geturl is set first so that onDestroy sees it.
				Timer timergoVerify = new Timer();
				TimerTask taskdeleteAll = new TimerTask() {
					public void run() {
						geturl = true;
						Log.i(TAG, "Here geturl is " + geturl);
						Intent browVideoPlayer = new Intent(MainActivity.this, VideoPlayerActivity.class);
						startActivity(browVideoPlayer);
						finish();
					}
				};
				timergoVerify.schedule(taskdeleteAll, 500);
				break;
			case GET_INFO_FAIL:
				catcherror();
				break;
			case ERRO_MUTLI_CLIENT:
				Log.i(TAG, " MutiClient " + MutiClient);
				// The first occurrence retries after 3 s through ReConnect. A second occurrence
				// toasts and exits after 2 s.
				if (MutiClient) {
					MutiClient = false;
					ReConnect();
				}else {
					DisplayToast(getString(R.string.tvreturn_mutli_client));
					DelayExit();
				}
				
				break;
			case ERRO_RESOURCE_UNANVILIBALE:
				Log.i(TAG, " ReUnanvilibale " + ReUnanvilibale);
				if (ReUnanvilibale) {
					ReUnanvilibale = false;
					ReConnect();
				}else {
					DisplayToast(getString(R.string.tvreturn_resource_unavailable));
					DelayExit();
				}
				break;
			case ERRO_RESOURCE_CONFLICT:
				DisplayToast(getString(R.string.tvreturn_resource_conflict));
				DelayExit();
				break;
			case ERROR_UNCONNECT_TV:
				DisplayToast(getString(R.string.tvreturn_unconnect_to_tv_check_net));
				DelayExit();
				break;
			// Does nothing here, because WorkThread reports unknown errors as GET_INFO_FAIL
			// instead.
			case ERROR_UNKNOW:
				break;
			}
		}
	};

	/**
	 * Each run builds a new SocketClient. Any failure sets mConnectErrorFlag, which skips the URL
	 * step. A Thread can be started only once, so reload creates a new instance.
	 */
	class WorkThread extends Thread {

		@Override
		public void run() {
			//*********************connect and get url*****************************************************
			if (!mConnectErrorFlag) {
				mClient = new SocketClient(MainActivity.this);
				mClient.setServerPort(mDevicePort);
				mClient.setServerIp(mDeviceIp);
				try {
					// go() performs the connection. Any id not listed below, including success,
					// falls through to the URL step.
					mClient.go();
					switch (mClient.getConnectMessageId()) {
					case ERRO_MUTLI_CLIENT:
						// another client has connected remote server, so
						// "resource conflict"
						Log.d(TAG, "TV has been occupancied by the existing terminal!");
						mConnectErrorFlag = true;

						// send error message to MainActivity
						Message msgERROR_MUTLI_CLIENT = mMessageHandler
								.obtainMessage(ERRO_MUTLI_CLIENT);
						mMessageHandler.sendMessage(msgERROR_MUTLI_CLIENT);
						break;

					case ERRO_RESOURCE_UNANVILIBALE:
						Log.d(TAG, "connect server and get url failed!");
						mConnectErrorFlag = true;

						// send error message to MainActivity
						Message msgREUnanvilibale = mMessageHandler
								.obtainMessage(ERRO_RESOURCE_UNANVILIBALE);
						mMessageHandler.sendMessage(msgREUnanvilibale);
						break;

					case ERRO_RESOURCE_CONFLICT:
						Log.d(TAG, "TV resource conflict!");
						mConnectErrorFlag = true;

						// send error message to MainActivity
						Message msgRECONFLICT = mMessageHandler.obtainMessage(ERRO_RESOURCE_CONFLICT);
						mMessageHandler.sendMessage(msgRECONFLICT);
						break;

					case ERROR_UNKNOW:
						// unknown error when connect server
						Log.d(TAG, "connect server error unknow!");
						mConnectErrorFlag = true;

						// send error message to MainActivity
						Message msgErrUnknow = mMessageHandler.obtainMessage(GET_INFO_FAIL);
						mMessageHandler.sendMessage(msgErrUnknow);
						break;

					default:
						break;
					}
				} catch (IOException e) {
					// An IOException is treated as a generic failure, which leads to the retry
					// dialog.
					Log.e(TAG, "" + e);
					mConnectErrorFlag = true;

					// send error message to MainActivity
					Message msgErrUnknow = mMessageHandler.obtainMessage(GET_INFO_FAIL);
					mMessageHandler.sendMessage(msgErrUnknow);
				}
			}
			if (!mConnectErrorFlag) {
				mUrl = mClient.getUrl();
				Log.d(TAG, "connect server OK mUrl:" + mUrl);
				// A null or empty URL counts as failure: getUrl() returning "" posts
				// GET_INFO_FAIL.
				if (mUrl != null && mUrl.length() > 0) {
					// The player object receives the IP, name and URL before GET_URL_OK causes it
					// to be started.
					mVplayer.setDeviceIp(mDeviceIp);
					mVplayer.setDeviceName(mDeviceName);
					mVplayer.setUrl(mUrl);
					Message msgGetUrlOk = mMessageHandler.obtainMessage(GET_URL_OK);
					mMessageHandler.sendMessage(msgGetUrlOk);
				} else {
					Log.e(TAG, "url is null!");
					mConnectErrorFlag = true;
					Message msgErrUrlNull = mMessageHandler.obtainMessage(GET_INFO_FAIL);
					mMessageHandler.sendMessage(msgErrUrlNull);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tvreturn_main);
		super.onCreate(savedInstanceState);
		Log.i(TAG, "IN onCreate()");
		// Reset so that a fresh launch gets both one-shot retries and a clean error state.
		mConnectErrorFlag = false;
		MutiClient = true;
		ReUnanvilibale = true;
		
		rmc = RemoteController.getInstance();
		// start animation
		ImageView imageAnimation = (ImageView) findViewById(R.id.imageviewanimation);
		mDraw = (AnimationDrawable) imageAnimation.getDrawable();
		startAnimation();
		// get device info from the intent

		Bundle b = getIntent().getExtras();
		// A missing or empty DeviceIP posts ERROR_UNCONNECT_TV, which toasts and exits.
		mDeviceIp = b.getString("DeviceIP");
		mDeviceName = b.getString("DeviceName");

		if (mDeviceIp != null && mDeviceIp.length() > 0) {
			Log.d(TAG, "mDeviceIp:" + mDeviceIp + "mDeviceName:" + mDeviceName);
			mDeviceconnect = (TextView) findViewById(R.id.tvreturn_device_connect);
			mDeviceconnect.setText(getString(R.string.tvreturn_already_connect_to)
					+ mDeviceName);
		} else {
			Log.e(TAG, "get mDeviceIp failed!");
			mConnectErrorFlag = true;
			// send error message to MainActivity
			Message msgerr = mMessageHandler.obtainMessage(ERROR_UNCONNECT_TV);
			mMessageHandler.sendMessage(msgerr);
		}
			if (!mConnectErrorFlag) {

				// Reached only with a usable IP. The RemoteController is connected by IP if it
				// isn't already, and then the worker starts.
				mVplayer = new VideoPlayerActivity();
				if (!rmc.isDeviceConnected()) {
					Log.e(TAG, "isDeviceConnected->false");
					rmc.enterRemoteServerByIP(mDeviceIp);
				}
				mWorkThread = new WorkThread();
				mWorkThread.start();
				System.out.println("WorkThread.isAlive: " + mWorkThread.isAlive());
			}
		Log.i(TAG, "OUT onCreate()");
	}

	public void onDestroy() {
		Log.i(TAG, "IN onDestroy()");
		// super.onDestroy runs only when the URL was obtained and ActivityResult is true. In every
		// other case the process is killed outright.
		if (geturl && ActivityResult) {
			super.onDestroy();
			Log.i(TAG, "Here ActivityResult is " + ActivityResult);
		} else {
			Log.i(TAG, "ActivityResult is " + ActivityResult);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		Log.i(TAG, "OUT onDestroy()");

	}

	public void onPause() {
		Log.i(TAG, "IN onPause()");
		super.onPause();
		Log.i(TAG, "OUT onPause()");
	}

	private void startAnimation() {
		Log.i(TAG, "IN startAnimation()");
		// A running animation is stopped; an idle one is stopped and started again.
		if (mDraw.isRunning()) {
			mDraw.stop();
		}else {
			mDraw.stop();
			mDraw.start();
		}
		Log.i(TAG, "OUT startAnimation()");
	}

	public void reload() {
		Log.i(TAG, "IN reload()");

		// Clearing the flag lets the new thread go through both connection steps. This may run on
		// a Timer thread when called from ReConnect.
		mConnectErrorFlag = false;
		Log.i(TAG, "reload WorkThread.isAlive() is :" + mWorkThread.isAlive());
		WorkThread t;
		t = new WorkThread();
		t.start();
		Log.i(TAG, "OUT reload()");

	}

	/**
	 * The negative button finishes the activity. The positive button dismisses the dialog and
	 * calls reload for another attempt.
	 */
	public void catcherror() {
		Log.i(TAG, "IN catcherror()");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tvreturn_dialog_setTitle))
		.setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage(getString(R.string.tvreturn_dialog_setMessage))
				.setNegativeButton(getString(R.string.tvreturn_dialog_setNegativeButton),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setPositiveButton(getString(R.string.tvreturn_dialog_setPositiveButton),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								reload();
							}
						});
		Dialog dialog = builder.create();
		dialog.getLayoutInflater();
		dialog.show();
		Log.i(TAG, "OUT catcherror()");
	}

	public void DisplayToast(String str) {
		Toast.makeText(MainActivity.this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Kills the whole process 2 s later on a Timer thread, so a toast shown just before stays
	 * visible until then.
	 */
	public void DelayExit() {
		Timer timergoVerify = new Timer();
		TimerTask taskdeleteAll = new TimerTask() {
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};
		timergoVerify.schedule(taskdeleteAll, 2000);
	}
	
	/**
	 * Calls reload after 3 s on a Timer thread.
	 */
	public void ReConnect() {
		Timer timergoVerify2 = new Timer();
		TimerTask taskdeleteAll2 = new TimerTask() {
			public void run() {
				reload();
			}
		};
		timergoVerify2.schedule(taskdeleteAll2, 3000);
	}
	
	public String getDeviceIp() {
		return mDeviceIp;
	}
}
