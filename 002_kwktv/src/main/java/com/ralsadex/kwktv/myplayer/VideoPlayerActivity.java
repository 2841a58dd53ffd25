/*
 * Builds the player screen, then a Downbuffer whose play and error callbacks point back here, and
 * starts buffering the first phone link. Downbuffer's thread later calls playme, which replaces
 * any player with a new one on playing.dat; the surface is attached there or in surfaceCreated,
 * whichever comes later. A half-second tick keeps the seek bar and times in step with the player.
 * Forward and onDestroy both stop the buffering and release the player.
 */
package com.ralsadex.kwktv.myplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.downbuffer.Downbuffer;

import java.util.ArrayList;

/**
 * Plays the phone's song of MainActivity.pl on the phone: Downbuffer looks up the song's MV
 * (type=mv) and buffers it into playing.dat, and MediaPlayer plays that file once Downbuffer says
 * it can start. Forward moves the phone on to the next song of the playing list.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback,
		Downbuffer.MyTellMePlayLinstener, Downbuffer.MyDownErrorLinstener {

	/** where Downbuffer puts the file that is playing */
	private String playingFile;

	/**
	 * Null until playme makes one, and again after forward; every use checks for null.
	 */
	private MediaPlayer mediaPlayer;
	private SurfaceHolder holder;
	private Downbuffer downbuffer;
	private TextView time, length;
	private SeekBar seekbar;
	private ImageButton play;
	private Handler handler = new Handler();

	/**
	 * Reposts itself every 500 ms even while no player exists, so it picks up each new player;
	 * only onDestroy stops it.
	 */
	private Runnable showTime = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				seekbar.setMax(mediaPlayer.getDuration());
				seekbar.setProgress(mediaPlayer.getCurrentPosition());
				time.setText(changetoString(mediaPlayer.getCurrentPosition()));
				length.setText(changetoString(mediaPlayer.getDuration()));
			}
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);
		playingFile = Environment.getExternalStorageDirectory() + "/tclkwktv/playing.dat";
		time = (TextView) findViewById(R.id.player_overlay_time);
		length = (TextView) findViewById(R.id.player_overlay_length);
		seekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Seeks once when the thumb is let go, not on every step of a drag.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(seekBar.getProgress());
				}
			}
		});
		play = (ImageButton) findViewById(R.id.player_overlay_play);
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					play.setImageResource(R.drawable.bo1);
				} else {
					mediaPlayer.start();
					play.setImageResource(R.drawable.ic_pause);
				}
			}
		});
		((Button) findViewById(R.id.goback)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((ImageButton) findViewById(R.id.player_overlay_forward))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// the next song of the playing list; gonext needs one
						if (MainActivity.pl.getLinks().size() > 0) {
							// Order: advance the list, stop the old buffering, drop the old
							// player, then buffer again; showTime and play see no player until
							// playme makes the next one.
							MainActivity.pl.gonext();
							downbuffer.Stopbuff();
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							start();
						}
					}
				});
		holder = ((SurfaceView) findViewById(R.id.player_surface)).getHolder();
		holder.addCallback(this);

		downbuffer = new Downbuffer(this);
		downbuffer.setMyTellMePlayLinstener(this);
		downbuffer.setMyDownErrorLinstener(this);
		downbuffer.SetBuff2MIDs(new ArrayList<String>());
		start();
		handler.post(showTime);
	}

	/** Buffers and shows the phone's song. */
	private void start() {
		// "play now" and the TV screen's "play on phone" put the song into the phone's list
		MusicList song = MainActivity.pl.getLinks_phone().get(0);
		((TextView) findViewById(R.id.player_overlay_info)).setText(song.getMUSIC_NAME());
		// Downbuffer then calls playme when playing can begin, or ondownloaderror.
		downbuffer.StartBuff(song.getMUSICID());
	}

	/** Downbuffer's thread: the start of the song is in playing.dat. */
	@Override
	public void playme() {
		runOnUiThread(new Runnable() {
			public void run() {
				// A call that comes after finish makes no player, since onDestroy releases only
				// the player that exists when it runs.
				if (isFinishing()) {
					return;
				}
				try {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(playingFile);
					// If the surface is not ready yet, surfaceCreated attaches it later.
					if (holder.getSurface() != null && holder.getSurface().isValid()) {
						mediaPlayer.setDisplay(holder);
					}
					// prepare is synchronous and runs on the UI thread, reading the local file.
					mediaPlayer.prepare();
					mediaPlayer.start();
					play.setImageResource(R.drawable.ic_pause);
				} catch (Exception e) {
					// Any failure here shows the same toast as a download error.
					e.printStackTrace();
					Toast.makeText(VideoPlayerActivity.this, R.string.download_err,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void ondownloaderror(int error_code) {
		// Posted to the UI thread like playme; every error code gets the same toast.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(VideoPlayerActivity.this, R.string.download_err,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(showTime);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Buffering stops after the tick is removed and the player is gone.
		downbuffer.Stopbuff();
		super.onDestroy();
	}

	/** milliseconds as mm:ss */
	private String changetoString(int time) {
		// Integer division drops the milliseconds: 125000 gives 125 s, shown as "02:05"; minutes
		// are not capped, so 3600000 shows "60:00".
		time = time / 1000;
		return String.format("%02d:%02d", time / 60, time % 60);
	}
}
