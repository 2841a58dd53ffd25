/*
 * Turns the phone into a remote control with three tabs: common keys, expanded number and colour
 * keys, and a touch pad. Each tab's layout is inflated again when it is selected, and its touch
 * and click listeners turn presses into numeric key codes. Key buttons pass their code to
 * setKeyActionDown, which checks Wi-Fi and the device connection before sending command 149
 * through MainService. Typed text goes out as command 155 and pad movement as command 151.
 * onCreate must call SetTypeFlag before building the tabs, because isMS801 decides what the mouse
 * tab holds.
 */
package tcl.smart.share.remotecontrol;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.alert;
import com.ralsadex.multiscreen.somatosensorycontrol.activity.SomatosensoryControlActivity;

import java.io.File;

public class TCL_RC_MainActivity extends ActivityGroup implements OnGestureListener
{
	/**
	 * 9<<4 is 144, and OR-ing 0xf gives 159. SetTypeFlag sends this command number to ask the
	 * connected device for its client type.
	 */
	public static final int GET_CLIENTTYPE = 9<<4 | 0xf;
	/**
	 * Written only by findAudioRecord, which stores the first rate that produced an initialised
	 * recorder.
	 */
	private static int sampleRateInHz;
	/**
	 * findAudioRecord has loop variables with this name and the name on the next line, and they
	 * shadow both fields. Its search therefore leaves these two statics at their initial values.
	 */
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final int DELAY_MS = 350;
	/**
	 * A new lock is created and acquired in every onResume and released in onPause, which ties the
	 * screen-on state to the time this activity is in the foreground.
	 */
	private WakeLock wakeLock;
	private boolean mute = false;
	private String uuname = null;
	private Intent mIntent = null;
	private PendingIntent mPendingIntent = null;

	/**
	 * These views belong to the common keyboard layout. initKeyBoard and initKeyBoard_pctv find
	 * them again each time that layout is inflated. The commit, backspace and edit-field
	 * references are also reassigned by initTouch, so they point at whichever layout was set up
	 * last.
	 */
	private ImageButton volumeImagebutton = null;
	private ImageButton menuImagebutton = null;
	private ImageButton submenuImagebutton = null;
	private ImageButton infoImagebutton = null;
	private ImageButton backImagebutton = null;
	private ImageButton directionImagebutton = null;
	private ImageButton muteImagebutton = null;
	private ImageButton threedImagebutton = null;
	private ImageButton commitImageButton = null;
	private ImageButton backspaceImageButton = null;
	private EditText inputEditText = null;

	/**
	 * Found only by initKeyBoard_pctv, so they stay null or stale while the other common layout is
	 * shown.
	 */
	private ImageButton menu_pctvImagebutton = null;
	private ImageButton submenu_pctvImagebutton = null;
	private ImageButton back_pctvImagebutton =null;
	private ImageButton mute_pctvImagebutton =null;
	private ImageButton voice_pctvImagebutton =null;
	private ImageButton read_pctvImagebutton =null;
	private ImageButton search_pctvImagebutton =null;
	
	/**
	 * Found by initNumber each time the expand tab's layout is inflated.
	 */
	private ImageButton channelImageButton = null;
	private Button number0 = null;
	private Button number1 = null;
	private Button number2 = null;
	private Button number3 = null;
	private Button number4 = null;
	private Button number5 = null;
	private Button number6 = null;
	private Button number7 = null;
	private Button number8 = null;
	private Button number9 = null;
	private Button displayButton = null;
	private Button lookbackButton = null;
	private Button epgButtong = null;
	private Button sourceButton = null;
	private Button proportionButon = null;
	private Button pictureButton = null;
	private Button storeButton = null;
	private Button searchButton = null;
	private Button greenButton = null;
	private Button redButton = null;
	private Button blueButton = null;
	private Button yellowButton = null;
	private Button touch_home_btn = null;
	private Button touch_menu_btn = null;
	private Button touch_back_btn = null;
	
	/**
	 * The pad background receives the drag and tap events. The flag below is set true by initTouch
	 * and reset to false by every disPlayView call.
	 */
	private ImageButton touchbgImagebutton = null;
	private boolean touch = false;

	private ImageButton voiceImagebutton = null;

	private int audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * For the touch pad, x1/y1 hold the last reported pointer position and x2/y2 the current one.
	 * x0/y0 hold the doubled difference that is sent as the move offset.
	 */
	private int bufferSizeInBytes = 0, x0, y0, x1,y1, x2,y2;
	private AudioRecord audioRecord = null;
	private boolean isRecording = false;
	int tempIndex = 0;
	boolean flag = true;
	Handler hdtt = null;
	boolean exitflag = true;
	byte[] audiodata;
	boolean isstartRec = false;
	int readsize = 0;
	File file;
	
