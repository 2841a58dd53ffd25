/*
 * onCreate reads the list of videos from the intent and wires the listeners, and play(index) loads
 * one video and records its position in mIndex, which the previous, next and completion handlers
 * all step from. mProgress polls the playback position every 500 ms into the seek bar and elapsed
 * time; onResume starts it and onPause removes it, so it only runs while the screen is in front.
 */
package tcl.smart.share.browse.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralsadex.multiscreen.interactive.improve.R;

import java.util.ArrayList;

/**
 * Plays a local video full screen. Extras: "path" and "name" of the video, and optionally
 * "alllist"/"allname", the folder's videos in grid order, which previous/next and the end of a
 * video step through. A tap on the picture shows or hides the controls.
 */
public class VideoPlayerActivity extends Activity {
	/**
	 * Milliseconds between progress refreshes.
	 */
	private static final int UPDATE_INTERVAL = 500;
	private VideoView mVideoView;
	private SeekBar mSeekBar;
	private TextView mPlayed, mDuration, mTitle;
	private ImageButton mPlay;
	private View mControler;
	/**
	 * mPaths and mNames run in parallel; mIndex picks the same entry in both.
	 */
	private ArrayList<String> mPaths;
	private ArrayList<String> mNames;
	private int mIndex;
	private Handler mHandler = new Handler();

	/**
	 * Reposts itself each time, so it keeps running until removeCallbacks in onPause stops it.
	 */
	private Runnable mProgress = new Runnable() {
		public void run() {
			int pos = mVideoView.getCurrentPosition();
			// The seek bar's maximum is the duration in milliseconds, so the position can be used
			// as progress directly.
			mSeekBar.setProgress(pos);
			mPlayed.setText(showTime(pos));
			mHandler.postDelayed(mProgress, UPDATE_INTERVAL);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video);
		Intent intent = getIntent();
		mPaths = intent.getStringArrayListExtra("alllist");
		mNames = intent.getStringArrayListExtra("allname");
		String path = intent.getStringExtra("path");
		// Without a list, a one-entry list is built from the single path and name, so the index
		// logic below works unchanged.
		if (mPaths == null) {
			mPaths = new ArrayList<String>();
			mPaths.add(path);
			mNames = new ArrayList<String>();
			mNames.add(intent.getStringExtra("name"));
		}
		// The starting video is found by its path in the list.
		mIndex = mPaths.indexOf(path);

		mVideoView = (VideoView) findViewById(R.id.vv);
		mControler = findViewById(R.id.music_control_layout);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mPlayed = (TextView) findViewById(R.id.has_played);
		mDuration = (TextView) findViewById(R.id.duration);
		mTitle = (TextView) findViewById(R.id.titile);
		mPlay = (ImageButton) findViewById(R.id.start);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The duration is only known once the player has prepared, so the seek bar's range
				// is set here.
				mSeekBar.setMax(mVideoView.getDuration());
				mDuration.setText(showTime(mVideoView.getDuration()));
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// The end of a video moves on to the next one, but the end of the last one closes
				// the screen instead of wrapping.
				if (mIndex < mPaths.size() - 1) {
					play(mIndex + 1);
				} else {
					finish();
				}
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only lifting the finger toggles the controls, so one tap toggles once; returning
				// true consumes the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mControler.setVisibility(mControler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
				return true;
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only a drag by the user seeks; the progress updates from mProgress also trigger
				// this callback and must not seek.
				if (fromUser) {
					mVideoView.seekTo(progress);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					mPlay.setImageResource(R.drawable.start);
				} else {
					mVideoView.start();
					mPlay.setImageResource(R.drawable.pause);
				}
			}
		});
		findViewById(R.id.last).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Adding the size keeps the remainder non-negative: from index 0 of 5 videos, (0 +
				// 5 - 1) % 5 = 4, the last one.
				play((mIndex + mPaths.size() - 1) % mPaths.size());
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the end of a video, the next button wraps from the last video to the
				// first.
				play((mIndex + 1) % mPaths.size());
			}
		});
		play(mIndex);
	}

	private void play(int index) {
		mIndex = index;
		mTitle.setText(mNames.get(index));
		// The progress display is reset before loading, because the new video's position is not
		// polled until it plays.
		mSeekBar.setProgress(0);
		mPlayed.setText(showTime(0));
		mVideoView.setVideoPath(mPaths.get(index));
		mVideoView.start();
		mPlay.setImageResource(R.drawable.pause);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting at once shows the position immediately instead of after the first interval.
		mHandler.post(mProgress);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mProgress);
		mVideoView.pause();
		// Playback stays paused after the screen returns, so the button shows the play icon.
		mPlay.setImageResource(R.drawable.start);
		super.onPause();
	}

	/** Milliseconds as mm:ss. */
	private static String showTime(int time) {
		// For example 125000 ms gives 125 s, shown as "02:05"; minutes are not folded into hours,
		// so 3725 s shows as "62:05".
		time /= 1000;
		return String.format("%02d:%02d", time / 60, time % 60);
	}
}
