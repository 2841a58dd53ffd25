/*
 * Ties the remote-control activity's sliding drawer to a microphone session run by the MicManager
 * singleton. Opening the drawer starts the mic toward the given IP, and closing it releases the
 * mic. mperformOpened stops either action from repeating. As the manager's listener, the class
 * closes the drawer when recording reports not ready and maps each volume report to one of four
 * level images. initUI must run after the activity's layout is set.
 */
package tcl.smart.share.remotecontrol;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.virtualDevice.Mic.MicManager;

public class RC_Mic_Help implements MicManager.OnUpdateRecordStateListener,
		MicManager.OnUpdateVolumeStateListener {

	private static final String LOGTAG = "RC_Mic";

	/**
	 * Volume levels: below 2700 gives image 1, 2700 to 4499 image 2, 4500 to 6299 image 3, and
	 * 6300 or more image 4; for example, 5000 shows image 3.
	 */
	private static final int VOLUME_V1 = 2700;
	private static final int VOLUME_V2 = 4500;
	private static final int VOLUME_V3 = 6300;

	private SlidingDrawer mSlid;
	private SeekBar mSeekBar;
	private ImageView mHandle;
	private ImageView mMicPic;
	private ImageView mMicVolum;
	private MicManager mMicMgr = null;
	/**
	 * True while a mic session started by performOpenMic is active.
	 */
	private boolean mperformOpened = false;
	private String mIp = "";
	private TCL_RC_MainActivity mTCL_RC = null;

	public RC_Mic_Help(TCL_RC_MainActivity tcl_rc, String remote_ip) {
		Log.i(LOGTAG, "ip:" + remote_ip);
		mTCL_RC = tcl_rc;
		mIp = remote_ip;
	}

	public void initUI() {

		mSlid = (SlidingDrawer) mTCL_RC.findViewById(R.id.slidingDrawer1);
		mHandle = (ImageView) mTCL_RC.findViewById(R.id.handle);
		mSlid.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				Log.i(LOGTAG, "onDrawerOpened~~~~~~~~~mperformOpened:"
						+ mperformOpened);
				performOpenMic();
			}
		});

		mSlid.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				Log.i(LOGTAG, "onDrawerClosed~~~~~~~~~~mperformOpened:"
						+ mperformOpened);
				performCloseMic();
			}
		});

		mMicPic = (ImageView) mTCL_RC.findViewById(R.id.imageView_mic);
		mMicVolum = (ImageView) mTCL_RC.findViewById(R.id.imageView_volum);
		mMicVolum.setVisibility(View.INVISIBLE);

		mSeekBar = (SeekBar) mTCL_RC.findViewById(R.id.seekBar1);
		mSeekBar.setVisibility(View.INVISIBLE);

		// If initUI is rerun while the mic is still open, it restores the open look. If clicking
		// the handle then opens the drawer, performOpenMic does nothing because the flag is
		// already set.
		if (mperformOpened) {
			Log.i(LOGTAG, "initUI -> !mperformOpened~~~~~~`");
			mMicPic.setImageDrawable(mTCL_RC.getResources().getDrawable(
					R.drawable.mic_open));
			mMicVolum.setVisibility(View.VISIBLE);
			mSeekBar.setVisibility(View.VISIBLE);
			mHandle.performClick();
		}
	}

	private void performCloseMic() {
		if (mperformOpened) {
			mMicPic.setImageDrawable(mTCL_RC.getResources().getDrawable(
					R.drawable.mic_close));
			mMicVolum.setVisibility(View.INVISIBLE);
			mSeekBar.setVisibility(View.INVISIBLE);
			// The manager reference is kept here; the next open fetches the instance and
			// initializes it again.
			if (mMicMgr != null)
				mMicMgr.release(mTCL_RC);
			mperformOpened = false;
		}
	}

	private void performOpenMic() {
		if (!mperformOpened) {
			mMicPic.setImageDrawable(mTCL_RC.getResources().getDrawable(
					R.drawable.mic_open));
			mMicVolum.setVisibility(View.VISIBLE);
			mSeekBar.setVisibility(View.VISIBLE);

			// Each open sets the IP and both listeners on the shared instance before init.
			mMicMgr = MicManager.instance();
			mMicMgr.setRemoteIp(mIp);
			mMicMgr.setOnUpdateRecordStateListener(this);
			mMicMgr.setOnUpdateVolumeStateListener(this);
			mMicMgr.init(mTCL_RC);
			mperformOpened = true;
		}
	}

	/**
	 * Unlike closing the drawer, this releases the mic and drops the reference without touching
	 * any views.
	 */
	public void releaseMic() {
		if (mMicMgr != null) {
			mMicMgr.release(mTCL_RC);
			mMicMgr = null;
		}
		mperformOpened = false;
	}

	@Override
	public void updateRecordState(boolean mediaPlayer, String audioState) {
		// A not-ready report, matched against the mic_unready string, clicks the handle; with the
		// drawer open this closes it and releases the mic.
		if (!mediaPlayer
				&& audioState.equals(mTCL_RC.getResources().getString(
						R.string.mic_unready))) {
			mHandle.performClick();
		}
	}

	@Override
	public void updateVolume(long volume) {
		Log.i(LOGTAG, "~~~~~~~~~~volume:" + volume);
		// Volume reports are ignored until initUI has found the level image view.
		if (mMicVolum != null) {
			if (volume < VOLUME_V1)
				mMicVolum.setImageDrawable(mTCL_RC.getResources().getDrawable(
						R.drawable.mic_volum01));
			else if (volume >= VOLUME_V1 && volume < VOLUME_V2)
				mMicVolum.setImageDrawable(mTCL_RC.getResources().getDrawable(
						R.drawable.mic_volum02));
			else if (volume >= VOLUME_V2 && volume < VOLUME_V3)
				mMicVolum.setImageDrawable(mTCL_RC.getResources().getDrawable(
						R.drawable.mic_volum03));
			else
				mMicVolum.setImageDrawable(mTCL_RC.getResources().getDrawable(
						R.drawable.mic_volum04));
		}
	}
}
