/*
 * Android activity that remote-controls one media item, or a folder of items, being played on a
 * connected device, by sending numbered commands through MainService.sendCommand. onCreate reads
 * the item from the intent extras, shows the shared progress dialog and starts GetPlayStateThread,
 * which polls until the static playstatus reads "PLAYING" and then starts MainControlThread.
 * MainControlThread polls once a second and posts to myMessageHandler, which refreshes the time
 * labels and seek bar or ends the activity. Next and previous requests from buttons, swipes and
 * shakes first ask SendFile2TV.hasnext or hasprev, then post next_runnable or prev_runnable, which
 * route through hdtt to NextPlayThread or PrevPlayThread. playstatus is only read in this class,
 * and TotalTime, Curtime and mVolume are public statics shared with the rest of the program.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import tcl.smart.share.browse.music.SoundView;

public class PlayControl extends Activity {
	static Context context = null;
	String title;
	String type = null;
	String path = null;
	String media_type = null;
	/**
	 * ispause is this screen's belief about the pause state; ispauseStatusChanged is set after a
	 * user toggle so that MainControlThread skips one correction of the play button from the
	 * polled status.
	 */
	boolean ispause = false;
	boolean ispauseStatusChanged = false;
	private ImageButton playtype,stopId, nextplaybutton, prevplaybutton, playId,tv;
	ImageButton tvVolumeId;
	/**
	 * Both values are in milliseconds, since timeFormat divides by 1000 to get seconds; both are
	 * reset to 0 whenever a new item starts.
	 */
	public static long TotalTime = 0,Curtime=0;
	/**
	 * dx and ux hold the x position of the finger at ACTION_DOWN and at the last MOVE or UP, for
	 * the swipe check in tl.
	 */
	private float dx,ux;
	private float dy,uy;
	/**
	 * Zero-length array used only as the monitor for exit_flag in setThreadExitflag and
	 * getThreadExitfalg.
	 */
	private static byte[] mOnlyOneThread = new byte[0];

	String renderer_uuid;

	/**
	 * Compared against "PLAYING", "PAUSED_PLAYBACK", "STOPPED" and "ERROR_OCCURRED"; volatile so
	 * the polling threads see a new value on each read.
	 */
	public static volatile String playstatus = "";

	/**
	 * Cleared by GetPlayStateThread when polling starts; once it is true, MainControlThread tears
	 * down the threads and finishes the activity.
	 */
	public static boolean isPlayerExit = false;

	/**
	 * Volume on a 0 to 100 scale; the volume bar shows it on 0 to 15 as mVolume * 15 / 100, so 60
	 * becomes 9.
	 */
	public static int mVolume = 0;

	long CurPlayPosition;

	/**
	 * Playback progress as a whole percent from 0 to 100, computed by MainControlThread and pushed
	 * into seekTimebar.
	 */
	public int intCounter = 0;
	/**
	 * Stays true until the first MainControlThread has been started by GetPlayStateThread.
	 */
	private boolean isFirst = true;
	
	PowerManager.WakeLock wakeLock;
	private LinearLayout linearLayout1_green;
	ImageView imv;
	/**
	 * The "what" codes handled by hdtt; each value must differ from the others or two cases would
	 * collide in the switch.
	 */
	private static final int DataPreparing_showplay = 7;
	private static final int NextPicPreparing_showplay = 3;
	private static final int NextMusicPreparing_showplay = 5;
	private static final int NextMoviePreparing_showplay = 6;
	private static final int closeplay = 4;
	private static final int nextplay = 1;
	private static final int prevplay = 2;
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
	/**
	 * TIME is the delay in milliseconds after which HIDE_CONTROLER hides the volume panel.
	 */
	private static final int HIDE_CONTROLER = 1019;
	private static final int TIME = 6868;

	autoPlayImageThread autoplay = new autoPlayImageThread();
	boolean isPlayingImg = false;

	TextView titleview, totaltime, playedtime;

	private boolean exit_flag = false;

	ShakeDetector mShakeDetector ;
	
	private LinearLayout la1=null;  
	private LinearLayout la2=null;
	private LinearLayout la3=null;
	private LinearLayout la4=null;
	private LinearLayout la5=null;
	private LinearLayout la6=null;
	private LinearLayout la7=null;
	private LinearLayout music_control_layout=null; 

	
	ShakeDetector.OnShakeListener listener;
	Vibrator vt;

	/**
	 * The "what" codes handled by myMessageHandler.
	 */
	protected static final int NET_ERROR = 0X107;
	protected static final int GUI_STOP_NOTIFIER = 0x108;
	protected static final int GUI_THREADING_NOTIFIER = 0x109;
	protected static final int TV_STOP_NOTIFIER = 0x120;
	
	/**
	 * One dialog shared by every loading and switching step; next_runnable, prev_runnable and the
	 * GUI_STOP_NOTIFIER case treat "isShowing" as "a switch is already running" and drop repeated
	 * requests.
	 */
	private static ProgressDialog Progressshow;


	/**
	 * Created without a looper argument, so it runs on the thread that builds the activity, the
	 * main thread; worker threads send it messages so that all view and dialog changes happen
	 * there.
	 */
	public Handler hdtt = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case nextplay:

				// Stepping to the next item talks to the device, so it runs on a new thread
				// instead of inside the handler.
				new NextPlayThread().start();
				break;

			case prevplay:
				new PrevPlayThread().start();
				break;
			case DataPreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_DataPreparing));
				Progressshow.show();
				break;

			case NextPicPreparing_showplay:
				Progressshow
						.setMessage(getString(R.string.tips_NextPicPreparing));
				Progressshow.show();
				break;

			case NextMusicPreparing_showplay:
				Progressshow
						.setMessage(getString(R.string.tips_NextMusicPreparing));
				Progressshow.show();
				break;

			case NextMoviePreparing_showplay:
				Progressshow
						.setMessage(getString(R.string.tips_NextMoviePreparing));
				Progressshow.show();
				break;

			// Any exception from dismissing the dialog is printed and ignored, so the handler
			// keeps working.
			case closeplay:
				try {
					if (Progressshow.isShowing())
						Progressshow.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case changeTitle:
				// SendFile2TV.PlayingTitle is read here, after the hasnext or hasprev call made
				// before this message was sent.
				title = SendFile2TV.PlayingTitle;
				titleview.setText(title);
				break;

			case changeBitmap:

				// Reads only the image bounds first, then decodes with a sample size of height /
				// 100; a 1000-pixel-tall picture gives 10 and decodes at a tenth of each side,
				// while anything under 100 pixels gives 0 and is raised to 1.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(SendFile2TV.PicPath, opts);
				opts.inJustDecodeBounds = false;

				int be = (int) (opts.outHeight / (float) 100);
				if (be <= 0)
					be = 1;
				opts.inSampleSize = be;
				Bitmap bm = BitmapFactory
						.decodeFile(SendFile2TV.PicPath, opts);
				imv.setImageBitmap(bm);

				break;

			case showMessage:
				Toast.makeText(PlayControl.this.getApplicationContext(),
						PlayControl.this.getApplicationContext().getString(R.string.PicTooLarge),
						Toast.LENGTH_SHORT).show();
				break;
			case NoprevImg:
				Toast.makeText(PlayControl.this,
						getString(R.string.tips_NoAbovePic),
						Toast.LENGTH_SHORT).show();
				break;
			case NoprevMusic:
				Toast.makeText(PlayControl.this,
						getString(R.string.tips_NoAboveMusic),
						Toast.LENGTH_SHORT).show();
				break;
			case NoprevMovie:
				Toast.makeText(PlayControl.this,
						getString(R.string.tips_NoAboveMovie),
						Toast.LENGTH_SHORT).show();
				break;
			case NonextImg:
				Toast.makeText(PlayControl.this,
						getString(R.string.tips_NoNextPic),
						Toast.LENGTH_SHORT).show();
				break;
			case NonextMusic:
				Toast.makeText(PlayControl.this,
						getString(R.string.tips_NoNextMusic),
						Toast.LENGTH_SHORT).show();
				break;
			case NonextMovie:
				Toast.makeText(PlayControl.this,
						getString(R.string.tips_NoNextMovie),
						Toast.LENGTH_SHORT).show();
				break;
			// At the end of the list the next button is greyed out and disabled, and the previous
			// button is made usable again.
			case lockNextButton:
				nextplaybutton.setEnabled(false);
				nextplaybutton.setImageResource(R.drawable.next_hu);

				prevplaybutton.setEnabled(true);
				prevplaybutton.setImageResource(R.drawable.last);

				break;

			// Mirror of lockNextButton for the start of the list.
			case lockPrevButton:
				prevplaybutton.setEnabled(false);
				prevplaybutton.setImageResource(R.drawable.last_hu);
				nextplaybutton.setEnabled(true);
				nextplaybutton.setImageResource(R.drawable.next);

				break;
			// Hides the volume panel after the delay set by hideControllerDelay.
			case HIDE_CONTROLER:
				linearLayout1_green.setVisibility(View.GONE);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the main thread; when the dialog is already showing, a switch is in progress and
	 * this request is dropped, otherwise the dialog is shown and a single nextplay message is
	 * queued, with older ones removed first.
	 */
	private Runnable next_runnable = new Runnable() {
		public void run() {
			if (!Progressshow.isShowing()) {
				Progressshow.setMessage(getString(R.string.changing));
				Progressshow.show();

				hdtt.removeMessages(nextplay);
				Message m = Message.obtain(hdtt, nextplay);
				hdtt.sendMessage(m);
			}
		}
	};

	/**
	 * Same guard and flow as next_runnable, but for the previous item.
	 */
	private Runnable prev_runnable = new Runnable() {
		public void run() {
			if (!Progressshow.isShowing()) {
				Progressshow.setMessage(getString(R.string.changing));
				Progressshow.show();

				hdtt.removeMessages(prevplay);
				Message m = Message.obtain(hdtt, prevplay);
				hdtt.sendMessage(m);
			}
		}
	};

	/**
	 * Ends a seek: clearing isseeking lets GUI_THREADING_NOTIFIER move the seek bar again, then
	 * the loading dialog is closed through hdtt.
	 */
	private Runnable dismissDialog = new Runnable() {
		public void run() {
			isseeking = false;
			hdtt.removeMessages(closeplay);
			Message m = Message.obtain(hdtt, closeplay);
			hdtt.sendMessage(m);
		}
	};

	/**
	 * isseeking is true from the moment the user touches the seek bar until dismissDialog runs,
	 * and it freezes progress updates so the thumb is not pulled back.
	 */
	boolean isseeking = false;
	boolean isShouldPlayNext = false;
	boolean prevOrNext = false;
	SeekBar seekTimebar;
	private boolean isSoundShow = false;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	/**
	 * Seek target in milliseconds, written by onStopTrackingTouch just before seekRun starts.
	 */
	long seekto = 0;

	SeekBar.OnSeekBarChangeListener osbcl;

	/**
	 * Runs on its own thread because it waits on playstatus; it sends command 132 with the target
	 * time and, once playback resumes, posts dismissDialog to the main thread 1.5 s later.
	 */
	private Runnable seekRun = new Runnable() {
		public void run() {
			MainService.sendCommand(132,
					String.valueOf(seekto));
			// wait until the renderer reports playback again
			while (!playstatus.equals("PLAYING")) {
			} 
			myhandler.postDelayed(dismissDialog, 1500);
		}
	};

	/**
	 * what 1 opens ConnectActivity before releasing and finishing; what 2 only releases and
	 * finishes.
	 */
	Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(PlayControl.this, ConnectActivity.class);
				startActivity(intent);
				new Release_res().start();
				PlayControl.this.finish();
				break;
			case 2:
				new Release_res().start();
				PlayControl.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private SeekBar soundBar = null;
	private SeekBar.OnSeekBarChangeListener soundListener = null;
	/**
	 * True for landscape and false for portrait; it picks which background set the button touch
	 * listeners use.
	 */
	private boolean island = true;


	// a horizontal swipe of more than 60px switches to the previous or next item
	private View.OnTouchListener tl = new View.OnTouchListener() {
		// Only ACTION_UP decides: a finger moving right by more than 60 goes to the previous item
		// and one moving left goes to the next, so down at 100 and up at 200 gives 100 > 60 and
		// steps back; a move of 60 or less does nothing.
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dx=x;
				break;
			case MotionEvent.ACTION_MOVE:
				ux=x;
				break;
			case MotionEvent.ACTION_UP:
				ux=x;
				
				if (ux-dx > 60) {
					
					// Shared and online items have no list to step through, so the event is
					// returned unconsumed.
					if (media_type.contains("share")||media_type.contains("online_movie")) {
						 return false;
					}else {
						
						// Moving back always leaves an item after the current one, so the next
						// button is made usable again.
						if (!nextplaybutton.isEnabled()) {
							nextplaybutton.setEnabled(true);
							nextplaybutton.setImageResource(R.drawable.next);
						}
						// Any pending switch is cancelled so that only the newest request runs.
						myhandler.removeCallbacks(prev_runnable);
						myhandler.removeCallbacks(next_runnable);
						
						// hasprev returns 1 when an earlier item exists; the title, and for
						// pictures the preview, are refreshed before the switch itself runs.
						if (SendFile2TV.hasprev() == 1) {
							hdtt.removeMessages(changeTitle);
							Message m = Message.obtain(hdtt, changeTitle);
							hdtt.sendMessage(m);

							if (media_type.contains("picture")) {
								hdtt.removeMessages(changeBitmap);
								Message m1 = Message.obtain(hdtt, changeBitmap);
								hdtt.sendMessage(m1);
							}
							myhandler.postDelayed(prev_runnable, 0);

						} else {
							// No earlier item: a toast matching the media kind is shown and the
							// previous button is locked.
							if (media_type.contains("picture")) {
								hdtt.removeMessages(NoprevImg);
								Message m = Message.obtain(hdtt, NoprevImg);
								hdtt.sendMessage(m);
							}
							if (media_type.contains("music")) {
								hdtt.removeMessages(NoprevMusic);
								Message m = Message.obtain(hdtt, NoprevMusic);
								hdtt.sendMessage(m);
							}
							if (media_type.contains("movie")) {
								hdtt.removeMessages(NoprevMovie);
								Message m = Message.obtain(hdtt, NoprevMovie);
								hdtt.sendMessage(m);
							}

							hdtt.removeMessages(lockPrevButton);
							Message m = Message.obtain(hdtt, lockPrevButton);
							hdtt.sendMessage(m);

							// Even when hasprev reports none, a switch still runs when the playing
							// path is not the list head, so the head item itself can be reached.
							if (!SendFile2TV.playingPath
									.equals(SendFile2TV.DL.getHead().value
											.toString()))
								myhandler.postDelayed(prev_runnable, 0);

						}
					}

				  }
				  // Left swipe, the mirror of the branch above, stepping to the next item and
				  // checking against the list tail.
				  if (dx-ux >60)
				 {
				 if (media_type.contains("share")||media_type.contains("online_movie")) {
					return false;
				}else {
					
					if (!prevplaybutton.isEnabled()) {
						prevplaybutton.setEnabled(true);
						prevplaybutton.setImageResource(R.drawable.last);
					}
					myhandler.removeCallbacks(prev_runnable);
					myhandler.removeCallbacks(next_runnable);
					if (SendFile2TV.hasnext() == 1) {
						hdtt.removeMessages(changeTitle);
						Message m = Message.obtain(hdtt, changeTitle);
						hdtt.sendMessage(m);
						if (media_type.contains("picture")) {
							hdtt.removeMessages(changeBitmap);
							Message m1 = Message.obtain(hdtt, changeBitmap);
							hdtt.sendMessage(m1);
						}
						myhandler.postDelayed(next_runnable, 0);
					} else {
						if (media_type.contains("picture")) {
							hdtt.removeMessages(NonextImg);
							Message m = Message.obtain(hdtt, NonextImg);
							hdtt.sendMessage(m);
						}
						if (media_type.contains("music")) {
							hdtt.removeMessages(NonextMusic);
							Message m = Message.obtain(hdtt, NonextMusic);
							hdtt.sendMessage(m);
						}
						if (media_type.contains("movie")) {
							hdtt.removeMessages(NonextMovie);
							Message m = Message.obtain(hdtt, NonextMovie);
							hdtt.sendMessage(m);
						}
						hdtt.removeMessages(lockNextButton);
						Message m = Message.obtain(hdtt, lockNextButton);
						hdtt.sendMessage(m);

						if (!SendFile2TV.playingPath
								.equals(SendFile2TV.DL.getLast().value
										.toString()))
							myhandler.postDelayed(next_runnable, 0);

					}
				}
				  }
				break;
			default:
				break;
			}
			 // Returning true consumes every event the swipe logic does not hand back, so later
			 // MOVE and UP events keep arriving here.
			 return true;
		}
	};


	/**
	 * Looks up every view, resets the time labels and binds all listeners; it must run after each
	 * setContentView, since a new layout brings new view objects without listeners. It relies on
	 * type, media_type, title and path having been set from the intent.
	 */
	private void init() {

		LinearLayout llayout = (LinearLayout) findViewById(R.id.mianlayout001);
		llayout.setOnTouchListener(tl);
		LinearLayout guochi2 = (LinearLayout) findViewById(R.id.guochi2);
		guochi2.setOnTouchListener(tl);
		
		ImageView sendtotvImageView = (ImageView) findViewById(R.id.sendtotvImageView);
		sendtotvImageView.setOnTouchListener(tl);
		LinearLayout mianlayout003= (LinearLayout) findViewById(R.id.mianlayout003);
		mianlayout003.setOnTouchListener(tl);
		
		titleview = (TextView) findViewById(R.id.titile);
		totaltime = (TextView)findViewById(R.id.time02);
		playedtime = (TextView)findViewById(R.id.time01);
		
		
		// A new layout starts at zero time; TotalTime is reset too so no stale duration is shown.
		totaltime.setText("00:00");
		playedtime.setText("00:00");
		TotalTime = 0;

		stopId = (ImageButton) findViewById(R.id.playlist);
		nextplaybutton = (ImageButton) findViewById(R.id.next);
		prevplaybutton = (ImageButton) findViewById(R.id.last);
		playId = (ImageButton) findViewById(R.id.start);
		tvVolumeId = (ImageButton) findViewById(R.id.vio);
		playtype = (ImageButton) findViewById(R.id.playtype);
		tv = (ImageButton) findViewById(R.id.tv);

		// Restores the play button icon from ispause, because after a rotation the new button
		// starts with the layout's default.
		if (ispause)
			playId.setBackgroundResource(R.drawable.start);
		else
			playId.setBackgroundResource(R.drawable.pause);
		
		 la1=(LinearLayout) findViewById(R.id.Layoutbutton1);   
		 la2=(LinearLayout) findViewById(R.id.Layoutbutton2);   
		 la3=(LinearLayout) findViewById(R.id.Layoutbutton3);   
		 la4=(LinearLayout) findViewById(R.id.Layoutbutton4);   
		 la5=(LinearLayout) findViewById(R.id.Layoutbutton5);   
		 la6=(LinearLayout) findViewById(R.id.Layoutbutton6);   
		 la7=(LinearLayout) findViewById(R.id.Layoutbutton7);   
		 music_control_layout=(LinearLayout) findViewById(R.id.music_control_layout);
		 linearLayout1_green=(LinearLayout) findViewById(R.id.linearLayout1_green);
		seekTimebar = (SeekBar) findViewById(R.id.seekbar);
		
		seekTimebar.setIndeterminate(false);
		seekTimebar.setVisibility(View.VISIBLE);
		seekTimebar.setMax(100);
		seekTimebar.setProgress(0);
		
		// The connected device name is cut to 14 characters by getSubName, with a fallback text
		// when no device is known.
		String uuid = SearchDeviceService.GetDeviceName();
		if (uuid == null)
			uuid = getText(R.string.connect_no).toString();
		TextView textView2 = (TextView) findViewById(R.id.Hint02);
		textView2.setText(getString(R.string.already_connect_to)+getSubName(uuid,14));
		
		
		// The touch listeners below only swap the pressed and released backgrounds of the layout
		// around each button, using one drawable pair in landscape and another in portrait; each
		// returns false so the button's click listener still fires.
		prevplaybutton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(island){		
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
							la1.setBackgroundResource(R.drawable.button_n2);
						}
						 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
							 la1.setBackgroundResource(R.drawable.button_n);
						 }
				}else {
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
						 la1.setBackgroundResource(R.drawable.ctl_port);
						}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la1.setBackgroundResource(R.drawable.y_ctl_port);
					 }
				}
				 return false;  
				}

			});
		
		playId.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				 if(island){
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
							la2.setBackgroundResource(R.drawable.button_n2);
						}
						 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
							 la2.setBackgroundResource(R.drawable.button_n);
						 }
				 }else {
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
						 la2.setBackgroundResource(R.drawable.ctl_port);
						}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la2.setBackgroundResource(R.drawable.y_ctl_port);
					 }
				}
				 return false;  
				  
				}

			});
		
		nextplaybutton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(island){		
				 if(arg1.getAction()==MotionEvent.ACTION_UP){
						la3.setBackgroundResource(R.drawable.button_n2);
					}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la3.setBackgroundResource(R.drawable.button_n);
					 }
				}else {
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
						 la3.setBackgroundResource(R.drawable.ctl_port);
						}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la3.setBackgroundResource(R.drawable.y_ctl_port);
					 }
				}
				 return false;  
				  
				}

			});
		
		tvVolumeId.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(island){		
				 if(arg1.getAction()==MotionEvent.ACTION_UP){
						la4.setBackgroundResource(R.drawable.button_n2);
					}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la4.setBackgroundResource(R.drawable.button_n);
					 }
				}else {
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
						 la4.setBackgroundResource(R.drawable.ctl_port);
						}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la4.setBackgroundResource(R.drawable.y_ctl_port);
					 }
				}
				 return false;  
				  
				}

			});
		
		playtype.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(island){		
				 if(arg1.getAction()==MotionEvent.ACTION_UP){
						la5.setBackgroundResource(R.drawable.button_n2);
					}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la5.setBackgroundResource(R.drawable.button_n);
					 }
				}else {
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
						 la5.setBackgroundResource(R.drawable.ctl_port);
						}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la5.setBackgroundResource(R.drawable.y_ctl_port);
					 }
				}
				 return false;  
				  
				}

			});
		
		stopId.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(island){		
				 if(arg1.getAction()==MotionEvent.ACTION_UP){
						la6.setBackgroundResource(R.drawable.button_n2);
					}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la6.setBackgroundResource(R.drawable.button_n);
					 }
				}else {
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
						 la6.setBackgroundResource(R.drawable.ctl_port);
						}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la6.setBackgroundResource(R.drawable.y_ctl_port);
					 }
				}
				 return false;  
				  
				}

			});
		// The tv button uses its own portrait drawables, unlike the other six.
		tv.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(island){		
				 if(arg1.getAction()==MotionEvent.ACTION_UP){
						la7.setBackgroundResource(R.drawable.button_n2);
					}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la7.setBackgroundResource(R.drawable.button_n);
					 }
				}else {
					 if(arg1.getAction()==MotionEvent.ACTION_UP){
						 la7.setBackgroundResource(R.drawable.ctl_port1);
						}
					 if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						 la7.setBackgroundResource(R.drawable.y_ctl_prot1);
					 }
				}
				 return false;  
				  
				}

			});

		
		titleview.setText(title);


		// Toggles the volume panel: when opening, the bar is set from mVolume, so 40 becomes 40 *
		// 15 / 100 = 6, and the panel is hidden again after TIME milliseconds unless the user
		// moves the bar.
		tvVolumeId.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				
				  if(isSoundShow){					
					  linearLayout1_green.setVisibility(View.GONE);
				  }else {
					mSoundView = null;
					mSoundView = new SoundView(PlayControl.this, mVolume * 15 / 100);
					soundBar.setProgress(mVolume * 15 / 100);
					linearLayout1_green.setVisibility(View.VISIBLE);
					hideControllerDelay();
						
				}
				  isSoundShow = isSoundShow ? false : true;
			}
		});

		// Stop releases on a background thread and closes the screen at once, without waiting for
		// the release to finish.
		stopId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Release_res().start();
				Log.v("zxs", "Stop button is clicked");
				PlayControl.this.finish();
			}
		});

		// Folder playback: music and video keep next, previous, play and volume; pictures disable
		// every control except next and previous, hide the time views and show a preview instead.
		if (type.equals("folder")) {
			if (media_type.equals("music")) {

				playtype.setImageResource(R.drawable.play_all_hu);
				tv.setImageResource(R.drawable.sendtotv_hu);


				playtype.setEnabled(false);
				tv.setEnabled(false);
				TextView textv= (TextView)findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
			}
			else if (media_type.contains("picture")) {

				playtype.setImageResource(R.drawable.play_all_hu);
				tv.setImageResource(R.drawable.sendtotv_hu);
				playId.setImageResource(R.drawable.pause_hu);
				tvVolumeId.setImageResource(R.drawable.vios_hu);
				playtype.setImageResource(R.drawable.play_all_hu);
				stopId.setImageResource(R.drawable.playlist_hu);

				playtype.setEnabled(false);
				tv.setEnabled(false);
				playId.setEnabled(false);
				tvVolumeId.setEnabled(false);
				playtype.setEnabled(false);
				stopId.setEnabled(false);
				TextView textv= (TextView)findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
				
				TextView ttime=(TextView)findViewById(R.id.time01);
				ttime.setVisibility(View.GONE);
				TextView ttime2 = (TextView)findViewById(R.id.time02);
				ttime2.setVisibility(View.GONE);
				
				SeekBar sb = (SeekBar)findViewById(R.id.seekbar);
				sb.setVisibility(View.GONE);

				imv = (ImageView) findViewById(R.id.sendtotvImageView);

				// The preview file is the folder path joined with the item name, decoded with the
				// same height / 100 sample size as the changeBitmap case.
				String path1 = path + "/" + title;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path1, opts);
				opts.inJustDecodeBounds = false;

				int   be   =   (int)   (opts.outHeight   /   (float)   100);   
		          if   (be   <=   0)   
		          be   =   1;   
		          opts.inSampleSize   =   be;  
				Bitmap bm = BitmapFactory.decodeFile(path1, opts);
				imv.setImageBitmap(bm);
				imv.setVisibility(View.VISIBLE);

			} else {
				TextView textv= (TextView)findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
				playtype.setImageResource(R.drawable.play_all_hu);
				tv.setImageResource(R.drawable.sendtotv_hu);
				playtype.setImageResource(R.drawable.play_all_hu);

				playtype.setEnabled(false);
				tv.setEnabled(false);
				playtype.setEnabled(false);
			}
		}
		// Single-file playback follows the same layout rules, except that shared items of any
		// kind, and online movies, also lose next and previous.
		if (type.equals("file")) {
			if (media_type.contains("music")) {
				if(media_type.contains("music_share")) {
					nextplaybutton.setImageResource(R.drawable.next_hu);
					prevplaybutton.setImageResource(R.drawable.last_hu);
					prevplaybutton.setEnabled(false);
					nextplaybutton.setEnabled(false);
				}else {
					nextplaybutton.setImageResource(R.drawable.next);
					prevplaybutton.setImageResource(R.drawable.last);
				}
				playtype.setImageResource(R.drawable.play_all_hu);
				tv.setImageResource(R.drawable.sendtotv_hu);


				playtype.setEnabled(false);
				tv.setEnabled(false);
				TextView textv= (TextView)findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
			}
			else if (media_type.contains("picture")) 
			{
				if(media_type.contains("picture_share")) {
					nextplaybutton.setImageResource(R.drawable.next_hu);
					prevplaybutton.setImageResource(R.drawable.last_hu);
					prevplaybutton.setEnabled(false);
					nextplaybutton.setEnabled(false);
				}
				else {
					nextplaybutton.setImageResource(R.drawable.next);
					prevplaybutton.setImageResource(R.drawable.last);
				}
				playtype.setImageResource(R.drawable.play_all_hu);
				tv.setImageResource(R.drawable.sendtotv_hu);
				playId.setImageResource(R.drawable.pause_hu);
				tvVolumeId.setImageResource(R.drawable.vios_hu);
				playtype.setImageResource(R.drawable.play_all_hu);
				stopId.setImageResource(R.drawable.playlist_hu);

				playtype.setEnabled(false);
				tv.setEnabled(false);
				playId.setEnabled(false);
				tvVolumeId.setEnabled(false);
				playtype.setEnabled(false);
				stopId.setEnabled(false);
				TextView textv= (TextView)findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
				
				TextView ttime=(TextView)findViewById(R.id.time01);
				ttime.setVisibility(View.GONE);
				TextView ttime2 = (TextView)findViewById(R.id.time02);
				ttime2.setVisibility(View.GONE);
				
				SeekBar sb = (SeekBar)findViewById(R.id.seekbar);
				sb.setVisibility(View.GONE);
				
				
				imv = (ImageView) findViewById(R.id.sendtotvImageView);

				String path1 = path + "/"	+ title;
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path1, opts);
				opts.inJustDecodeBounds = false;

				int   be   =   (int)   (opts.outHeight   /   (float)   100);   
		          if   (be   <=   0)   
		          be   =   1;   
		          opts.inSampleSize   =   be;  
				Bitmap bm = BitmapFactory.decodeFile(path1, opts);
				imv.setImageBitmap(bm);
				imv.setVisibility(View.VISIBLE);
			}
			else
			{
				
				// "vido_share" is matched as written; a media_type without that exact text keeps
				// the next and previous buttons.
				if(media_type.contains("vido_share")||media_type.contains("online_movie")){
					nextplaybutton.setImageResource(R.drawable.next_hu);
					prevplaybutton.setImageResource(R.drawable.last_hu);
					prevplaybutton.setEnabled(false);
					nextplaybutton.setEnabled(false);
				}
				else {
					nextplaybutton.setImageResource(R.drawable.next);
					prevplaybutton.setImageResource(R.drawable.last);
				}
				
				
				TextView textv= (TextView)findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
				playtype.setImageResource(R.drawable.play_all_hu);
				tv.setImageResource(R.drawable.sendtotv_hu);
				playtype.setImageResource(R.drawable.play_all_hu);

				playtype.setEnabled(false);
				tv.setEnabled(false);
				playtype.setEnabled(false);
			}
		}

		// Same steps as playNext, except that TotalTime is not reset here, and the previous button
		// is re-enabled first because moving forward always leaves an earlier item.
		nextplaybutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int ret = 0;
				if (!prevplaybutton.isEnabled()) {
					prevplaybutton.setEnabled(true);
					prevplaybutton.setImageResource(R.drawable.last);
				}

				myhandler.removeCallbacks(prev_runnable);
				myhandler.removeCallbacks(next_runnable);

				ret = SendFile2TV.hasnext();
				if (ret == 1) {
					hdtt.removeMessages(changeTitle);
					Message m = Message.obtain(hdtt, changeTitle);
					hdtt.sendMessage(m);

					if (media_type.contains("picture")) {
						hdtt.removeMessages(changeBitmap);
						Message m1 = Message.obtain(hdtt, changeBitmap);
						hdtt.sendMessage(m1);
					}
					myhandler.postDelayed(next_runnable, 0);
				} else {
					if (media_type.contains("picture")) {
						hdtt.removeMessages(NonextImg);
						Message m = Message.obtain(hdtt, NonextImg);
						hdtt.sendMessage(m);
					}
					if (media_type.contains("music")) {
						hdtt.removeMessages(NonextMusic);
						Message m = Message.obtain(hdtt, NonextMusic);
						hdtt.sendMessage(m);
					}
					if (media_type.contains("movie")) {
						hdtt.removeMessages(NonextMovie);
						Message m = Message.obtain(hdtt, NonextMovie);
						hdtt.sendMessage(m);
					}

					hdtt.removeMessages(lockNextButton);
					Message m = Message.obtain(hdtt, lockNextButton);
					hdtt.sendMessage(m);

					if (!SendFile2TV.playingPath.equals(SendFile2TV.DL
							.getLast().value.toString()))
						myhandler.postDelayed(next_runnable, 0);

				}
			}
		});

		// Mirror of the next button, using hasprev, lockPrevButton and the list head.
		prevplaybutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int ret = 0;

				if (!nextplaybutton.isEnabled()) {
					nextplaybutton.setEnabled(true);
					nextplaybutton.setImageResource(R.drawable.next);
				}

				myhandler.removeCallbacks(prev_runnable);
				myhandler.removeCallbacks(next_runnable);

				ret = SendFile2TV.hasprev();
				if (ret == 1) {
					hdtt.removeMessages(changeTitle);
					Message m = Message.obtain(hdtt, changeTitle);
					hdtt.sendMessage(m);
					if (media_type.contains("picture")) {
						hdtt.removeMessages(changeBitmap);
						Message m1 = Message.obtain(hdtt, changeBitmap);
						hdtt.sendMessage(m1);
						}
					myhandler.postDelayed(prev_runnable, 0);
				} else {
					if (media_type.contains("picture")) {
						hdtt.removeMessages(NoprevImg);
						Message m = Message.obtain(hdtt, NoprevImg);
						hdtt.sendMessage(m);
					}
					if (media_type.contains("music")) {
						hdtt.removeMessages(NoprevMusic);
						Message m = Message.obtain(hdtt, NoprevMusic);
						hdtt.sendMessage(m);
					}
					if (media_type.contains("movie")) {
						hdtt.removeMessages(NoprevMovie);
						Message m = Message.obtain(hdtt, NoprevMovie);
						hdtt.sendMessage(m);
					}

					hdtt.removeMessages(lockPrevButton);
					Message m = Message.obtain(hdtt, lockPrevButton);
					hdtt.sendMessage(m);

					if (!SendFile2TV.playingPath.equals(SendFile2TV.DL.getHead().value.toString()))
						myhandler.postDelayed(prev_runnable, 0);

				}
			}
		});

		// Sends command 135 when moving to paused and 134 when resuming, flips the icon at once,
		// then sends 138; ispauseStatusChanged keeps MainControlThread from flipping the icon back
		// before the device reports the new state.
		playId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ispause) {
					MainService.sendCommand(135, "");
					playId.setBackgroundResource(R.drawable.start);
					ispause = true;
				} else {
					MainService.sendCommand(134, "");
					playId.setBackgroundResource(R.drawable.pause);
					ispause = false;
				}
				ispauseStatusChanged = true;
				MainService.sendCommand(138, "");
			}
		});

		// Progress is a percent of TotalTime; releasing the thumb at 25 with TotalTime 240000
		// gives seekto = 60000. The multiply runs before the divide, so percent steps below one
		// are not lost.
		osbcl = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			// From here until dismissDialog, GUI_THREADING_NOTIFIER leaves the thumb where the
			// user put it.
			public void onStartTrackingTouch(SeekBar seekBar) {
				isseeking = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				Progressshow.setMessage(getString(R.string.tips_DataCaching));
				Progressshow.show();

				int pos = seekTimebar.getProgress();
				seekto = TotalTime * pos / 100;

				new Thread(seekRun).start();
			}
		};

		seekTimebar.setOnSeekBarChangeListener(osbcl);



	}

	/**
	 * Called on rotation without recreating the activity: the volume panel is closed first, then
	 * the layout is reloaded, so init and the volume bar must be bound again, reusing the
	 * soundListener built in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		if (isSoundShow) 
		{
				linearLayout1_green.setVisibility(View.GONE);
				isSoundShow = !isSoundShow;
		}
		

		
		setContentView(R.layout.music);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			island = true;
		} 
		else 
		{
			island = false;
		}
		init();
		soundBar = (SeekBar) findViewById(R.id.seekbar_green);
		soundBar.setMax(15);
		soundBar.setProgress(mVolume * 15 / 100);
		soundBar.setOnSeekBarChangeListener(soundListener);
	}


	/**
	 * The intent must carry the extras "uuid", "name", "type", "path" and "media_type", and type
	 * and media_type must be non-null, since both are matched with equals and contains throughout.
	 * The dialog is created before the first hdtt message that shows it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.music);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TCLDevDisconnect");
		intentFilter.addAction("TCLDevConnect");
		// The receiver keeps the connection label current and is removed in onDestroy.
		registerReceiver(br, intentFilter);
				
		Progressshow = new ProgressDialog(this);

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Rotation 0 is taken as portrait and any other value as landscape.
		int orientation = d.getOrientation();
		if (orientation == 0)
			island = false;
		else
			island = true;

		Bundle bundle = getIntent().getExtras();
		renderer_uuid = bundle.getString("uuid");
		title = bundle.getString("name");
		type = bundle.getString("type");
		path = bundle.getString("path");
		media_type = bundle.getString("media_type");

		if (media_type.contains("share")) 
		{
			Log.v("zxs", "share Activity ====>Init mSearchDeviceService");
		} 
		else 
		{
			Log.v("zxs", "main Activity ====>Init mSearchDeviceService");
		}

	    vt = (Vibrator) this.getApplication().getSystemService(Context.VIBRATOR_SERVICE);  
		// direction true steps back and false steps forward; only the forward step reports a
		// result, and when playNext returns anything other than 1 the phone vibrates for 300 ms.
		listener = new ShakeDetector.OnShakeListener() 
		{
			public void onShake(boolean direction) 
			{
				if (direction) {
					playPrev();
					Log.v("zwh", "Shake Detected===>the next");
					if (!nextplaybutton.isEnabled()) {
						nextplaybutton.setEnabled(true);
						nextplaybutton.setImageResource(R.drawable.next);
					}
				} else {
					int i = playNext();
					if (!prevplaybutton.isEnabled()) {
						prevplaybutton.setEnabled(true);
						prevplaybutton.setImageResource(R.drawable.last);
					}
					if (i == 1) {
					} else {
						vt.vibrate(300);
					}
					Log.v("zwh", "Shake Detected===> the prev");
				}
			}
		};

		// The loading dialog stays up while GetPlayStateThread polls for up to about 20 seconds.
		Message m = Message.obtain(hdtt, DataPreparing_showplay);
		hdtt.sendMessage(m);

		showWarning(1, 20);

		mSoundView = new SoundView(this, mVolume * 15 / 100);
		soundBar = (SeekBar) findViewById(R.id.seekbar_green);
		soundBar.setMax(15);
		soundBar.setProgress(mVolume * 15 / 100);
		// The value picked on the bar is kept in newsound and sent only when the finger lifts, so
		// dragging sends a single command; the hide timer is cancelled during the send and
		// restarted after it.
		soundBar
				.setOnSeekBarChangeListener(soundListener = new SeekBar.OnSeekBarChangeListener() {
					int newsound = 0;

					
					public void onStopTrackingTouch(SeekBar seekBar) 
					{
						cancelDelayHide();
						
						updateVolume(newsound);

						hideControllerDelay();
					}
					
					public void onStartTrackingTouch(SeekBar seekBar) {
						newsound = seekBar.getProgress();
					}

					
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser) {

							newsound = progress;
						}
					}
				});

		// init, called below, applies the same settings to this bar and sets its listener again.
		seekTimebar = (SeekBar) findViewById(R.id.seekbar);
		seekTimebar.setIndeterminate(false);
		seekTimebar.setVisibility(View.VISIBLE);
		seekTimebar.setMax(100);
		seekTimebar.setProgress(0);
		osbcl = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				isseeking = true;
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				Progressshow.setMessage(getString(R.string.tips_DataCaching));
				Progressshow.show();

				int pos = seekTimebar.getProgress();
				seekto = TotalTime * pos / 100;

				new Thread(seekRun).start();
			}
		};
		seekTimebar.setOnSeekBarChangeListener(osbcl);


		init();

	}

	/**
	 * Clearing start ends the loop in MainControlThread on its next check.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(br);
		vt.cancel();
		start = false;
		super.onDestroy();
	}

	/**
	 * Back behaves like the stop button: release runs on a background thread and the activity
	 * finishes at once; key repeats are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0
		) {
			Log.v("zxs", "Back Button is clicked");
			new Release_res().start();
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shake detection and the screen wake lock are active only while this screen is in the
	 * foreground; onResume creates a new lock each time, so every release here pairs with one
	 * acquire.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(BrowseActivity.mShakeDetector != null)
		BrowseActivity.mShakeDetector.unregisterOnShakeListener(listener);
		
		if(wakeLock!=null)
			wakeLock.release();
	}
	
	/**
	 * The connection label is refreshed because the device may have changed while this screen was
	 * hidden.
	 */
	@Override
	protected void onResume() {
		if(BrowseActivity.mShakeDetector != null)
		BrowseActivity.mShakeDetector.registerOnShakeListener(listener);
		
        String uuid = SearchDeviceService.GetDeviceName();
        if(uuid == null)
        	uuid = getText(R.string.connect_no).toString();
        TextView textView2 = (TextView) findViewById(R.id.Hint02);
        textView2.setText(getString(R.string.already_connect_to)+getSubName(uuid,14));
		

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
 		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
 		wakeLock.acquire();
 		super.onResume();
	}
	
	private void setThreadExitflag(boolean exit_flag) {
		synchronized (mOnlyOneThread) {
			this.exit_flag = exit_flag;
		}
	}

	private boolean getThreadExitfalg() {
		synchronized (mOnlyOneThread) {
			return exit_flag;
		}
	}

	/**
	 * Stops a pending auto-hide of the volume panel.
	 */
	private void cancelDelayHide() {
		hdtt.removeMessages(HIDE_CONTROLER);

	}

	/**
	 * Each call queues another hide message; cancelDelayHide removes all of them.
	 */
	private void hideControllerDelay() {
		hdtt.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);

	}

	/**
	 * Builds a fresh toast and shows it; it must run on a thread with a looper, which is why the
	 * worker threads that call it prepare one first.
	 */
	private void ShowMessage(String s) {
		Toast to = Toast.makeText(PlayControl.this, s, Toast.LENGTH_SHORT);
		to.cancel();
		to.show();
	}

	/**
	 * Type 0 waits the given number of seconds and closes the dialog; type 1 polls the device
	 * state for that many seconds.
	 */
	private void showWarning(int type, int time) {
		new GetPlayStateThread(type, time).start();
	}

	Handler interruptHandle;

	/**
	 * The dialog lives on its own looper thread, and interruptHandle must already have been
	 * assigned by WaitTimeThread when the sleep ends.
	 */
	private void SleepTime(int time, String string) {
		new WaitTimeThread(string).start();
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		interruptHandle.sendEmptyMessage(0);
	}

	/**
	 * Casts to int before dividing, then pads each part to two digits: 3725000 ms gives 1 h, 2
	 * min, 5 s and "01:02:05".
	 */
	private String timeFormat(long time) {
		int hour, min, sec;
		hour = (int) time / 1000 / 60 / 60;
		min = (int) time / 1000 / 60 % 60;
		sec = (int) time / 1000 % 60;
		String str_hour, str_min, str_sec;
		if (hour < 10) {
			str_hour = "0" + hour;
		} else
			str_hour = hour + "";
		if (min < 10) {
			str_min = "0" + min;
		} else
			str_min = min + "";
		if (sec < 10) {
			str_sec = "0" + sec;
		} else
			str_sec = sec + "";
		return str_hour + ":" + str_min + ":" + str_sec;
	}
	
	/**
	 * Minutes and seconds only; hours are dropped by % 60, so 125000 gives "02:05" and 3725000
	 * also gives "02:05".
	 */
	private String timeFormat_m(long time) {
		int min = 0, sec = 0;
		min = (int) time /1000 / 60 % 60;
		sec =  (int)time /1000 % 60;
		String str_min, str_sec;
		if (min < 10) {
			str_min = "0" + min;
		} else
			str_min = min + "";
		if (sec < 10) {
			str_sec = "0" + sec;
		} else
			str_sec = sec + "";
		return str_min + ":" + str_sec ;
	}


	/**
	 * Bound to the main thread; the next, previous and dismiss runnables are posted here so they
	 * can touch the dialog.
	 */
	Handler myhandler = new Handler();

	/**
	 * Shared by the shake listener and autoPlayImageThread: returns the hasnext result, 1 when a
	 * later item exists, after scheduling the switch or showing the end-of-list toast and locking
	 * the next button.
	 */
	private int playNext() {
		int ret = 0;
		TotalTime = 0;
		myhandler.removeCallbacks(prev_runnable);
		myhandler.removeCallbacks(next_runnable);

		ret = SendFile2TV.hasnext();
		if (ret == 1) {
			hdtt.removeMessages(changeTitle);
			Message m = Message.obtain(hdtt, changeTitle);
			hdtt.sendMessage(m);

			if (media_type.contains("picture")) {
				hdtt.removeMessages(changeBitmap);
				Message m1 = Message.obtain(hdtt, changeBitmap);
				hdtt.sendMessage(m1);
			}
			myhandler.postDelayed(next_runnable, 0);
		} else {
			if (media_type.contains("picture")) {
				// Reaching the end of a picture list stops the automatic slide loop.
				isPlayingImg = false;
				hdtt.removeMessages(NonextImg);
				Message m = Message.obtain(hdtt, NonextImg);
				hdtt.sendMessage(m);
			}
			if (media_type.contains("music")) {
				hdtt.removeMessages(NonextMusic);
				Message m = Message.obtain(hdtt, NonextMusic);
				hdtt.sendMessage(m);
			}
			if (media_type.contains("movie")) {
				hdtt.removeMessages(NonextMovie);
				Message m = Message.obtain(hdtt, NonextMovie);
				hdtt.sendMessage(m);
			}
			hdtt.removeMessages(lockNextButton);
			Message m = Message.obtain(hdtt, lockNextButton);
			hdtt.sendMessage(m);

			if (!SendFile2TV.playingPath.equals(SendFile2TV.DL.getLast().value
					.toString()))
				myhandler.postDelayed(next_runnable, 0);
		}
		return ret;
	}

	/**
	 * Same as playNext but backwards, checking against the list head; no result is returned.
	 */
	private void playPrev() {
		int ret = 0;
		TotalTime = 0;
		myhandler.removeCallbacks(prev_runnable);
		myhandler.removeCallbacks(next_runnable);

		ret = SendFile2TV.hasprev();
		if (ret == 1) {
			hdtt.removeMessages(changeTitle);
			Message m = Message.obtain(hdtt, changeTitle);
			hdtt.sendMessage(m);
			if (media_type.contains("picture")) {
				hdtt.removeMessages(changeBitmap);
				Message m1 = Message.obtain(hdtt, changeBitmap);
				hdtt.sendMessage(m1);
			}
			myhandler.postDelayed(prev_runnable, 0);
		} else {
			if (media_type.contains("picture")) {
				hdtt.removeMessages(NoprevImg);
				Message m = Message.obtain(hdtt, NoprevImg);
				hdtt.sendMessage(m);
			}
			if (media_type.contains("music")) {
				hdtt.removeMessages(NoprevMusic);
				Message m = Message.obtain(hdtt, NoprevMusic);
				hdtt.sendMessage(m);
			}
			if (media_type.contains("movie")) {
				hdtt.removeMessages(NoprevMovie);
				Message m = Message.obtain(hdtt, NoprevMovie);
				hdtt.sendMessage(m);
			}

			hdtt.removeMessages(lockPrevButton);
			Message m = Message.obtain(hdtt, lockPrevButton);
			hdtt.sendMessage(m);

			if (!SendFile2TV.playingPath
					.equals(SendFile2TV.DL.getHead().value.toString()))
				myhandler.postDelayed(prev_runnable, 0);
		}
	}

	/**
	 * Shows a dialog from its own looper thread and dismisses it when any message reaches
	 * interruptHandle.
	 */
	class WaitTimeThread extends Thread {
		String s = null;

		public WaitTimeThread(String string) {
			s = string;
		}

		public void run() {
			Looper.prepare();
			final ProgressDialog ProgressDialog1 = new ProgressDialog(
					PlayControl.this);
			ProgressDialog1.setMessage(s);
			ProgressDialog1.show();

			interruptHandle = new Handler() {
				public void handleMessage(Message msg) {
					ProgressDialog1.dismiss();
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Runs on its own thread with a prepared looper, so it can build toasts. It sends command 139
	 * once a second and watches playstatus.
	 */
	class GetPlayStateThread extends Thread {
		int state;
		int time;

		public GetPlayStateThread(int StateType, int Time) {
			state = StateType;
			time = Time;
		}

		public void run() {
			Looper.prepare();

			if (state == 0) {
				// Type 0 only waits "time" seconds, one second per step, then closes the dialog.
				for (int i = 0; i < time; i++) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				hdtt.removeMessages(closeplay);
				Message m = Message.obtain(hdtt, closeplay);
				hdtt.sendMessage(m);
				return;
			} else if (state == 1) {

				// Cleared before polling so an exit flag left from an earlier item does not end
				// this one.
				isPlayerExit = false;

				// With time 20, i runs from 0 to 20, so there are at most 21 polls about one
				// second apart.
				for (int i = 0; i <= time; i++) {
					MainService.sendCommand(139, "");
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Log.v("PlayControl", "139");

					// Success is playstatus "PLAYING", or for pictures the second pass, i == 1,
					// since a picture is treated as shown after about two seconds.
					if (playstatus.equals("PLAYING")
							|| (media_type.contains("picture") && i == 1)) {
						// Local pictures turn on the automatic slide flag; shared pictures do not.
						if (media_type.contains("picture")
								&& !media_type.contains("share"))
							isPlayingImg = true;

						hdtt.removeMessages(closeplay);
						Message m = Message.obtain(hdtt, closeplay);
						hdtt.sendMessage(m);
						Log.v("zxs", "close loading dialog");
						// currentThread() here is the static Thread method and names this polling
						// thread, which is alive, so once isFirst is false no further
						// MainControlThread is started.
						if (!isFirst
								&& MainControlThread.currentThread().isAlive()) {
						} else {
							new MainControlThread().start();
							isFirst = false;
						}
						return;
					}

					// After about 18 seconds the dialog is closed while polling goes on.
					if (i == 18) {
						hdtt.removeMessages(closeplay);
						Message m = Message.obtain(hdtt, closeplay);
						hdtt.sendMessage(m);
					}

					// After about 20 seconds command 129 is sent, a timeout toast is shown and the
					// activity finishes.
					if (i == 20) {
						MainService.sendCommand(129, "");
						ShowMessage(getApplicationContext().getString(R.string.time_out));
						Log.v("zxs", "time out,stop");
						PlayControl.this.finish();
						return;
					}
				}
			}
			// Reached only for a state other than 0 or 1, since both of those branches return.
			Looper.loop();
		}

	}

	/**
	 * Calls SendFile2TV.PlayNext off the main thread: 1 starts a new round of state polling and
	 * resets the time values for music and video, -1 shows the picture-too-large toast through
	 * hdtt, and -2 closes the dialog and toasts a bad file from this thread's own looper.
	 */
	private class NextPlayThread extends Thread {

		public void run() {
			int ret = SendFile2TV.PlayNext(media_type);

			if (1 == ret) {
				isShouldPlayNext = true;
				prevOrNext = false;

				if (media_type.contains("picture")) {
					hdtt.removeMessages(closeplay);
					Message m1 = Message.obtain(hdtt, closeplay);
					hdtt.sendMessage(m1);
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
				hdtt.removeMessages(closeplay);
				Message m1 = Message.obtain(hdtt, closeplay);
				hdtt.sendMessage(m1);

				hdtt.removeMessages(showMessage);
				Message m2 = Message.obtain(hdtt, showMessage);
				hdtt.sendMessage(m2);
			}

			if (-2 == ret) {
				hdtt.removeMessages(closeplay);
				Message m1 = Message.obtain(hdtt, closeplay);
				hdtt.sendMessage(m1);

				// Looper.loop keeps this thread running after the toast, so it does not end after
				// a -2 result.
				Looper.prepare();
				Toast.makeText(
						PlayControl.this.getApplicationContext(),
						PlayControl.this.getApplicationContext().getString(R.string.bad_file),
						Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
			
		}
	}

	/**
	 * Same handling as NextPlayThread for the result of SendFile2TV.PlayPrev.
	 */
	private class PrevPlayThread extends Thread {
		public void run() {
			int ret = SendFile2TV.PlayPrev(media_type);
			if (1 == ret) {
				isShouldPlayNext = true;
				prevOrNext = false;

				if (media_type.contains("picture")) {
					hdtt.removeMessages(closeplay);
					Message m1 = Message.obtain(hdtt, closeplay);
					hdtt.sendMessage(m1);

					showWarning(1, 20);
				}
				if (media_type.contains("music")) {
					intCounter = 0;
					TotalTime = 0;
					Curtime=0;
					showWarning(1, 20);
				}
				if (media_type.contains("movie")) {
					intCounter = 0;
					TotalTime = 0;
					Curtime=0;
					showWarning(1, 20);
				}
			}
			if (-1 == ret) {
				hdtt.removeMessages(closeplay);
				Message m1 = Message.obtain(hdtt, closeplay);
				hdtt.sendMessage(m1);

				hdtt.removeMessages(showMessage);
				Message m2 = Message.obtain(hdtt, showMessage);
				hdtt.sendMessage(m2);
			}

			if (-2 == ret) {
				hdtt.removeMessages(closeplay);
				Message m1 = Message.obtain(hdtt, closeplay);
				hdtt.sendMessage(m1);

				Looper.prepare();
				Toast.makeText(
						PlayControl.this.getApplicationContext(),
						PlayControl.this.getApplicationContext().getString(R.string.bad_file),
						Toast.LENGTH_SHORT).show();
				
				Looper.loop();
			}
		}
	}

	/**
	 * While isPlayingImg stays true, steps to the next picture every 4 seconds; the flag is
	 * checked again after the sleep so that a stop during the wait does not start another switch.
	 */
	class autoPlayImageThread extends Thread {
		public void run() {
			if (media_type.contains("picture")) {
				while (isPlayingImg) {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (isPlayingImg)
						playNext();
				}
			}

			super.run();
		}
	}

	/**
	 * Runs the exit steps off the main thread: sends command 129, clears the slide flag and the
	 * dialog, and stops the helper threads.
	 */
	class Release_res extends Thread {
		public Release_res() {
		}

		public void run() {

			Log.v("zxs", "Exit by Release_res thread");
			// Setting type to "file" here means the share check below can only match on
			// media_type.
			type = "file";
			isPlayingImg = false;
			if (Progressshow.isShowing())
				Progressshow.dismiss();

			MainService.sendCommand(129, "");

			// Each X.currentThread() call below is the static Thread.currentThread(), so these
			// calls interrupt the thread running this method.
			Thread.currentThread().interrupt();
			if (autoplay.isAlive()) {
				autoplay.interrupt();
			}
			setThreadExitflag(false);

			autoPlayImageThread.currentThread().interrupt();
			GetPlayStateThread.currentThread().interrupt();
			WaitTimeThread.currentThread().interrupt();
			MainControlThread.currentThread().interrupt();
			
			
			// For shared media the sharing screen is closed through its static reference too.
			if (type.contains("share")||media_type.contains("share")) {

					shareActivity.share.finish();
				
			}
		}
	}

	// polls the renderer state once a second while playing
	class MainControlThread extends Thread {
		/**
		 * Started once by GetPlayStateThread; it stops when start is false, after an exit or stop,
		 * or when the device connection is lost.
		 */
		public MainControlThread() {
		}

		public void run() 
		{
			String CurrentTransportActions=null;
			int flag=0;
			while (start) 
			{
				// Command 136 is sent at the start of each pass, before the status checks.
				MainService.sendCommand(136, "");
				
				// The device reports paused while the screen thinks it is playing: right after a
				// user toggle the mismatch is ignored once, otherwise the state and icon follow
				// the device.
				if(playstatus.equals("PAUSED_PLAYBACK")&&!ispause){
					if(ispauseStatusChanged)
					{
						ispauseStatusChanged=!ispauseStatusChanged;
					}
					else
					{
						ispause=true;
						runOnUiThread(new Runnable(){
						        @Override
						        public void run() {
						                playId.setBackgroundResource(R.drawable.start);
						        }
						});
					}
				}
				
				// Same reconciliation for the device playing while the screen shows paused.
				if(playstatus.equals("PLAYING") && ispause)
				{
					if(ispauseStatusChanged)
					{
						ispauseStatusChanged=!ispauseStatusChanged;
					}
					else
					{
						ispause=false;
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								playId.setBackgroundResource(R.drawable.pause);
							}
						});

					}
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Commands 141 and 142 are sent only for music and video, and 141 only while the
				// device reports playing.
				try {
					if (!media_type.contains("picture"))
					{
						if(playstatus.equals("PLAYING"))
							MainService.sendCommand(141, "");
					}


					if (!media_type.contains("picture")) {
						MainService.sendCommand(142, "");
						// Progress is only recomputed when both values are positive, which avoids
						// dividing by zero: Curtime 30000 of TotalTime 120000 gives (30000 * 100)
						// / 120000 = 25.
						if(TotalTime>0&&Curtime>0)
						intCounter = (int) ((Curtime * 100) / TotalTime);
						if(Curtime==0){
							Log.v("zxs","curTime==0");
						}
					}

					MainService.sendCommand(139, "");
					MainService.sendCommand(138,"");
					if (flag!=0&&CurrentTransportActions.equals("STOP")) 
					{	
							{							
								Message m = new Message();
								setThreadExitflag(false);
								m.what = TV_STOP_NOTIFIER;
								Log.v("zxs", "CURTRANSACTION_STOP");
								myMessageHandler.sendMessage(m);							
								return;
							}
					}
					
					// Full teardown from this thread: clears start and the slide flag, closes the
					// dialog, interrupts this thread and the autoplay thread, closes the sharing
					// screen for shared media and finishes.
					if(isPlayerExit)
					{
						Log.v("zxs","isPlayerExit");
						start = false;
						type = "file";
						isPlayingImg=false;
						if (Progressshow.isShowing()) {
							Progressshow.dismiss();
						}
						Thread.currentThread().interrupt();
						if (autoplay.isAlive()) {
						autoplay.interrupt();
						}
						setThreadExitflag(false);
						autoPlayImageThread
						  .currentThread().interrupt();
						GetPlayStateThread
						.currentThread().interrupt();
						WaitTimeThread
						 .currentThread().interrupt();
						 this.currentThread().interrupt();

						
						if (type.contains("share")||media_type.contains("share")) {
							shareActivity.share.finish();
						}
						finish();
					}
					
					
					// Sent on every pass while the device stays "STOPPED"; the Progressshow guard
					// in GUI_STOP_NOTIFIER keeps a folder switch from starting twice.
					if (playstatus.equals("STOPPED")) 
					{
						setThreadExitflag(false);
						Log.v("zxs", "OPERATION_STATE_STOPPED");
						Message m = new Message();
						m.what = GUI_STOP_NOTIFIER;
						myMessageHandler.sendMessage(m);
					}

						// Pictures and the "ERROR_OCCURRED" state get no time refresh; every other
						// pass asks the main thread to redraw the labels and seek bar.
						if(playstatus.equals("ERROR_OCCURRED") || media_type.contains("picture"));
						else
						{
							Message m = new Message();
							m.what = GUI_THREADING_NOTIFIER;
							myMessageHandler.sendMessage(m);
						}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}

				// On lost connection this thread prepares a looper so it can toast, starts the
				// release and finishes the activity, then enters Looper.loop, so this pass is its
				// last.
				if (!SearchDeviceService.GetDeviceConnectState()) {
					Looper.prepare();
					Log.v("zxs", "upnp or net error!");
					ShowMessage(getString(R.string.net_err));
					new Release_res().start();
					finish();
					Looper.loop();
				}
			}
		}
	}
	
	
	
	/**
	 * Cleared by onDestroy, the exit paths in MainControlThread and the stop cases below;
	 * MainControlThread checks it before each pass.
	 */
	private boolean start = true;
	/**
	 * Main-thread handler for reports from MainControlThread: device stopped, item finished, time
	 * refresh and network error.
	 */
	Handler myMessageHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// The device stopped the item, so resources are released and the screen closes.
			case TV_STOP_NOTIFIER:
				Log.v("zxs","TV_STOP_NOTIFIER");
				new Release_res().start();
				finish();
				break;
				
			// An item ended: in folder mode the next item starts when hasnext reports one,
			// otherwise, and always for single files, command 129 is sent and the activity
			// finishes.
			case GUI_STOP_NOTIFIER:
				seekTimebar.setProgress(0);
				TotalTime = 0;
				if (type.equals("folder")) 
				{
					// A switch already in progress is not started again.
					if (Progressshow.isShowing())
						break;
					int ret_ver = SendFile2TV.hasnext();
					if (ret_ver == 0) 
					{
						Log.v("zxs", "all media played,exit!!!");
						
						if (Progressshow.isShowing()) {
							Progressshow.dismiss();
						}
						Thread.currentThread().interrupt();
						GetPlayStateThread
								.currentThread().interrupt();
						WaitTimeThread
								.currentThread().interrupt();
						start = false;
						MainControlThread  .currentThread().interrupt();

						MainService.sendCommand(129, null);
						PlayControl.this.finish();

					} 
					else 
					{
						Progressshow.setMessage(getString(R.string.changing));
						Progressshow.show();
						hdtt.removeMessages(changeTitle);
						Message m = Message.obtain(hdtt, changeTitle);
						hdtt.sendMessage(m);
						new NextPlayThread().start();
					}

				} 
				else 
				{
					Log.v("zxs", "Single File finished");
					if (Progressshow.isShowing()) {
						Progressshow.dismiss();
					}
					Thread.currentThread().interrupt();
					GetPlayStateThread.currentThread().interrupt();
					WaitTimeThread.currentThread().interrupt();
					start = false;

					MainControlThread.currentThread().interrupt();
					MainService.sendCommand(129, null);

					PlayControl.this.finish();
				}
				break;

			// Only a media_type of exactly "music" uses the minutes-only format; every other type,
			// including "music_share", shows hours too.
			case GUI_THREADING_NOTIFIER:
				if (media_type.equals("music")) 
				{
									totaltime.setText(timeFormat_m(TotalTime));
									if (type.equals("file")) 
									{
										titleview.setText(title);
									}
									// While the user drags the seek bar the thumb and played time
									// are left alone.
									if (!isseeking) 
									{
										seekTimebar.setProgress(intCounter);
										if(Curtime>0)
											playedtime.setText(timeFormat_m(Curtime));
									}
				} 						
									else 
									{
										
										totaltime.setText(timeFormat(TotalTime));
										if (type.equals("file")) 
										{

											titleview.setText(title);
										}
			
										if (!isseeking) 
										{
											seekTimebar.setProgress(intCounter);
											if(Curtime>0)
												playedtime.setText(timeFormat(Curtime));
		
										}
									
				}
											
								break;

			// Stops the polling, asks SearchDeviceService to set the device up again and closes
			// this screen.
			case NET_ERROR:
				if(Progressshow.isShowing())
					Progressshow.dismiss();
				Thread.currentThread().interrupt();
				GetPlayStateThread.currentThread().interrupt();
				WaitTimeThread.currentThread().interrupt();
				
				start = false;
				MainControlThread.currentThread().interrupt();
				SearchDeviceService.InitDevice(PlayControl.this);
				PlayControl.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
		
	// on the main looper: the class may first be loaded by MainService's NetSocket thread (a report
	// from the TV), which has no looper
	@SuppressWarnings("unused")
	public static Handler msgHandler = new Handler(Looper.getMainLooper()) 
	{
		// Every message falls to the default case.
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Maps the 0 to 15 bar value back to 0 to 100 with integer division before sending command
	 * 130: 9 gives 900 / 15 = 60, and 7 gives 46.
	 */
	public void updateVolume(int index) 
	{
		MainService.sendCommand(130, String.valueOf(index * 100 / 15));

	}
	
	/**
	 * A null name or negative length gives a single space; length 0 or a name no longer than the
	 * limit is returned unchanged; otherwise the first lenth characters plus "..." are returned,
	 * so an 18-character name cut at 14 becomes 17 characters.
	 */
	private String getSubName(String name,int lenth){
		if(name == null||lenth<0)
			return " ";
		if(lenth == 0||lenth>=name.length()){
		}
		else{	
			String s = name.substring(0,lenth);
			name = s+"...";
		}
		return name;

}

	/**
	 * Registered in onCreate: a disconnect broadcast shows the not-connected text, and a connect
	 * broadcast shows the current device name cut to 14 characters.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			String uuid = SearchDeviceService.GetDeviceName();
			if(uuid == null)
				uuid = getText(R.string.connect_no).toString();
			
			TextView textView2 = (TextView) findViewById(R.id.Hint02);
			
			if (intent.getAction().equals("TCLDevDisconnect")) {
				Log.v("zxs", "TCLDevDisconnect");
				textView2.setText(getString(R.string.connect_no));
			}
			if (intent.getAction().equals("TCLDevConnect")) {
				textView2.setText(getString(R.string.already_connect_to) + getSubName(uuid,14));
				Log.v("zxs", "TCLDevDisconnect");
			}
			
		}
	};

	
}
