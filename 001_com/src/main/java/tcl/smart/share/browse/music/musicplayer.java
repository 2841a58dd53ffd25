/*
 * Runs a music playback screen around a single MediaPlayer. onCreate reads the chosen track and
 * the whole track list from the intent extras and builds a playlist of file names from that list.
 * It then plays the track through playMusic. Two self-reposting 100 ms runnables keep the position
 * bar, the time labels and, for tracks with a lyric file, the highlighted lyric line current. The
 * next and last buttons and track completion all pass through nextMusic or lastMusic, which move
 * currentListItem and call play_next. play_next refreshes the title, singer and lyric flag before
 * restarting the player. The back key and the playlist button open a confirmation dialog whose
 * answer returns through myHandler. init rebinds every view and listener, so it runs again after
 * each setContentView.
 */
package tcl.smart.share.browse.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.alert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tcl.smart.share.browse.SendFile2TV;
import tcl.smart.share.browse.SendFile2TV_DLNA;

public class musicplayer extends Activity {
	private LinearLayout linearLayout1_green;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Delay in milliseconds given to sendEmptyMessageDelayed before the volume panel is hidden
	 * again.
	 */
	private static final int TIME = 6868;
	private Context context;
	private TextView tsong;
	/**
	 * Codes handed to the alert dialog; myHandler acts only on back_true, so a back_false message
	 * changes nothing.
	 */
	private static final int back_true = 2;
	private static final int back_false = 3;
	private TextView titleView;
	private ImageView videoView1;
	private LinearLayout guochi2;
	private LinearLayout mianlayout001;
	private milist musicItem;
	/**
	 * Indexed with the same currentListItem as myMusicList, so both lists must stay in the same
	 * order and length.
	 */
	private Serialmilist musicItemList;
	private String musicname;
	private String musicpath;
	/**
	 * Entries are "name.type" file names; each is appended to MUSIC_PATH to form the path that
	 * gets played.
	 */
	private List<String> myMusicList = new ArrayList<String>();
	private int currentListItem = 0;

	private MediaPlayer myMediaPlayer;
	/**
	 * Seek target in milliseconds, taken from the user's drag and applied once when the drag ends.
	 */
	private int progre = 0;
	/**
	 * Pending volume index from the green bar, written to the stream only when the touch is
	 * released.
	 */
	int newsound = 0;
	private SeekBar seekbar = null;//进度条控件
	private SeekBar soundBar = null;
	private Handler handler = new Handler();//更新进度条UI关联的Handler
	private AudioManager mAudioManager = null;
	private TextView time01;
	private TextView time02;
	/**
	 * onCreate replaces this with the folder of the chosen track plus a trailing slash; every
	 * playlist entry is resolved against it.
	 */
	private String MUSIC_PATH = new String("/sdcard/");
	/**
	 * True while the start button shows the pause icon, meaning playback is meant to be running.
	 */
	private boolean isplay = true;
	/**
	 * Set only when onPause itself paused playback, so onResume restarts only that case and leaves
	 * a user pause alone.
	 */
	private boolean pausedInPause = false;

	// 歌词相关
	private LyricView LyricShow1;
	private LrcRead mLrcRead;
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();
	/**
	 * Last lyric line chosen by Index(); kept between calls, so a tick that matches no line keeps
	 * the previous highlight.
	 */
	private int index = 0;
	/**
	 * CurrentTime and CountTime are refreshed only while playing, so a paused track keeps its last
	 * values.
	 */
	private int CurrentTime = 0;
	private int CountTime = 0;
	private boolean ishavelrc = false;// 判断是否有歌词

	private LinearLayout buttonLayout1 = null;
	private LinearLayout buttonLayout2 = null;
	private LinearLayout buttonLayout3 = null;
	private LinearLayout buttonLayout4 = null;
	private LinearLayout buttonLayout5 = null;
	private LinearLayout buttonLayout6 = null;
	private LinearLayout buttonLayout7 = null;

	private boolean isSoundShow = false;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	/**
	 * currentVolume seeds the green bar; maxVolume is read, but the bar's maximum is fixed at 15.
	 */
	private int currentVolume = 0;
	private int maxVolume = 0;

	// 播放模式 循环单个：0、播放所有：1、随机播放：2，顺序播放：3
	private int play_modeul = 1;
	private TextView playtypename;

