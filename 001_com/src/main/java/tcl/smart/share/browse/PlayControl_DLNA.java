/*
 * Drives playback of one music, movie or picture item on a DLNA renderer from the phone, using the
 * static SendFile2TV_DLNA.rmc and the renderer_uuid passed in the intent. onCreate reads the
 * extras, shows the shared progress dialog and starts a GetPlayStateThread that polls the renderer
 * until it reports state 1, then starts a MainControlThread. That thread reads duration, position,
 * play state and transport actions and posts progress, stop or error messages to myMessageHandler
 * on the UI thread. Next and previous requests from buttons, swipes and shakes update the title at
 * once and, 1200 ms later, start NextPlayThread or PrevPlayThread, which restart the same
 * wait-then-poll cycle. exit_flag, guarded by mOnlyOneThread, keeps one polling loop alive at a
 * time: clearing it ends the current loop, and the wait thread spins until it is clear before
 * setting it and starting a new one.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import tcl.smart.share.browse.music.SoundView;

/**
 * <p>Title: PlayControl_DLNA</p>
 * <p>Description: 用于控制媒体在电视上的播放,dlna协议</p>
 */

public class PlayControl_DLNA extends Activity {
	static Context context = null;

	/**
	 * Taken from the "type" extra; the code branches on "folder" and "file", and Release_res
	 * overwrites it with "file".
	 */
	String type = null;
	String path = null;
	/**
	 * Matched by substring throughout ("music", "picture", "movie", "share", "online_movie"), so a
	 * value such as "music_share" takes both the music path and the share path.
	 */
	String media_type = null;
	String renderer_uuid;
	String title;
	/**
	 * Toggled by the play button; init reads it so the right play/pause icon is drawn again after
	 * a rotation re-inflates the layout.
	 */
	boolean ispause = false;
	SeekBar seekTimebar = null;
	TextView totaltime, playedtime;
	SeekBar.OnSeekBarChangeListener seekBarListener;
	/**
	 * Played share as a whole percent (0 to 100), computed by MainControlThread and copied into
	 * the seek bar, whose max is 100.
	 */
	public int intCounter = 0;
	/**
	 * Duration and position as returned by rmc; timeFormat and timeFormat_m divide them by 1000,
	 * so they are formatted as milliseconds. TotalTime stays 0 until a positive duration has been
	 * read.
	 */
	long TotalTime = 0;
	long Curtime = 0;
	long CurPlayPosition;
	/**
	 * Read and written only through getThreadExitfalg and setThreadExitflag, under mOnlyOneThread;
	 * MainControlThread keeps polling while it is true.
	 */
	private boolean exit_flag = false;
	private ImageButton nextplaybutton;
	private ImageButton prevplaybutton;
	private ImageButton playId;
	private ImageButton playtype;

	private ImageButton stopId;
	private ImageButton sendToTvButton;
	ImageButton tvVolumeId;
	TextView titleview;
	/**
	 * Set when the user starts dragging the time bar and cleared by dismissDialog once the seek
	 * finishes; while true, progress updates do not move the bar, so the drag is not overwritten.
	 */
	boolean isseeking = false;
	boolean isShouldPlayNext = false;
	boolean prevOrNext = false;
	int playstatus = 0;
	/**
	 * Seek target computed from the bar position as TotalTime * pos / 100 and read later by the
	 * thread that seekRun starts.
	 */
	long seekto = 0;
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run there.
	 */
	Handler myhandler = new Handler();
	private SeekBar soundBar = null;
	private OnSeekBarChangeListener soundBarListener = null;
	private boolean isSoundShow = false;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	private LinearLayout buttonLayout1 = null;
	private LinearLayout buttonLayout2 = null;
	private LinearLayout buttonLayout3 = null;
	private LinearLayout buttonLayout4 = null;
	private LinearLayout buttonLayout5 = null;
	private LinearLayout buttonLayout6 = null;
	private LinearLayout buttonLayout7 = null;
	private LinearLayout music_control_layout = null;
	private LinearLayout linearLayout1_green = null;
	private float downX;
	private float upX;
	private float downY;
	private float upY;
	/**
	 * Message codes for myMessageHandler, which reacts to what the polling threads report.
	 */
	protected static final int NET_ERROR = 263;
	protected static final int GUI_STOP_NOTIFIER = 264;
	protected static final int TV_STOP_NOTIFIER = 288;
	protected static final int GUI_THREADING_NOTIFIER = 265;
	/**
	 * Message codes for playbackHandler; worker threads send these so that dialog, toast and view
	 * changes happen on the UI thread.
	 */
	private static final int nextplay = 1;
	private static final int prevplay = 2;
	private static final int closeplay = 4;
	private static final int NextPicPreparing_showplay = 3;
	private static final int NextMusicPreparing_showplay = 5;
	private static final int NextMoviePreparing_showplay = 6;
	private static final int DataPreparing_showplay = 7;
	private static final int changeTitle = 8;
	private static final int changeBitmap = 9;
	private static final int showMessage = 10;
	private static final int NoprevImg = 11;
	private static final int NoprevMusic = 12;
	private static final int NoprevMovie = 13;
	private static final int NonextImg = 14;
	private static final int NonextMusic = 15;
	private static final int NonextMovie = 16;
	private static final int lockNextButton = 17;
	private static final int lockPrevButton = 18;
	private static final int HIDE_CONTROLER = 1019;
	/**
	 * Delay in milliseconds before the volume panel is hidden again.
	 */
	private static final int TIME = 6868;
	/**
	 * One dialog shared by every loading, changing and caching step; it is created in onCreate, so
	 * no handler or runnable that touches it may run before that.
	 */
	private static ProgressDialog Progressshow;
	private ImageView pictureView;
	ShakeDetector.OnShakeListener listener;
	Vibrator vibrator;
	Handler interruptHandle;
	PowerManager.WakeLock wl;
	/**
	 * Runs on the main thread; worker threads post here rather than touching views or the dialog
	 * themselves.
	 */
	private Handler playbackHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The renderer calls for next and previous run on new threads so they never block the
			// UI thread.
			case nextplay:
				new NextPlayThread().start();
				break;
			case prevplay:
				new PrevPlayThread().start();
				break;

