/*
 * Turns a phone into a remote control for a networked TV: each on-screen key, touch-pad move or
 * tap becomes a key or touch action sent through the shared RemoteController taken from
 * MainService. onCreate builds a tab host whose tab contents are re-inflated and re-bound by
 * disPlayView on every tab change, so the view fields always point at the views of the tab built
 * last. Every key press goes through setKeyActionDown, which re-checks the device UUID, shows an
 * alert routed to the hd handler when none is known, and sends the key only when connectToTv
 * reports an existing connection. A separate group of audio methods and the checkDBThread runnable
 * share the recording buffer and flags, and use the hdtt handler to stop recording after a period
 * of silence.
 */
package tcl.smart.share.remotecontrol;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.alert;
import com.ralsadex.multiscreen.somatosensorycontrol.activity.SomatosensoryControlActivity;
import com.ralsadex.multiscreen.util.Constant;

import java.io.File;

/**
 * Extends ActivityGroup so that a whole Activity can be hosted as tab content through the local
 * activity manager on MS801 devices. It registers itself as the GestureDetector's gesture
 * listener, but the single and double taps are handled by the separate double-tap listener set in
 * onCreate.
 */
public class TCL_RC_MainActivity_DLNA extends ActivityGroup implements GestureDetector.OnGestureListener {
	/** DLNA */
	private boolean mute = false;
	/**
	 * Device name read from SearchDeviceService in onCreate; nothing else in this class reads it.
	 */
	private String uuname = null;
	private Intent mIntent = null;
	private PendingIntent mPendingIntent = null;

	/**
	 * Bitmaps of the menu and mute key images, captured in initKeyBoard and used to ignore touches
	 * that land on fully transparent pixels.
	 */
	Bitmap mutebitmap, menubitmap;// bitmap
	Bitmap menu_pctv_bitmap, mute_pctv_bitmap;
	
	/**
	 * Created in onCreate before any tab is built; initTouch feeds it every touch-pad event that
	 * is not a move.
	 */
	private GestureDetector gestureScanner;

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
	
	private ImageButton menu_pctvImagebutton = null;
	private ImageButton submenu_pctvImagebutton = null;
	private ImageButton back_pctvImagebutton = null;
	private ImageButton mute_pctvImagebutton = null;
	private ImageButton voice_pctvImagebutton = null;
	private ImageButton read_pctvImagebutton = null;
	private ImageButton search_pctvImagebutton = null;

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

	private ImageButton touchbgImagebutton = null;

	private boolean touch = false;

	private Vibrator vibrator;

	/**
	 * Touch-pad coordinates: x1/y1 hold the previous point, x2/y2 the current point, x0/y0 the
	 * doubled offset sent to the TV.
	 */
	private int x1, y1, x0, y0, x2, y2;

	private ImageButton voiceImagebutton = null;

	/**
	 * Copied from the static MainService.rmc in onCreate; it may be null, so every use is guarded
	 * by a null check.
	 */
	private RemoteController RemoteContrl;

	/**
	 * Compared against the sum of the last three per-buffer volume values in checkDBThread, not
	 * against a single reading.
	 */
	private static final int speechThreshold = 350;
	/**
	 * Static defaults used by creatAudioRecord, which may overwrite the channel layout and sample
	 * rate with its mono 8000 Hz fallback.
	 */
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static int sampleRateInHz;
	private int audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * Set by findAudioRecord or creatAudioRecord; checkDBThread walks audiodata up to this length,
	 * two bytes at a time.
	 */
	private int bufferSizeInBytes = 0;
	private AudioRecord audioRecord = null;
	private boolean isRecording = false;
	private PowerManager.WakeLock wakeLock;
	File file;
	/**
	 * State shared between checkDBThread and the hdtt handler: tempIndex selects the ring slot,
	 * flag keeps the outer loop alive, exitflag blocks repeated stop scheduling, isstartRec gates
	 * the inner loop, and readsize is the byte count used to average the samples.
	 */
	int tempIndex = 0;
	boolean flag = true;
	Handler hdtt = null;
	boolean exitflag = true;
	boolean isstartRec = false;
	int readsize = 0;
	byte[] audiodata;
	/**
	 * Static, so it keeps the value set by SetTypeFlag across instances; it decides whether the
	 * mouse tab hosts SomatosensoryControlActivity or the local touch pad.
	 */
	private static boolean isMS801 = false;
	/**
	 * Candidate rates tried by findAudioRecord in this order, lowest first.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 16000, 22050, 44100 };

	// Tab
	private TabHost tabHost;
	/**
	 * Index of the selected tab; -1 means none has been chosen yet, so onCreate shows tab 0.
	 */
	private int tabHost_id = -1;
	private String[] TabDisplayName = new String[4];
	/**
	 * Tags for the tab specs; onCreate adds tabs only for the first three entries.
	 */
	private String[] TabName = { "common", "expand", "mouse", "voice" };

