/*
 * Plays a TV stream through LibVLC on a SurfaceView and lays a remote-control pad over it, whose
 * buttons send key presses to a device through MainActivity.rmc. onCreate wires up the surface
 * callback, a "network_disconnect" broadcast receiver and an EventManager handler for player
 * events, then loads the URL held in a static field. setUrl, setDeviceName and setDeviceIp write
 * static fields, so they must run before onCreate for the stream and the device label to be used.
 * Player stop, end or error events and the disconnect broadcast set the socket client's exit flag
 * and end with a dialog or toast that kills the whole process. Video size changes go through
 * setSurfaceSize, which posts to mHandler so the surface is resized there.
 */
package com.ralsadex.multiscreen.tvreturn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.util.Constant;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends Activity implements View.OnClickListener {
	private LibVLC mLibVLC;
	public static final String TAG = "tvreturn/VideoPlayerActivity";
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurface;
	private boolean mDragging;
	/**
	 * Static, so it is shared by every instance; written only by setUrl and read by load during
	 * onCreate.
	 */
	private static String mUrl = null;
	private static String mDeviceName = null;
	/**
	 * Null means no device was ever set, and setKeyActionDown then opens ConnectActivity instead
	 * of sending keys.
	 */
	private static String mDeviceIp = null;
	private RelativeLayout tvreturn_statusbar = null;
	private RelativeLayout tvreturn_remote = null;
	private ImageButton button_open = null;
	private ImageButton button_close = null;
	private ImageButton button_ok = null;
	private ImageButton button_up = null;
	private ImageButton button_left = null;
	private ImageButton button_right = null;
	private ImageButton button_down = null;
	private ImageButton button_menu = null;
	private ImageButton button_home = null;
	private ImageButton button_back = null;
	/**
	 * Daemon timer that runs the delayed status-bar hide; mTimerTask keeps the pending task so
	 * later touches and the open button can cancel it.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Picks the branch in changeSurfaceSize; nothing in this class changes it from best fit.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;
	private SocketClient mClient;
	private TextView mDeviceconnect = null;
	
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * SURFACE_SIZE and STATUS_BAR_VIEW_GONE are message codes for mHandler, not size modes; their
	 * values match SURFACE_FILL and SURFACE_16_9 but are only compared with msg.what.
	 */
	private static final int SURFACE_SIZE = 3;
	private static final int STATUS_BAR_VIEW_GONE = 4;

	public static final String ACTION_EXIT_MAIN = "action_exit_mainActivity";
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvreturn_player);

		Log.i(TAG, "IN onCreate");

		Log.e(TAG, "videoplayeractivity onCreate");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock keeps the screen on during playback; load and onResume acquire it and onPause
		// releases it.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);

		mSurface = (SurfaceView) findViewById(R.id.player_surface);
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(mSurfaceCallback);
		
		mDeviceconnect = (TextView)findViewById(R.id.tvreturn_device_connect);
		Log.d(TAG,"mDeviceName:"+mDeviceName);
		// Uses the static name stored by setDeviceName before this activity was created.
		mDeviceconnect.setText(getString(R.string.tvreturn_already_connect_to)+mDeviceName);

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mDisNetworkReceiver, new IntentFilter(
				"network_disconnect"));
		
		// If LibVLC setup throws, the screen closes: onResume and onPause need the player.
		try {
			LibVLC.useIOMX(this);
			mLibVLC = LibVLC.getInstance();
		} catch (LibVlcException e) {
			e.printStackTrace();
			finish();
			return;
		}

		mTimer = new Timer(true);

		tvreturn_statusbar = (RelativeLayout) findViewById(R.id.tvreturn_statusbar);
		// Initial state has the status bar and remote pad hidden and only the open button visible;
		// the open and close buttons switch between these two states.
		tvreturn_statusbar.setVisibility(View.GONE);
		tvreturn_remote = (RelativeLayout) findViewById(R.id.tvreturn_remote);
		tvreturn_remote.setVisibility(View.GONE);

		button_open = (ImageButton) findViewById(R.id.imageButton_open);
		button_open.setVisibility(View.VISIBLE);
		button_close = (ImageButton) findViewById(R.id.imageButton_close);
		button_close.setVisibility(View.GONE);
		button_ok = (ImageButton) findViewById(R.id.imageButton_ok);
		button_up = (ImageButton) findViewById(R.id.ImageButton_up);
		button_left = (ImageButton) findViewById(R.id.ImageButton_left);
		button_right = (ImageButton) findViewById(R.id.imageButton_right);
		button_down = (ImageButton) findViewById(R.id.ImageButton_down);
		button_menu = (ImageButton) findViewById(R.id.ImageButton_menu);
		button_home = (ImageButton) findViewById(R.id.ImageButton_home);
		button_back = (ImageButton) findViewById(R.id.imageButton_back);

		button_open.setOnClickListener(this);
		button_close.setOnClickListener(this);
		button_ok.setOnClickListener(this);
		button_up.setOnClickListener(this);
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		button_down.setOnClickListener(this);
		button_menu.setOnClickListener(this);
		button_home.setOnClickListener(this);
		button_back.setOnClickListener(this);

		mClient = new SocketClient(this);

		EventManager em = EventManager.getIntance();
		// Paired with removeHandler in onDestroy; player events arrive through eventHandler.
		em.addHandler(eventHandler);

		// showOverlay starts the once-per-second SHOW_PROGRESS loop on mHandler, and load hands
		// the stream URL to LibVLC.
		showOverlay();
		load();
		Log.i(TAG, "OUT onCreate");
	}

	/**
	 * The direction, ok, home, menu and back buttons each send one key code; home sends
	 * TR_KEY_SUBMENU and menu sends TR_KEY_MAINMENU.
	 */
	public void onClick(View v) {
		Log.e("TAG", "onClick^^^^^^^^^^^^^^^^^^^^");
		switch (v.getId()) {
		case R.id.imageButton_right:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_RIGHT);
			break;
		case R.id.ImageButton_down:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_DOWN);
			break;
		case R.id.ImageButton_left:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_LEFT);
			break;
		case R.id.ImageButton_up:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_UP);
			break;
		case R.id.imageButton_ok:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_OK);
			break;
		case R.id.ImageButton_home:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_SUBMENU);
			break;
		case R.id.ImageButton_menu:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MAINMENU);
			break;
		case R.id.imageButton_back:
			setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BACK);
			break;
		case R.id.imageButton_close:
			tvreturn_statusbar.setVisibility(View.GONE);
			button_open.setVisibility(View.VISIBLE);
			button_close.setVisibility(View.GONE);
			tvreturn_remote.setVisibility(View.GONE);
			break;
		case R.id.imageButton_open:
			
			// Cancelling the pending hide keeps the status bar visible while the remote is open;
			// onTouchEvent schedules no new hide while the remote is shown.
			if(mTimerTask!=null){
				mTimerTask.cancel();
			}
			
			tvreturn_statusbar.setVisibility(View.VISIBLE);
			button_open.setVisibility(View.GONE);
			button_close.setVisibility(View.VISIBLE);
			tvreturn_remote.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends only the down action. If the remote client reports no connection it reconnects by IP
	 * first, then sends the key either way.
	 */
	private void setKeyActionDown(Constant.TRKEYCODE keyCode) {
		if (mDeviceIp == null) {
			Intent it = new Intent();
			it.setClass(this, ConnectActivity.class);
			startActivity(it);
		} else {
			if (!MainActivity.rmc.isDeviceConnected()) {
				Log.e(TAG, "isDeviceConnected->false");
				MainActivity.rmc.enterRemoteServerByIP(mDeviceIp);
			}
			MainActivity.rmc.sendKeyAction(Constant.TREVENTACTION.TR_DOWN,
					keyCode);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down shows the status bar and cancels any pending hide, so repeated taps restart
		// the one-second countdown from the last release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(mTimerTask!=null){
				mTimerTask.cancel();
			}
			tvreturn_statusbar.setVisibility(View.VISIBLE);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!tvreturn_remote.isShown()) {
				if(mTimerTask!=null){
					mTimerTask.cancel();
				}
				// hide the status bar one second after the touch ends
				mTimerTask = new TimerTask() {
					public void run() {
						Log.e(TAG,"run~~");
						// The task runs on the Timer's background thread, so it posts to mHandler
						// rather than touching the view directly.
						Message msg = mHandler.obtainMessage(STATUS_BAR_VIEW_GONE);
						mHandler.sendMessage(msg);
					}
				};
				mTimer.schedule(mTimerTask, 1000);
			}
		}
		// Every touch event is consumed.
		return true;
	}
	
	@Override
	protected void onStart() {
		Log.i(TAG, "IN onStart()");
		super.onStart();
		Log.i(TAG, "OUT onStart()");
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "IN onResume()");
		super.onResume();

		// Restarts playback on return to the foreground; the wake lock is taken again only when
		// playback is started here.
		if (!mLibVLC.isPlaying()) {
			mLibVLC.play();
			if (!mWakeLock.isHeld())
				mWakeLock.acquire();
		}
		Log.i(TAG, "OUT onResume()");
		MainActivity.ActivityResult=true;
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "IN onPause()");
		if (mLibVLC.isPlaying()) {
			long l = mLibVLC.getTime() - 5000;
			mLibVLC.pause();
		}
		// Released on every pause, whether or not the player was playing.
		if (mWakeLock.isHeld())
			mWakeLock.release();

		super.onPause();
		Log.i(TAG, "OUT onPause()");

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "IN onDestroy()");
		unregisterReceiver(mDisNetworkReceiver);

		// When the player was created the process ends here, so the handler removal and
		// super.onDestroy below run only when mLibVLC is null after setup failed.
		if (mLibVLC != null) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		EventManager em = EventManager.getIntance();
		em.removeHandler(eventHandler);

		super.onDestroy();
		Log.i(TAG, "OUT onDestroy()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "IN onSaveInstanceState()");
		// Killing the process here ends the TV picture's own process whenever the system saves
		// state, so super.onSaveInstanceState and the log after it only run if killProcess returns.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onSaveInstanceState(outState);
		Log.i(TAG, "OUT onSaveInstanceState()");
	}

	/**
	 * A trackball event restarts the progress loop.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		showOverlay();
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the layout from the stored video size for the new display dimensions.
		setSurfaceSize(mVideoWidth, mVideoHeight);
		super.onConfigurationChanged(newConfig);
	}

	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int SHOW_PROGRESS = 2;
	private boolean mShowing;

	/**
	 * The surface is attached to LibVLC on every size change with the new dimensions and detached
	 * when it is destroyed.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			mLibVLC.attachSurface(holder.getSurface(), VideoPlayerActivity.this,
					width, height);
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mLibVLC.detachSurface();
		}
	};

	/**
	 * Reads the int stored under "event" in the message data; the stop and error codes set the
	 * client's exit flag, and the end code does so too before showing the exit dialog.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int event = b.getInt("event");

			switch (event) {
			case 260:
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case 261:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case 262:
				Log.i(TAG, "MediaPlayerStopped");
				
				mClient.setExitFlag(1);
				
				break;
			case 265:
				// NetTimeOut is shared with mDisNetworkReceiver, so only the first of
				// end-of-stream and disconnect shows a dialog; VTimeOut selects the no-data
				// message.
				if (!NetTimeOut) {
					Log.i(TAG, "MediaPlayerEndReached");
					NetTimeOut = true;
					VTimeOut = true;
					
					mClient.setExitFlag(1);
					
					NetTimeOut();
				}
				break;
			case 266:
				Log.i(TAG, "MediaPlayerEncounteredError");
				
				mClient.setExitFlag(1);
				DisplayToast(getString(R.string.tvreturn_no_data_recv_exit));
				// The toast gets about two seconds to show before DelayExit kills the process.
				DelayExit();
				break;
			default:
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
			case SHOW_PROGRESS:
				pos = setOverlayProgress();
				// Reschedules itself aligned to the next whole second of play time: at pos 3400 ms
				// the delay is 1000 - 400 = 600 ms, so the next tick lands at 4000 ms. The loop
				// stops once the player is not playing, mShowing is false or mDragging is true.
				if (!mDragging && mShowing && mLibVLC.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000
							- (pos % 1000));
				}
				break;
			case SURFACE_SIZE:
				changeSurfaceSize();
				break;
			case STATUS_BAR_VIEW_GONE:
				tvreturn_statusbar.setVisibility(View.GONE);
				break;
			}
		}
	};
	private BroadcastReceiver mDisNetworkReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Shares the NetTimeOut guard with the end-of-stream event; NTimeOut selects the
			// network timeout message because VTimeOut stays false on this path.
			if (!NetTimeOut) {
				Log.i(TAG, "IN Recv SocketClient Broadcast");
				NetTimeOut = true;
				NTimeOut = true;
				NetTimeOut();
			}
		}
	};

	private int mVideoHeight;
	private int mVideoWidth;

	private boolean NetTimeOut = false;
	private boolean VTimeOut = false;
	private boolean NTimeOut = false;

	/**
	 * Stores the size, then posts SURFACE_SIZE so the layout change runs on mHandler's thread.
	 */
	public void setSurfaceSize(int width, int height) {
		mVideoHeight = height;
		mVideoWidth = width;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	/**
	 * Null or empty input is ignored and the previous URL is kept.
	 */
	public void setUrl(String url) {
		if (url != null && url.length() > 0)
			mUrl = url;
	}

	public String getUrl() {
		if (mUrl != null && mUrl.length() > 0)
			return mUrl;
		return null;
	}

	/**
	 * Fits the surface to the display by aspect ratio. Example with a 1280x720 display and 640x480
	 * video in best fit: dar is about 1.78 and ar about 1.33, so dar > ar and dw = 720 * 1.333 =
	 * 960, giving a 960x720 surface. SURFACE_FILL has no case and keeps the full display size.
	 */
	private void changeSurfaceSize() {
		int dw = getWindowManager().getDefaultDisplay().getWidth();
		int dh = getWindowManager().getDefaultDisplay().getHeight();

		double dar = (double) dw / dh;
		double ar = (double) mVideoWidth / mVideoHeight;

		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		case SURFACE_ORIGINAL:
			dh = mVideoHeight;
			dw = mVideoWidth;
			break;
		}

		// The buffer stays at the video resolution while the layout size set below scales it on
		// screen.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurface.setLayoutParams(lp);
		mSurface.invalidate();

	}

	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	private void showOverlay(int timeout) {
		// The message is handled after mShowing is set when called on mHandler's thread, so the
		// first SHOW_PROGRESS tick sees mShowing true and keeps looping.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		if (!mShowing) {
			mShowing = true;
		}
	}

	/**
	 * Returns the play position in milliseconds, cast to int, or 0 when there is no player.
	 */
	private int setOverlayProgress() {
		if (mLibVLC == null) {
			return 0;
		}
		int time = (int) mLibVLC.getTime();
		return time;
	}

	/**
	 * Does nothing except log when mUrl is null or empty; otherwise it gives the URL to LibVLC and
	 * takes the wake lock.
	 */
	private void load() {
		String location = mUrl;
		long lastTime = 0;
		String lastLocation = null;
		Log.i(TAG, "IN load() url:" + mUrl);
		if (location != null && location.length() > 0) {
			mLibVLC.readMedia(location);
			if (!mWakeLock.isHeld())
				mWakeLock.acquire();
			if (lastTime > 0 && location.equals(lastLocation)) {
				mLibVLC.setTime(lastTime);
			}
		}
		Log.i(TAG, "OUT load()");
	}

	/**
	 * Null is stored as an empty string.
	 */
	public void setDeviceName(String name) {
		Log.i(TAG, "IN setDeviceName name:" + name);
		if (name != null) {
			mDeviceName = name;
		} else {
			mDeviceName = "";
		}
		Log.i(TAG, "IN setDeviceName mDeviceName:" + mDeviceName);
	}

	/**
	 * Null is stored as an empty string, not null, so after any call setKeyActionDown no longer
	 * opens the connect screen.
	 */
	public void setDeviceIp(String ip) {
		Log.i(TAG, "IN setDeviceName name:" + ip);
		if (ip != null) {
			mDeviceIp = ip;
		} else {
			mDeviceIp = "";
		}
		Log.i(TAG, "IN setDevicIp mDeviceIp:" + mDeviceIp);
	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Uses a new non-daemon timer to kill the process after 2000 ms.
	 */
	public void DelayExit() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Process.killProcess(Process.myPid());
			}
		};
		timer.schedule(task, 2000);
	}

	/**
	 * Shows a dialog whose only button kills the process; the message is the no-data text when
	 * VTimeOut is set, otherwise the network timeout text when NTimeOut is set.
	 */
	public void NetTimeOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tvreturn_dialog_setTitle));
		builder.setPositiveButton(
				getString(R.string.tvreturn_TimeOut_PositiveButton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Process.killProcess(Process.myPid());
					}
				});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		if (VTimeOut) {
			builder.setMessage(getString(R.string.tvreturn_no_data_recv_exit));
		} else if (NTimeOut) {
			builder.setMessage(getString(R.string.tvreturn_recv_net_timeout_exit));
		}
		builder.show();
	}
}
