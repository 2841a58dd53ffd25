/*
 * Full-screen picture viewer that takes a list of file paths and a start index from its Intent,
 * shows one picture in a zoomable view, and puts a thumbnail strip and a button bar in two popup
 * windows. Gallery selections are debounced by a short-lived thread, and the main-thread handler
 * then shows a quick sampled bitmap followed by ImageManager's image and resets the shared
 * ZoomState. Buttons rotate or zoom through that ZoomState, start a looping slideshow driven by
 * handlerview, or send the selected file to a TV. Both popups are shrunk by a delayed message on
 * the static myHandler and restored by showController, which rely on onCreate having built the
 * popups first.
 */
package tcl.smart.share.browse.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tcl.smart.share.browse.SendFile2TV;
import tcl.smart.share.browse.SendFile2TV_DLNA;

public class PictureShowActivity extends Activity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Paths from the "pathes" extra, shared by the adapter, the slideshow and the send button;
	 * positions in the gallery index straight into this list.
	 */
	static ArrayList<String> lis;
	private List<Bitmap> List = new ArrayList<Bitmap>();
	public static int angle = 0;
	public static Matrix mMatrix = new Matrix();
	private int baseposition;
	private int currentposition;
	private int downX;
	private int upX;
	private Bitmap bmp;
	private int lenght;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static int controlHeight = 0;
	private static int controlWidth = 0;
	private static int galleryHeight = 0;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Delay in milliseconds before the controls are shrunk away, passed to
	 * sendEmptyMessageDelayed.
	 */
	private static final int TIME = 4868;
	/**
	 * Milliseconds a gallery selection must stay unchanged before its picture is loaded.
	 */
	private static final int TIME_OUT_DISPALY = 300;
	public static View controlView = null;
	public static PopupWindow controler = null;
	public static View galleryView = null;
	public static PopupWindow galleryWindow = null;
	public static ImageZoomView mZoomView = null;
	public static Gallery gallery = null;
	public static boolean isControllerShow = true;
	public static boolean isGalleryShow = true;
	public static Context pictureContext = null;
	private ContentResolver cr;
	private ZoomState mZoomState = null;
	private SimpleZoomListener mZoomListener = null;
	private String path = new String();
	/**
	 * Starts at -1 so the first debounced selection, even index 0, always differs and gets loaded.
	 */
	private int showingindex = -1;
	private int toShowIndex = 0;

	/**
	 * Static handler, so it outlives any one activity; onDestroy removes its pending hide message.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROLER:
				hideController();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	public static void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * Shrinks each popup to zero size instead of dismissing it, so showController can bring it
	 * back with update alone; both popups must already exist.
	 */
	public static void hideController() {
		if (controler.isShowing()) {
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
		if (galleryWindow.isShowing()) {
			galleryWindow.update(0, 0, 0, 0);
			isGalleryShow = false;
		}
	}

	/**
	 * Each call queues another hide, so callers cancel first with cancelDelayHide to keep only one
	 * pending.
	 */
	public static void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * Restores the sizes set up in onCreate: the bar is controlWidth by controlHeight + 50, the
	 * strip is full width by 100.
	 */
	public static void showController() {

		controler.update(0, 0, controlWidth, controlHeight + 50);
		isControllerShow = true;

		galleryWindow.update(0, 0, screenWidth, 100);
		isGalleryShow = true;
	}

	@SuppressWarnings("deprecation")
	private Bitmap getBitmap(String path) {
		Bitmap bitmap = null;
		try {
			File file = new File(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads the image dimensions and yields no bitmap.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Samples by height in portrait and by width in landscape; for example a 1600-wide
			// image on a landscape screen gets inSampleSize 1600 / 80 = 20.
			if (screenHeight > screenWidth) {
				int be = options.outHeight / 80;
				// Images smaller than 80 pixels give 0, which is raised to 1 so they decode at
				// full size.
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
			} else {
				int be = options.outWidth / 80;
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (Exception e) {
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private Bitmap getBitmap1(String path) {
		Bitmap bitmap = null;
		Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		long image_id = -1;
		String[] projection = { Images.Media._ID, Images.Media.DATA };
		Cursor cur = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, null);

		// Walks every row comparing DATA to the path and stops at the first match.
		if (cur.moveToFirst()) {
			int ImageIdcolnum = cur.getColumnIndexOrThrow(Images.Media._ID);
			int DataPathcolnum = cur.getColumnIndexOrThrow(Images.Media.DATA);
			do {
				String datapath = cur.getString(DataPathcolnum);
				if (datapath.equals(path)) {
					image_id = Long.parseLong(cur.getString(ImageIdcolnum));
					break;
				}
			} while (cur.moveToNext());
		}
		cur.close();
		if (image_id == -1) {
			System.out.println("System has not this picture's thumbnail");
		} else {
			bitmap = Images.Thumbnails.getThumbnail(cr, image_id,
					Images.Thumbnails.MICRO_KIND, options);
		}
		return bitmap;
	}

	public String getCurrentPath(int position) {
		String s = lis.get(position).toString();
		return s;
	}

	/**
	 * Layout sizes derive from the display; on a 1280x720 landscape screen controlHeight is 80,
	 * controlWidth 1024 and galleryHeight 102.
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = screenHeight / 9;
		controlWidth = (int) (screenWidth * 0.8);
		galleryHeight = screenHeight / 7;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		pictureContext = this;
		cr = this.getContentResolver();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.picture_ctrl);

		// PopupWindow.showAtLocation needs the anchor view attached to a window, so the popups are
		// shown once the main queue first goes idle; returning false removes this handler after
		// that one run.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {

				if (controler != null && mZoomView.isShown()) {
					controler.showAtLocation(mZoomView, Gravity.BOTTOM, 0, 0);
					controler.update(0, 0, controlWidth,
							controlHeight + 50);
				}
				if (galleryWindow != null && mZoomView.isShown()) {
					galleryWindow.showAtLocation(mZoomView,
							Gravity.TOP, 0, 0);
					galleryWindow.update(0, 0, screenWidth, 100);
				}
				return false;
			}
		});

		Intent intent = getIntent();
		lis = intent.getStringArrayListExtra("pathes");

		// The index must be a valid position in the "pathes" extra.
		baseposition = intent.getIntExtra("index", 0);
		lenght = lis.size();
		getScreenSize();

		galleryView = getLayoutInflater().inflate(R.layout.picturegallery, null);
		galleryWindow = new PopupWindow(galleryView, screenWidth, 100);
		galleryWindow.setAnimationStyle(R.style.PopupAnimation2);
		gview = (LinearLayout) findViewById(R.id.galleryview);
		gallery = (Gallery) galleryView.findViewById(R.id.gallery);
		// Setting the selection fires onItemSelected, which loads the first picture through the
		// debounce path.
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemSelectedListener(this);
		gallery.setSelection(baseposition);
		path = getCurrentPath(baseposition);

		mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
		SimpleZoomListener.anim_in = 0;
		Animation anim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.picture_fade);
		mZoomView.setAnimation(anim);
		mZoomState = new ZoomState();
		mZoomView.setZoomState(mZoomState);
		mZoomListener = new SimpleZoomListener();
		mZoomListener.setZoomState(mZoomState);
		// The zoom listener gets the slideshow handler and runnable, letting touches act on the
		// slideshow loop.
		mZoomListener.setHandlerview(handlerview);
		mZoomListener.setUpdate(update);
		mZoomView.setOnTouchListener(mZoomListener);

		controlView = getLayoutInflater().inflate(
				R.layout.custom_menu, null);
		controler = new PopupWindow(controlView);
		controler.setAnimationStyle(R.style.PopupAnimation);
		btn1 = (ImageButton) controlView.findViewById(R.id.menuitem_one);
		btn2 = (ImageButton) controlView.findViewById(R.id.menuitem_two);
		btn3 = (ImageButton) controlView.findViewById(R.id.menuitem_three);
		btn4 = (ImageButton) controlView.findViewById(R.id.menuitem_frou);
		btn5 = (ImageButton) controlView.findViewById(R.id.menuitem_five);
		btn6 = (ImageButton) controlView.findViewById(R.id.menuitem_six);
		layer1 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton1);
		layer2 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton2);
		layer3 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton3);
		layer4 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton4);
		layer5 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton5);
		layer6 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton6);

		hideControllerDelay();// hide controler in 5 seconds

		// Rotates left by 90 degrees; the pending hide is cancelled and rescheduled so the bar
		// stays up while in use.
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelayHide();
				mZoomState.setRota(-90);
				mZoomState.SetIsRota(true);
				mZoomState.setZoom(mZoomState.getZoom());// only refresh
															// visual, anything
															// change
				mZoomState.notifyObservers();
				hideControllerDelay();
			}

		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelayHide();
				mZoomState.setRota(90);
				mZoomState.SetIsRota(true);
				mZoomState.setZoom(mZoomState.getZoom());// only refresh
															// visual, anything
															// change
				mZoomState.notifyObservers();
				hideControllerDelay();
			}
		});

		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				cancelDelayHide();
				// Zooms out in steps of 0.4 with a floor of 0.2; a zoom of 0.5 would become 0.1
				// and is clamped to 0.2.
				float z = mZoomState.getZoom() - 0.4f;
				if (z < 0.2f) {
					z = 0.2f;
				}
				mZoomState.setZoom(z);
				mZoomState.notifyObservers();
				hideControllerDelay();
			}
		});
		btn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				cancelDelayHide();
				// Zooms in in steps of 0.4 with a ceiling of 4; a zoom of 3.8 would become 4.2 and
				// is clamped to 4.
				float z = mZoomState.getZoom() + 0.4f;
				if (z > 4f) {
					z = 4f;
				}
				mZoomState.setZoom(z);
				mZoomState.notifyObservers();
				hideControllerDelay();
			}
		});
		btn5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the slideshow at the current gallery position; removing callbacks before
				// posting keeps a single update chain running.
				index = currentposition;
				hideController();
				flage = true;
				if (flage) {
					handlerview.removeCallbacks(update);
					handlerview.post(update);
				}
			}
		});
		btn6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the gallery's selected file, which can differ from the picture a running
				// slideshow is showing.
				String path = lis.get(
						PictureShowActivity.gallery
								.getSelectedItemPosition());
				// Device type 0 uses SendFile2TV and any other type uses the DLNA sender; both
				// report back through hdle.
				if (SearchDeviceService.getDeviceType() == 0) {
					SendFile2TV SendPicture = new SendFile2TV();
					SendPicture.setHdle(hdle);
					SendPicture.PlayOnTV(path, "picture_mode");
				} else {
					SendFile2TV_DLNA SendPicture = new SendFile2TV_DLNA();
					SendPicture.setHdle(hdle);
					SendPicture.PlayOnTV(path, "picture_mode");
				}
			}
		});

		// Each button swaps its parent layout's background on press and release; returning false
		// lets the click listener still fire.
		btn1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					layer1.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layer1.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});

		btn2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					layer2.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layer2.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});

		btn3.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					layer3.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layer3.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
		btn4.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					layer4.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layer4.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
		btn5.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					layer5.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layer5.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
		btn6.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					layer6.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layer6.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
	}

	/**
	 * Dismisses both popups and drops the pending hide and slideshow callbacks so they do not run
	 * against a finished activity.
	 */
	@Override
	protected void onDestroy() {
		if (controler != null && controler.isShowing()) {
			controler.dismiss();
		}
		if (galleryWindow != null && galleryWindow.isShowing()) {
			galleryWindow.dismiss();
		}
		myHandler.removeMessages(HIDE_CONTROLER);
		handlerview.removeCallbacks(update);
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Records the selection and starts a check; a fling from 3 to 7 starts checks for 4, 5, 6 and
	 * 7, but only the check for 7 finds toShowIndex unchanged after the wait.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		cancelDelayHide();
		currentposition = position;
		toShowIndex = position;

		// Created here on the main thread, so messages from the check thread run UI work on that
		// thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0) {
					sdf.format(new Date());
					// Skips reloading when the settled index is already on screen.
					if (showingindex != toShowIndex) {
						showingindex = toShowIndex;
						path = getCurrentPath(toShowIndex);
						sdf.format(new Date());
						// Shows the small sampled bitmap first, then replaces it with
						// ImageManager's image for the same path.
						mZoomView.setImage(getBitmap(path));
						sdf.format(new Date());
						ImageManager.setfalse(path);
						sdf.format(new Date());
						mZoomView.setImage(ImageManager.getImage(path));
						sdf.format(new Date());
						resetPicState();
						sdf.format(new Date());
					}

				}
			}
		};

		// only show the picture once the selection has stayed put for a while
		Thread checkChange = new Thread() {
			public void run() {
				// Snapshot taken before sleeping; a later selection changes toShowIndex and
				// cancels this load.
				int myindex = toShowIndex;
				try {
					Log.v("psm", "\ufffd\ufffd\ufffd\ufffd\u037c\u01ac:" + toShowIndex);
					sleep(TIME_OUT_DISPALY);
					if (myindex == toShowIndex) {
						handler.sendEmptyMessage(0);
					} else {
						System.out
								.println("$$$$$$$lm test is not stable$$$$$$$$");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		checkChange.start();
		hideControllerDelay();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, shows the sampled bitmap and clears ImageManager's images before finishing; the
		// key still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mZoomView.setImage(getBitmap(path));
			ImageManager.clearImage();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Centres the pan at 0.5, 0.5 and resets zoom to 1 and rotation to 0, then notifies observers
	 * so the view redraws.
	 */
	private void resetPicState() {
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.setRota(0);
		mZoomState.notifyObservers();
	}

	/**
	 * Thumbnail adapter over lis; item and id are both just the position.
	 */
	class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the first attribute of the Gallery styleable as the item background and
			// recycles the array at once.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return lis.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new 128x100 ImageView for each call and stretches the bitmap to fit it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView i = new ImageView(mContext);
			Bitmap bm = getBitmap(lis.get(position));
			Log.v("psm", "getBitmap" + position + ":" + lis.get(position));
			// When the first decode gives null, decodes again sampled by height over 100; a
			// 50-pixel-high image gives 0, raised to 1.
			if (bm == null) {
				Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(lis.get(position), options);
				options.inJustDecodeBounds = false;
				int be = options.outHeight / 100;
				if (be <= 0) {

					be = 1;
				}
				options.inSampleSize = be;
				bm = BitmapFactory.decodeFile(lis.get(position), options);
			}

			i.setImageBitmap(bm);

			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(128, 100));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}

	Handler handlerview = new Handler();
	// slideshow step: show the current picture and schedule the next one
	Runnable update = new Runnable() {

		@Override
		public void run() {

			mZoomView.setImage(getBitmap(lis.get(index)));

			ImageManager.setfalse(lis.get(index));
			mZoomView.setImage(ImageManager.getImage(lis.get(index)));
			resetPicState();
			index++;
			if (index >= lenght) {
				index = 0;
			}
			// Reposts itself every 1500 ms until removeCallbacks is called by the slideshow button
			// or onDestroy.
			handlerview.postDelayed(update, 1500);
		}
	};
	/**
	 * Next slideshow position, seeded from currentposition by the slideshow button.
	 */
	int index;
	private LinearLayout gview = null;
	/**
	 * Receives results from the TV senders; what 200 is consumed here and other codes go to the
	 * default Handler handling.
	 */
	private Handler hdle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				return;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean flage = false;
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
    private LinearLayout layer1 = null;
    private LinearLayout layer2 = null;
    private LinearLayout layer3 = null;
    private LinearLayout layer4 = null;
    private LinearLayout layer5 = null;
    private LinearLayout layer6 = null;
}
