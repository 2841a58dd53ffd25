/*
 * Shows a full-screen splash with a version label and five indicator dots, loads the hot-songs
 * activity into the main body layout, then animates the dots and closes itself after about five
 * seconds. A background thread advances the highlight once a second and posts select and deselect
 * messages to myHandler, which does all view changes on the thread that created the activity. The
 * thread and the handler share imgIDs, count, flag and the static num counter. Leaving the
 * activity starts the upgrade service and drops any dot messages still queued.
 */
package com.ralsadex.kwktv.kwktv1;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.musiclibrary.MusicHotActivity;
import com.ralsadex.kwktv.kwktv1.upgrade.UpgradeService;

/**
 * <p/>
 * 功能:欢迎界面
 * <p/>
 */
public class WelcomeActivity extends Activity {
	/**
	 * Must match the length of imgIDs, because the thread indexes imgIDs from 0 to count - 1.
	 */
	private int count = 5;// 5个图标

	/**
	 * Static, so the step count is shared by every instance and is not reset in onCreate; the
	 * thread finishes the activity once it passes 4.
	 */
	private static int num = 0;

	String versionNumber;

	private int imgIDs[] = { R.id.welcome_img1, R.id.welcome_img2,
			R.id.welcome_img3, R.id.welcome_img4, R.id.welcome_img5 };
	
	private static final int DOT_TYPE_SELECTED = 0x01;// 选中
	private static final int DOT_TYPE_NO_SELECTED = 0x02;// 未选中

	/**
	 * Read by the worker thread and set to false by it after finish(), which ends its outer loop.
	 */
	private boolean flag = true;// 线程跳出循环

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏一个标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示

		setContentView(R.layout.welcome);

		Log.v("zhaob", "#into Welcome Activity~");

		// bind textview
		TextView versionnumTextView = (TextView) findViewById(R.id.welcome_versionNumber);

		// update text
		PackageManager manager = this.getPackageManager();
		try {
			versionNumber = manager.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		versionNumber = "1.0.10";
		versionnumTextView.setText(getString(R.string.version_name) + "  "
				+ versionNumber);

		// 显示热歌榜单
		MainActivity.bodyLayout.removeAllViews();
		// The hot list runs as a child activity under the "hot" tag, and its decor view is placed
		// directly in the shared body layout.
		Intent intent=new Intent(this,MusicHotActivity.class);
		View view = MainActivity.group.getLocalActivityManager()
				.startActivity("hot",
						intent).getDecorView();
		view.setTag("hot");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dmheight = dm.heightPixels;
		// The embedded view gets the full width and the screen height minus 85 pixels; on a
		// 1080-pixel-tall display that is 995 pixels.
		LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dmheight -85);
		view.setLayoutParams(param);
		MainActivity.addlist(view);
		MainActivity.bodyLayout.addView(view);

		// 初始化圆点为未选中
		for (int id : imgIDs) {
			ImageView imageView = (ImageView) findViewById(id);
			imageView.setBackgroundResource(R.drawable.welcome_dot);
		}

		myThread thread = new myThread();
		thread.start();

	}

	/**
	 * One step per second: select dot i and deselect the one before it, wrapping so that at i = 0
	 * the last dot is cleared. Starting from num = 0, num reaches 5 on the fifth step (i = 4),
	 * which calls finish() and clears flag, so the while loop ends after one pass.
	 */
	class myThread extends Thread implements Runnable {

		@Override
		public void run() {
			while (flag) {
				Log.v("zhaob", "#into Welcome Activity thread~");
				for (int i = 0; i < count; i++) {
					Log.v("zhaob", "----" + count);
					// 使用Message发送消息，通知更新UI
					Message msg = new Message();
					msg.what = DOT_TYPE_SELECTED;
					msg.arg1 = imgIDs[i];
					// Messages go through the handler because ImageView changes must run on the UI
					// thread, not on this worker thread.
					myHandler.sendMessage(msg);
					Message msg1 = new Message();
					if (i == 0) {
						msg1.what = DOT_TYPE_NO_SELECTED;
						msg1.arg1 = imgIDs[count - 1];
						myHandler.sendMessage(msg1);
					} else {
						msg1.what = DOT_TYPE_NO_SELECTED;
						msg1.arg1 = imgIDs[i - 1];
						myHandler.sendMessage(msg1);

					}
					// 暂停一下
					SystemClock.sleep(1000);
					num++;
					if (num > 4)// 控制跳转时间
					{
						WelcomeActivity.this.finish();
						flag = false;
					}
				}
			}
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so messages are handled
	 * there; arg1 carries the view id to restyle.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("zhaob", "---" + msg.arg1);
			switch (msg.what) {
			case DOT_TYPE_SELECTED: {
				Log.v("zhaob", "EDIT_TYPE_SELECTED == " + msg.what);
				ImageView mImageView = (ImageView) findViewById(msg.arg1);
				mImageView.setBackgroundResource(R.drawable.welcome_dot_focus);
				break;
			}
			case DOT_TYPE_NO_SELECTED: {
				Log.v("zhaob", "EDIT_TYPE_NO_SELECTED == " + msg.what);
				ImageView mImageView = (ImageView) findViewById(msg.arg1);
				mImageView.setBackgroundResource(R.drawable.welcome_dot);
				break;
			}
			}
		}
	};


	@Override
	protected void onPause() {
		start_upgradeserver();
		// Removing both message types stops queued dot updates from reaching views of an activity
		// that is going away.
		myHandler.removeMessages(DOT_TYPE_NO_SELECTED);
		myHandler.removeMessages(DOT_TYPE_SELECTED);
		super.onPause();
	}

	
	/**
	 * 启动升级服务
	 */

	public void start_upgradeserver() {
		Intent intent = new Intent(WelcomeActivity.this, UpgradeService.class);
		Log.v("zxs", "start service");
		startService(intent);
	}
	
	 @Override
	protected void onDestroy() {
		 myHandler.removeMessages(DOT_TYPE_NO_SELECTED);
		 myHandler.removeMessages(DOT_TYPE_SELECTED); 
		 super.onDestroy();
	}
}
