/*
 * Shows a ranked song-list index inside the host screen's shared body layout, loading its entries
 * from a web service on a background thread. initfaces shows a loading animation and starts
 * mThread, which fetches and parses the JSON into MusicLibraryList and then posts SUCESS or
 * NOTSUCESS to animHandler on the main thread. On success the list layout is loaded, its tab
 * buttons are wired, and a second message to mUIHandler attaches the adapter, so the adapter
 * always finds mListView already set. Tab and row clicks start sibling activities through
 * MainActivity.group and swap their decor views into MainActivity.bodyLayout.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.kwktv1.common.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicHotActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	/**
	 * Written by the worker thread and read on the main thread by the adapter and onItemClick; it
	 * is replaced wholesale by each load, never appended to.
	 */
	List<BDList> MusicLibraryList = new ArrayList<BDList>();
	List<NewSongList> NewSongList = new ArrayList<NewSongList>();
	String userID = null;
	/**
	 * Both views belong to the loading layout and are reused by animHandler and the refresh
	 * button, so they must be set in initfaces before any worker message arrives.
	 */
	ImageView load = null;
	Button reflashButton = null;
    private final int SUCESS = 1;
    private final int NOTSUCESS = 2;

	/**
	 * Created during field initialisation on the thread that builds the activity, so its messages
	 * run on the main thread and may touch views that mThread cannot.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				// 停止
				load.clearAnimation();
				// 加载新布局
				setContentView(R.layout.music_library_layout);
				// Must follow setContentView, since initfaces_ok looks up views that exist only in
				// the list layout.
				initfaces_ok();
				// The adapter is attached through a queued message rather than directly, so it
				// runs after initfaces_ok has assigned mListView.
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				load.setBackgroundDrawable(MainActivity.madfail);
				// 启动动画
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				// Only the failure path shows the refresh button; its click handler hides it again
				// and starts a new load.
				reflashButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restarts the shared loading animation before each draw if it has stopped; returning true
	 * lets the draw go ahead.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// 启动动画
			if (!MainActivity.mad.isRunning())
				MainActivity.mad.start();
			return true;
		}
	};
	
	mThread mThreadload;
	

	/**
	 * Runs one load from start to finish; each refresh creates and starts a new instance.
	 */
	public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		}

		public void run() {
			try {
				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(MusicHotActivity.this);
				// The request URL carries the user id built just above; the returned string is
				// handed straight to the JSON parser.
				String result = CreatUID.getMKVUrl(
						"http://tclmvservice.kuwo.cn/ksing.s?type=bd&user="
								+ userID, 3);
	               MusicLibraryList = parseJsonMulti(result);
					// An empty list, including the one the parser returns on a JSON error, is
					// reported as a failure, so the list layout is only shown when there is at
					// least one row.
					if(MusicLibraryList.size()>0){
					Message msg = animHandler.obtainMessage();
					msg.what =SUCESS;
					animHandler.sendMessage(msg);
					}else {
						Message msg = animHandler.obtainMessage();
						msg.what = NOTSUCESS;
						animHandler.sendMessage(msg);
					}
			} catch (Exception e) {
				e.printStackTrace();
				// Drops any failure message still queued before posting a new one, so this path
				// leaves at most one pending.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}
	}
	private static final int WHAT_DID_LOAD_DATA = 0;
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// The value 2 is stored by the adapter as viewNum.
				setAdapter(2);
				break;

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is replaced at once by the loading layout in initfaces; the list layout is
		// set again when loading succeeds.
		setContentView(R.layout.music_library_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initfaces();
	}

	private void initfaces() {
		// From here until a SUCESS message arrives, the screen shows only the loading image and
		// the hidden refresh button.
		this.setContentView(R.layout.loadmain);
		load = (ImageView) this.findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();
		
		//加载程序
		      mThreadload = new mThread("Load");
				// The thread starts before the refresh button is looked up, but any message it
				// sends is handled on the main thread after initfaces returns, so reflashButton is
				// set by then.
				mThreadload.start();

		reflashButton = (Button) this.findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		reflashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//重新加载数据
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				
				
				reflashButton.setVisibility(View.GONE);
			}

		});
		// The pre-draw listener keeps restarting the animation while the loading image is on
		// screen.
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	/**
	 * Wires the five tab buttons and the pull-down list; the hot tab is marked selected and its
	 * own click does nothing, because this screen already is that tab.
	 */
	private void initfaces_ok() {
		
		final Button new_song_btn = (Button) this.findViewById(R.id.new_song);
		final Button songers_btn = (Button) this.findViewById(R.id.songers);
		final Button hot_btn = (Button) this.findViewById(R.id.hot);
		final Button theme_btn = (Button) this.findViewById(R.id.theme);
		final Button languageType_btn = (Button) this.findViewById(R.id.language_type);
		hot_btn.setBackgroundResource(R.drawable.title_bar_fos);
		
		// Each tab click clears the shared body layout, starts the target activity under a fixed
		// id, sizes its decor view and adds it both to MainActivity's view list and to the body.
		new_song_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    MainActivity.bodyLayout.removeAllViews();
	                Intent intent = new Intent(MusicHotActivity.this, MusicLibraryActivity.class);
	            View view = MainActivity.group.getLocalActivityManager()
	                    .startActivity("player", intent)
	                    .getDecorView();
	            view.setTag("player");
	            DisplayMetrics dm = new DisplayMetrics();  
	            getWindowManager().getDefaultDisplay().getMetrics(dm);
	            int dmheight = dm.heightPixels;
	            // The view's height is the display height less 85 pixels; on an 800-pixel-tall
	            // display it gets 715.
	            LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
	            view.setLayoutParams(param);
	            MainActivity.addlist(view);
	            MainActivity.bodyLayout.addView(view);
			}
		});
		songers_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    MainActivity.bodyLayout.removeAllViews();
                Intent intent = new Intent(MusicHotActivity.this, ArtistActivity.class);
		            View view = MainActivity.group.getLocalActivityManager()
		                    .startActivity("artist", intent)
		                    .getDecorView();
		            view.setTag("artist");
		            DisplayMetrics dm = new DisplayMetrics();  
		            getWindowManager().getDefaultDisplay().getMetrics(dm);
		            int dmheight = dm.heightPixels;
		            LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
		            view.setLayoutParams(param);
		            MainActivity.addlist(view);
		            MainActivity.bodyLayout.addView(view);
			}
		});
		hot_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		theme_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    MainActivity.bodyLayout.removeAllViews();
                Intent intent = new Intent(MusicHotActivity.this, ThemeActivity.class);
		            View view = MainActivity.group.getLocalActivityManager()
		                    .startActivity("theme", intent)
		                    .getDecorView();
		            view.setTag("theme");
		            DisplayMetrics dm = new DisplayMetrics();  
		            getWindowManager().getDefaultDisplay().getMetrics(dm);
		            int dmheight = dm.heightPixels;
		            LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
		            view.setLayoutParams(param);
		            MainActivity.addlist(view);
		            MainActivity.bodyLayout.addView(view);
			}
		});
		languageType_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
               Intent intent = new Intent(MusicHotActivity.this, LanguageTypeActivity.class);
		            View view = MainActivity.group.getLocalActivityManager()
		                    .startActivity("languagetype", intent)
		                    .getDecorView();
		            view.setTag("languagetype");
		            DisplayMetrics dm = new DisplayMetrics();  
		            getWindowManager().getDefaultDisplay().getMetrics(dm);
		            int dmheight = dm.heightPixels;
		            LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
		            view.setLayoutParams(param);
		            MainActivity.addlist(view);
		            MainActivity.bodyLayout.addView(view);
			}
		});
		
		
		// mListView is set here and read by setAdapter, which mUIHandler calls only after this
		// method has run.
		imageLoader = new ImageLoader(getApplicationContext());
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	}
     /**
      * Each return to this screen resets the host's title bar: right buttons shown, back button
      * hidden, switchFlag set to 0 and the app name as the title.
      */
     @Override
    protected void onResume() {
    	 super.onResume();
    	 MainActivity.cleanTitleList();
    	 MainActivity.cleanTitleList();
    	 MainActivity.isShowRightButton(true, true,false);
    	 MainActivity.isShowBack(false);
    	 MainActivity.switchFlag=0;
    	 MainActivity.setTitle(getString(R.string.app_name));
    }
	/**
	 * Returns the response body only for HTTP 200; any other status, or an exception, which is
	 * logged, yields an empty string.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * Builds one BDList per entry of the "bdlist" array; each entry must have id, name, pic,
	 * smallpic and sublist as strings.
	 */
	private List<BDList> parseJsonMulti(String strResult) {
		List<BDList> list = new ArrayList<BDList>();
		Log.v("zxs", "strResult===" + strResult);
		try {
			// A missing "result" key throws here, so the whole response is rejected even if
			// "bdlist" is present.
			JSONObject jsonObjs1 = new JSONObject(strResult);
			Log.v("zxs", "result==" + jsonObjs1.getString("result"));
			JSONArray jsonObjs = jsonObjs1.getJSONArray("bdlist");
			for (int i = 0; i < jsonObjs.length(); i++) {
				BDList bdl = new BDList();
				// opt returns null for a non-object entry, and the getString call after it would
				// then throw a NullPointerException, which is not caught here but by mThread.run.
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				bdl.setID(jsonObj.getString("id"));
				// Each display name is the R.string.kuwo text with the server name appended, and
				// getView compares against these prefixed names.
				bdl.setName(getString(R.string.kuwo)+jsonObj.getString("name"));
				bdl.setPicURL(jsonObj.getString("pic"));
				bdl.setSmallPicURL(jsonObj.getString("smallpic"));
				bdl.setSubList(jsonObj.getString("sublist"));
				list.add(bdl);
			}
			return list;
		} catch (JSONException ex) {
			System.out.println("Jsons parse error !");
			ex.printStackTrace();
		}
		// On a JSONException the rows built before the bad entry are kept, so a failure at entry 3
		// returns entries 0 to 2.
		return list;
	}

	/**
	 * Replaces the adapter on each call, so the list always reads the current MusicLibraryList.
	 */
	private void setAdapter(int viewNum) {
		mAdapter = new ListAdapter(this , viewNum);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Caches a row's child views in its tag so a recycled row skips the findViewById lookups; only
	 * name, logo_Image and relativeLayout are assigned.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView logo_Image;
		TextView album;
		RelativeLayout relativeLayout;
		TextView artist;
	}

	/**
	 * Extends SimpleAdapter but overrides the count, item and view methods to read
	 * MusicLibraryList directly, which is why the super constructor gets null data and no mapping.
	 */
	class ListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private int viewNum;

		public ListAdapter(Context context ,int viewNum) {
			super(context, null, 0, null, null);
			inflater = LayoutInflater.from(context);
			this.viewNum =viewNum;
		}

		@Override
		public int getCount() {
			// Reads the shared list on each call, so replacing MusicLibraryList changes the row
			// count once the list view next asks for it.
			return MusicLibraryList.size();
		}

		@Override
		public Object getItem(int position) {
			return MusicLibraryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// SimpleAdapter returns the position as the id.
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when the list view has none to recycle; otherwise the
			// cached holder is taken from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.logo_Image = (ImageView) convertView
						.findViewById(R.id.logo1);
				holder.logo_Image.setBackgroundResource(R.drawable.pic_back);
				holder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.Rlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				// Every branch below sets the logo, so a recycled row never keeps the previous
				// row's image.
				String name = MusicLibraryList.get(position).getName();
				holder.name.setText(name);
				// The logo is chosen by exact match of the full name against string resources; any
				// name that matches none gets the default picture.
				if(name.equals(getString(R.string.kgdcb))) {
					holder.logo_Image.setBackgroundResource(R.drawable.kgdbc);
				}else if(name.equals(getString(R.string.jdrg))) {
					holder.logo_Image.setBackgroundResource(R.drawable.jdrg);
				}else if(name.equals(getString(R.string.xgqx))) {
					holder.logo_Image.setBackgroundResource(R.drawable.xgqx);
				}else if(name.equals(getString(R.string.jdjq))) {
					holder.logo_Image.setBackgroundResource(R.drawable.jdjq);
				}else if(name.equals(getString(R.string.lsqg))) {
					holder.logo_Image.setBackgroundResource(R.drawable.lsqg);
				}else if(name.equals(getString(R.string.qgdc))) {
					holder.logo_Image.setBackgroundResource(R.drawable.qgdc);
				}else if(name.equals(getString(R.string.qggyxg))) {
					holder.logo_Image.setBackgroundResource(R.drawable.qggyxg);
				}else if(name.equals(getString(R.string.qggyph))) {
					holder.logo_Image.setBackgroundResource(R.drawable.qggyph);
				}else if(name.equals(getString(R.string.qgyyxg))) {
					holder.logo_Image.setBackgroundResource(R.drawable.qgyyxg);
				}else if(name.equals(getString(R.string.qgyyph))) {
					holder.logo_Image.setBackgroundResource(R.drawable.qgyyph);
				}else {
					holder.logo_Image.setBackgroundResource(R.drawable.defult);
				}
			// Rows alternate backgrounds by parity: position 3 gets list_back1, position 4 gets
			// list_back.
			if (position % 2 == 1) {
				holder.relativeLayout.setBackgroundResource(R.drawable.list_back1);
			} else {
				holder.relativeLayout.setBackgroundResource(R.drawable.list_back);
			}
			return convertView;
		}
	}

	public ImageLoader imageLoader;
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Static, so it holds the id of the last row opened and outlives this instance.
	 */
	public static String hotid;
	final int MAIN_ACTIVITY = 0;
	/**
	 * Opens the chosen row's list in the body layout and pushes its name onto the host title list
	 * with a back button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(MusicHotActivity.this,
				MusicBdActivity.class);
		Bundle bundle = new Bundle();
		// The same id is also passed in the intent extras under "hotid" and kept in the static
		// field below.
		bundle.putString("hotid", MusicLibraryList.get(position).getID());// 加载的是热歌榜的id
		intent.putExtras(bundle);
		hotid = MusicLibraryList.get(position).getID();
		// A timestamp to the second makes the activity id and view tag unique per click, so each
		// opening starts under its own id: a click at 14:05:09 gives "BDlist" followed by that
		// date and 140509.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String a1 = dateformat1.format(new Date());
		MainActivity.bodyLayout.removeAllViews();
		View view1 = MainActivity.group
				.getLocalActivityManager()
				.startActivity("BDlist" + a1, intent)
				.getDecorView();
		view1.setTag("BDlist" + a1);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dmheight = dm.heightPixels;
		// Sized the same way as the tab views: display height less 85 pixels.
		LayoutParams param = new LayoutParams(
				LayoutParams.FILL_PARENT, dmheight - 85);
		view1.setLayoutParams(param);
		MainActivity.addlist(view1);
		MainActivity.bodyLayout.addView(view1);
		// The title list is cleared before the row name is added, so it holds just this one entry.
		MainActivity.cleanTitleList();
		MainActivity.isShowBack(true);
		MainActivity.addTitleToList(MusicLibraryList.get(position).getName());
		MainActivity.setTitle(MusicLibraryList.get(position).getName());
	}
	/**
	 * Called by PullDownView when more data is requested; nothing is loaded, so the list only ever
	 * shows the first load.
	 */
	@Override
	public void onMore() {

	}
	
	
}
