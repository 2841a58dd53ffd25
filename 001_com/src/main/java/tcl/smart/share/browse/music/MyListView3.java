/*
 * Screen that lists a folder's songs from a serialized list passed in its starting intent, with a
 * drag list for sending songs to a device, a connection hint line and an animated TV image.
 * onCreate reads the list, registers for connect and disconnect broadcasts, sets the orientation
 * flag and calls init, which binds the views and the adapter. onConfigurationChanged reloads the
 * layout and runs init again. Tapping an mp3 or wma row opens the player with the chosen item and
 * the whole list. A shake while the screen is resumed sends the first song to a connected device.
 */
package tcl.smart.share.browse.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.smart.share.browse.BrowseActivity;
import tcl.smart.share.browse.SendFile2TV;
import tcl.smart.share.browse.SendFile2TV_DLNA;
import tcl.smart.share.browse.ShakeDetector;

public class MyListView3 extends Activity {
	private DragListView listView;
	Vibrator vt; // 定义手机震动
	private Serialmilist musicItemList;
	/**
	 * True in landscape; makes the adapter show the shortened singer value.
	 */
	private boolean island = true;
	private ImageView Layoutsendtv;
	ShakeDetector.OnShakeListener listener; // 定义摇一摇事件

	private TextView textView2;
	private String uuid;
	/**
	 * Set to the current instance by every init and held in a static field.
	 */
	public static Context music_context = null;

	/**
	 * The linketoserv message, sent to the handler that init passes to the drag list, resets the
	 * hint line to the not-connected text.
	 */
	private Handler hdle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case linketoserv:
				textView2 = (TextView) findViewById(R.id.Hint02);
				uuid = SearchDeviceService.GetDeviceName();
				textView2.setText(R.string.connect_no);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	private static final int linketoserv = 200;
	/**
	 * Updates the hint line from the two connection broadcasts, appending the device name cut to
	 * 14 characters on connect.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String uuid = SearchDeviceService.GetDeviceName();
			if (intent.getAction().equals("TCLDevDisconnect")) {
				Log.v("zxs", "TCLDevDisconnect");
				textView2.setText(getString(R.string.connect_no));
			}
			if (intent.getAction().equals("TCLDevConnect")) {
				textView2.setText(getString(R.string.already_connect_to)
						+ getSubName(uuid, 14));
				Log.v("zxs", "TCLDevDisconnect");
			}
		}
	};

	private void animationrun() {
		final AnimationDrawable animation = (AnimationDrawable) Layoutsendtv
				.getBackground();
		// Starting only when not running keeps each focus gain from restarting the frame
		// animation.
		if (!animation.isRunning()) {
			animation.start();
		}
	}

	/**
	 * A null name or negative n gives a single space; names longer than n are cut to n characters
	 * plus "...", and n of 0 keeps the whole name, so ("abcdefghijklmnop", 14) gives
	 * "abcdefghijklmn...".
	 */
	private String getSubName(String name, int n) {
		if (name == null || n < 0) {
			name = " ";
		} else if (n != 0 && n < name.length()) {
			name = name.substring(0, n) + "...";
		}
		return name;
	}