			case closeplay:
				if (Progressshow.isShowing())
					Progressshow.dismiss();
				break;
			case NextPicPreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_NextPicPreparing));
				Progressshow.show();
				break;
			case NextMusicPreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_NextMusicPreparing));
				Progressshow.show();
				break;
			case NextMoviePreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_NextMoviePreparing));
				Progressshow.show();
				break;
			case DataPreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_DataPreparing));
				Progressshow.show();
				break;
			case changeTitle:
				title = SendFile2TV_DLNA.PlayingTitle;
				titleview.setText(title);

				break;
			case changeBitmap:
				// Decodes only the bounds first, then scales by height. Example: a 1080 px tall
				// image gives 1080 / 100 = 10, which the decoder rounds down to a power of two
				// (8), giving about 135 px. Images under 100 px give 0, which is clamped to 1 (no
				// scaling).
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(SendFile2TV_DLNA.PicPath,
						option);
				option.inJustDecodeBounds = false;
				int b = option.outHeight / 100;
				if (b <= 0)
					b = 1;
				option.inSampleSize = b;
				Bitmap bm = BitmapFactory.decodeFile(
						SendFile2TV_DLNA.PicPath, option);
				pictureView.setImageBitmap(bm);
				break;
			case showMessage:
				Toast.makeText(getApplicationContext(),
						getApplicationContext().getString(R.string.PicTooLarge), Toast.LENGTH_SHORT).show();
				break;
				case NoprevImg:
				Toast.makeText(getApplicationContext(),
						getString(R.string.tips_NoAbovePic), Toast.LENGTH_SHORT).show();
				break;
				case NoprevMusic:
				Toast.makeText(getApplicationContext(),
						getString(R.string.tips_NoAboveMusic), Toast.LENGTH_SHORT).show();
				break;
				case NoprevMovie:
				Toast.makeText(getApplicationContext(),
						getString(R.string.tips_NoAboveMovie), Toast.LENGTH_SHORT).show();
				break;
				case NonextImg:
				Toast.makeText(getApplicationContext(),
						getString(R.string.tips_NoNextPic), Toast.LENGTH_SHORT).show();
				break;
				case NonextMusic:
				Toast.makeText(getApplicationContext(),
						getString(R.string.tips_NoNextMusic), Toast.LENGTH_SHORT).show();
				break;
				case NonextMovie:
				Toast.makeText(getApplicationContext(),
						getString(R.string.tips_NoNextMovie), Toast.LENGTH_SHORT).show();
				break;
			case lockNextButton:
				nextplaybutton.setEnabled(false);
				nextplaybutton.setImageResource(R.drawable.next_hu);
				prevplaybutton.setEnabled(true);
				prevplaybutton.setImageResource(R.drawable.last);
				break;
			case lockPrevButton:
				prevplaybutton.setEnabled(false);
				prevplaybutton.setImageResource(R.drawable.last_hu);
				nextplaybutton.setEnabled(true);
				nextplaybutton.setImageResource(R.drawable.next);
				break;
			case HIDE_CONTROLER:
				linearLayout1_green.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Runs 1200 ms after a next request. If the dialog is already showing, a change is taken to be
	 * in progress and nothing happens; otherwise it shows the changing message and queues one
	 * nextplay, dropping any queued earlier.
	 */
	private Runnable next_runnable = new Runnable() {

		@Override
		public void run() {
			if (!Progressshow.isShowing()) {
				Progressshow.setMessage(getString(R.string.changing));
				Progressshow.show();
				playbackHandler.removeMessages(nextplay);
				Message m = Message.obtain(playbackHandler, nextplay);
				playbackHandler.sendMessage(m);
			}
		}
	};
	/**
	 * Mirror of next_runnable for the previous item.
	 */
	private Runnable prev_runnable = new Runnable() {

		@Override
		public void run() {
			if (!Progressshow.isShowing()) {
				Progressshow.setMessage(getString(R.string.changing));
				Progressshow.show();
				playbackHandler.removeMessages(prevplay);
				Message m = Message.obtain(playbackHandler, prevplay);
				playbackHandler.sendMessage(m);
			}
		}
	};
	/**
	 * Ends a seek: clears isseeking so polling can move the bar again, then queues closeplay to
	 * hide the caching dialog.
	 */
	private Runnable dismissDialog = new Runnable() {

		@Override
		public void run() {
			isseeking = false;
			playbackHandler.removeMessages(closeplay);
			Message m = Message.obtain(playbackHandler, closeplay);
			playbackHandler.sendMessage(m);
		}
	};
	/**
	 * Posted on the main thread when a drag ends; the seek itself runs on a new thread, which
	 * spins until rmc reports state 1 and then hides the dialog 1500 ms later.
	 */
	private Runnable seekRun = new Runnable() {

		@Override
		public void run() {
			new Thread() {
			public void run() {
			SendFile2TV_DLNA.rmc.seek(renderer_uuid, seekto);
			while (SendFile2TV_DLNA.rmc.getPlayState(renderer_uuid) != 1) {

			}
			myhandler.postDelayed(dismissDialog, 1500);
			}
			}.start();
		}
	};

	/**
	 * Started by the stop button, the back key and TV_STOP_NOTIFIER before the activity finishes,
	 * so the renderer stop call runs off the main thread.
	 */
	class Release_res extends Thread {
		public void run() {
			// Setting "file" makes any later GUI_STOP_NOTIFIER take the single-file branch and
			// finish, rather than advancing through a folder.
			type = "file";
			if (Progressshow.isShowing())
				PlayControl_DLNA.Progressshow.dismiss();
			// Clearing the flag ends the MainControlThread loop at its next check.
			setThreadExitflag(false);
			SendFile2TV_DLNA.rmc.stop(renderer_uuid);
			Thread.currentThread().interrupt();
			GetPlayStateThread.currentThread().interrupt();
			WaitTimeThread.currentThread().interrupt();
			MainControlThread.currentThread().interrupt();
		}
	}

	/**
	 * Receives what MainControlThread observes. GUI_STOP_NOTIFIER handles the end of an item,
	 * NET_ERROR and TV_STOP_NOTIFIER close the screen, and GUI_THREADING_NOTIFIER refreshes the
	 * time labels and seek bar.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GUI_STOP_NOTIFIER:
				// The bar and TotalTime are reset so the next item's duration is read afresh by
				// the polling loop.
				seekTimebar.setProgress(0);
				TotalTime = 0;
				if (type.equals("folder")) {
					// A result of 0 means the folder has no item after the current one, so
					// playback stops and the screen closes; any other value advances.
					int ret_ver = SendFile2TV_DLNA.hasnext();
					if (ret_ver == 0) {
						// 目录文件播放完成结束播放
						Log.v("zxs", "all media played,exit!!!");
						if (Progressshow.isShowing())
							Progressshow.dismiss();
						Thread.currentThread().interrupt();
						GetPlayStateThread.currentThread().interrupt();
						WaitTimeThread.currentThread().interrupt();
						MainControlThread.currentThread().interrupt();
						SendFile2TV_DLNA.rmc.stop(renderer_uuid);
						PlayControl_DLNA.this.finish();
					} else {
						Progressshow.setMessage(getString(R.string.changing));
						Progressshow.show();
						// The title is refreshed before NextPlayThread starts; here the next item
						// starts at once, without the 1200 ms delay used for user requests.
						playbackHandler.removeMessages(changeTitle);
						Message m = Message.obtain(playbackHandler,
								changeTitle);
						playbackHandler.sendMessage(m);
						new NextPlayThread().start();
					}
				} else {
					Log.v("zxs", "Single File finished");
					if (Progressshow.isShowing())
						Progressshow.dismiss();
					Thread.currentThread().interrupt();
					GetPlayStateThread.currentThread().interrupt();
					WaitTimeThread.currentThread().interrupt();
					MainControlThread.currentThread().interrupt();
					SendFile2TV_DLNA.rmc.stop(renderer_uuid);
					PlayControl_DLNA.this.finish();
				}
				break;

			// Hides the dialog and calls SearchDeviceService.InitDevice before closing the screen.
			case NET_ERROR:
				if (Progressshow.isShowing())
					Progressshow.dismiss();
				Thread.currentThread().interrupt();
				GetPlayStateThread.currentThread().interrupt();
				WaitTimeThread.currentThread().interrupt();
				MainControlThread.currentThread().interrupt();
				SearchDeviceService.InitDevice(PlayControl_DLNA.this);
				PlayControl_DLNA.this.finish();
				break;
			case GUI_THREADING_NOTIFIER:
				// Music shows mm:ss through timeFormat_m; every other type shows hh:mm:ss through
				// timeFormat.
				if (media_type.equals("music")) {
					
					totaltime.setText(timeFormat_m(TotalTime));
					// 更新当前时间和拖动条
					if (type.equals("file"))
						titleview.setText(title); // 防止文件名没有被显示
					// Position text is only written when Curtime is positive, so a zero reading
					// keeps the last shown time.
					if (!isseeking) {
						seekTimebar.setProgress(intCounter);
						if (Curtime > 0) {
							playedtime.setText(timeFormat_m(Curtime));
						}
					}

				} else {
					
						totaltime.setText(timeFormat(TotalTime));
						// 更新当前时间和拖动条
						if (type.equals("file"))
							titleview.setText(title); // 防止文件名没有被显示
						if (!isseeking) {
							seekTimebar.setProgress(intCounter);
							if (Curtime > 0)
								playedtime.setText(timeFormat(Curtime));
						}
					}
				break;
			// Sent when the renderer's transport actions read "STOP"; the renderer is stopped on
			// another thread while the screen finishes.
			case TV_STOP_NOTIFIER:
				new Release_res().start();
				PlayControl_DLNA.this.finish();
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * What codes 1 and 2 both close the screen.
	 */
	Handler exitHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:				
				PlayControl_DLNA.this.finish();
				break;
			case 2:
				PlayControl_DLNA.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Read before setContentView, because the old SeekBar is dropped with the old layout and
		// the new one would start at 0.
		int soundProgress = soundBar.getProgress();
		if (isSoundShow == true) {
			linearLayout1_green.setVisibility(View.GONE);
			// Keeps isSoundShow in step with the now hidden panel, so the next volume tap shows it
			// again.
			isSoundShow = !isSoundShow;
		}
	
		setContentView(R.layout.music);

	
		// island chooses between the landscape and portrait button backgrounds in the touch
		// listeners that init sets.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			island = true;
		} else {
			island = false;
		}
		
		init();
		soundBar = (SeekBar) findViewById(R.id.seekbar_green);
		soundBar.setMax(15);
		soundBar.setProgress(soundProgress);
		soundBar.setOnSeekBarChangeListener(soundBarListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);
	
		Progressshow = new ProgressDialog(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Rotation 0 is treated as portrait and any other rotation as landscape.
		int orientation = display.getOrientation();
		if (orientation == 0)
			island = false;
		else
			island = true;
		// 取出id和渲染器主题
		Bundle bundle = this.getIntent().getExtras();
		renderer_uuid = bundle.getString("uuid");
		title = bundle.getString("name");
		type = bundle.getString("type");
		path = bundle.getString("path");
		media_type = bundle.getString("media_type");
		// 界面准备。。。
		Message m = Message.obtain(playbackHandler, DataPreparing_showplay);
		playbackHandler.sendMessage(m);
		// Starts the wait for the renderer to begin playing; on success this thread starts
		// MainControlThread.
		showWarning(1, 20);
		int tvVolume = SendFile2TV_DLNA.rmc.getVolume(renderer_uuid);
		vibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		// onShake(true) goes to the previous item and onShake(false) to the next; a 300 ms
		// vibration signals that there was no next item.
		listener = new ShakeDetector.OnShakeListener() {
			public void onShake(boolean next) {

				if (next) {
					playPrev();
					Log.v("zxs", "Shake Detected===>");
				} else {
					if (playNext() != 1)
						vibrator.vibrate(300);
					Log.v("zxs", "Shake Detected===>");
				}

			}
		};

		soundBar = (SeekBar) findViewById(R.id.seekbar_green);
		soundBar.setMax(15);
		// The renderer volume runs 0 to 100 and the bar 0 to 15; for example 50 gives (50 * 15) /
		// 100 = 7.
		soundBar.setProgress((tvVolume * 15) / 100);
		// newsound follows the drag and is sent only when the touch ends, so one volume call is
		// made per drag; the pending auto-hide is cancelled and re-armed around it.
		soundBar.setOnSeekBarChangeListener(soundBarListener = new OnSeekBarChangeListener() {
			int newsound = 0;

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromuser) {

				if (fromuser)
					newsound = progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				newsound = seekBar.getProgress();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				cancelDelayHide();
				updateVolume(newsound);
				hideControllerDelay();

			}

		});
		seekTimebar = (SeekBar) findViewById(R.id.seekbar);
		seekTimebar.setIndeterminate(false);

		seekTimebar.setVisibility(View.VISIBLE);
		seekTimebar.setMax(100);
		seekTimebar.setProgress(0);
		seekBarListener = new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				isseeking = true;
			}

			public void onStopTrackingTouch(SeekBar sb) {
				Progressshow.setMessage(PlayControl_DLNA.this
						.getString(R.string.tips_DataCaching));
				Progressshow.show();
				int pos = seekTimebar.getProgress();
				// Example: TotalTime 240000 with the bar at 25 gives seekto 60000, a quarter of
				// the way in.
				seekto = (TotalTime * pos) / 100;
				myhandler.post(seekRun);

			}

		};

		seekTimebar.setOnSeekBarChangeListener(seekBarListener);
		// init replaces this seek listener with one of the same behaviour when rmc is set.
		init();

	}

	/**
	 * Binds all views and listeners; it runs from onCreate and again after each rotation, so every
	 * step must be safe to repeat.
	 */
	private void init() {
		
		// The same swipeListener is attached to four areas, so a horizontal swipe over any of them
		// changes item.
		LinearLayout llayout = (LinearLayout) findViewById(R.id.mianlayout001);
		llayout.setOnTouchListener(swipeListener);
		LinearLayout guochi2 = (LinearLayout) findViewById(R.id.guochi2);
		guochi2.setOnTouchListener(swipeListener);
		ImageView sendtotvImageView = (ImageView) findViewById(R.id.sendtotvImageView);
		sendtotvImageView.setOnTouchListener(swipeListener);
		LinearLayout mianlayout003 = (LinearLayout) findViewById(R.id.mianlayout003);
		mianlayout003.setOnTouchListener(swipeListener);
		titleview = (TextView) findViewById(R.id.titile);
		totaltime = (TextView) findViewById(R.id.time02);
		playedtime = (TextView) findViewById(R.id.time01);
		totaltime.setText("00:00");
		playedtime.setText("00:00");
		stopId = (ImageButton) findViewById(R.id.playlist);
		nextplaybutton = (ImageButton) findViewById(R.id.next);
		prevplaybutton = (ImageButton) findViewById(R.id.last);
		playId = (ImageButton) findViewById(R.id.start);
		tvVolumeId = (ImageButton) findViewById(R.id.vio);
		playtype = (ImageButton) findViewById(R.id.playtype);
		sendToTvButton = (ImageButton) findViewById(R.id.tv);
		if (ispause == true)
			playId.setBackgroundResource(R.drawable.start);
		else
			playId.setBackgroundResource(R.drawable.pause);
		buttonLayout1 = (LinearLayout) this.findViewById(R.id.Layoutbutton1);
		buttonLayout2 = (LinearLayout) this.findViewById(R.id.Layoutbutton2);
		buttonLayout3 = (LinearLayout) this.findViewById(R.id.Layoutbutton3);
		buttonLayout4 = (LinearLayout) this.findViewById(R.id.Layoutbutton4);
		buttonLayout5 = (LinearLayout) this.findViewById(R.id.Layoutbutton5);
		buttonLayout6 = (LinearLayout) this.findViewById(R.id.Layoutbutton6);
		buttonLayout7 = (LinearLayout) this.findViewById(R.id.Layoutbutton7);
		music_control_layout = (LinearLayout) findViewById(R.id.music_control_layout);
		linearLayout1_green = (LinearLayout) this
				.findViewById(R.id.linearLayout1_green);
		seekTimebar = (SeekBar) findViewById(R.id.seekbar);
		seekTimebar.setIndeterminate(false);

		seekTimebar.setVisibility(View.VISIBLE);
		seekTimebar.setMax(100);
		seekTimebar.setProgress(0);
		// Falls back to the not-connected text when no device name is available; the name is
		// shortened to 14 characters plus "...".
		String uuid = SearchDeviceService.GetDeviceName();
		if (uuid == null) {
			uuid = this.getText(R.string.connect_no).toString();
		}
		TextView textView2 = (TextView) this.findViewById(R.id.Hint02);
		textView2.setText(getString(R.string.already_connect_to)
				+ getSubName(uuid, 14));

		// These touch listeners only swap the background of the surrounding layout for pressed and
		// released; they return false so the button's click listener still runs.
		prevplaybutton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						buttonLayout1.setBackgroundResource(R.drawable.button_n2);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout1.setBackgroundResource(R.drawable.button_n);

				} else {

					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout1.setBackgroundResource(R.drawable.ctl_port);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout1
								.setBackgroundResource(R.drawable.y_ctl_port);

				}
				return false;
			}

		});
		playId.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout2.setBackgroundResource(R.drawable.button_n2);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout2.setBackgroundResource(R.drawable.button_n);

				} else {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout2.setBackgroundResource(R.drawable.ctl_port);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout2
								.setBackgroundResource(R.drawable.y_ctl_port);

				}

				return false;
			}

		});
		nextplaybutton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout3.setBackgroundResource(R.drawable.button_n2);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout3.setBackgroundResource(R.drawable.button_n);

				} else {

					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout3.setBackgroundResource(R.drawable.ctl_port);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout3
								.setBackgroundResource(R.drawable.y_ctl_port);

				}

				return false;
			}

		});
		tvVolumeId.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout4.setBackgroundResource(R.drawable.button_n2);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout4.setBackgroundResource(R.drawable.button_n);

				} else {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout4.setBackgroundResource(R.drawable.ctl_port);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout4
								.setBackgroundResource(R.drawable.y_ctl_port);

				}

				return false;
			}

		});
		playtype.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout5.setBackgroundResource(R.drawable.button_n2);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout5.setBackgroundResource(R.drawable.button_n);

				} else {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout5.setBackgroundResource(R.drawable.ctl_port);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout5
								.setBackgroundResource(R.drawable.y_ctl_port);
				}

				return false;
			}

		});
		stopId.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout6.setBackgroundResource(R.drawable.button_n2);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout6.setBackgroundResource(R.drawable.button_n);

				} else {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout6.setBackgroundResource(R.drawable.ctl_port);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout6
								.setBackgroundResource(R.drawable.y_ctl_port);

				}

				return false;
			}

		});
		sendToTvButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (island) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout7.setBackgroundResource(R.drawable.button_n2);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout7.setBackgroundResource(R.drawable.button_n);

				} else {
					if (event.getAction() == MotionEvent.ACTION_UP)
						buttonLayout7
								.setBackgroundResource(R.drawable.ctl_port1);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						buttonLayout7
								.setBackgroundResource(R.drawable.y_ctl_prot1);

				}

				return false;
			}

		});
		titleview.setText(title);
		tvVolumeId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSoundShow) {
					linearLayout1_green.setVisibility(View.GONE);

				} else {

					linearLayout1_green.setVisibility(View.VISIBLE);
					hideControllerDelay();

				}
				// Flips isSoundShow after the visibility change so the next tap does the opposite.
				isSoundShow = !isSoundShow ? true : false;
			}

		});

		// Without rmc no click, play or seek listener is bound, so the controls stay inert.
		if (SendFile2TV_DLNA.rmc == null) {
			System.out.println("MediaControl handle is null!");
		} else {

			stopId.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					new Release_res().start();
					Log.v("zxs", "Stop button is clicked");
					PlayControl_DLNA.this.finish();
				}

			});

			// Folder mode: music disables the play-all and send buttons; pictures also disable
			// play, volume and stop, hide the time labels and bar, and show a thumbnail of path +
			// "/" + title.
			if (type.equals("folder")) {
				if (media_type.equals("music")) {

					playtype.setImageResource(R.drawable.play_all_hu);
					sendToTvButton.setImageResource(R.drawable.sendtotv_hu);
					playtype.setEnabled(false);
					sendToTvButton.setEnabled(false);
					TextView textv = (TextView) this.findViewById(R.id.songer);
					textv.setVisibility(8);
				} else if (media_type.contains("picture")) {

					playtype.setImageResource(R.drawable.play_all_hu);
					sendToTvButton.setImageResource(R.drawable.sendtotv_hu);
					playId.setImageResource(R.drawable.pause_hu);
					tvVolumeId.setImageResource(R.drawable.vios_hu);
					playtype.setImageResource(R.drawable.play_all_hu);

					stopId.setImageResource(R.drawable.playlist_hu);
					playtype.setEnabled(false);
					sendToTvButton.setEnabled(false);
					playId.setEnabled(false);
					tvVolumeId.setEnabled(false);
					playtype.setEnabled(false);
					stopId.setEnabled(false);
					TextView textv = (TextView) this.findViewById(R.id.songer);
					textv.setVisibility(8);

					TextView time01 = (TextView) this.findViewById(R.id.time01);
					time01.setVisibility(8);

					TextView time02 = (TextView) this.findViewById(R.id.time02);
					time02.setVisibility(8);
					SeekBar sb = (SeekBar) this.findViewById(R.id.seekbar);
					sb.setVisibility(8);
					pictureView = (ImageView) findViewById(R.id.sendtotvImageView);
					String path1 = path + "/" + title;
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path1, option);
					option.inJustDecodeBounds = false;
					int b = option.outHeight / 100;
					if (b <= 0)
						b = 1;
					option.inSampleSize = b;
					Bitmap bm = BitmapFactory.decodeFile(path1, option);
					pictureView.setImageBitmap(bm);
					pictureView.setVisibility(ImageView.VISIBLE);
				} else {
					// 处理其它的文档
					TextView textv = (TextView) this.findViewById(R.id.songer);
					textv.setVisibility(8);
					playtype.setImageResource(R.drawable.play_all_hu);
					sendToTvButton.setImageResource(R.drawable.sendtotv_hu);

					playtype.setImageResource(R.drawable.play_all_hu);
					playtype.setEnabled(false);
					sendToTvButton.setEnabled(false);
					playtype.setEnabled(false);
				}
			}
			// Single-file mode: the "_share" variants grey out next and previous, while plain
			// items keep them active.
			if (type.equals("file")) {
				// 处理上一首下一首按钮的灰度化
				if (media_type.contains("music")) {
					if (media_type.contains("music_share")) {

						nextplaybutton.setImageResource(R.drawable.next_hu);
						prevplaybutton.setImageResource(R.drawable.last_hu);

						prevplaybutton.setEnabled(false);
						nextplaybutton.setEnabled(false);

					} else {
						nextplaybutton.setImageResource(R.drawable.next);
						prevplaybutton.setImageResource(R.drawable.last);

					}
					playtype.setImageResource(R.drawable.play_all_hu);
					sendToTvButton.setImageResource(R.drawable.sendtotv_hu);
					playtype.setEnabled(false);
					sendToTvButton.setEnabled(false);
					TextView textv = (TextView) this.findViewById(R.id.songer);
					textv.setVisibility(8);
				} else if (media_type.contains("picture")) {

					if (media_type.contains("picture_share")) {
						nextplaybutton.setImageResource(R.drawable.next_hu);
						prevplaybutton.setImageResource(R.drawable.last_hu);

						prevplaybutton.setEnabled(false);
						nextplaybutton.setEnabled(false);
					} else {

						nextplaybutton.setImageResource(R.drawable.next);
						prevplaybutton.setImageResource(R.drawable.last);
					}
					playtype.setImageResource(R.drawable.play_all_hu);
					sendToTvButton.setImageResource(R.drawable.sendtotv_hu);
					playId.setImageResource(R.drawable.pause_hu);
					tvVolumeId.setImageResource(R.drawable.vios_hu);
					playtype.setImageResource(R.drawable.play_all_hu);
					stopId.setImageResource(R.drawable.playlist_hu);
					playtype.setEnabled(false);
					sendToTvButton.setEnabled(false);
					playId.setEnabled(false);
					tvVolumeId.setEnabled(false);
					playtype.setEnabled(false);
					stopId.setEnabled(false);
					TextView textv = (TextView) this.findViewById(R.id.songer);
					textv.setVisibility(8);

					TextView time01 = (TextView) this.findViewById(R.id.time01);
					time01.setVisibility(8);

					TextView time02 = (TextView) this.findViewById(R.id.time02);
					time02.setVisibility(8);
					SeekBar sb = (SeekBar) this.findViewById(R.id.seekbar);
					sb.setVisibility(8);
					pictureView = (ImageView) findViewById(R.id.sendtotvImageView);
					String path1 = path + "/" + title;
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path1, option);
					option.inJustDecodeBounds = false;
					int b = option.outHeight / 100;
					if (b <= 0)
						b = 1;
					option.inSampleSize = b;
					Bitmap bm = BitmapFactory.decodeFile(path1, option);
					pictureView.setImageBitmap(bm);
					pictureView.setVisibility(ImageView.VISIBLE);
				} else {
					// Matched as "vido_share" as it stands, alongside "online_movie"; both grey
					// out next and previous.
					if (media_type.contains("vido_share")||media_type.contains("online_movie")) {
						nextplaybutton.setImageResource(R.drawable.next_hu);
						prevplaybutton.setImageResource(R.drawable.last_hu);

						prevplaybutton.setEnabled(false);
						nextplaybutton.setEnabled(false);
					}
					// 处理其它的文档
					else {
						nextplaybutton.setImageResource(R.drawable.next);
						prevplaybutton.setImageResource(R.drawable.last);
					}
					TextView textv = (TextView) this.findViewById(R.id.songer);
					textv.setVisibility(8);
					playtype.setImageResource(R.drawable.play_all_hu);
					sendToTvButton.setImageResource(R.drawable.sendtotv_hu);

					playtype.setImageResource(R.drawable.play_all_hu);
					playtype.setEnabled(false);
					sendToTvButton.setEnabled(false);
					playtype.setEnabled(false);
				}

			}
			// Pending next and previous runnables are cancelled first, so quick taps collapse into
			// one change 1200 ms after the last tap.
			nextplaybutton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					if (!prevplaybutton.isEnabled()) {
						prevplaybutton.setEnabled(true);
						prevplaybutton.setImageResource(R.drawable.last);
					}

					myhandler.removeCallbacks(prev_runnable);
					myhandler.removeCallbacks(next_runnable);
					int ret1 = SendFile2TV_DLNA.hasnext();
					// Clearing the exit flag stops the current polling loop before the renderer
					// changes item; the title and picture are updated at once and the renderer
					// call follows after the delay.
					if (ret1 == 1) {
						setThreadExitflag(false);
						playbackHandler.removeMessages(changeTitle);
						Message m = Message.obtain(playbackHandler,
								changeTitle);
						playbackHandler.sendMessage(m);
						if (media_type.contains("picture")) {
							playbackHandler.removeMessages(changeBitmap);
							Message m1 = Message.obtain(playbackHandler,
									changeBitmap);
							playbackHandler.sendMessage(m1);
						}
						myhandler.postDelayed(next_runnable, 1200);

					} else {
						if (media_type.contains("picture")) {
							playbackHandler.removeMessages(NonextImg);
							Message m = Message.obtain(playbackHandler,
									NonextImg);
							playbackHandler.sendMessage(m);
						}

						if (media_type.contains("music")) {
							playbackHandler.removeMessages(NonextMusic);
							Message m = Message.obtain(playbackHandler,
									NonextMusic);
							playbackHandler.sendMessage(m);
						}
						if (media_type.contains("movie")) {
							playbackHandler.removeMessages(NonextMovie);
							Message m = Message.obtain(playbackHandler,
									NonextMovie);
							playbackHandler.sendMessage(m);

						}
						playbackHandler.removeMessages(lockNextButton);
						Message m = Message.obtain(playbackHandler,
								lockNextButton);
						playbackHandler.sendMessage(m);
						if (!SendFile2TV_DLNA.playingPath
								.equals(SendFile2TV_DLNA.DL.getLast().value
										.toString()))
							myhandler.postDelayed(next_runnable, 1200);
					}

				}
			});
			// Mirror of the next handler, using hasprev, the previous-type toasts, lockPrevButton
			// and DL.getHead().
			prevplaybutton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					if (!nextplaybutton.isEnabled()) {
						nextplaybutton.setEnabled(true);
						nextplaybutton.setImageResource(R.drawable.next);
					}

					myhandler.removeCallbacks(prev_runnable);
					myhandler.removeCallbacks(next_runnable);
					int ret1 = SendFile2TV_DLNA.hasprev();
					if (ret1 == 1) {
						setThreadExitflag(false);
						playbackHandler.removeMessages(changeTitle);
						Message m = Message.obtain(playbackHandler,
								changeTitle);
						playbackHandler.sendMessage(m);
						if (media_type.contains("picture")) {
							playbackHandler.removeMessages(changeBitmap);
							Message m1 = Message.obtain(playbackHandler,
									changeBitmap);
							playbackHandler.sendMessage(m1);
						}
						myhandler.postDelayed(prev_runnable, 1200);

					} else {

						if (media_type.contains("picture")) {
							playbackHandler.removeMessages(NoprevImg);
							Message m = Message.obtain(playbackHandler,
									NoprevImg);
							playbackHandler.sendMessage(m);
						}
						if (media_type.contains("music")) {

							playbackHandler.removeMessages(NoprevMusic);
							Message m = Message.obtain(playbackHandler,
									NoprevMusic);
							playbackHandler.sendMessage(m);
						}
						if (media_type.contains("movie")) {

							playbackHandler.removeMessages(NoprevMovie);
							Message m = Message.obtain(playbackHandler,
									NoprevMovie);
							playbackHandler.sendMessage(m);

						}

						playbackHandler.removeMessages(lockPrevButton);
						Message m = Message.obtain(playbackHandler,
								lockPrevButton);
						playbackHandler.sendMessage(m);
						if (!SendFile2TV_DLNA.playingPath
								.equals(SendFile2TV_DLNA.DL.getHead().value
										.toString()))
							myhandler.postDelayed(prev_runnable, 1200);
					}

				}

			});

			playId.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The icon and ispause flip on every tap whatever the rmc call returns.
					if (ispause == false) {
						SendFile2TV_DLNA.rmc.pause(renderer_uuid);
						playId.setBackgroundResource(R.drawable.start);
						ispause = true;
					} else {
						SendFile2TV_DLNA.rmc.play(renderer_uuid);
						playId.setBackgroundResource(R.drawable.pause);
						ispause = false;
					}
				}
			});

			// Replaces the listener set in onCreate with one of the same behaviour, and is bound
			// again after each rotation.
			seekBarListener = new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					isseeking = true;
				}

				public void onStopTrackingTouch(SeekBar sb) {
					Progressshow.setMessage(PlayControl_DLNA.this
							.getString(R.string.tips_DataCaching));
					Progressshow.show();
					int pos = seekTimebar.getProgress();
					seekto = (TotalTime * pos) / 100;
					myhandler.post(seekRun);

				}

			};

			seekTimebar.setOnSeekBarChangeListener(seekBarListener);

		}

	}

	/**
	 * A shake towards the next item does what the next button does. Returns 1 when there was a
	 * next item, as PlayControl's playNext does.
	 */
	private int playNext() {
		// ret is read before performClick, so it reflects the item playing when the shake came.
		int ret = SendFile2TV_DLNA.DL.hasNext(SendFile2TV_DLNA.current) ? 1 : 0;
		nextplaybutton.performClick();
		return ret;
	}

	private void playPrev() {
		prevplaybutton.performClick();
	}

	/**
	 * Used when a volume drag ends, so the panel does not vanish while a volume change is being
	 * sent.
	 */
	private void cancelDelayHide() {
		playbackHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * Queues HIDE_CONTROLER, which hides the volume panel 6868 ms later unless cancelled first.
	 */
	private void hideControllerDelay() {
		playbackHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	// 此进程里的上一首下一首播放功能也调用了
	private void showWarning(int type, int time) {
		// state 0 shows the dialog for time seconds; state 1 waits for the renderer to start. Each
		// call starts a new thread.
		new GetPlayStateThread(type, time).start();

	}

	/**
	 * Runs on its own thread with a Looper, because ShowMessage creates a Toast here and
	 * Toast.makeText needs a Looper on the calling thread.
	 */
	class GetPlayStateThread extends Thread {
		int state;
		int time;

		public GetPlayStateThread(int state, int time) {
			this.state = state;
			this.time = time;
		}

		public void run() {
			Looper.prepare();
			// 显示加载界面，指定秒数后自动解除
			if (state == 0) {
				// For state 0, time whole seconds pass (20 seconds when time is 20) before
				// closeplay is queued; an interrupt only cuts short the current sleep.
				for (int i = 0; i < time; i++) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				playbackHandler.removeMessages(closeplay);
				Message m = Message.obtain(playbackHandler, closeplay);
				playbackHandler.sendMessage(m);
				return;

			}
			// 上一首、下一首播放时的界面提示，等待渲染器开始播放
			if (state == 1) {
				// 等待时间比较长

				for (int i = 0; i <= 25; i++) { // on to the time-out at poll 25
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Polled once a second. Example: for pictures the dialog closes at i == 1,
					// about two seconds in, even if the renderer never reports state 1.
					int playstatus = SendFile2TV_DLNA.rmc
							.getPlayState(renderer_uuid);

					if (playstatus == 1
							|| (media_type.contains("picture") && i == 1)) {

						playbackHandler.removeMessages(closeplay);
						Message m = Message.obtain(playbackHandler, closeplay);
						playbackHandler.sendMessage(m);
						Log.v("zxs", "close loading dialog");
						// Spins until the old polling loop has been told to stop (next, previous
						// and Release_res clear the flag), then claims the flag for the
						// MainControlThread it starts.
						while (getThreadExitfalg() == true) {
						}
						setThreadExitflag(true);
						(new MainControlThread()).start();
						return;
					}
					// At about 24 seconds the dialog is closed while polling goes on; at about 26
					// seconds the renderer is stopped, the time-out toast shows and the screen
					// closes.
					if (i == 23) {

						playbackHandler.removeMessages(closeplay);
						Message m = Message.obtain(playbackHandler, closeplay);
						playbackHandler.sendMessage(m);

					}

					if (i == 25) {

						SendFile2TV_DLNA.rmc.stop(renderer_uuid);
						
						ShowMessage(getApplicationContext().getString(R.string.time_out));
						Log.v("zxs", "time out,stop");
						PlayControl_DLNA.this.finish();
						return;
					}

				}

			}

			Looper.loop();
		}
	}

	/**
	 * Both accessors lock the static mOnlyOneThread, so the flag is read and written under a lock
	 * shared by every instance of this class.
	 */
	private boolean getThreadExitfalg() {
		synchronized (mOnlyOneThread) {
			return exit_flag;
		}
	}

	private void setThreadExitflag(boolean exitflag) {
		synchronized (mOnlyOneThread) {
			exit_flag = exitflag;
		}
	}

	/**
	 * Polls the renderer in a loop with no sleep between normal passes while the exit flag is
	 * true; the first stop or error it sees sends its message and leaves the loop.
	 */
	class MainControlThread extends Thread {
		public MainControlThread() {
		}

		@Override
		public void run() {
			while (PlayControl_DLNA.this.getThreadExitfalg() == true) {

				try {
					// Duration is requested only until a positive value comes back; pictures skip
					// duration and position entirely.
					if (TotalTime <= 0 && !media_type.contains("picture")) {
						TotalTime = SendFile2TV_DLNA.rmc
								.getMediaDuration(renderer_uuid);// 音频或视频的长度
					}
					if (!media_type.contains("picture")) {
						Curtime = SendFile2TV_DLNA.rmc
								.getCurPlayPosition(renderer_uuid);// 获得当前播放时间

						// Example: Curtime 90000 of TotalTime 360000 gives (90000 * 100) / 360000
						// = 25 percent. Zero or negative values leave intCounter as it was.
						if (TotalTime > 0 && Curtime > 0)
							intCounter = (int) ((Curtime * 100) / TotalTime);
						if (Curtime == 0)
							Log.v("zxs", "curTime==0");
					}
					playstatus = SendFile2TV_DLNA.rmc
							.getPlayState(renderer_uuid);
					String CurrentTransportActions = SendFile2TV_DLNA.rmc
							.getCurrentTransportActions(renderer_uuid);
					// The "STOP" transport action is checked before the play state, so it wins
					// when both would apply.
					if (CurrentTransportActions != null
							&& CurrentTransportActions.equals("STOP")) {
						Message m = new Message();
						PlayControl_DLNA.this.setThreadExitflag(false);
						m.what = PlayControl_DLNA.TV_STOP_NOTIFIER;
						Log.v("zxs", "CURTRANSACTION_STOP");
						myMessageHandler.sendMessage(m);
					} else if (playstatus == 2
							&& !media_type.equals("picture_folder")) {
						setThreadExitflag(false);
						Log.v("zxs", "OPERATION_STATE_STOPPED");
						Message m = new Message();
						m.what = PlayControl_DLNA.GUI_STOP_NOTIFIER;
						myMessageHandler.sendMessage(m);
					} else if (playstatus == -2010 || playstatus == -4) {
						Thread.sleep(1000);
						playstatus = SendFile2TV_DLNA.rmc
								.getPlayState(renderer_uuid);
						if (playstatus == -2010 || playstatus == -4) {
							playstatus = SendFile2TV_DLNA.rmc
									.getPlayState(renderer_uuid);
							if (playstatus == -2010 || playstatus == -4) {
								// A Looper is prepared because ShowMessage builds a Toast on this
								// thread; Looper.loop then blocks this thread.
								Looper.prepare();
							
								Log.v("zxs",
										"upnp or net error!");
								ShowMessage(getString(R.string.net_err));
								new Release_res().start();

								PlayControl_DLNA.this.finish();
								Looper.loop();
							}
						}
					} else {
						// Normal progress: a refresh is sent for timed media and polling goes on;
						// pictures just keep polling.
						if (!media_type.contains("picture")) {
							Message m = new Message();

							m.what = GUI_THREADING_NOTIFIER;
							myMessageHandler.sendMessage(m);
						}
						continue;
					}
					// 停止、出错等情况处理后退出轮询
					break;

				} catch (Exception e) {
					// An exception from any rmc call is printed and polling goes on while the flag
					// stays true.
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Shows its own dialog on a thread with its own Looper; the Handler it stores in
	 * interruptHandle dismisses that dialog when any message arrives.
	 */
	class WaitTimeThread extends Thread {
		String message;

		public WaitTimeThread(String m) {
			this.message = m;
		}

		@Override
		public void run() {

			Looper.prepare();
			final ProgressDialog waitDialog = new ProgressDialog(
					PlayControl_DLNA.this);
			waitDialog.setMessage(message);
			waitDialog.show();
			interruptHandle = new Handler() {
				public void handleMessage(Message msg) {
					waitDialog.dismiss();
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Blocks the calling thread for time milliseconds and then closes the WaitTimeThread dialog
	 * through interruptHandle.
	 */
	private void SleepTime(int time, String m) {
		new WaitTimeThread(m).start();
		long millis = time;
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		interruptHandle.sendEmptyMessage(0);
	}

	// 实现文字转化
	private String timeFormat(long time) {
		// Example: 3725000 ms is 3725 s, giving 1 hour, 62 % 60 = 2 minutes and 5 seconds, shown
		// as "01:02:05"; each part below 10 gets a leading zero.
		int hour = (int) time / 1000 / 60 / 60;
		int min = (int) time / 1000 / 60 % 60;
		int sec = (int) time / 1000 % 60;
		String str_hour;
		String str_min;
		String str_sec;

		if (hour < 10) {
			str_hour = "0" + hour;
		} else {
			str_hour = hour + "";
		}
		if (min < 10) {
			str_min = "0" + min;
		} else {
			str_min = min + "";
		}
		if (sec < 10) {
			str_sec = "0" + sec;
		} else {
			str_sec = sec + "";
		}

		return (str_hour + ":" + str_min + ":" + str_sec);
	}

	/**
	 * Hours are dropped and minutes taken modulo 60, so 3725000 ms shows as "02:05".
	 */
	private String timeFormat_m(long time) {
		int min = (int) time / 1000 / 60 % 60;
		int sec = (int) time / 1000 % 60;
		String str_min;
		String str_sec;

		if (min < 10) {
			str_min = "0" + min;
		} else {
			str_min = min + "";
		}
		if (sec < 10) {
			str_sec = "0" + sec;
		} else {
			str_sec = sec + "";
		}

		return (str_min + ":" + str_sec);
	}

	/**
	 * Null or negative n gives a single space; n of 0 leaves the name whole; otherwise names
	 * longer than n are cut, for example a 20-character name with n 14 becomes its first 14
	 * characters plus "...".
	 */
	private String getSubName(String name, int n) {

		if (name == null || n < 0)
			name = " ";
		else if (n != 0 && n < name.length()) {
			name = name.substring(0, n) + "...";
		}
		return name;
	}

	

	@Override
	protected void onResume() {
		// The shake listener is registered only while the screen is in front; onPause unregisters
		// it.
		if(BrowseActivity.mShakeDetector!=null)
		BrowseActivity.mShakeDetector.registerOnShakeListener(listener);
		// The connected-device label is rebuilt on each resume, in case the connection changed
		// while the screen was away.
		String uuid = SearchDeviceService.GetDeviceName();
		if (uuid == null) {
			uuid = this.getText(R.string.connect_no).toString();
		}
		TextView textView2 = (TextView) this.findViewById(R.id.Hint02);
		textView2.setText(getString(R.string.already_connect_to)
				+ getSubName(uuid, 14));
		PowerManager powermanager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A new wake lock is made and taken on each resume and released in onPause, so the screen
		// stays bright while this screen is shown.
		wl = powermanager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
		wl.acquire();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When either type or media_type contains "share", shareActivity.share is finished
		// whenever this screen pauses.
		if(type.contains("share")||media_type.contains("share")){
			shareActivity.share.finish();
		}
		if (wl != null)
			wl.release();
		if (vibrator != null)
			vibrator.cancel();
		if(BrowseActivity.mShakeDetector!=null)
		BrowseActivity.mShakeDetector.unregisterOnShakeListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back press (repeat count 0) stops the renderer and closes; the event is
		// then consumed so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.v("zxs", "Back Button is clicked");
			new Release_res().start();
			PlayControl_DLNA.this.finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Lock object for exit_flag; being static, it is shared by every instance of this class.
	 */
	private static byte[] mOnlyOneThread = new byte[0];

	public void updateVolume(int index) {
		// Maps the 0 to 15 bar back to 0 to 100 with integer division: 7 gives 700 / 15 = 46, and
		// 15 gives 100.
		SendFile2TV_DLNA.rmc.setVolume(renderer_uuid, (index * 100) / 15);
	}

	/**
	 * Builds the Toast on the calling thread, so worker threads that call it prepare a Looper
	 * first.
	 */
	private void ShowMessage(String s) {
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.cancel();
		toast.show();

	}

	/**
	 * PlayNext returning 1 means the renderer switched: the time counters are reset for music and
	 * movies so the duration is read again, and a new wait thread starts; -1 closes the dialog and
	 * shows the picture-too-large toast.
	 */
	private class NextPlayThread extends Thread {
		public void run() {
			int ret = SendFile2TV_DLNA.PlayNext(media_type);
			if (1 == ret) {

				isShouldPlayNext = true;
				prevOrNext = false;
				if (media_type.contains("picture")) {
					showWarning(1, 20);

				}
				if (media_type.contains("music")) {

					intCounter = 0;
					TotalTime = 0;
					Curtime = 0;
					showWarning(1, 20);

				}
				if (media_type.contains("movie")) {

					intCounter = 0;
					TotalTime = 0;
					Curtime = 0;
					showWarning(1, 20);
				}

			}
			if (-1 == ret) {
				playbackHandler.removeMessages(closeplay);
				Message m1 = Message.obtain(playbackHandler, closeplay);
				playbackHandler.sendMessage(m1);
				playbackHandler.removeMessages(showMessage);
				Message m2 = Message.obtain(playbackHandler, showMessage);
				playbackHandler.sendMessage(m2);
			}
		}
	}

	/**
	 * Mirror of NextPlayThread using PlayPrev.
	 */
	private class PrevPlayThread extends Thread {
		public void run() {

			int ret = SendFile2TV_DLNA.PlayPrev(media_type);
			if (1 == ret) {

				isShouldPlayNext = true;
				prevOrNext = false;

				if (media_type.contains("picture")) {
					showWarning(1, 20);
				}
				if (media_type.contains("music")) {

					intCounter = 0;
					TotalTime = 0;
					Curtime = 0;
					showWarning(1, 20);

				}
				if (media_type.contains("movie")) {

					intCounter = 0;
					TotalTime = 0;
					Curtime = 0;
					showWarning(1, 20);
				}
			}

			if (-1 == ret) {
				playbackHandler.removeMessages(closeplay);
				Message m1 = Message.obtain(playbackHandler, closeplay);
				playbackHandler.sendMessage(m1);
				playbackHandler.removeMessages(showMessage);
				Message m2 = Message.obtain(playbackHandler, showMessage);
				playbackHandler.sendMessage(m2);
			}
		}
	}

	/**
	 * Defaults to landscape until onCreate or onConfigurationChanged reads the real orientation.
	 */
	private boolean island = true;
	/**
	 * Compares the x at touch-down with the last x seen. Example: down at 200 and up at 300 gives
	 * 100 > 60, a swipe to the right, which goes to the previous item; up at 120 gives 80 the
	 * other way, which goes to the next. Returning true keeps the up event coming to this
	 * listener.
	 */
	private View.OnTouchListener swipeListener =new View.OnTouchListener(){  
		
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
            int action = event.getAction();  
            float lastX = event.getX(); 
            float lastY = event.getY();
            switch(action){  
                case MotionEvent.ACTION_DOWN:  
                    downX = lastX;  
                    break;  
              
                case MotionEvent.ACTION_UP:  
                	
                	upX = lastX;  
                	if((upX - downX)>60){
                		// Share and online-movie items ignore swipes, as their next and previous
                		// buttons are greyed out.
                		if(media_type.contains("share")||media_type.contains("online_movie")){
                			return false;
                		}else{
                if(!nextplaybutton.isEnabled()){
                	nextplaybutton.setEnabled(true);
                	nextplaybutton.setImageResource(R.drawable.next);
                }
                
				myhandler.removeCallbacks(prev_runnable);
				myhandler.removeCallbacks(next_runnable);
				// Same steps as the previous button's click handler: cancel pending changes, check
				// hasprev, update the title now and schedule the change 1200 ms later.
				int ret1 = SendFile2TV_DLNA.hasprev();
				if (ret1 == 1) {                            	
					setThreadExitflag(false);
					playbackHandler.removeMessages(changeTitle);
					Message m = Message.obtain(playbackHandler, changeTitle);
					playbackHandler.sendMessage(m);
					if (media_type.contains("picture")) {
						playbackHandler.removeMessages(changeBitmap);
						Message m1 = Message.obtain(playbackHandler,
								changeBitmap);
						playbackHandler.sendMessage(m1);
					}
                    myhandler.postDelayed(prev_runnable, 1200);   
				}else{
					if (media_type.contains("picture")) {

						playbackHandler.removeMessages(NoprevImg);
						Message m = Message.obtain(playbackHandler, NoprevImg);
						playbackHandler.sendMessage(m);
					}
					if (media_type.contains("music")) {
						playbackHandler.removeMessages(NoprevMusic);
						Message m = Message
								.obtain(playbackHandler, NoprevMusic);
						playbackHandler.sendMessage(m);
					}
					if (media_type.contains("movie")) {

						playbackHandler.removeMessages(NoprevMovie);
						Message m = Message
								.obtain(playbackHandler, NoprevMovie);
						playbackHandler.sendMessage(m);

					}
					playbackHandler.removeMessages(lockPrevButton);
					Message m = Message.obtain(playbackHandler, lockPrevButton);
					playbackHandler.sendMessage(m);
					if (!SendFile2TV_DLNA.playingPath
							.equals(SendFile2TV_DLNA.DL.getHead().value.toString()))
						myhandler.postDelayed(prev_runnable, 1200);
				}
                            		
                	}
                	}
                	if((downX-upX)>60){
                		if(!media_type.contains("share")&&!media_type.contains("online_movie")){
                    if(!prevplaybutton.isEnabled()){
                    	prevplaybutton.setEnabled(true);
                    	prevplaybutton.setImageResource(R.drawable.last);
                    }
                    
                 
                    
				myhandler.removeCallbacks(prev_runnable);
				myhandler.removeCallbacks(next_runnable);
				// Same steps as the next button's click handler, ending with the same check
				// against DL.getLast() before scheduling.
				int ret1 = SendFile2TV_DLNA.hasnext();
				if (ret1 == 1) {
					setThreadExitflag(false);
					playbackHandler.removeMessages(changeTitle);
					Message m = Message.obtain(playbackHandler, changeTitle);
					playbackHandler.sendMessage(m);
					if (media_type.contains("picture")) {
						playbackHandler.removeMessages(changeBitmap);
						Message m1 = Message.obtain(playbackHandler,
								changeBitmap);
						playbackHandler.sendMessage(m1);
					}
                    myhandler.postDelayed(next_runnable, 1200);   
				}else{
					if (media_type.contains("picture")) {
						playbackHandler.removeMessages(NonextImg);
						Message m = Message.obtain(playbackHandler, NonextImg);
						playbackHandler.sendMessage(m);
					}
					
					if (media_type.contains("music")) {
						playbackHandler.removeMessages(NonextMusic);
						Message m = Message
								.obtain(playbackHandler, NonextMusic);
						playbackHandler.sendMessage(m);
					}
					if (media_type.contains("movie")) {
						playbackHandler.removeMessages(NonextMovie);
						Message m = Message
								.obtain(playbackHandler, NonextMovie);
						playbackHandler.sendMessage(m);

					}
					playbackHandler.removeMessages(lockNextButton);
					Message m = Message.obtain(playbackHandler, lockNextButton);
					playbackHandler.sendMessage(m);
					if (!SendFile2TV_DLNA.playingPath
							.equals(SendFile2TV_DLNA.DL.getLast().value.toString()))
						myhandler.postDelayed(next_runnable, 1200);
				}
                	}else{
                		return false;
                	}
				}
                	break;

                case MotionEvent.ACTION_MOVE:
                    // Moves update upX so the last position is known, but only the values at down
                    // and up decide the swipe.
                    upX = lastX;
                    break;
                	
                default:  
                    break;  
            }  
              
            return true;  
        }  
    };

}