	// reacts to the choices of the alert dialogs
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 opens ConnectActivity and what 3 opens the system Wi-Fi settings; both then
			// finish this activity. These are the first codes passed to alert in setKeyActionDown,
			// and any other value does nothing.
			int what = msg.what;
			switch (what) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(TCL_RC_MainActivity_DLNA.this, ConnectActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Tries the sample rates, formats and channel layouts until an AudioRecord initializes.
	 * @return boolean
	 */
	public boolean findAudioRecord() {
		// Tries 5 rates × 2 sample formats × 2 channel layouts, 20 combinations in total, and
		// keeps the first that initializes, so the lowest working rate with 16-bit stereo
		// preferred wins.
		for (int rate : mSampleRates) {
			// The loop variables audioFormat and channelConfig shadow the static fields of the
			// same names, so a successful probe records only the rate and buffer size, not the
			// format or layout.
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) {
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO }) {
					try {
						Log.v("zxs", "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);
						// getMinBufferSize reports an unsupported combination as ERROR_BAD_VALUE;
						// only combinations that pass this check are tried with a real
						// AudioRecord.
						bufferSizeInBytes = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
						if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE) {
							audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig,
									audioFormat, bufferSizeInBytes);
							// A constructed AudioRecord can still fail to initialize; only
							// STATE_INITIALIZED counts as success, and then audiodata is sized to
							// the same buffer length that checkDBThread scans.
							if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
								sampleRateInHz = rate;
								audiodata = new byte[bufferSizeInBytes];
								return true;
							}
						}
					} catch (Exception e) {
						Log.e("zxs", rate + "Exception, keep trying.", e);
					}
				}
			}
		}
		return false;
	}

	// common keys
	private void initKeyBoard() {
		// The fields are cleared first because initTouch and initKeyBoard_pctv share several of
		// them; every call then looks them up again in the freshly inflated common layout.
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

		menuImagebutton = (ImageButton) this.findViewById(R.id.menuId);
		submenuImagebutton = (ImageButton) this.findViewById(R.id.submenuId);
		infoImagebutton = (ImageButton) this.findViewById(R.id.infoId);
		backImagebutton = (ImageButton) this.findViewById(R.id.backId);
		directionImagebutton = (ImageButton) this.findViewById(R.id.directionId);
		muteImagebutton = (ImageButton) this.findViewById(R.id.muteId);
		volumeImagebutton = (ImageButton) this.findViewById(R.id.volumeId);
		threedImagebutton = (ImageButton) this.findViewById(R.id.threedId);
		inputEditText = (EditText) this.findViewById(R.id.EditTextId);
		commitImageButton = (ImageButton) this.findViewById(R.id.commitId);
		backspaceImageButton = (ImageButton) this.findViewById(R.id.backspaceId);
		// Both images are assumed to be BitmapDrawables; the cast fails if the layout supplies
		// another drawable type.
		menubitmap = ((BitmapDrawable) menuImagebutton.getDrawable()).getBitmap();// menu
		mutebitmap = ((BitmapDrawable) muteImagebutton.getDrawable()).getBitmap();// mutebutton
		
		// MENU
		menuImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates beyond the bitmap are clamped to the last row or column before the
				// pixel is read, so getPixel is not asked for an index past the edge.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (x >= menubitmap.getWidth())
						x = menubitmap.getWidth() - 1;
					if (y >= menubitmap.getHeight())
						y = menubitmap.getHeight() - 1;
					// transparent pixels do not count as a press
					if (menubitmap.getPixel(x, y) == 0) {
						return true;
					}
					menuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu1));
					setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MAINMENU);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					menuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu));
				}
				Log.v("lyr", "ontouch");
				// Returning false lets the button's own touch handling continue after the key has
				// been sent.
				return false;
			}
		});

		// submenu
		submenuImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The key is sent on ACTION_DOWN only; ACTION_UP just restores the normal image,
				// so holding the button sends a single key.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					submenuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu1));
					setKeyActionDown(Constant.TRKEYCODE.TR_KEY_SUBMENU);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					submenuImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu));
					Log.v("lyr", "ontouch");
				}
				return false;
			}
		});

		// infomation
		infoImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					infoImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.info1));
					setKeyActionDown(Constant.TRKEYCODE.TR_KEY_INFOWINDOW);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					infoImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.info));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// back
		backImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back1));
					setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BACK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					backImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// direction pad: OK in the centre, arrows by angle around it
		directionImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// getHeight() / 2 is integer division done before the conversion to double, so
					// a height of 301 gives a centre of 150.0.
					double center_y = directionImagebutton.getHeight() / 2;
					double center_x = directionImagebutton.getWidth() / 2;
					double y = event.getY();
					double x = event.getX();
					double dy = y - center_y;
					double dx = x - center_x;
					double radius = dx * dx + dy * dy;
					double distance = Math.sqrt(radius);
					// The arguments are (dx, dy), so the angle is measured from the downward
					// screen axis: a touch straight below the centre gives 0°, straight right 90°,
					// straight left -90°, and straight above ±180°.
					double a = Math.atan2(dx, dy);
					double angle = a / Math.PI * 180;
					// Inside a 70-pixel radius the touch means OK. For example, with the centre at
					// (150, 150), a touch at (150, 250) has dx = 0, dy = 100, distance 100 and
					// angle 0, so DOWN is sent because 100 lies between 70 and 150.
					if (distance < 70) {
						directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ok));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_OK);
					} else if (distance > 70 && distance < center_y) {
						if (angle > -45 && angle < 45) {
							System.out.println("xx");
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.down));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_DOWN);
							// Arrow keys return true and consume the touch, while the OK branch
							// falls through and returns false.
							return true;
						} else if (angle > 45 && angle < 135) {
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.right));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_RIGHT);
							return true;
						} else if (angle < -135 || angle > 135) {
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.up));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_UP);
							return true;
						} else if (angle > -135 && angle < -45) {
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.left));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_LEFT);
							return true;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.direction));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// mute
		muteImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (x >= mutebitmap.getWidth())
						x = mutebitmap.getWidth() - 1;
					if (y >= mutebitmap.getHeight())
						y = mutebitmap.getHeight() - 1;
					if (mutebitmap.getPixel(x, y) == 0) {
						return true;
					}
					muteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute1));
					setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MUTE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					muteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// 3D
		threedImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed1));
					setKeyActionDown(Constant.TRKEYCODE.TR_KEY_3D);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// volume: right half up, left half down
		volumeImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The button is split at its vertical midline. With a width of 200 the centre
					// is 100, so a touch at x = 150 gives dx = 50 and sends VOL_UP, while x = 40
					// gives dx = -60 and sends VOL_DOWN.
					double volumecenter_y = volumeImagebutton.getHeight() / 2;
					double volumecenter_x = volumeImagebutton.getWidth() / 2;
					double volumey = event.getY();
					double volumex = event.getX();
					double volume_dy = volumey - volumecenter_y;
					double volume_dx = volumex - volumecenter_x;
					// The vertical test accepts any point within center_y of the middle, which is
					// the whole height of the view; a touch exactly on the midline (dx = 0) sends
					// nothing.
					if (Math.abs(volume_dy) <= volumecenter_y) {
						if (volume_dx > 0 && volume_dx < volumecenter_x) {
							Log.v("lyr", "y>0");
							volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume2));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_VOL_UP);
						} else if (volume_dx > -volumecenter_x && volume_dx < 0) {
							Log.v("lyr", "y<0");
							volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume1));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_VOL_DOWN);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// commit text
		commitImageButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// vibrate is called directly here, and setKeyActionDown is skipped because the
					// text goes out through sendTextInput instead of a key code.
					vibrator.vibrate(30);
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit1));
					Log.v("lyr", inputEditText.getText().toString());
					if (RemoteContrl != null) {
						RemoteContrl.sendTextInput(inputEditText.getText().toString());
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit));
					// The field is cleared on ACTION_UP, after the ACTION_DOWN branch has already
					// sent its text, so the same text is not sent twice.
					inputEditText.setText("");
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// backspace
		backspaceImageButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					vibrator.vibrate(30);
					// The delete key is dispatched to whichever view has focus, which edits the
					// local text field, and only then is BACKSPACE sent to the TV. With no focused
					// view neither happens, and only the image changes.
					final View View1 = getCurrentFocus();
					if (View1 != null) {
						View1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BACKSPACE);
						Log.v("zwh", "backspaceImageButton1111");
					}
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace1));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

	}
	
	// common keys for PCTV devices
		private void initKeyBoard_pctv() {
			// Same role as initKeyBoard but for the PCTV layout; these menu and mute keys react to
			// any touch point because no transparency bitmap is captured here.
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

			// The direction pad, volume, 3D, text field and commit/backspace ids match those of
			// the standard layout, so those handlers behave exactly as in initKeyBoard.
			menu_pctvImagebutton = (ImageButton) this.findViewById(R.id.menu_pctv);
			submenu_pctvImagebutton = (ImageButton) this.findViewById(R.id.submenu_pctv);
			search_pctvImagebutton = (ImageButton) this.findViewById(R.id.search_pctv);
			back_pctvImagebutton = (ImageButton) this.findViewById(R.id.back_pctv);
			directionImagebutton = (ImageButton) this.findViewById(R.id.directionId);
			mute_pctvImagebutton = (ImageButton) this.findViewById(R.id.mute_pctv);
			volumeImagebutton = (ImageButton) this.findViewById(R.id.volumeId);
			threedImagebutton = (ImageButton) this.findViewById(R.id.threedId);
			voice_pctvImagebutton = (ImageButton) this.findViewById(R.id.voice_pctv);
			read_pctvImagebutton = (ImageButton) this.findViewById(R.id.read_pctv);
			inputEditText = (EditText) this.findViewById(R.id.EditTextId);
			commitImageButton = (ImageButton) this.findViewById(R.id.commitId);
			backspaceImageButton = (ImageButton) this.findViewById(R.id.backspaceId);

			// MENU
			menu_pctvImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						menu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu_pctv_focus));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MAINMENU);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						menu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.menu_pctv_normal));
					}
					return false;
				}
			});

			// submenu
			submenu_pctvImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						submenu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu_pctv_focus));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_SUBMENU);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						submenu_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.submenu_pctv_normal));
					}
					return false;
				}
			});

			// voice input
			voice_pctvImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						voice_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.voice_pctv_focus));
						// Sends the voice-input key to the device; nothing is recorded locally on
						// this phone.
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_VOICEINPUT);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						voice_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.voice_pctv_normal));
					}
					return false;
				}
			});

			// back
			back_pctvImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						back_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back_pctv_focus));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BACK);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						back_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.back_pctv_normal));
					}
					return false;
				}
			});

			// direction pad: OK in the centre, arrows by angle around it
			directionImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						double center_y = directionImagebutton.getHeight() / 2;
						double center_x = directionImagebutton.getWidth() / 2;
						double y = event.getY();
						double x = event.getX();
						double dy = y - center_y;
						double dx = x - center_x;
						double radius = dx * dx + dy * dy;
						double distance = Math.sqrt(radius);
						double a = Math.atan2(dx, dy);
						double angle = a / Math.PI * 180;
						if (distance < 70) {
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ok));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_OK);
						} else if (distance > 70 && distance < center_y) {
							if (angle > -45 && angle < 45) {
								System.out.println("xx");
								directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.down));
								setKeyActionDown(Constant.TRKEYCODE.TR_KEY_DOWN);
								return true;
							} else if (angle > 45 && angle < 135) {
								directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.right));
								setKeyActionDown(Constant.TRKEYCODE.TR_KEY_RIGHT);
								return true;
							} else if (angle < -135 || angle > 135) {
								directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.up));
								setKeyActionDown(Constant.TRKEYCODE.TR_KEY_UP);
								return true;
							} else if (angle > -135 && angle < -45) {
								directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.left));
								setKeyActionDown(Constant.TRKEYCODE.TR_KEY_LEFT);
								return true;
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.direction));
					}
					Log.v("lyr", "ontouch");
					return false;
				}
			});

			// mute
			mute_pctvImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mute_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute_pctv_focus));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MUTE);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mute_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.mute_pctv_normal));
					}
					return false;
				}
			});

			// Sends the voice-search key on press and restores the normal image on release.
			search_pctvImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						search_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.search_pctv_focus));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_VOICESEARCH);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						search_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.search_pctv_normal));
					}
					return false;
				}
			});
			
			// Sends the voice-read key on press and restores the normal image on release.
			read_pctvImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						read_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.read_pctv_focus));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_VOICEREAD);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						read_pctvImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.read_pctv_normal));
					}
					return false;
				}
			});

			// 3D
			threedImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed1));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_3D);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						threedImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.threed));
					}
					Log.v("lyr", "ontouch");
					return false;
				}
			});
			
			// volume: right half up, left half down
			volumeImagebutton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						double volumecenter_y = volumeImagebutton.getHeight() / 2;
						double volumecenter_x = volumeImagebutton.getWidth() / 2;
						double volumey = event.getY();
						double volumex = event.getX();
						double volume_dy = volumey - volumecenter_y;
						double volume_dx = volumex - volumecenter_x;
						if (Math.abs(volume_dy) <= volumecenter_y) {
							if (volume_dx > 0 && volume_dx < volumecenter_x) {
								Log.v("lyr", "y>0");
								volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume2));
								setKeyActionDown(Constant.TRKEYCODE.TR_KEY_VOL_UP);
							} else if (volume_dx > -volumecenter_x && volume_dx < 0) {
								Log.v("lyr", "y<0");
								volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume1));
								setKeyActionDown(Constant.TRKEYCODE.TR_KEY_VOL_DOWN);
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						volumeImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
					}
					Log.v("lyr", "ontouch");
					return false;
				}
			});

			// commit text
			commitImageButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						vibrator.vibrate(30);
						commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit1));
						Log.v("lyr", inputEditText.getText().toString());
						if (RemoteContrl != null) {
							RemoteContrl.sendTextInput(inputEditText.getText().toString());
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit));
						inputEditText.setText("");
					}
					Log.v("lyr", "ontouch");
					return false;
				}
			});

			// backspace
			backspaceImageButton.setOnTouchListener(new View.OnTouchListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						vibrator.vibrate(30);
						final View View1 = getCurrentFocus();
						if (View1 != null) {
							View1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BACKSPACE);
							Log.v("zwh", "backspaceImageButton2222222222222");
						}
						backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace1));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace));
					}
					Log.v("lyr", "ontouch");
					return false;
				}
			});

		}

	// expand tab: number, colour and function keys
	void initNumber() {
		// Looks up the keys of the expand tab; it is called after rc_expand has been inflated into
		// the expand frame, and every lookup would return null before that.
		channelImageButton = (ImageButton) this.findViewById(R.id.channelChangeId);
		number0 = (Button) this.findViewById(R.id.num0);
		number1 = (Button) this.findViewById(R.id.num1);
		number2 = (Button) this.findViewById(R.id.num2);
		number3 = (Button) this.findViewById(R.id.num3);
		number4 = (Button) this.findViewById(R.id.num4);
		number5 = (Button) this.findViewById(R.id.num5);
		number6 = (Button) this.findViewById(R.id.num6);
		number7 = (Button) this.findViewById(R.id.num7);
		number8 = (Button) this.findViewById(R.id.num8);
		number9 = (Button) this.findViewById(R.id.num9);
		displayButton = (Button) this.findViewById(R.id.display);
		lookbackButton = (Button) this.findViewById(R.id.lookback);
		epgButtong = (Button) this.findViewById(R.id.EPG);
		sourceButton = (Button) this.findViewById(R.id.source);
		proportionButon = (Button) this.findViewById(R.id.proportion);
		pictureButton = (Button) this.findViewById(R.id.picture);
		storeButton = (Button) this.findViewById(R.id.store);
		searchButton = (Button) this.findViewById(R.id.search);
		greenButton = (Button) this.findViewById(R.id.green);
		blueButton = (Button) this.findViewById(R.id.blue);
		yellowButton = (Button) this.findViewById(R.id.yellow);
		redButton = (Button) this.findViewById(R.id.red);

		// channel: right half up, left half down
		channelImageButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Uses the same half-split as the volume key: the right half sends CH_UP and
					// the left half sends CH_DOWN, and a touch on the midline sends nothing.
					double volumecenter_y = channelImageButton.getHeight() / 2;
					double volumecenter_x = channelImageButton.getWidth() / 2;
					double volumey = event.getY();
					double volumex = event.getX();
					double volume_dy = volumey - volumecenter_y;
					double volume_dx = volumex - volumecenter_x;
					if (Math.abs(volume_dy) <= volumecenter_y) {
						if (volume_dx > 0 && volume_dx < volumecenter_x) {
							Log.v("lyr", "y>0");
							channelImageButton.setImageDrawable(getResources().getDrawable(R.drawable.channel2));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_CH_UP);
						} else if (volume_dx > -volumecenter_x && volume_dx < 0) {
							Log.v("lyr", "y<0");
							channelImageButton.setImageDrawable(getResources().getDrawable(R.drawable.channel1));
							setKeyActionDown(Constant.TRKEYCODE.TR_KEY_CH_DOWN);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					channelImageButton.setImageDrawable(getResources().getDrawable(R.drawable.channel));
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// number 0
		number0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Click listeners fire once per completed tap, unlike the touch listeners on the
				// common tab, which send on ACTION_DOWN.
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_0);
				Log.v("lyr", "onclick");
			}
		});

		// number 1
		number1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_1);
				Log.v("lyr", "onclick");
			}
		});

		// number 2
		number2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_2);
				Log.v("lyr", "onclick");
			}
		});

		// number 3
		number3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_3);
				Log.v("lyr", "onclick");
			}
		});

		// number 4
		number4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_4);
				Log.v("lyr", "onclick");
			}
		});

		// number 5
		number5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_5);
				Log.v("lyr", "onclick");
			}
		});

		// number 6
		number6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_6);
				Log.v("lyr", "onclick");
			}
		});

		// number 7
		number7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_7);
				Log.v("lyr", "onclick");
			}
		});

		// number 8
		number8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_8);
				Log.v("lyr", "onclick");
			}
		});

		// number 9
		number9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_9);
				Log.v("lyr", "onclick");
			}
		});

		// red
		redButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_RED);
				Log.v("lyr", "onclick");
			}
		});

		// yellow
		yellowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_YELLOW);
				Log.v("lyr", "onclick");
			}
		});

		// blue
		blueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BLUE);
				Log.v("lyr", "onclick");
			}
		});

		// green
		greenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_GREEN);
				Log.v("lyr", "onclick");
			}
		});

		// display
		displayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_DISPLAY);
				Log.v("lyr", "onclick");
			}
		});

		// playback
		lookbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_PLAYBACK);
				Log.v("lyr", "onclick");
			}
		});

		// source
		sourceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_SOURCE);
				Log.v("lyr", "onclick");
			}
		});

		// scale
		proportionButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_SCALE);
				Log.v("lyr", "onclick");
			}
		});

		// picture
		pictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_PICTURE);
				Log.v("lyr", "onclick");
			}
		});

		// favorite
		storeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_FAVORITE);
				Log.v("lyr", "onclick");
			}
		});

		// search
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_SEARCH);
				Log.v("lyr", "onclick");
			}
		});

		// epg
		epgButtong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_EPG);
				Log.v("lyr", "onclick");
			}
		});

	}

	// mouse tab: touch pad and its keys
	void initTouch() {
		// Marks the touch pad as active; disPlayView resets this to false before it rebuilds any
		// tab.
		touch = true;

		touch_home_btn = (Button) this.findViewById(R.id.touch_homeId);
		touch_menu_btn = (Button) this.findViewById(R.id.touch_menuId);
		touch_back_btn = (Button) this.findViewById(R.id.touch_backId);
		touchbgImagebutton = (ImageButton) this.findViewById(R.id.touchBgId);
		// Rebinds the shared text, commit and backspace fields to the mouse tab's own views, so
		// from now on the common tab's handlers read this tab's text field.
		commitImageButton = null;
		backspaceImageButton = null;
		inputEditText = null;
		inputEditText = (EditText) this.findViewById(R.id.EditTextTouchId);
		commitImageButton = (ImageButton) this.findViewById(R.id.commitTouchId);
		backspaceImageButton = (ImageButton) this.findViewById(R.id.backspaceTouchId);

		// commit text
		commitImageButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					vibrator.vibrate(30);
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit1));
					Log.v("lyr", inputEditText.getText().toString());
					if (RemoteContrl != null) {
						RemoteContrl.sendTextInput(inputEditText.getText().toString());
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					commitImageButton.setImageDrawable(getResources().getDrawable(R.drawable.commit));
					inputEditText.setText("");
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});

		// backspace
		backspaceImageButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					vibrator.vibrate(30);
					final View View1 = getCurrentFocus();
					if (View1 != null) {
						View1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BACKSPACE);
					}
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace1));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					backspaceImageButton.setImageDrawable(getResources().getDrawable(R.drawable.backspace));
				}
				Log.v("lyr", "ontouch");
				return false;
			}

		});

		// touch pad: moves are sent as doubled offsets, other events go to the gesture detector
		touchbgImagebutton.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("unused")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retvalue;
				
				// The first point of a drag is stored so that the first move is measured from the
				// finger-down position.
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					x1 = (int) event.getX();
					y1 = (int) event.getY();
					Log.v("lyr", "down");
				}
				if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
					Log.v("lyr", "move");
					x2 = (int) event.getX();
					y2 = (int) event.getY();
					// Offsets are doubled to amplify movement. For example, a move from (100, 100)
					// to (112, 95) sends (24, -10).
					x0 = (x2 - x1) * 2;
					y0 = (y2 - y1) * 2;
					Log.v("lyr", x0 + "    " + y0);
					if (RemoteContrl != null) {
						RemoteContrl.sendTouchAction(Constant.TREVENTACTION.TR_MOVE, x0, y0);
					}
					// The current point becomes the new reference, so every move sends only the
					// step since the previous event, not the total drag.
					x1 = x2;
					y1 = y2;

					return true;
				} else {
					// Down, up and other non-move events reach the GestureDetector, whose
					// double-tap listener turns them into mouse clicks; move events never reach
					// it.
					retvalue = gestureScanner.onTouchEvent(event);
				}
				
				return retvalue;
			}
		
		});

		// home
		touch_home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home button sends the same MAINMENU key as the menu key on the common tab.
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MAINMENU);
			}
		});

		// menu
		touch_menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_SUBMENU);
			}
		});

		// back
		touch_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_BACK);
			}
		});

	}

	// voice
	void initVoice() {
		// Releasing the voice button only vibrates and shows an informational dialog; it does not
		// start recording.
		voiceImagebutton = (ImageButton) this.findViewById(R.id.voiceId);
		voiceImagebutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					vibrator.vibrate(30);
					voiceImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.v_log1));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					voiceImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.v_log));
					// The dialog is built fresh on each release; its OK button vibrates for 50 ms
					// and dismisses it.
					Dialog dialog = new AlertDialog.Builder(TCL_RC_MainActivity_DLNA.this)
							.setTitle(getString(R.string.Tip_Title)).setMessage(getString(R.string.warn_info))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									vibrator.vibrate(50);
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				Log.v("lyr", "ontouch");
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops the TV connection before the activity is torn down, and only if RemoteContrl
		// reports that it is connected.
		disconnectFromTv();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock taken in onResume; a new lock object is created on every resume, so
		// each acquire is paired with exactly one release.
		if (wakeLock != null)
			wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the screen bright while the remote is in the foreground; ON_AFTER_RELEASE lets it
		// stay on briefly after the lock is released.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
		wakeLock.acquire();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detector is created before any tab exists, because initTouch hands it events as soon
		// as the mouse tab is shown.
		gestureScanner = new GestureDetector(TCL_RC_MainActivity_DLNA.this);
		gestureScanner.setOnDoubleTapListener(new android.view.GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.v("lyr", "onDoubleTap");
				// A double tap on the touch pad sends the right mouse button.
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MOUSERIGHT);
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				Log.v("lyr", "onDoubleTapEvent");
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.v("lyr", "onSingleTapConfirmed");
				// A confirmed single tap, reported only once a double tap has been ruled out,
				// sends the left mouse button.
				setKeyActionDown(Constant.TRKEYCODE.TR_KEY_MOUSELEFT);
				return true;
			}

		});
		
		this.setContentView(R.layout.rc_main);

		// A null controller is tolerated: connectToTv then only logs, and every send is skipped.
		RemoteContrl = MainService.rmc;
		uuname = SearchDeviceService.GetDeviceName();
		String uuid = SearchDeviceService.GetDeviceUuidID();
		// Has to run before the tabs are built, because isMS801 decides what content the mouse tab
		// gets.
		SetTypeFlag(uuid);
		if (!checkNetworkInfo()) {
			SearchDeviceService.InitDevice(this);
		} else {
			if (uuid == null) {
				SearchDeviceService.InitDevice(this);
			} else {
				Log.v("lyr", "remote uuid is " + uuid);
			}
		}
		// The result is ignored here; if the device is not yet connected, this starts entering the
		// remote server so that a later key press finds it connected.
		connectToTv(uuid);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Tab
		TabDisplayName[0] = getString(R.string.common);
		TabDisplayName[1] = getString(R.string.expand);
		TabDisplayName[2] = getString(R.string.mouse);
		TabDisplayName[3] = getString(R.string.voice);
		tabHost = (TabHost) this.findViewById(R.id.TabHost01);
		tabHost.setup();
		// Setup with the local activity manager is what allows a tab to host an Activity through
		// an Intent, as the MS801 mouse tab does.
		tabHost.setup(this.getLocalActivityManager());
		View View1 = null;
		Intent somaControl = new Intent();
		somaControl.setClass(this, SomatosensoryControlActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec(TabName[0])
				.setIndicator(
						createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[0],
								0)).setContent(R.id.common));
		tabHost.addTab(tabHost
				.newTabSpec(TabName[1])
				.setIndicator(
						createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[1],
								1)).setContent(R.id.expand));
		// On MS801 devices the third tab runs SomatosensoryControlActivity; otherwise it shows the
		// frame with id mouse, which disPlayView fills with the touch pad.
		if (isMS801) {
			tabHost.addTab(tabHost
					.newTabSpec(TabName[2])
					.setIndicator(
							createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[2],
									2)).setContent(somaControl));
		} else {
			tabHost.addTab(tabHost
					.newTabSpec(TabName[2])
					.setIndicator(
							createIndicatorView_port(getApplicationContext(), tabHost, TabDisplayName[2],
									2)).setContent(R.id.mouse));
		}
		// The first tab selected is always tab 0, because tabHost_id is still -1 at this point in
		// onCreate.
		if (tabHost_id == -1) {
			tabHost.setCurrentTab(0);
		} else {
			tabHost.setCurrentTab(tabHost_id);
		}
		// The indicator backgrounds are set by hand to mark tab 0 as selected; onTabChanged
		// repeats this for whichever tab becomes current.
		View view = tabHost.getTabWidget().getChildAt(0);
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_1));
		view = tabHost.getTabWidget().getChildAt(1);
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand));
		view = tabHost.getTabWidget().getChildAt(2);
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse));

		// PCTV devices use their own key layout
		if(SearchDeviceService.GetPCTVFlag()) {
			// The initial tab is filled and bound here because the change listener, registered
			// below, does not fire for the tab that is already current.
			View1 = getLayoutInflater().inflate(R.layout.remote_pctv, null);
		} else {
			View1 = getLayoutInflater().inflate(R.layout.remote, null);
		}
		// The frame is emptied before adding, so re-inflating never stacks two key layouts.
		FrameLayout framelayout = (FrameLayout) tabHost.findViewById(R.id.common);
		framelayout.removeAllViews();
		framelayout.addView(View1);
		framelayout.invalidate();
		// The binder must match the inflated layout; the PCTV and standard layouts have different
		// key ids.
		if(SearchDeviceService.GetPCTVFlag()) {
			initKeyBoard_pctv();
		} else {
			initKeyBoard();
		}
		

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Stores the new index so that onCreate would reopen the same tab, then highlights
				// its indicator and rebuilds its content.
				tabHost_id = tabHost.getCurrentTab();
				vibrator.vibrate(30);
				// Only indices 0 to 2 are handled; any other index leaves the content unchanged.
				switch (tabHost_id) {
				case 0:
					View view = tabHost.getTabWidget().getChildAt(0);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_1));
					view = tabHost.getTabWidget().getChildAt(1);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand));
					view = tabHost.getTabWidget().getChildAt(2);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse));
					disPlayView(tabHost_id);
					break;
				case 1:
					view = tabHost.getTabWidget().getChildAt(0);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.common));
					view = tabHost.getTabWidget().getChildAt(1);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand_1));
					view = tabHost.getTabWidget().getChildAt(2);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse));
					disPlayView(tabHost_id);
					break;
				case 2:
					view = tabHost.getTabWidget().getChildAt(0);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.common));
					view = tabHost.getTabWidget().getChildAt(1);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.expand));
					view = tabHost.getTabWidget().getChildAt(2);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.mouse_1));
					disPlayView(tabHost_id);
					break;
				}
			}
		});

		// Receives the delayed what 1 message posted by checkDBThread after silence and ends
		// detection: it stops both loops and the recorder.
		hdtt = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 1:
					// Clearing flag ends the outer loop of checkDBThread, and clearing isstartRec
					// ends its inner loop.
					flag = false;
					isstartRec = false;
					stopRecord();

					break;

				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * 根据返回的UUID设置模式标识,用来区别SMARTTV还是普通TV
	 * @param uuid
	 */
	public static void SetTypeFlag(String uuid) {
		// Both the UUID and the static controller must be non-null; otherwise the device is
		// treated as non-MS801.
		if (uuid != null && MainService.rmc != null) {
			Log.e("zxs","main.rmc.getDeviceDescriptionInfo==" + MainService.rmc.getDeviceDescriptionInfo(uuid, "TCLControlType"));
			// A device counts as MS801 when its description value contains that text; the value is
			// fetched once for the log and once more for the test.
			if (MainService.rmc.getDeviceDescriptionInfo(uuid, "TCLControlType").contains("MS801")) {
				isMS801 = true;
			} else {
				isMS801 = false;
			}
		} else {
			isMS801 = false;
		}
	}

	/**
	 * Inflates rc_tab without attaching it to the tab widget and sets only its title text; the
	 * indicator's background is set later by the caller.
	 */
	private View createIndicatorView_port(Context context, TabHost tabHost, String title, int temp) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(R.layout.rc_tab, tabHost.getTabWidget(), false);
		TextView titleView = (TextView) tabIndicator.findViewById(R.id.title);
		titleView.setText(title);
		return tabIndicator;
	}

	/**
	 * Fills the content of the selected tab and binds its keys.
	 * @param tabHost_id
	 */
	public void disPlayView(int tabHost_id) {
		// Each call inflates a fresh layout for the chosen tab and rebinds its listeners, so views
		// from earlier visits are discarded.
		touch = false;
		View View1 = null;
		switch (tabHost_id) {
		case 0:
			// PCTV devices use their own key layout
			if(SearchDeviceService.GetPCTVFlag()) {
				View1 = getLayoutInflater().inflate(R.layout.remote_pctv, null);
			} else {
				View1 = getLayoutInflater().inflate(R.layout.remote, null);
			}
			// With the PCTV flag set, the common tab gets the PCTV layout and its own binder, as
			// in onCreate.
			FrameLayout framelayout = (FrameLayout) tabHost.findViewById(R.id.common);
			framelayout.removeAllViews();
			framelayout.addView(View1);
			framelayout.invalidate();
			if(SearchDeviceService.GetPCTVFlag()) {
				initKeyBoard_pctv();
			} else {
				initKeyBoard();
			}
			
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
			// The mouse frame is emptied even on MS801, where that tab's content is the hosted
			// activity rather than this frame.
			framelayout.removeAllViews();
			// on MS801 this tab shows the somatosensory activity instead of the touch pad
			if (!isMS801) {
				framelayout.addView(View1);
				framelayout.invalidate();
				initTouch();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Network check; always reports the network as available.
	 * @return boolean
	 */
	public boolean checkNetworkInfo() {
		// Because this always returns true, the no-network branches in onCreate and
		// setKeyActionDown never run.
		return true;
	}

	/**
	 * Common path for every remote key: vibrate, make sure a device UUID exists, then send a
	 * key-down only if the controller is already connected.
	 */
	private void setKeyActionDown(Constant.TRKEYCODE keyCode) {

		// Every key gives 30 ms of haptic feedback, even when the key is not sent.
		vibrator.vibrate(30);
		String uuid = SearchDeviceService.GetDeviceUuidID();
		if (!checkNetworkInfo()) {
			SearchDeviceService.InitDevice(this);
			alert at = new alert(this, hd, getString(R.string.warmTips), getString(R.string.No_WIFI),
					3, 4);
			at.show();
		} else {
			// With no UUID known, a device search restarts and the alert offers a choice that hd
			// handles: what 1 opens ConnectActivity.
			if (uuid == null) {
				SearchDeviceService.InitDevice(this);
				alert at = new alert(this, hd, getString(R.string.warmTips), getString(R.string.tips_DisConnectTV),
						1, 2);
				at.show();
			}
		}
		// connectToTv returns true only for an already-connected device; when it is not connected,
		// this press only starts the connection and the key is dropped, so the next press goes
		// through.
		if (connectToTv(SearchDeviceService.GetDeviceUuidID())) {
			if (RemoteContrl != null) {

				Log.v("lyr", "send key true");
				RemoteContrl.sendKeyAction(Constant.TREVENTACTION.TR_DOWN, keyCode);
			}
		} else {
			Log.v("lyr", "connect to tv error!");
		}
	}

	/**
	 * These GestureDetector callbacks do nothing; single and double taps are handled by the
	 * double-tap listener set in onCreate.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Connects to the TV with the given UUID if not connected yet.
	 * @return boolean true if already connected
	 */
	boolean connectToTv(String uuid) {
		// Reports only the current state: when the device is not connected, this starts
		// enterRemoteServer and still returns false in the same call.
		boolean connect_ok = false;
		if ((RemoteContrl != null) && (uuid != null)) {
			// Skips the connect when a connection already exists, so it is not re-entered on every
			// key press.
			if (!RemoteContrl.isDeviceConnected()) {
				RemoteContrl.enterRemoteServer(uuid);
				Log.v("lyr", "RemoteContrl is disconnected");
			} else {
				connect_ok = true;
				Log.v("lyr", "RemoteContrl is connected");
			}
		} else {
			Log.v("lyr", "enterRemoteServer RemoteContrl is null pointer");
		}
		return connect_ok;
	}

	/**
	 * Disconnects from the TV if connected.
	 */
	void disconnectFromTv() {
		// Disconnects only when a connection exists; a null controller is only logged.
		if (RemoteContrl != null) {
			if (RemoteContrl.isDeviceConnected()) {
				RemoteContrl.disconnectRemoteServer();
			}
		} else {
			Log.v("lyr", "disconnectRemoteServer RemoteContrl is null pointer");
		}
	}

	/**
	 * Creates the AudioRecord, falling back to 8000 Hz mono; exits when nothing is supported.
	 */
	@SuppressWarnings("static-access")
	private void creatAudioRecord() {
		// Uses the static rate and format. If the first size query fails, it retries once with
		// 8000 Hz mono before giving up.
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		System.out.println("bufferSizeInBytes = " + bufferSizeInBytes);
		// A negative size is an error code from getMinBufferSize, meaning the combination is
		// unsupported.
		if (bufferSizeInBytes < 0) {
			sampleRateInHz = 8000;
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
			System.out.println("bufferSizeInBytes = " + bufferSizeInBytes);
		}
		// When even the fallback fails, it releases any recorder, shows a toast, waits one second
		// so the toast can appear, and then terminates the whole process.
		if (bufferSizeInBytes < 0) {
			close();
			Toast.makeText(TCL_RC_MainActivity_DLNA.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u02b2\ufffd\u05a7\ufffd\ufffd", 0).show();
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(0);
		}
		// The recorder uses the microphone source field and whatever rate and layout survived the
		// fallback above.
		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
	}

	/**
	 * Asks the music player to pause.
	 */
	@SuppressWarnings("unused")
	private void stopAudioPlayback() {
		// Sends a broadcast with the command "pause" to the music service, so that playback on the
		// phone stops.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		sendBroadcast(i);
	}

	private void startRecord() {
		// A missing recorder ends the whole process rather than returning, so callers must create
		// or find a recorder first.
		if (audioRecord == null) {
			System.out.println("Error: AudioRecord is null !!!");
			System.exit(0);
		}
		isRecording = true;
		audioRecord.startRecording();
	}

	private void stopRecord() {
		// Assumes audioRecord is non-null; close() may have already released it and set it to
		// null.
		isRecording = false;
		audioRecord.stop();
	}

	private void close() {
		// Stops and releases the recorder and clears the reference, so a second call does nothing.
		if (audioRecord != null) {
			isRecording = false;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	// watches the input level to detect the start and end of speech
	class checkDBThread implements Runnable {
		/**
		 * True once speech has been heard; it is never reset inside run, so silence after speech
		 * keeps scheduling the stop.
		 */
		boolean recording = false;
		/**
		 * Ring buffer of the three latest volume values, written at tempIndex % 3; the three are
		 * summed to smooth single-buffer spikes.
		 */
		float[] tempfloatbuffer = new float[3];

		public checkDBThread() {

		}

		@Override
		public void run() {
			// Busy-waits while flag is set, and processes buffers only while isstartRec is true;
			// both are cleared by the hdtt handler.
			while (flag) {
				while (isstartRec) {
					float volume = 0;
					// Walks the buffer two bytes at a time; the readsize check avoids dividing by
					// zero before any data has been read.
					for (int i = 0; i < bufferSizeInBytes; i += 2) {
						// Builds a 16-bit sample from a low byte and a high byte, in little-endian
						// order.
						short s = (short) (audiodata[i] | audiodata[i + 1] << 8);
						if (readsize != 0)
							volume += Math.abs(s) / (readsize / 2);
					}

					// tempIndex advances only in the pre-speech silence branch below, so once
					// speech has started the same slot is overwritten on every pass.
					tempfloatbuffer[tempIndex % 3] = volume;
					float Fvol = 0;
					for (int k = 0; k < 3; k++) {
						Fvol += tempfloatbuffer[k];
					}

					// Before any speech, quiet readings only advance the ring index and restart
					// the loop. For example, readings summing to 300 stay below the 350 threshold.
					if ((Fvol >= 0 && Fvol <= speechThreshold) && !recording) {
						Log.v("zxs", "\ufffd\u0234\ufffd\ufffd\ufffd\ufffd\ufffd.." + Fvol);
						tempIndex++;
						continue;
					}

					// Speech is detected when the three-value sum exceeds 350, for example 100 +
					// 120 + 140 = 360. Loud input also cancels any pending stop that silence had
					// scheduled.
					if (Fvol > speechThreshold) {
						if (!recording) {
							Log.v("zxs", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd.." + Fvol);
							recording = true;
						}
						// exitflag false means a stop message is pending; resetting it lets the
						// next silence schedule a fresh one.
						if (!exitflag) {
							hdtt.removeMessages(1);
							exitflag = true;
						}
					}

					// The first quiet reading after speech schedules a stop; exitflag then blocks
					// rescheduling until loud input cancels it.
					if ((Fvol >= 0 && Fvol <= speechThreshold) && recording && exitflag) {
						Log.v("zxs", "\ufffd\ufffd\ufffd\ufffd\u0363\u05b9\ufffd\ufffd\u03e2.." + Fvol);
						exitflag = false;
						hdtt.removeMessages(1);
						Message m1 = Message.obtain(hdtt, 1);
						// The stop fires 1.5 seconds later unless speech resumes first and removes
						// the message.
						hdtt.sendMessageDelayed(m1, 1500);

					}
				}
			}
		}
	}

}