	/**
	 * Turns each song into the key map DragListAdapter reads; songer1 is the singer cut to three
	 * characters plus "..", so "Adele" becomes "Ade..".
	 */
	private List<Map<String, Object>> getData(List<milist> mili) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mili.size(); i++) {
			milist mi = mili.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", mi.getMusicname());
			map.put("info", mi.getMusictime());
			map.put("img", R.drawable.next);
			map.put("path", mi.getMusicpath());
			map.put("songer", mi.getSonger());
			if (mi.getSonger().length() > 3)
				map.put("songer1", mi.getSonger().subSequence(0, 3) + "..");
			else
				map.put("songer1", mi.getSonger());
			list.add(map);
		}
		return list;
	}

	/**
	 * Runs on create and after every configuration change, because setContentView replaces all
	 * views; each run builds a new adapter from the same song list.
	 */
	private void init() {
		music_context = this;
		listView = (DragListView) findViewById(R.id.drag_list);
		listView.setHdle(hdle);
		Layoutsendtv = (ImageView) findViewById(R.id.Layoutsendtv);
		Layoutsendtv.setBackgroundResource(R.drawable.tv_anim);
		uuid = null;
		uuid = SearchDeviceService.GetDeviceName();
		textView2 = (TextView) findViewById(R.id.Hint02);
		if(uuid == null){
			textView2.setText(R.string.connect_no);			
		}else{
			textView2.setText(getString(R.string.already_connect_to)
					+ getSubName(uuid, 14));			
		}
		DragListAdapter adapter = new DragListAdapter(this, getData(musicItemList.getMilist()),island);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the song list directly, which holds because getData
				// builds the adapter maps in the same order.
				milist musicItem = musicItemList.getMilist().get(
						position);
				// Only mp3 and wma types open the player; any other type shows a dialog whose
				// button only closes it.
				if (musicItem.getMusictype().equals("mp3")
						|| musicItem.getMusictype().equals("wma")) {

					Intent intent = new Intent();
					intent.setClass(MyListView3.this, musicplayer.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serial", musicItem);
					bundle.putSerializable("allserial", musicItemList);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);

				} else {
					new AlertDialog.Builder(MyListView3.this)
							.setTitle(R.string.sorry)
							.setMessage(R.string.wrong_FileNotSupport)
							.setPositiveButton(R.string.known,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).setCancelable(false).show();

				}
			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The floating drag window is removed before the layout is replaced, since it was added by
		// the old list.
		listView.stopDrag();
		setContentView(R.layout.musiclist);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			island = true;
		} else {
			island = false;
		}
		init();
		animationrun();
	}

	// 创建界面时调用
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiclist);
		Intent intent = getIntent();
		// The starting intent must carry extras with a Serialmilist under "serial".
		musicItemList = (Serialmilist) intent.getExtras().getSerializable(
				"serial");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TCLDevDisconnect");
		intentFilter.addAction("TCLDevConnect");
		registerReceiver(br, intentFilter);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Rotation 0 counts as portrait and every other rotation as landscape.
		int ori = display.getOrientation();
		if (ori == 0) {
			island = false;
		} else {
			island = true;
		}

		listener = new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake(boolean changeover_status) {
				if (vt != null) {
					vt.vibrate(300); // 震动300ms
				}
				// A shake does nothing when the list is empty; otherwise it plays the first song
				// on the device if one is connected, using the DLNA sender for device type 1 and
				// SendFile2TV for any other type.
				if (musicItemList == null || musicItemList.getMilist().size() <= 0) {

				} else {
					milist m = musicItemList.getMilist().get(0);
					if(SearchDeviceService.GetDeviceConnectState()&&m!=null)
					{ 
						if(SearchDeviceService.getDeviceType() ==  1){
							SendFile2TV_DLNA sf = new SendFile2TV_DLNA();
							sf.PlayOnTV(m.getMusicpath(), "music");	
						}else{
							SendFile2TV sf = new SendFile2TV();
							sf.PlayOnTV(m.getMusicpath(), "music");					
						}
					}
				}
			}
		};
		init();
	}

	// 按返回键时调用；定制化处理。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.v("lyr", "MyListView click return key");
		}
		return super.onKeyDown(keyCode, event);

	}

	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(br);
		super.onDestroy();
	}

	// 离开本界面时停用摇一摇功能
	protected void onPause() {
		if (vt != null) {
			vt.cancel();
		}
		// The shake listener is registered on BrowseActivity's shared detector only between
		// onResume and onPause.
		if (BrowseActivity.mShakeDetector != null) {
			BrowseActivity.mShakeDetector.unregisterOnShakeListener(listener);
		}
		super.onPause();
	}

	// 回到本界面时重新启用摇一摇功能
	protected void onResume() {
		vt = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		if (BrowseActivity.mShakeDetector != null) {
			BrowseActivity.mShakeDetector.registerOnShakeListener(listener);
		}
		// The hint line is refreshed from the current device name each time the screen resumes.
		String uuid = SearchDeviceService.GetDeviceName();
		TextView textView2 = (TextView) findViewById(R.id.Hint02);
		if(uuid == null){
			textView2.setText(R.string.connect_no);			
		}else{
			textView2.setText(getString(R.string.already_connect_to)
					+ getSubName(uuid, 14));			
		}
		super.onResume();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			animationrun();
	}
}