	/**
	 * Stays -1 until the tab-change listener first stores the selected index. onCreate selects tab
	 * 0 while the value is still -1.
	 */
	private int tabHost_id = -1;
	/**
	 * onCreate fills these four display names. Only the first three tags and names are used,
	 * because only three tabs are added.
	 */
	private String[] TabDisplayName = new String[4];
	private String[] TabName = { "common", "expand", "mouse", "voice"};
	private TabHost tabHost;
	private Vibrator vibrator;
	/**
	 * Every alert built in this class is given this handler. Message 1 opens ConnectActivity and
	 * finishes this activity, 2 only finishes it, and 3 opens the system Wi-Fi settings and then
	 * finishes. Any other value falls through to the base handling.
	 */
	Handler hd = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				Intent intent = new Intent();
				intent.setClass(TCL_RC_MainActivity.this, ConnectActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				finish();
				break;
			case 3:
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * onCreate registers this receiver for the disconnect action and onDestroy unregisters it.
	 * Each broadcast builds and shows a new alert with the handler hd, so repeated broadcasts can
	 * stack several alerts.
	 */
	private BroadcastReceiver br = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v("zxs", "TCLDevDisconnect");
			alert at = new alert(TCL_RC_MainActivity.this, hd, getString(R.string.warmTips), getString(R.string.tips_DisConnectTV), 1, 2);
			at.show();
		}
	};

	/**
	 * Static, and it blocks the calling thread. It sends command 159 with an empty payload, waits
	 * 300 ms, then sets isMS801 from whether MainService.clienttype contains the checked marker.
	 * onCreate calls it before adding tabs, because the mouse tab's content depends on the result.
	 */
	public static void SetTypeFlag()
	{
		Log.w("zwh", "SetTypeFlag");
		{
			MainService.sendCommand(GET_CLIENTTYPE, "");
			try
			{
				// The fixed 300 ms pause is the only wait between the request and the read.
				// Whatever clienttype holds at that moment decides isMS801.
				Thread.sleep(300);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (MainService.clienttype.contains("MS801"))
				isMS801 = true;
			else
				isMS801 = false;
		}
		Log.w("zwh", "Set======================TypeFlag");
	}

	/**
	 * Returns true while Wi-Fi is CONNECTED or still CONNECTING, and false for every other state.
	 * Callers re-initialise the device search and show an alert on false.
	 */
	public boolean checkNetworkInfo()
	{
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
		{ return true; }
		return false;
	}

	/**
	 * Stops and releases the recorder, then clears the reference, so a second call finds null and
	 * does nothing.
	 */
	private void close()
	{
		if (audioRecord != null)
		{
			isRecording = false;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * Inflates the tab label with attachToRoot false, so the TabHost can attach the view itself
	 * when the tab is added. The title text is the only thing set on it.
	 */
	private View createIndicatorView_port(Context context, TabHost tabHost, String title, int temp)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(R.layout.rc_tab, tabHost.getTabWidget(), false);
		TextView titleView = (TextView) tabIndicator.findViewById(R.id.title);
		titleView.setText(title);
		return tabIndicator;
	}

	/**
	 * Static, so every instance shares it. SetTypeFlag writes it, and onCreate and disPlayView
	 * read it to choose the mouse tab's content.
	 */
	private static boolean isMS801 = false;

	/**
	 * Called from the tab-change listener to rebuild the content of the selected tab. It resets
	 * the touch flag, inflates a fresh layout into the tab's frame and re-binds all listeners,
	 * because the old views and their listeners are discarded. Index 0 picks the alternate common
	 * layout when the PCTV flag is set. Any index other than 0, 1 or 2 does nothing.
	 */
	public void disPlayView(int tabHost_id)
	{
		touch = false;
		
		switch (tabHost_id)
		{
		case 0:
			View View1;
			if(SearchDeviceService.GetPCTVFlag())
				View1 = getLayoutInflater().inflate(R.layout.remote_pctv, null);
			else
				View1 = getLayoutInflater().inflate(R.layout.remote, null);
			// Clearing the frame before adding leaves exactly one inflated copy in it, so the
			// findViewById calls in the init method that follows find the new views.
			FrameLayout framelayout = (FrameLayout) tabHost.findViewById(R.id.common);
			framelayout.removeAllViews();
			framelayout.addView(View1);
			framelayout.invalidate();
			if(SearchDeviceService.GetPCTVFlag())
				initKeyBoard_pctv();
			else
				initKeyBoard();
			break;
		case 1:

			View1 = getLayoutInflater().inflate(R.layout.rc_expand, null);
			framelayout = (FrameLayout) tabHost.findViewById(R.id.expand);
			framelayout.removeAllViews();
			framelayout.addView(View1);
			framelayout.invalidate();
			initNumber();
			break;
		case 2:
			View1 = getLayoutInflater().inflate(R.layout.rc_mouse, null);
			framelayout = (FrameLayout) tabHost.findViewById(R.id.mouse);
			framelayout.removeAllViews();
			// When isMS801 is true, the mouse tab was added with activity content in onCreate.
			// This frame is then only cleared and left empty, and the pad listeners are never
			// bound.
			if (!isMS801)
			{
				framelayout.addView(View1);
				framelayout.invalidate();
				initTouch();
			}
			break;
		}
	}

	/**
	 * The rates are tried in this order, lowest first, so the first rate that works wins even if a
	 * higher one would too.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 16000, 22050, 44100 };

	/**
	 * Tries all 20 combinations in order, 5 rates × 2 sample formats × 2 channel layouts. The
	 * first one whose minimum buffer size is valid and whose AudioRecord reports STATE_INITIALIZED
	 * is kept: it stores the rate, sizes audiodata to the buffer and returns true. Exceptions are
	 * logged and the search moves on to the next combination. If none works, it returns false.
	 */
	public boolean findAudioRecord()
	{
		for (int rate : mSampleRates)
		{
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT })
			{
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO })
				{
					try
					{
						Log.v("zxs", "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);
						// getMinBufferSize returns ERROR_BAD_VALUE for a combination the platform
						// rejects outright; such a combination is skipped without constructing a
						// recorder.
						bufferSizeInBytes = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
						if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE)
						{
							audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSizeInBytes);
							// A constructed recorder can still fail to initialise, so this state
							// check, not successful construction, decides success.
							if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
							{
								sampleRateInHz = rate;
								audiodata = new byte[bufferSizeInBytes];
								return true;
							}
						}
					}
					catch (Exception e)
					{
						Log.e("zxs", rate + "Exception, keep trying.", e);
					}
				}
			}
		}
		return false;
	}

	/**
	 * These bitmaps are captured from the button drawables at init time and serve as hit-test
	 * masks. Later image swaps do not change them.
	 */
	Bitmap menubitmap;
	Bitmap menu_pctv_bitmap;
	Bitmap mutebitmap;
	Bitmap mute_pctv_bitmap;
	
	/**
	 * Binds the common layout's buttons. Most listeners swap to a pressed image and send a key
	 * code on ACTION_DOWN, then restore the normal image on ACTION_UP. Listeners read the fields
	 * at event time, not captured locals, so each one acts on whatever view the field holds at
	 * that moment.
	 */
	private void initKeyBoard()
	{
		volumeImagebutton = null;
		menuImagebutton = null;
		submenuImagebutton = null;
		infoImagebutton = null;
		backImagebutton = null;
		directionImagebutton = null;
		muteImagebutton = null;
		threedImagebutton = null;
		commitImageButton = null;
		backspaceImageButton = null;
		inputEditText = null;
		menuImagebutton = (ImageButton) findViewById(R.id.menuId);
		submenuImagebutton = (ImageButton) findViewById(R.id.submenuId);
		infoImagebutton = (ImageButton) findViewById(R.id.infoId);
		backImagebutton = (ImageButton) findViewById(R.id.backId);
		directionImagebutton = (ImageButton) findViewById(R.id.directionId);
		muteImagebutton = (ImageButton) findViewById(R.id.muteId);
		volumeImagebutton = (ImageButton) findViewById(R.id.volumeId);
		threedImagebutton = (ImageButton) findViewById(R.id.threedId);
		inputEditText = (EditText) findViewById(R.id.EditTextId);
		commitImageButton = (ImageButton) findViewById(R.id.commitId);
		backspaceImageButton = (ImageButton) findViewById(R.id.backspaceId);
		// Hidden here, so its listener below can only fire if something makes the button visible
		// again.
		backspaceImageButton.setVisibility(View.GONE);
		// The cast requires the button's drawable to be a BitmapDrawable; otherwise a
		// ClassCastException is thrown before any listener is bound.
		menubitmap = ((BitmapDrawable) menuImagebutton.getDrawable()).getBitmap();
		mutebitmap = ((BitmapDrawable) muteImagebutton.getDrawable()).getBitmap();
		menuImagebutton.setOnTouchListener(new OnTouchListener()
		{
			// Returning false lets the ImageButton's own touch handling run as well. Returning
			// true skips it, but the button stays the touch target, so ACTION_UP still arrives and
			// restores the image.
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					int x = (int) event.getX();
					int y = (int) event.getY();
					// Touch coordinates can run past the bitmap when the view is larger. For
					// example, x 300 on a 256-pixel-wide bitmap is clamped to 255 before getPixel
					// is called.
					if (x >= menubitmap.getWidth())
					{
						x = menubitmap.getWidth()-1;
					}
					if (y >= menubitmap.getHeight())
					{
						y = menubitmap.getHeight()-1;
					}
					// transparent pixels of the image do not count as a press
					if (menubitmap.getPixel(x, y) == 0)
						return true;
					menuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu1));
					// Code 19 is sent only when the touched pixel is not fully transparent, that
					// is, when its ARGB value is not 0.
					setKeyActionDown(String.valueOf(19));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					menuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		submenuImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					submenuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu1));
					setKeyActionDown(String.valueOf(18));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					submenuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu));
					Log.v("lyr", "ontouch");
				}
				return false;
			}
		});
		infoImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					infoImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.info1));
					setKeyActionDown(String.valueOf(41));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					infoImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.info));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		backImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					backImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back1));
					setKeyActionDown(String.valueOf(16));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					backImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		directionImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Works in polar form around the view centre: r is the distance from the
					// centre, and m is an angle in degrees. Touches inside radius 70 send 15.
					// Touches in the ring between 70 and half the height send an arrow code by
					// sector. Touches beyond that send nothing.
					int center_y = directionImagebutton.getHeight() / 2;
					int center_x = directionImagebutton.getWidth() / 2;
					double screen_y = event.getY();
					double screen_x = event.getX();
					double y = screen_y - center_y;
					double x = screen_x - center_x;
					double n = x * x + y * y;
					double r = Math.sqrt(n);
					// With atan2(x, y) the angle is measured from straight down. For a 300×300
					// view, a touch at (150, 260) gives x 0, y 110, r 110 and m 0, which is the
					// down sector and code 12. A touch at (40, 150) gives m -90, the left sector
					// and code 13. A touch at (150, 40) gives m 180, the up sector and code 11.
					double m = Math.atan2(x, y) / Math.PI * 180;
					if (r < 70)
					{
						directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ok));
						setKeyActionDown(String.valueOf(15));
					}
					else if (r > 70 && r < center_y)
					{
						// The sector bounds are strict, so a touch at exactly r 70 or exactly on
						// ±45 or ±135 degrees matches no branch and sends nothing.
						if (m > -45 && m < 45)
						{// 下
							System.out.println("xx");
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.down));
							setKeyActionDown(String.valueOf(12));
							// Arrow presses consume the event so the button's default handling is
							// skipped. The centre press returns false further down.
							return true;
						}
						else if (m > 45 && m < 135)
						{// 右
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.right));
							setKeyActionDown(String.valueOf(14));
							return true;
						}
						else if (m < -135 || m > 135)
						{// 上
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.up));
							setKeyActionDown(String.valueOf(11));
							return true;
						}
						else if (m > -135 && m < -45)
						{// 左
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.left));
							setKeyActionDown(String.valueOf(13));
							return true;
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.direction));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		muteImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (x >= mutebitmap.getWidth())
					{
						x = mutebitmap.getWidth()-1;
					}
					if (y >= mutebitmap.getHeight())
					{
						y = mutebitmap.getHeight()-1;
					}
					if (mutebitmap.getPixel(x, y) == 0)
						return true;
					muteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute1));
					setKeyActionDown(String.valueOf(23));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					muteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		threedImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed1));
					setKeyActionDown(String.valueOf(17));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		volumeImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The integer division happens before widening to double, so a height of 201
					// gives a centre of 100.0. Math.abs(y) <= centre holds for any touch inside
					// the view's height.
					double volumecenter_y = volumeImagebutton.getHeight() / 2;
					double volumecenter_x = volumeImagebutton.getWidth() / 2;
					double screen_y = event.getY();
					double screen_x = event.getX();
					double y = screen_y - volumecenter_y;
					double x = screen_x - volumecenter_x;
					if (Math.abs(y) <= volumecenter_y)
					{
						// The right half sends 21 and the left half sends 22. For a 200-wide view,
						// x 150 gives +50 and code 21, and x 40 gives -60 and code 22. A touch
						// exactly on the centre column sends nothing.
						if (x > 0 && x < volumecenter_x)
						{
							Log.v("lyr", "y>0");
							volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume2));
							setKeyActionDown(String.valueOf(21));
						}
						else if (x > -volumecenter_x && x < 0)
						{
							Log.v("lyr", "y<0");
							volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume1));
							setKeyActionDown(String.valueOf(22));
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		commitImageButton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The text is sent as command 155 on press, before ACTION_UP clears the field.
					// Reversing that order would send an empty string.
					vibrator.vibrate(30);
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit1));
					Log.v("lyr", inputEditText.getText().toString());
					
					// Unlike setKeyActionDown, there is no Wi-Fi check and no alert here. When the
					// device is not connected, the text is simply not sent, and it is still
					// cleared on release.
					if (SearchDeviceService.GetDeviceConnectState())
						MainService.sendCommand(155, inputEditText.getText().toString());
					
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit));
					inputEditText.setText("");
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		backspaceImageButton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					vibrator.vibrate(30);
					// The DEL key event is delivered to the focused view on the phone, so an edit
					// field loses a character locally, and code 38 is also sent to the device.
					// With no focused view, neither step happens.
					View focusView = getCurrentFocus();
					if (focusView != null)
					{

						focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						setKeyActionDown(String.valueOf(38));
						Log.v("zwh", "backspaceImageButton1111");
					}
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace1));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
	}
	
	/**
	 * The alternate common layout's version of initKeyBoard. It uses the same key codes for menu,
	 * submenu, back, mute, 3D, volume and direction, but without the transparent-pixel test. Its
	 * commit, backspace and edit-field handling matches initKeyBoard.
	 */
	private void initKeyBoard_pctv()
	{
		volumeImagebutton = null;
		menu_pctvImagebutton = null;
		submenu_pctvImagebutton = null;
		search_pctvImagebutton = null;
		back_pctvImagebutton = null;
		directionImagebutton = null;
		mute_pctvImagebutton = null;
		threedImagebutton = null;
		commitImageButton = null;
		backspaceImageButton = null;
		inputEditText = null;
		voice_pctvImagebutton = null;
		read_pctvImagebutton = null;

		menu_pctvImagebutton = (ImageButton) findViewById(	R.id.menu_pctv);
		submenu_pctvImagebutton = (ImageButton) findViewById(	R.id.submenu_pctv);
		search_pctvImagebutton = (ImageButton) findViewById(	R.id.search_pctv);
		back_pctvImagebutton = (ImageButton) findViewById(R.id.back_pctv);
		directionImagebutton = (ImageButton) findViewById(R.id.directionId);
		mute_pctvImagebutton = (ImageButton) findViewById(R.id.mute_pctv);
		volumeImagebutton = (ImageButton) findViewById(R.id.volumeId);
		threedImagebutton = (ImageButton) findViewById(R.id.threedId);
		voice_pctvImagebutton = (ImageButton)findViewById(R.id.voice_pctv);
		read_pctvImagebutton = (ImageButton)findViewById(R.id.read_pctv);
		inputEditText = (EditText) findViewById(R.id.EditTextId);
		commitImageButton = (ImageButton) findViewById(R.id.commitId);
		backspaceImageButton = (ImageButton) findViewById(R.id.backspaceId);
		backspaceImageButton.setVisibility(View.GONE);
		
		menu_pctvImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					menu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu_pctv_focus));
					setKeyActionDown(String.valueOf(19));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					menu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu_pctv_normal));
				}
				return false;
			}
		});
		
		submenu_pctvImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					submenu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu_pctv_focus));
					setKeyActionDown(String.valueOf(18));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					submenu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu_pctv_normal));
				}
				return false;
			}
		});
		
		// The voice, search and read buttons in this layout only swap between their focus and
		// normal images; they send no key code.
		voice_pctvImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					voice_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.voice_pctv_focus));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					voice_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.voice_pctv_normal));
				}
				return false;
			}
		});
		
		back_pctvImagebutton.setOnTouchListener(new OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					back_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back_pctv_focus));
					setKeyActionDown(String.valueOf(16));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					back_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back_pctv_normal));
				}
				return false;
			}
		});
		
		// Same polar geometry and codes as the common layout's direction pad: radius 70 for the
		// centre, with the four sectors bounded at ±45 and ±135 degrees.
		directionImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					int center_y = directionImagebutton.getHeight() / 2;
					int center_x = directionImagebutton.getWidth() / 2;
					double screen_y = event.getY();
					double screen_x = event.getX();
					double y = screen_y - center_y;
					double x = screen_x - center_x;
					double n = x * x + y * y;
					double r = Math.sqrt(n);
					double m = Math.atan2(x, y) / Math.PI * 180;
					if (r < 70)
					{
						directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ok));
						setKeyActionDown(String.valueOf(15));
					}
					else if (r > 70 && r < center_y)
					{
						if (m > -45 && m < 45)
						{// 下
							System.out.println("xx");
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.down));
							setKeyActionDown(String.valueOf(12));
							return true;
						}
						else if (m > 45 && m < 135)
						{// 右
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.right));
							setKeyActionDown(String.valueOf(14));
							return true;
						}
						else if (m < -135 || m > 135)
						{// 上
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.up));
							setKeyActionDown(String.valueOf(11));
							return true;
						}
						else if (m > -135 && m < -45)
						{// 左
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.left));
							setKeyActionDown(String.valueOf(13));
							return true;
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.direction));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		
		mute_pctvImagebutton.setOnTouchListener(new OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mute_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute_pctv_focus));
					setKeyActionDown(String.valueOf(23));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mute_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute_pctv_normal));
				}
				return false;
			}
		});
		
		search_pctvImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					search_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.search_pctv_focus));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					search_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.search_pctv_normal));
				}
				return false;
			}
		});
		
		read_pctvImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					read_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.read_pctv_focus));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					read_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.read_pctv_normal));
				}
				return false;
			}
		});
		
		threedImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed1));
					setKeyActionDown(String.valueOf(17));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		
		volumeImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					double volumecenter_y = volumeImagebutton.getHeight() / 2;
					double volumecenter_x = volumeImagebutton.getWidth() / 2;
					double screen_y = event.getY();
					double screen_x = event.getX();
					double y = screen_y - volumecenter_y;
					double x = screen_x - volumecenter_x;
					if (Math.abs(y) <= volumecenter_y)
					{
						if (x > 0 && x < volumecenter_x)
						{
							Log.v("lyr", "y>0");
							volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume2));
							setKeyActionDown(String.valueOf(21));
						}
						else if (x > -volumecenter_x && x < 0)
						{
							Log.v("lyr", "y<0");
							volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume1));
							setKeyActionDown(String.valueOf(22));
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		
		commitImageButton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					vibrator.vibrate(30);
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit1));
					Log.v("lyr", inputEditText.getText().toString());
					
					if (SearchDeviceService.GetDeviceConnectState())
						MainService.sendCommand(155, inputEditText.getText().toString());
					
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit));
					inputEditText.setText("");
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		// Repeats the GONE set a few lines above, so the button stays hidden in this layout too.
		backspaceImageButton.setVisibility(View.GONE);
		backspaceImageButton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					vibrator.vibrate(30);
					View focusView = getCurrentFocus();
					if (focusView != null)
					{
						focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						setKeyActionDown(String.valueOf(38));
						Log.v("zwh", "backspaceImageButton2222");
					}
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace1));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
	}

	/**
	 * Binds the expand tab. The channel rocker uses the same half-width test as volume; the other
	 * buttons send a fixed code through setKeyActionDown on click. Unlike the keyboard tabs, the
	 * fields are not nulled first; findViewById overwrites them anyway.
	 */
	void initNumber()
	{
		channelImageButton = (ImageButton) findViewById(R.id.channelChangeId);
		number0 = (Button) findViewById(R.id.num0);
		number1 = (Button) findViewById(R.id.num1);
		number2 = (Button) findViewById(R.id.num2);
		number3 = (Button) findViewById(R.id.num3);
		number4 = (Button) findViewById(R.id.num4);
		number5 = (Button) findViewById(R.id.num5);
		number6 = (Button) findViewById(R.id.num6);
		number7 = (Button) findViewById(R.id.num7);
		number8 = (Button) findViewById(R.id.num8);
		number9 = (Button) findViewById(R.id.num9);
		displayButton = (Button) findViewById(R.id.display);
		lookbackButton = (Button) findViewById(R.id.lookback);
		epgButtong = (Button) findViewById(R.id.EPG);
		sourceButton = (Button) findViewById(R.id.source);
		proportionButon = (Button) findViewById(R.id.proportion);
		pictureButton = (Button) findViewById(R.id.picture);
		storeButton = (Button) findViewById(R.id.store);
		searchButton = (Button) findViewById(R.id.search);
		greenButton = (Button) findViewById(R.id.green);
		blueButton = (Button) findViewById(R.id.blue);
		yellowButton = (Button) findViewById(R.id.yellow);
		redButton = (Button) findViewById(R.id.red);
		channelImageButton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					double volumecenter_y = channelImageButton.getHeight() / 2;
					double volumecenter_x = channelImageButton.getWidth() / 2;
					double screen_y = event.getY();
					double screen_x = event.getX();
					double y = screen_y - volumecenter_y;
					double x = screen_x - volumecenter_x;
					if (Math.abs(y) <= volumecenter_y)
					{
						// The right half sends 27 and the left half sends 28. A touch exactly on
						// the centre column sends nothing.
						if (x > 0 && x < volumecenter_x)
						{
							Log.v("lyr", "y>0");
							channelImageButton.setImageDrawable(getResources().getDrawable(R.drawable.channel2));
							setKeyActionDown(String.valueOf(27));
						}
						else if (x > -volumecenter_x && x < 0)
						{
							Log.v("lyr", "y<0");
							channelImageButton.setImageDrawable(getResources().getDrawable(R.drawable.channel1));
							setKeyActionDown(String.valueOf(28));
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					channelImageButton.setImageDrawable(getResources().getDrawable(R.drawable.channel));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// Digit buttons 1 to 9 send their own digit, but 0 sends 10.
		number0.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(10));
				Log.v("lyr", "onclick");
			}
		});
		number1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(1));
				Log.v("lyr", "onclick");
			}
		});

		number2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(2));
				Log.v("lyr", "onclick");
			}
		});
		number3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(3));
				Log.v("lyr", "onclick");
			}
		});
		number4.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(4));
				Log.v("lyr", "onclick");
			}
		});
		number5.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(5));
				Log.v("lyr", "onclick");
			}
		});
		number6.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(6));
				Log.v("lyr", "onclick");
			}
		});
		number7.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(7));
				Log.v("lyr", "onclick");
			}
		});
		number8.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(8));
				Log.v("lyr", "onclick");
			}
		});
		number9.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(9));
				Log.v("lyr", "onclick");
			}
		});
		// The colour buttons send red 34, green 35, yellow 36 and blue 37. Green's listener is
		// bound last, but that order does not affect the codes.
		redButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(34));
				Log.v("lyr", "onclick");
			}
		});
		yellowButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(36));
				Log.v("lyr", "onclick");
			}
		});
		blueButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(37));
				Log.v("lyr", "onclick");
			}
		});
		greenButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(35));
				Log.v("lyr", "onclick");
			}
		});
		displayButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(25));
				Log.v("lyr", "onclick");
			}
		});
		lookbackButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(26));
				Log.v("lyr", "onclick");
			}
		});
		sourceButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(29));
				Log.v("lyr", "onclick");
			}
		});
		proportionButon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(30));
				Log.v("lyr", "onclick");
			}
		});
		pictureButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(31));
				Log.v("lyr", "onclick");
			}
		});
		storeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(32));
				Log.v("lyr", "onclick");
			}
		});
		searchButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(33));
				Log.v("lyr", "onclick");
			}
		});
		epgButtong.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(24));
				Log.v("lyr", "onclick");
			}
		});
	}

	/**
	 * Binds the mouse tab: a drag pad that streams relative movement, taps and double taps routed
	 * through gestureScanner, three shortcut buttons, and a visible text field with commit and
	 * backspace. The shared commit, backspace and edit-field references are pointed at this
	 * layout's views.
	 */
	void initTouch()
	{
		touch = true;
		touch_home_btn = (Button) findViewById(R.id.touch_homeId);
		touch_menu_btn = (Button) findViewById(R.id.touch_menuId);
		touch_back_btn = (Button) findViewById(R.id.touch_backId);
		touchbgImagebutton = (ImageButton) findViewById(R.id.touchBgId);
		commitImageButton = null;
		backspaceImageButton = null;
		inputEditText = null;
		
		// These ids are the touch layout's own, so after this call the keyboard layout's listeners
		// would read these views through the shared fields.
		inputEditText = (EditText) findViewById(R.id.EditTextTouchId);
		commitImageButton = (ImageButton) findViewById(R.id.commitTouchId);
		backspaceImageButton = (ImageButton) findViewById(R.id.backspaceTouchId);
		commitImageButton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					vibrator.vibrate(30);
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit1));
					Log.v("lyr", inputEditText.getText().toString());
					
					if (SearchDeviceService.GetDeviceConnectState())
						MainService.sendCommand(155, inputEditText.getText().toString());
					
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit));
					inputEditText.setText("");
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		backspaceImageButton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					vibrator.vibrate(30);
					View focusView = getCurrentFocus();
					if (focusView != null)
					{
						focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						setKeyActionDown(String.valueOf(38));
					}
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace1));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
		// ACTION_DOWN records the start point. ACTION_MOVE sends the movement since the last
		// event. Every event other than MOVE, including DOWN and UP, is handed to gestureScanner,
		// which is how single and double taps are recognised.
		touchbgImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					x1 = (int) event.getX();
					y1 = (int) event.getY();
					Log.v("lyr", "down");					
				}
				// Each move sends the doubled delta as "x>>y". For example, moving from (100, 200)
				// to (103, 195) sends "6>>-10". Then the baseline advances, so each report covers
				// only the latest step.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					Log.v("lyr", "move");
					x2 = (int) event.getX();
					y2 = (int) event.getY();
					// relative movement, doubled, is sent as the mouse offset
					x0 = (x2 - x1)*2;
					y0 = (y2 - y1)*2;
					Log.v("lyr", x0+"    "+y0);
					// Movement is sent whenever a device name is known, without the connection
					// check setKeyActionDown makes. With no name, every move event shows another
					// alert.
					if (SearchDeviceService.GetDeviceName() != null)
						MainService.sendCommand(151, x0 + ">>" + y0);
					else
					{
						alert at = new alert(TCL_RC_MainActivity.this, hd, getString(R.string.warmTips), getString(R.string.tips_DisConnectTV), 1, 2);
						at.show();
					}					
					// Without this update each move would report the total distance from the down
					// point, and the offsets would grow as the drag continues.
					x1 = x2;
					y1 = y2;

				}
				else
				return gestureScanner.onTouchEvent(event);

				// Move events are consumed so the background button does no default handling for
				// them.
				return true;
			}
		});
		// These three shortcuts reuse the common tab's codes: 19 for home, 18 for menu and 16 for
		// back.
		touch_home_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(19));
			}
		});
		touch_menu_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(18));
			}
		});
		touch_back_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setKeyActionDown(String.valueOf(16));
			}
		});
	}

	/**
	 * Shows an information dialog when the voice button is released and vibrates when the dialog
	 * is confirmed. It sends no command and does not start audio capture.
	 */
	void initVoice()
	{
		voiceImagebutton = (ImageButton) findViewById(R.id.voiceId);
		voiceImagebutton.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					vibrator.vibrate(30);
					voiceImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.v_log1));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					voiceImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.v_log));
					Dialog dialog = new AlertDialog.Builder(TCL_RC_MainActivity.this).setTitle(getString(R.string.Tip_Title)).setMessage(
							getString(R.string.warn_info)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							vibrator.vibrate(50);
							dialog.dismiss();
						}
					})

					.create();
					dialog.show();
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
	}

	/**
	 * The order of steps matters here. The receiver and gesture detector come first, then the
	 * content view, then the client-type query, the connection checks and the tab setup. Finally
	 * the common tab is filled by hand and the tab-change listener is attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TCLDevDisconnect");
		registerReceiver(br, intentFilter);
		// The activity itself is the OnGestureListener; its stub methods below return false. Only
		// the double-tap listener set next produces key codes.
		gestureScanner = new GestureDetector(this);
		gestureScanner.setOnDoubleTapListener(new OnDoubleTapListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				Log.v("lyr", "onDoubleTap");
				// A double tap sends 40 and a confirmed single tap sends 39. A single tap is
				// confirmed only after the double-tap timeout passes without a second tap.
				setKeyActionDown(String.valueOf(40));
				return true;
			}
			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				Log.v("lyr", "onDoubleTapEvent");
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				Log.v("lyr", "onSingleTapConfirmed");
				setKeyActionDown(String.valueOf(39));
				return true;
			}

		});

		setContentView(R.layout.rc_main);

		uuname = SearchDeviceService.GetDeviceName();
		// This must run before the tabs are added, because the mouse tab's content depends on
		// isMS801.
		SetTypeFlag();
		// Without Wi-Fi, the device search is only re-initialised and no alert is shown. With
		// Wi-Fi but no connected device, it is re-initialised and a disconnect alert is shown.
		if (!checkNetworkInfo())
		{
			SearchDeviceService.InitDevice(TCL_RC_MainActivity.this);
		}
		else
		{
			if (!SearchDeviceService.GetDeviceConnectState())
			{
				SearchDeviceService.InitDevice(TCL_RC_MainActivity.this);
				alert at = new alert(TCL_RC_MainActivity.this, hd, getString(R.string.warmTips), getString(R.string.tips_DisConnectTV),
						1, 2);
				at.show();
			}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		TabDisplayName[0] = getString(R.string.common);
		TabDisplayName[1] = getString(R.string.expand);
		TabDisplayName[2] = getString(R.string.mouse);
		TabDisplayName[3] = getString(R.string.voice);
		tabHost = (TabHost) findViewById(R.id.TabHost01);
		// The overload with the LocalActivityManager is needed for intent-based tab content, which
		// the mouse tab uses when isMS801 is true.
		tabHost.setup();
		tabHost.setup(getLocalActivityManager());
		Intent somaControl = new Intent();
		somaControl.setClass(TCL_RC_MainActivity.this, SomatosensoryControlActivity.class);
		tabHost.addTab(tabHost.newTabSpec(TabName[0]).setIndicator(createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[0], 0)).setContent(
				R.id.common));
		tabHost.addTab(tabHost.newTabSpec(TabName[1]).setIndicator(createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[1], 1)).setContent(
				R.id.expand));
		// When isMS801 is true, the mouse tab hosts SomatosensoryControlActivity instead of the
		// mouse frame. disPlayView then leaves that frame empty.
		if (isMS801)
		{
			tabHost.addTab(tabHost.newTabSpec(TabName[2]).setIndicator(createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[2], 2)).setContent(somaControl));
		}
		else
		{
			tabHost.addTab(tabHost.newTabSpec(TabName[2]).setIndicator(createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[2], 2)).setContent(
					R.id.mouse));
		}
		// On a new instance tabHost_id is always -1, so tab 0 is selected here.
		if (tabHost_id == -1)
		{
			tabHost.setCurrentTab(0);
		}
		else
		{
			tabHost.setCurrentTab(tabHost_id);
		}
		// The initial backgrounds mark tab 0 as selected with its "_1" image, the same as the
		// listener's case 0. All three children exist because three tabs are always added.
		View v = tabHost.getTabWidget().getChildAt(0);
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_1));
		v = tabHost.getTabWidget().getChildAt(1);
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand));
		v = tabHost.getTabWidget().getChildAt(2);
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse));
		// The listener is attached only after this point, so the first selection does not reach
		// disPlayView. The common tab's content is therefore filled and bound here directly.
		View View1;
		if(SearchDeviceService.GetPCTVFlag())
			View1 = getLayoutInflater().inflate(R.layout.remote_pctv, null);
		else
			View1 = getLayoutInflater().inflate(R.layout.remote, null);
		
		FrameLayout framelayout = (FrameLayout) tabHost.findViewById(R.id.common);
		framelayout.removeAllViews();
		framelayout.addView(View1);
		framelayout.invalidate();
		if(SearchDeviceService.GetPCTVFlag())
			initKeyBoard_pctv();
		else
			initKeyBoard();
		// On every change, it stores the selected index, vibrates, gives the selected tab its "_1"
		// background and the others their normal ones, then rebuilds the tab's content through
		// disPlayView.
		tabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				tabHost_id = tabHost.getCurrentTab();
				vibrator.vibrate(30);
				View v;
				switch (tabHost_id)
				{
				case 0:
					v = tabHost.getTabWidget().getChildAt(0);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_1));
					v = tabHost.getTabWidget().getChildAt(1);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand));
					v = tabHost.getTabWidget().getChildAt(2);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse));
					disPlayView(tabHost_id);
					break;
				case 1:
					v = tabHost.getTabWidget().getChildAt(0);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.common));
					v = tabHost.getTabWidget().getChildAt(1);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand_1));
					v = tabHost.getTabWidget().getChildAt(2);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse));
					disPlayView(tabHost_id);
					break;
				case 2:
					v = tabHost.getTabWidget().getChildAt(0);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.common));
					v = tabHost.getTabWidget().getChildAt(1);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand));
					v = tabHost.getTabWidget().getChildAt(2);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse_1));
					disPlayView(tabHost_id);
					break;

				}

			}
		});

	}

	/**
	 * Matches the registerReceiver call in onCreate. Leaving it out would keep the receiver
	 * registered after the activity is gone.
	 */
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(br);
		super.onDestroy();
	}

	/**
	 * Required by OnGestureListener because the gesture detector is built with this activity.
	 * These callbacks do nothing, so taps are handled only through the double-tap listener.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * Releases the lock acquired in onResume. The non-null check covers a pause without a prior
	 * resume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (wakeLock != null)
		{
			wakeLock.release();
		}
	}

	/**
	 * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the remote is shown.
	 * ON_AFTER_RELEASE resets the user-activity timer when the lock is released in onPause.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
		wakeLock.acquire();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * The path that key buttons and the gesture detector's taps use to send a code. It vibrates,
	 * re-initialises the device search and shows an alert when Wi-Fi is missing. It then
	 * separately checks the device connection and either alerts or sends command 149 with the
	 * code. The two checks are independent, so a code is still sent without Wi-Fi if the
	 * connection state reports connected.
	 */
	private void setKeyActionDown(String keyCode)
	{
		vibrator.vibrate(30);		
		SearchDeviceService.GetDeviceUuidID();
		if (!checkNetworkInfo())
		{
			SearchDeviceService.InitDevice(TCL_RC_MainActivity.this);
			// The alert for missing Wi-Fi receives 3 and 4, where the disconnect alerts receive 1
			// and 2; hd's case 3 is the one that opens the Wi-Fi settings.
			alert at = new alert(TCL_RC_MainActivity.this, hd, getString(R.string.warmTips), getString(R.string.No_WIFI), 3, 4);
			at.show();
		}
		if (!SearchDeviceService.GetDeviceConnectState())
		{
			SearchDeviceService.InitDevice(TCL_RC_MainActivity.this);
			alert at = new alert(TCL_RC_MainActivity.this, hd, getString(R.string.warmTips), getString(R.string.tips_DisConnectTV), 1, 2);
			at.show();
		}
		else
		{
			// The key code travels as its decimal string. For example, the menu key sends "19".
			MainService.sendCommand(149, keyCode);
		}

	}

	/**
	 * Created in onCreate before any layout is bound. The touch pad listener forwards every event
	 * except MOVE to it.
	 */
	private GestureDetector gestureScanner;
}