	/**
	 * Drops any pending hide so that a new hideControllerDelay restarts the full countdown instead
	 * of adding a second one.
	 */
	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	void findView() {
		viewHolder.start = (ImageButton) this.findViewById(R.id.start);
		viewHolder.next = (ImageButton) this.findViewById(R.id.next);
		viewHolder.last = (ImageButton) this.findViewById(R.id.last);
		viewHolder.vio = (ImageButton) this.findViewById(R.id.vio);
		viewHolder.playtype = (ImageButton) this.findViewById(R.id.playtype);
		viewHolder.playlist = (ImageButton) this.findViewById(R.id.playlist);
		viewHolder.tv = (ImageButton) this.findViewById(R.id.tv);
	}

	/**
	 * Shortens text for the hint label, e.g. a 20-character name with len 14 becomes its first 14
	 * characters plus "...". Null or negative len gives a single space, and len 0 returns the name
	 * unchanged.
	 */
	private String getSubName(String name, int len) {
		String tmp = name;
		if (name == null || len < 0) {
			tmp = " ";
		} else if (len != 0 && len < name.length()) {
			tmp = name.substring(0, len);
			tmp = tmp + "...";
		}
		return tmp;
	}

	/**
	 * True for landscape; picks which pair of pressed and released backgrounds the touch listeners
	 * apply.
	 */
	private boolean island = true;

