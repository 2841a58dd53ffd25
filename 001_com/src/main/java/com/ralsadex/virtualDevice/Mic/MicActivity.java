/*
 * Puts a microphone on screen as a sliding drawer and acts as the listener for a MicManager.
 * Opening the drawer builds and starts a new MicManager for the device IP and holds a
 * screen-bright wake lock. Closing the drawer releases the manager and the lock. The manager
 * reports back through three callbacks: volume levels pick one of four indicator images, message
 * requests show a timed MessageBox, and a record-state failure marked "mic unready" taps the
 * drawer handle. The mperformOpened flag keeps open and close from running twice.
 */
package com.ralsadex.virtualDevice.Mic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.virtualDevice.Mic.View.MessageBox;

/**
 * Microphone Activity
 * to detect microphone audio device 
 *
 */
public class MicActivity extends Activity implements
		MicManager.OnUpdateRecordStateListener,MicManager.OnUpdateVolumeStateListener,MicManager.OnShowMSGBoxListener{
	private static final String LOGTAG = "MicActivity";

	/*android SlidingDrawer*/
	private SlidingDrawer mSlid;
	private ImageView mHandle;
	private MicManager mMicMgr = null;
	private WakeLock wakeLock = null;
	/*Microphone Status Photo*/
	private ImageView mMicPic;
	/*Microphone VolumeIndicator*/
	private ImageView mMicVolum;
	private SeekBar mSeekBar;
	/*the volume thresholds to change the picture of the microphone volume indicator*/
	private static final int VOLUME_V1 = 2700;
	private static final int VOLUME_V2 = 3500;
	private static final int VOLUME_V3 = 4500;
	/**
	 * Whether the mic is currently opened. It is set only by performOpenMic and cleared by
	 * performCloseMic and onDestroy.
	 */
	private boolean mperformOpened = false;
	private String mIp = "";
	
	/**
	 * The box currently on screen. It is cleared by the delayed dismiss task in showMessageOnce.
	 */
	MessageBox mBox = null;
	/*initialize UI*/
	private void initUI() {
		
		mSlid = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		mHandle = (ImageView) findViewById(R.id.handle);
		mSlid.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			
			public void onDrawerOpened() {
				
				Log.i(LOGTAG,
						"onDrawerOpened~~~~~~~~~mperformOpened:"
								+ mperformOpened);
				performOpenMic();
				PowerManager pManager = (PowerManager) MicActivity.this
						.getSystemService(Context.POWER_SERVICE);
				// A new lock is created on each open, so the screen stays bright while the drawer
				// is open. ON_AFTER_RELEASE keeps it lit a little longer after the drawer closes.
				wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
				wakeLock.acquire();
			}
		});
		mSlid.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			
			public void onDrawerClosed() {

				Log.i(LOGTAG,
						"onDrawerClosed~~~~~~~~~~mperformOpened:"
								+ mperformOpened);

				performCloseMic();
				// The lock is null only if the drawer closes before it has ever opened.
				if (wakeLock != null){
					wakeLock.release();
				}
			}
		});
		mMicPic = (ImageView) findViewById(R.id.imageView_mic);
		mMicVolum = (ImageView) findViewById(R.id.imageView_volum);
		mMicVolum.setVisibility(View.INVISIBLE);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mSeekBar.setVisibility(View.INVISIBLE);
		// If the mic is already marked open, show the open picture and volume indicator, and tap
		// the handle so the drawer matches.
		if (mperformOpened == true) {
			Log.i(LOGTAG, "initUI -> !mperformOpened~~~~~~`");
			mMicPic.setImageDrawable(getResources().getDrawable(
					R.drawable.mic_open));
			mMicVolum.setVisibility(View.VISIBLE);
			mHandle.performClick();
		}
	}

	/**
	 * Called when the activity is first created
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mic_main);

		initUI();

	}
	@Override
	protected void onDestroy() {
		// MicManager.release does nothing once the manager is uninitialised, so calling it here
		// after a drawer close already released it has no further effect.
		if (mMicMgr != null) {
			mMicMgr.release(this.getApplicationContext());
			mMicMgr = null;
		}
		mperformOpened = false;
		// isHeld is checked because the close listener may already have released this lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
		super.onDestroy();
	}

	private void performCloseMic() {
		// Runs only when the mic is open, so a repeated drawer close does nothing.
		if (mperformOpened == true) {
			mMicPic.setImageDrawable(getResources().getDrawable(
					R.drawable.mic_close));

			mMicVolum.setVisibility(View.INVISIBLE);
			mSeekBar.setVisibility(View.INVISIBLE);

			if (mMicMgr != null) {
				mMicMgr.release(this.getApplicationContext());
			}
			mperformOpened = false;
		}

	}

	private void performOpenMic() {
		if (mperformOpened == false) {
			// The IP must be read before init, because the manager passes it to its order parser
			// during init.
			mIp = SearchDeviceService.GetDeviceIP();

			mMicPic.setImageDrawable(getResources().getDrawable(
					R.drawable.mic_open));
			mMicVolum.setVisibility(View.VISIBLE);

			// instance() builds a fresh manager, so each open starts from the uninitialised state.
			mMicMgr = MicManager.instance();
			mMicMgr.setRemoteIp(mIp);
			mMicMgr.setOnUpdateRecordStateListener(this);
			mMicMgr.setOnUpdateVolumeStateListener(this);
			mMicMgr.setOnShowMSGBoxListener(this);
			// init returns before the device is ready. Readiness or failure arrives later through
			// the listeners registered just above.
			mMicMgr.init(this.getApplicationContext());
			mperformOpened = true;
		}
	}

	/**
	 * show a message box and dismiss it after the given delay
	 * */
	public void showMessageOnce(String msg,int whichButton,long timeout){
        mBox = new MessageBox(this, msg, whichButton);
        mBox.show();
		// The dismiss runs through the manager's Handler after timeout milliseconds, so mMicMgr
		// must be non-null when this is called.
		mMicMgr.postDelayed(new Runnable() {

			public void run() {
				if (mBox != null)
					mBox.dismiss();
				mBox = null;
			}
		}, timeout);
    }

	/**
	 * MicManager calls this with id 1 and a 3000 ms timeout.
	 */
	public void showMSGBox(String msg, int id, long delaytime) {
		showMessageOnce(msg,id,delaytime);
	}

	/**
	 * Only a stop whose text equals the mic_unready string closes the drawer. Other failure texts,
	 * such as the missing RTSP address, leave it open.
	 */
	public void updateRecordState(boolean bStart, String state) {
		if(bStart == false){
			if(state.equals(getResources().getString(R.string.mic_unready))){
				mHandle.performClick();
			}
		}
	}

	/**
	 * The bands are half-open. For example, 3000 falls in [2700, 3500) and shows mic_volum02. The
	 * 0 sent when recording stops shows mic_volum01.
	 */
	public void updateVolume(long volume) {
		Log.i(LOGTAG,"~~~~~~~~~~volume:"+volume);
		if (mMicVolum != null) {
			if(volume < VOLUME_V1)
			    mMicVolum.setImageDrawable(getResources().getDrawable(R.drawable.mic_volum01));
			else if(volume >= VOLUME_V1 && volume < VOLUME_V2)
			    mMicVolum.setImageDrawable(getResources().getDrawable(R.drawable.mic_volum02));
			else if(volume >= VOLUME_V2 && volume < VOLUME_V3)
			    mMicVolum.setImageDrawable(getResources().getDrawable(R.drawable.mic_volum03));
			else
			    mMicVolum.setImageDrawable(getResources().getDrawable(R.drawable.mic_volum04));
		}
	}
}
