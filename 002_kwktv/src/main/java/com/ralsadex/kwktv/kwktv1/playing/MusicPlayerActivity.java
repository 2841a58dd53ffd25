/*
 * Remote-control screen for a song playing on the TV, driven through the shared
 * MainActivity.myService. On create it opens the service socket, installs its own update handler
 * on the service and wires buttons to socket commands: play/pause, next, seek, audio track, replay
 * and three volume levels. Updates return as Messages carrying Constant codes, and updateHandler
 * applies them to the seek bar, time labels, play icon, track label and playlist. One popup slider
 * serves all three volumes, and a mode string picks which setter gets the value. handler_alive is
 * cleared on back and in onDestroy, and set again by onResume when it has to reopen the socket.
 */
package com.ralsadex.kwktv.kwktv1.playing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.myplayer.VideoPlayerActivity;

public class MusicPlayerActivity extends Activity {
	final int MAIN_ACTIVITY = 0;
	/**
	 * Local guess of the play state: flipped on each play-button click without waiting, then
	 * overwritten by UPDATE_RESUME, UPDATE_PAUSE and PLAYINGSTATUS.
	 */
	private boolean	mplaying = true;
	private boolean mseekbar_eable = true;
	/**
	 * True while the button reads "伴唱"; each track change flips it, and AUDIOTRACK sets it from
	 * the service's track value.
	 */
	private boolean Isaccompaniment = true;
	private boolean isrecord		= false;		//录音
	private TextView thismusic;
	private LinearLayout thisLinear;
	private ImageButton mplay;
	private SeekBar mseekbar;
	private TextView time_end;
	private TextView time_begin,Seekvioceba;
	private Button accompaniment,record,mic;
	public ListView listView1;
	private PlaylistAdapter mla;
	
	/**
	 * Chooses the target of the shared popup slider: "vioce" is the main volume, "pvioce" the
	 * accompaniment, and any other value (the mic button sets "micvioce") the microphone.
	 */
	private String vioceba = "vioce";
	Bitmap bg_bitmap;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Static, so the values survive across instances; controlHeight is a quarter of the screen
	 * height.
	 */
	private static int controlHeight = 0;
	private static final int HIDE_CONTROLER = 1;
	private static final int SHOW_CONTROLER = 2;
	
	private static final int GONEXT = 3;
	private static final int GOLAST = 4;
	
	/**
	 * Milliseconds; the next-song debounce uses TIME / 10 = 500 ms and the hide-controller delay
	 * the full 5 s.
	 */
	private static final int TIME = 5000;
	
	private SeekBar Vioce_SeekBa;
	private PopupWindow mvolume_Pop;
	private ImageButton mVolume;
		
	private OnSeekBarChangeListener sBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {			

		}