	/**
	 * Only dismisses the popup sound window; the green volume layout is hidden through myHandler
	 * instead.
	 */
	private void hideController() {
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
			isSoundShow = false;
		}
	}

	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * HIDE_CONTROLER hides the green volume layout after the delay. back_true, sent by the exit
	 * dialog, stops playback and closes the screen. Other codes fall through to the base handler.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROLER:
				linearLayout1_green.setVisibility(View.GONE);
				break;
			case back_true:
				myMediaPlayer.stop();
				linearLayout1_green.setVisibility(View.GONE);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Picks the lyric line whose time range holds CurrentTime. With line times 0, 5000 and 9000
	 * ms, position 6000 gives 1, and 9500 gives 2 through the last-line branch. A position exactly
	 * equal to a line time matches no branch, so index keeps its old value.
	 */
	public int Index() {
		if (myMediaPlayer.isPlaying()) {
			CurrentTime = myMediaPlayer.getCurrentPosition();
			CountTime = myMediaPlayer.getDuration();
		}

		// Before the first poll both times are 0, so no lyric line is chosen and index stays where
		// it was.
		if (CurrentTime < CountTime) {
			for (int i = 0; i < LyricList.size(); i++) {
				if (i < LyricList.size() - 1) {
					if (CurrentTime < LyricList.get(i).getLyricTime() && i == 0) {
						index = i;
					}
					if (CurrentTime > LyricList.get(i).getLyricTime()
							&& CurrentTime < LyricList.get(i + 1)
									.getLyricTime()) {
						index = i;
					}
				}
				if (i == LyricList.size() - 1
						&& CurrentTime > LyricList.get(i).getLyricTime()) {
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * Binds all views and listeners for the current layout. It reads musicItem, musicname and
	 * myMediaPlayer, so onCreate calls it only after those are set.
	 */
	private void init() {
		context = this;
		buttonLayout1 = (LinearLayout) this.findViewById(R.id.Layoutbutton1);
		buttonLayout2 = (LinearLayout) this.findViewById(R.id.Layoutbutton2);
		buttonLayout3 = (LinearLayout) this.findViewById(R.id.Layoutbutton3);
		buttonLayout4 = (LinearLayout) this.findViewById(R.id.Layoutbutton4);
		buttonLayout5 = (LinearLayout) this.findViewById(R.id.Layoutbutton5);
		buttonLayout6 = (LinearLayout) this.findViewById(R.id.Layoutbutton6);
		buttonLayout7 = (LinearLayout) this.findViewById(R.id.Layoutbutton7);
		linearLayout1_green = (LinearLayout) this
				.findViewById(R.id.linearLayout1_green);
		// The hint shows the connected device's name cut to 14 characters, or a not-connected text
		// when there is no name.
		String tmpUDN = SearchDeviceService.GetDeviceName();
		TextView videoHint02 = (TextView) this.findViewById(R.id.Hint02);
		if (tmpUDN == null) {
			videoHint02.setText(R.string.connect_no);
		} else {
			videoHint02.setText(this.getString(R.string.already_connect_to)
					+ this.getSubName(tmpUDN, 14));
		}
		titleView = (TextView) this.findViewById(R.id.titile);
		tsong = (TextView) this.findViewById(R.id.songer);
		time01 = (TextView) this.findViewById(R.id.time01);
		time02 = (TextView) this.findViewById(R.id.time02);

		playtypename = (TextView) this.findViewById(R.id.playtypename);
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		soundBar = (SeekBar) this.findViewById(R.id.seekbar_green);
		// The bar runs from 0 to 15, and updateVolume writes its value straight to the music
		// stream as the volume index.
		soundBar.setMax(15);
		soundBar.setProgress(currentVolume);
		videoView1 = (ImageView) this.findViewById(R.id.sendtotvImageView);
		LyricShow1 = (LyricView) this.findViewById(R.id.LyricShow);
		// Tapping the artwork hides the main layout and shows the lyrics layout guochi2; tapping
		// the lyrics view swaps them back.
		videoView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				guochi2 = (LinearLayout) findViewById(R.id.guochi2);
				mianlayout001 = (LinearLayout) findViewById(R.id.mianlayout001);
				mianlayout001.setVisibility(View.GONE);
				guochi2.setVisibility(View.VISIBLE);
			}
		});
		LyricShow1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				guochi2 = (LinearLayout) findViewById(R.id.guochi2);
				mianlayout001 = (LinearLayout) findViewById(R.id.mianlayout001);
				mianlayout001.setVisibility(View.VISIBLE);
				guochi2.setVisibility(View.GONE);
			}
		});
		titleView.setText(musicname);
		// The singer text is cleared only when "unknown" appears after the first character,
		// because indexOf returns 0 for a match at the start.
		if (musicItem.getSonger().toString().indexOf("unknown") > 0)
			tsong.setText("");
		else
			tsong.setText(musicItem.getSonger());
		time01.setText("0");

		this.findView();
		// After re-inflation the start icon follows the player's real state rather than the isplay
		// flag.
		if (myMediaPlayer.isPlaying()) {
			viewHolder.start.setImageResource(R.drawable.pause);
		} else {
			viewHolder.start.setImageResource(R.drawable.start);
		}
		listener();
		// Volume changes are applied once, on release. The hide timer is cancelled first and
		// restarted afterwards so the panel stays open while in use.
		soundBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				cancelDelayHide();
				updateVolume(newsound);
				hideControllerDelay();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				newsound = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					newsound = progress;
				}
			}
		});
		// The progress runnable keeps moving the bar during a drag, so progre records only user
		// changes and seekTo runs once, on release.
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				myMediaPlayer.seekTo(progre);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				progre = seekBar.getProgress();
				System.out.println("002");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					progre = progress;
				}

			}
		});
	}

	/**
	 * Steps back one track and wraps from the first to the last, e.g. index 0 in a list of 5
	 * becomes 4, whatever the play mode.
	 */
	void lastMusic() {
		if (currentListItem > 0) {
			currentListItem--;
		} else {
			currentListItem = myMusicList.size() - 1;
		}
		play_next();
	}

	/**
	 * Each touch listener only swaps the background of its button's layout, using landscape or
	 * portrait drawables. It returns false so the click listeners below still fire.
	 */
	void listener() {
		viewHolder.tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout7
								.setBackgroundResource(R.drawable.button_n2);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout7
								.setBackgroundResource(R.drawable.button_n);
					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout7
								.setBackgroundResource(R.drawable.ctl_port1);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout7
								.setBackgroundResource(R.drawable.y_ctl_prot1);
					}
				}
				return false;
			}
		});
		viewHolder.playlist.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout6
								.setBackgroundResource(R.drawable.button_n2);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout6
								.setBackgroundResource(R.drawable.button_n);
					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout6
								.setBackgroundResource(R.drawable.ctl_port);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout6
								.setBackgroundResource(R.drawable.y_ctl_port);
					}
				}

				return false;

			}
		});
		viewHolder.playtype.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout5
								.setBackgroundResource(R.drawable.button_n2);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout5
								.setBackgroundResource(R.drawable.button_n);
					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout5
								.setBackgroundResource(R.drawable.ctl_port);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout5
								.setBackgroundResource(R.drawable.y_ctl_port);
					}
				}

				return false;
			}
		});
		viewHolder.vio.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout4
								.setBackgroundResource(R.drawable.button_n2);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout4
								.setBackgroundResource(R.drawable.button_n);
					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout4
								.setBackgroundResource(R.drawable.ctl_port);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout4
								.setBackgroundResource(R.drawable.y_ctl_port);
					}
				}

				return false;

			}
		});
		viewHolder.next.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout3
								.setBackgroundResource(R.drawable.button_n2);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout3
								.setBackgroundResource(R.drawable.button_n);
					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout3
								.setBackgroundResource(R.drawable.ctl_port);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout3
								.setBackgroundResource(R.drawable.y_ctl_port);
					}
				}

				return false;
			}
		});
		viewHolder.start.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout2
								.setBackgroundResource(R.drawable.button_n2);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout2
								.setBackgroundResource(R.drawable.button_n);
					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout2
								.setBackgroundResource(R.drawable.ctl_port);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout2
								.setBackgroundResource(R.drawable.y_ctl_port);
					}
				}

				return false;

			}
		});
		viewHolder.last.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout1
								.setBackgroundResource(R.drawable.button_n2);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout1
								.setBackgroundResource(R.drawable.button_n);
					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout1.setBackgroundResource(R.drawable.ctl_port);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout1
								.setBackgroundResource(R.drawable.y_ctl_port);
					}
				}
				return false;
			}
		});
		viewHolder.playtype.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cycles 1 → 2 → 3 → 0 → 1, meaning play all, random, in order, repeat one; the
				// icon and label follow the new mode.
				play_modeul++;
				play_modeul = play_modeul % 4;
				if (play_modeul == 0) {
					viewHolder.playtype.setImageResource(R.drawable.play_one);
					playtypename.setText(getString(R.string.play_one));
				} else if (play_modeul == 1) {
					viewHolder.playtype.setImageResource(R.drawable.play_all);
					playtypename.setText(getString(R.string.play_all));
				} else if (play_modeul == 2) {
					viewHolder.playtype.setImageResource(R.drawable.play_ram);
					playtypename.setText(getString(R.string.play_ram));
				} else {
					viewHolder.playtype.setImageResource(R.drawable.play_order);
					playtypename.setText(getString(R.string.play_order));
				}

			}
		});
		// Opens the same exit confirmation as the back key; the result arrives in myHandler.
		viewHolder.playlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert at = new alert(context, myHandler,
						getString(R.string.muicplay_exit_title),
						getString(R.string.muicplay_exit_content),
						back_true, back_false);
				at.show();
			}
		});
		viewHolder.tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Device type 0 uses SendFile2TV and any other type uses the DLNA sender. Both
				// report back through hdle. Local playback is then stopped and the screen closed.
				if (SearchDeviceService.getDeviceType() == 0) {
					SendFile2TV videoCtrl = new SendFile2TV();
					videoCtrl.setHdle(hdle);
					videoCtrl.PlayOnTV(musicpath, "music");
				} else {

					SendFile2TV_DLNA videoCtrl = new SendFile2TV_DLNA();
					videoCtrl.setHdle(hdle);
					videoCtrl.PlayOnTV(musicpath, "music");
				}
				myMediaPlayer.stop();
				hideController();
				finish();
			}
		});
		viewHolder.vio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the green volume layout and restarts the delayed hide, so it closes on
				// its own either way.
				cancelDelayHide();
				if (isSoundShow) {
					linearLayout1_green.setVisibility(View.GONE);
				} else {
					linearLayout1_green.setVisibility(View.VISIBLE);
				}
				isSoundShow = !isSoundShow;
				hideControllerDelay();
			}
		});
		viewHolder.start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first press pauses and shows the start icon; the next press resumes and
				// shows the pause icon. isplay keeps the two in step.
				if (isplay == true) {
					viewHolder.start.setImageResource(R.drawable.start);
					if (myMediaPlayer.isPlaying()) {
						myMediaPlayer.pause();
					} else {
						myMediaPlayer.start();
					}
					isplay = false;
				}

				else {
					isplay = true;
					viewHolder.start.setImageResource(R.drawable.pause);
					myMediaPlayer.start();
				}
			}
		});
		viewHolder.next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextMusic();
			}
		});
		viewHolder.last.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lastMusic();
			}
		});

	}

	/**
	 * Loads the current track's lyric file into mLrcRead. Read errors are only printed, and
	 * playMusic then takes whatever content the reader holds.
	 */
	public void lrcinit() {
		try {
			mLrcRead.Read(musicItem.getMusiclrc());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills myMusicList in list order and points currentListItem at the last entry named
	 * musicname. If no entry has that name, the index stays 0.
	 */
	void musicList() {
		File home = new File(MUSIC_PATH);
		if (musicItemList.getMilist().size() > 0) {
			for (milist song : musicItemList.getMilist()) {
				myMusicList.add(song.getMusicname() + "." + song.getMusictype());
				if (musicname.equals(song.getMusicname())) {
					currentListItem = myMusicList.size() - 1;
				}
			}
		}
	}

	/**
	 * Used by the next button and by track completion. Mode 0 replays musicpath; the others pick a
	 * new index first.
	 */
	void nextMusic() {
		if (play_modeul == 1) {
			play_next_all();
		} else if (play_modeul == 0) {
			playMusic(musicpath);
		} else if (play_modeul == 2) {
			play_next_ram();
		} else if (play_modeul == 3) {
			play_next_order();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Dismisses the popup sound window before the layout is replaced. The player keeps
		// running, and init then rebinds the fresh views.
		if (isSoundShow) {
			mSoundWindow.dismiss();
			isSoundShow = !isSoundShow;
		}
		setContentView(R.layout.music);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// land
			island = true;
		} else {
			// port
			island = false;
		}
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView, because window features cannot be requested once
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int mRotation = display.getOrientation();
		// Rotation 0 is taken as portrait; any other rotation is treated as landscape.
		if (mRotation == Surface.ROTATION_0) {
			Log.v("psm", "\ufffd\ufffd\ufffd\ufffd");
			island = false;
		} else {

			Log.v("psm", "\ufffd\ufffd\ufffd\ufffd");
			island = true;
		}

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry "serial" for the chosen track and "allserial" for the whole list.
		musicItem = (milist) bundle.getSerializable("serial");
		musicItemList = (Serialmilist) bundle.getSerializable("allserial");
		musicname = musicItem.getMusicname();
		musicpath = musicItem.getMusicpath();
		// For example, "/sdcard/music/a.mp3" gives "/sdcard/music/".
		MUSIC_PATH = musicpath.substring(0, musicpath.lastIndexOf("/"))
				+ "/";
		// An empty lyric path means the track has no lyrics, so playMusic skips loading them.
		if ("".equals(musicItem.getMusiclrc())) {
			ishavelrc = false;
		} else {
			ishavelrc = true;
		}
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		soundBar = (SeekBar) this.findViewById(R.id.seekbar_green);
		soundBar.setMax(15);
		soundBar.setProgress(currentVolume);
		mLrcRead = new LrcRead();
		mSoundView = new SoundView(this);
		mSoundView
				.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {

					@Override
					public void setYourVolume(int index) {
						cancelDelayHide();
						updateVolume(index);
						hideControllerDelay();
					}
				});

		mSoundWindow = new PopupWindow(mSoundView, 44, 163);
		// The player is created before init, which queries isPlaying. musicList runs before the
		// path is rebuilt from MUSIC_PATH and the playlist entry.
		myMediaPlayer = new MediaPlayer();
		musicList();
		init();
		musicpath = MUSIC_PATH + myMusicList.get(currentListItem);
		playMusic(musicpath);
		if (myMediaPlayer.isPlaying()) {
			viewHolder.start.setImageResource(R.drawable.pause);
		} else {
			viewHolder.start.setImageResource(R.drawable.start);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so only the dialog decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alert at = new alert(context, myHandler,
					getString(R.string.muicplay_exit_title),
					getString(R.string.muicplay_exit_content), back_true,
					back_false);
			at.show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// When playback is paused here, onResume later starts it again.
		if (isplay == true) {
			pausedInPause = true;
			viewHolder.start.setImageResource(R.drawable.start);

			if (myMediaPlayer.isPlaying()) {
				myMediaPlayer.pause();
			}
			isplay = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Resumes only playback that onPause stopped. A pause chosen by the user stays in place.
		if (isplay == false && pausedInPause) {
			pausedInPause = false;
			isplay = true;
			viewHolder.start.setImageResource(R.drawable.pause);
			myMediaPlayer.start();
		}
		String tmpUDN = SearchDeviceService.GetDeviceName();
		TextView videoHint02 = (TextView) this.findViewById(R.id.Hint02);
		if (tmpUDN == null) {
			videoHint02.setText(R.string.connect_no);
		} else {
			videoHint02.setText(this.getString(R.string.already_connect_to)
					+ this.getSubName(tmpUDN, 14));
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both repeating runnables read the player or its lyrics, so they are removed before the
		// player is released.
		handler.removeCallbacks(progressUpdater);
		mHandler.removeCallbacks(mRunnable);
		myMediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Reads title, singer and lyric flag from entry currentListItem of both lists. musicItem is
	 * updated so that lrcinit loads the new track's lyrics.
	 */
	void play_next() {
		musicname = myMusicList.get(currentListItem);
		musicpath = MUSIC_PATH + myMusicList.get(currentListItem);
		titleView.setText(musicname);
		if (musicItemList.getMilist().get(currentListItem).getSonger().indexOf("unknown") > 0) {
			tsong.setText("");
		} else {
			tsong.setText(musicItemList.getMilist().get(currentListItem).getSonger());
		}
		if ("".equals(musicItemList.getMilist().get(currentListItem).getMusiclrc())) {
			ishavelrc = false;
		} else {
			ishavelrc = true;
		}
		musicItem = musicItemList.getMilist().get(currentListItem);
		playMusic(musicpath);
	}

	// 播放所有歌曲
	private void play_next_all() {

		// Wraps to the start: at index 2 of 3 tracks the next index is 0.
		if (currentListItem >= myMusicList.size() - 1) {
			currentListItem = 0;
		} else {
			currentListItem++;
		}
		play_next();
	}

	private void play_next_order() {

		// Stops advancing at the last entry, so play_next replays the final track.
		if (currentListItem < myMusicList.size() - 1) {
			currentListItem++;
		}
		play_next();
	}

	private void play_next_ram() {
		// Truncates a random value to 0–99 and takes it modulo the list size, e.g. 0.437 gives 43,
		// and 43 % 5 gives 3. The current track can be picked again.
		currentListItem = ((int) (Math.random() * 100)) % myMusicList.size();
		play_next();
	}

	void playMusic(String path) {
		System.out.println(path);
		// Lyrics are loaded and the lyric runnable posted before the audio starts.
		if (ishavelrc == true) {
			lrcinit();
			LyricList = mLrcRead.GetLyricContent();

			LyricShow1.setSentenceEntities(LyricList);
			// 利用Handler每100毫秒更新UI
			mHandler.post(mRunnable);

		}
		try {
			seekbar.setProgress(0);
			// reset, setDataSource, prepare, start is the order MediaPlayer's state machine needs
			// to reuse one player for a new file. Any failure is only printed.
			myMediaPlayer.reset();
			myMediaPlayer.setDataSource(path);
			myMediaPlayer.prepare();
			myMediaPlayer.start();
			isplay = true;
			viewHolder.start.setImageResource(R.drawable.pause);
			this.StrartbarUpdate();
			// When a track ends, nextMusic picks the following track according to the current play
			// mode.
			myMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					nextMusic();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats milliseconds as minutes:seconds, e.g. 125400 gives "02:05". The hour is computed but
	 * not shown, and minutes are reduced modulo 60.
	 */
	public String ShowTime(int time) {

		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	public void StrartbarUpdate() {
		handler.post(progressUpdater);
	}

	//进度条处理
	Runnable progressUpdater = new Runnable() {
		// The bar's maximum is reset to the duration on each tick, so its progress values are
		// milliseconds that seekTo can use directly. The runnable reposts itself every 100 ms
		// until onDestroy removes it.
		public void run() {
			//获取播放位置
			int CurrentPosition = myMediaPlayer.getCurrentPosition();
			int mMax = myMediaPlayer.getDuration();

			time02.setText(ShowTime(mMax));
			time01.setText(ShowTime(CurrentPosition));

			seekbar.setMax(mMax);
			seekbar.setProgress(CurrentPosition);
			handler.postDelayed(progressUpdater, 100);
		}
	};

	Handler mHandler = new Handler();

	/**
	 * Moves the lyric highlight to Index()'s line and redraws every 100 ms until onDestroy removes
	 * it.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {
			LyricShow1.SetIndex(Index());
			LyricShow1.invalidate();
			mHandler.postDelayed(mRunnable, 100);
		}
	};

	/**
	 * Writes the 0–15 index straight to the music stream with flags 0, then remembers it as
	 * currentVolume.
	 */
	private void updateVolume(int index) {
		if (mAudioManager != null) {
			Log.v("psm", "index:" + index);
			// 前一个参数是STREAM类型，表示声音类型
			// setStreamVolume(int streamType, int index, int flags)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0); // 设置
			// 媒体（视频）声音
			currentVolume = index;
		}
	}

	/**
	 * Message 200 from the TV senders resets the hint to not connected; other messages go to the
	 * base handler.
	 */
	private Handler hdle = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 200) {
				TextView videoHint02 = (TextView) musicplayer.this
						.findViewById(R.id.Hint02);
				String tmpUDN = SearchDeviceService.GetDeviceName();
				videoHint02.setText(R.string.connect_no);

			} else {
				super.handleMessage(message);
			}
		}
	};
}
