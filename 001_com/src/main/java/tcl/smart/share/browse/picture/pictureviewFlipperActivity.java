/*
 * Shows a full-screen landscape slideshow of the image file paths passed in the intent's "list"
 * extra, starting at the "position" extra. A Timer fires every 1500 ms and posts a message, and
 * the main-thread handler decodes the picture at index, downsampled to the screen, into the
 * ImageView. The index only advances once the previous decode has finished, and the timer is
 * cancelled in onDestroy.
 */
package tcl.smart.share.browse.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsadex.multiscreen.interactive.improve.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class pictureviewFlipperActivity extends Activity {

	private LinearLayout linearlayout;
	private ImageView imageview;
	private Bitmap bm;
	private int lenght;
	private int index;
	private int width;
	private int height;
	/**
	 * Set true after each image is shown, which lets the next timer tick advance index.
	 */
	private boolean flage = false;
	ArrayList<String> lis;
	Timer timer = new Timer();
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			flage = false;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode pass reads only the image dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(lis.get(index), options);
			// Portrait screens scale by width: a 4000 px wide image on a 1080 px screen gives
			// 4000/1080 = 3. Images smaller than the screen give 0, which is raised to 1.
			if (height > width) {

				// sample size from the screen width
				int simpleSize = options.outWidth / width;
				if (simpleSize <= 0)
					simpleSize = 1;
				options.inSampleSize = simpleSize;

			} else {

				// sample size from the screen height
				int simpleSize = options.outHeight / height;
				if (simpleSize <= 0)
					simpleSize = 1;
				options.inSampleSize = simpleSize;
			}

			// decode the actual bitmap now
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(lis.get(index).toString(),
					options);
			imageview.setImageBitmap(bm);
			linearlayout.invalidate();

			flage = true;
			super.handleMessage(msg);
		}
	};

	public void initView() {
		linearlayout = (LinearLayout) findViewById(R.id.image_linear);
		imageview = (ImageView) findViewById(R.id.image_play);
		
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// The first tick runs at once while flage is false, so the starting image is shown
				// without advancing.
				if (flage) {
					index++;
					if (index >= lenght) {
						index = 0;
					}
				}

				Message mesasge = new Message();
				mesasge.what = index;
				handler.sendMessage(mesasge);

			}
		}, 0, 1500);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.picture_play);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent intent = getIntent();
		lis = intent.getStringArrayListExtra("list");
		// The position arrives as a string and is parsed here; a non-numeric value throws
		// NumberFormatException.
		index = Integer.parseInt(intent.getStringExtra("position"));
		lenght = lis.size();
		width = dm.widthPixels;
		height = dm.heightPixels;
		initView();

	}

	@Override
	protected void onDestroy() {
		// Stops further ticks so no messages are posted after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Forces landscape before resuming.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

}