		// The volume goes out only on release, so a drag sends one command and not one per step.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(vioceba.equals("vioce"))
				MainActivity.myService.setVolume(seekBar.getProgress());
			else if(vioceba.equals("pvioce")){
				MainActivity.myService.setaccVolume(seekBar.getProgress());
				Log.v("7",String.valueOf(seekBar.getProgress())+" =伴音量");
			}
			else
				MainActivity.myService.setmicVolume(seekBar.getProgress());
		}
	};

	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for user drags and for setProgress calls from UPDATE_TIME_BEGIN alike; a
			// progress of 83000 shows "01:23".
			time_begin.setText(changetoString(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While dragging, UPDATE_TIME_BEGIN leaves the slider and the time label alone so they
			// keep showing the dragged position.
			mseekbar_eable = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress uses the same units as gettime_end, because UPDATE_TIME_END sets that as
			// the slider maximum.
			MainActivity.myService.mSocket.SeekTo(seekBar.getProgress());
			// Re-enabled only after the seek is sent, so the next UPDATE_TIME_BEGIN moves the
			// slider again.
			mseekbar_eable = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playing_1);

		
		getScreenSize();
		// The launching intent must carry extras; "Main" opens the socket with false, and any
		// other value, null included, opens it with true.
		String ssain = (this.getIntent().getExtras()).getString("ssain");
		
		// The handler has to exist before it is stored in the service a few lines below.
		handler = new updateHandler();
		if("Main".equals(ssain)){
			MainActivity.myService.openSocket(false);
		}
		else{
			MainActivity.myService.openSocket(true);
		}
		
		MainActivity.myService.handler = handler;
		MainActivity.myService.handler_alive = true;
		
		MainActivity.pl.firsttotv();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		thismusic = (TextView) findViewById(R.id.thismusic);
		thismusic.setTextSize(30);
		thismusic.setText(MainActivity.pl.getThis_music().getMUSIC_NAME());

		thisLinear = (LinearLayout) findViewById(R.id.thisLinear);
		bg_bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.zhanxj);
		// bg_bitmap is kept in a field so onDestroy can recycle it.
		thisLinear.setBackgroundDrawable(new BitmapDrawable(bg_bitmap));

		Button goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.myService.handler_alive = false;
				MusicPlayerActivity.this.finish();
			}
		});

		time_end = (TextView) findViewById(R.id.time_end);
		time_begin = (TextView) findViewById(R.id.time_begin);
		mseekbar = (SeekBar) findViewById(R.id.seekbar);
		mseekbar.setOnSeekBarChangeListener(seekBarListener);
		record = (Button) findViewById(R.id.record);
		record.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.myService.mSocket.replay();
			}
		});
		
		View showinfo =  getLayoutInflater().inflate(R.layout.showinfo2,
				null, false);
		Vioce_SeekBa = (SeekBar)showinfo.findViewById(R.id.seekbar);
		Vioce_SeekBa.setMax(100);	
		Seekvioceba = (TextView)showinfo.findViewById(R.id.textView1);
		Vioce_SeekBa.setOnSeekBarChangeListener(sBarListener);
		mvolume_Pop = new PopupWindow(showinfo,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mvolume_Pop.setFocusable(true);
		mvolume_Pop.setTouchable(true);
		mvolume_Pop.setOutsideTouchable(true);
		// A non-null background lets outside touches close the popup on older Android releases.
		mvolume_Pop.setBackgroundDrawable(new BitmapDrawable());
		
		mVolume = (ImageButton) findViewById(R.id.mVolume);
		mVolume.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				vioceba = "vioce";
				MainActivity.myService.mSocket.Get_Volume();	
				// The slider takes whatever value mcontrol.Volume_num holds at the moment the
				// request has been sent.
				Vioce_SeekBa.setProgress(MainActivity.myService.mcontrol.Volume_num);
				Seekvioceba.setText(getString(R.string.vnumher));
				// Only an open popup is dismissed; showAtLocation runs on every click whatever the
				// if finds, so the popup is always shown centred.
				if (mvolume_Pop.isShowing())
					mvolume_Pop.dismiss();
					mvolume_Pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		
		mic = (Button) findViewById(R.id.Mic);
		mic.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				vioceba = "micvioce";
				MainActivity.myService.mSocket.Get_MicVolume();			
				Vioce_SeekBa.setProgress(MainActivity.myService.mcontrol.Vmic_num);
				Seekvioceba.setText(getString(R.string.micnumber));
				if (mvolume_Pop.isShowing())
					mvolume_Pop.dismiss();
					mvolume_Pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		
		Button pqyl = (Button) findViewById(R.id.pqyl);
		pqyl.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				vioceba = "pvioce";
				MainActivity.myService.mSocket.Get_AccomVolume();	
				Vioce_SeekBa.setProgress(MainActivity.myService.mcontrol.Vaccom_num);
				Seekvioceba.setText(getString(R.string.pqnumher));
				if (mvolume_Pop.isShowing())
					mvolume_Pop.dismiss();
					mvolume_Pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		
		Button phplay = (Button) findViewById(R.id.phplay);
		phplay.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands playback to the phone: marks the song for local play, starts the video
				// player, tells the TV the phone is leaving, disconnects and closes this screen.
				MainActivity.pl.playingnowphone();
				Intent mplay_intent = new Intent(MusicPlayerActivity.this,
						VideoPlayerActivity.class);
				startActivity(mplay_intent);
				MainActivity.myService.mSocket.phone_exit();
				MainActivity.myService.disconnettotv();
				MusicPlayerActivity.this.finish();
			}
		});
		
		accompaniment = (Button) findViewById(R.id.Accompaniment);
		accompaniment.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				change_audiotrack();
			}
		});
		
		
		mplay = (ImageButton) findViewById(R.id.mplay);
		mplay.setImageResource(R.drawable.ic_pause);
		mplay.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is not changed here; it follows the UPDATE_RESUME and UPDATE_PAUSE
				// messages.
				if (mplaying)
					MainActivity.myService.mSocket.Pause();
				else
					MainActivity.myService.mSocket.Play();
				mplaying = !mplaying;
			}
		});

		ImageButton mplaynext = (ImageButton) findViewById(R.id.imageView3);
		mplaynext.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping any pending GONEXT makes this a debounce: taps at 0 ms and 300 ms send
				// a single Next, at 800 ms.
				mHandler.removeMessages(GONEXT);
				Message msg = mHandler.obtainMessage();
				msg.what = GONEXT;
				mHandler.sendMessageDelayed(msg, TIME / 10);
			}
		});

		thisLinear.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {			
					// SHOW_CONTROLER only schedules HIDE_CONTROLER 5 s later, and mHandler does
					// nothing when that message arrives.
					mHandler.removeMessages(SHOW_CONTROLER);
					mHandler.removeMessages(HIDE_CONTROLER);
					mHandler.sendEmptyMessage(SHOW_CONTROLER);
			}
		});
		
		listView1 = (ListView)findViewById(R.id.listView1);
		// The adapter gets the update handler, so it can post messages to it.
		mla = new PlaylistAdapter(this,MainActivity.pl.getLinks(), handler);	
		listView1.setAdapter(mla);
		listView1.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Plays the tapped position on the TV, sends the list to the service, then redraws
				// the list.
				MainActivity.pl.playingnowtv(arg2);
				MainActivity.myService.sendlist();
				mla.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Both branches send the same ChangeAudioTrack toggle; only the label differs.
	 */
	private void change_audiotrack(){//切换后台音轨
	
		Isaccompaniment = !Isaccompaniment;
		if (Isaccompaniment){
			accompaniment.setText("伴唱");
			MainActivity.myService.mSocket.ChangeAudioTrack();
		}
		
		else{
			accompaniment.setText("原唱");
			MainActivity.myService.mSocket.ChangeAudioTrack();
		}
	}
	
	/**
	 * Used when the TV reports a track change (UPDATE_AUDIOTRACK), so nothing is sent back.
	 */
	private void change_audiotrack_servic(){//仅切换ui
		
		Isaccompaniment = !Isaccompaniment;
		if (Isaccompaniment){
			accompaniment.setText("伴唱");				
		}
		
		else{
			accompaniment.setText("原唱");
		}
	}
	
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = screenHeight / 4;

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key code is read and discarded, so every key gets the default handling.
		event.getKeyCode();

		return super.onKeyDown(keyCode, event);
	}

	private void hideControllerDelay() {
		mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,TIME);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Local UI timing messages only; TV updates arrive on updateHandler.
			switch (msg.what) {
			case HIDE_CONTROLER:
				break;
			case SHOW_CONTROLER:	
				hideControllerDelay();
				break;
			case GONEXT:
				MainActivity.myService.mSocket.Next();
				Log.v("7","next");
				break;
			case GOLAST:
				break;
			}
			super.handleMessage(msg);

		}
	};

	private Handler handler;

	/**
	 * Receives the service's Constant-coded messages and reads the current values straight from
	 * MainActivity.myService.
	 */
	private class updateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.UPDATE_TIME_END:
				String str = changetoString(MainActivity.myService.gettime_end());
				// Setting the maximum to the total length keeps slider progress and the time
				// labels in the same units.
				mseekbar.setMax(MainActivity.myService.gettime_end());
				time_end.setText(str);
				break;
			case Constant.UPDATE_TIME_BEGIN:
				// Neither the slider nor the label follows the TV during a drag.
				if (mseekbar_eable){
					mseekbar.setProgress(MainActivity.myService.gettime_begin());
					time_begin.setText(changetoString(MainActivity.myService.gettime_begin()));
				}
				break;
			case Constant.UPDATE_AUDIOTRACK:
				change_audiotrack_servic();
				break;
			case Constant.UPDATE_RESUME:// 播放
				mplaying = true;
				mplay.setImageResource(R.drawable.ic_pause);
				break;
			case Constant.UPDATE_PAUSE:// 暂停
				mplaying = false;
				mplay.setImageResource(R.drawable.bo1);
				break;
				
			case Constant.NEXT:
				thismusic.setText(MainActivity.pl.getThis_musictv().getMUSIC_NAME());
				mla.notifyDataSetChanged();
				break;
			case Constant.AUDIOTRACK:
				// Track 0 means the accompaniment; any other value shows the original vocal.
				if(MainActivity.myService.track == 0){
					accompaniment.setText("伴唱");
					Isaccompaniment = true;
				}
				else{
					accompaniment.setText("原唱");
					Isaccompaniment = false;
				}
				break;
			case Constant.PLAYINGSTATUS:
				// A playingstatus other than 0 or 1 leaves the icon and the flag unchanged.
				if(MainActivity.myService.playingstatus == 0){
					mplay.setImageResource(R.drawable.bo1);
					mplaying = false;
				}
				else if(MainActivity.myService.playingstatus == 1){
					mplay.setImageResource(R.drawable.ic_pause);
					mplaying = true;
				}
				break;
			case Constant.NOTONLIVE:
				// Losing the TV ends this screen after the toast.
				Toast.makeText(MusicPlayerActivity.this, getString(R.string.distconnettotv), 1000)
				.show();
				MusicPlayerActivity.this.finish();
				break;
			case Constant.FORWARD:
				thismusic.setText(MainActivity.pl.getThis_musictv().getMUSIC_NAME());
				break;
			case Constant.REFLASH_LIST:
				if(mla!=null)
					mla.notifyDataSetChanged();
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Cleared before teardown, so the service's handler_alive flag no longer reports this
		// handler as alive.
		MainActivity.myService.handler_alive = false;
		thisLinear.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bg))); 
		// The background was swapped first so the view no longer draws bg_bitmap; the check avoids
		// recycling it twice.
		if(!bg_bitmap.isRecycled()) {
			bg_bitmap.recycle();
			Log.v("7","bg_bitmap  recycle once");
		}
		
		Log.v("7","onDestroy  musicplayer");
		super.onDestroy();
	}

	// 暂停activity
	@Override
	protected void onPause() {
		super.onPause();
	}

	// 使activity重启
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// 恢复执行
	@Override
	protected void onResume() {
		// Refreshes the song name, reopens and re-registers the socket if it was closed, then asks
		// for the audio track, whose AUDIOTRACK reply updates the label.
		thismusic.setText(MainActivity.pl.getThis_musictv().getMUSIC_NAME());
		if(MainActivity.myService.checkopenSocket){
			MainActivity.myService.mSocket.GetAudioTrack();
		}
		else{
			MainActivity.myService.openSocket(false);
			MainActivity.myService.handler = handler;
			MainActivity.myService.handler_alive = true;
			MainActivity.myService.mSocket.GetAudioTrack();
		}
		// The playlist order is rebuilt before the adapter redraws.
		MainActivity.pl.neworderlist();
		if(mla!=null){
			mla.notifyDataSetChanged();
		}
		super.onResume();
	}
	// 这只activity可视
	@Override
	protected void onStart() {
		
		
		super.onStart();
	}

	// 停止activity可视
	@Override
	protected void onStop() {
		super.onStop();
	}

	// 当另一个acitvity已启动就会回调这个方法
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
	}

	/**
	 * Turns milliseconds into mm:ss with whole-second truncation; 125000 gives "02:05", and
	 * minutes are not capped, so 3725000 gives "62:05".
	 */
	private String changetoString(int time) {
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		return formate(minute) + ":" + formate(second);

	}

	/**
	 * Pads values from 0 to 9 to two digits: 7 gives "07" and 12 stays "12".
	 */
	private String formate(int time) {
		if (time < 10) {
			return "0" + time;
		}
		return time + "";
	}

}
