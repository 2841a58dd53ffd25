/*
 * Loads a list of category names from a remote service on a background thread while a loading
 * animation plays, then swaps in the music library layout and lists the names. mThread builds a
 * user ID, fetches and parses the JSON into the shared static artlxList, and posts SUCESS or
 * NOTSUCESS to animHandler on the UI thread. On SUCESS the library layout is set and wired by
 * initfaces_ok, then a WHAT_DID_LOAD_DATA message to mUIHandler installs ListAdapter, which reads
 * artlxList directly. On NOTSUCESS a failure animation and a retry button appear, and the retry
 * button starts a fresh thread. Tab buttons and row taps replace the contents of
 * MainActivity.bodyLayout with another activity's decor view taken from MainActivity.group.
 */
package com.ralsadex.kwktv.musiclibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.CreatUID;
import com.ralsadex.kwktv.common.ImageLoader;
import com.ralsadex.kwktv.common.PullDownView;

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

public class ArtistActivity extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	/**
	 * Handled by mUIHandler, not animHandler, so its value 0 never meets the SUCESS and NOTSUCESS
	 * codes 1 and 2.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * Written by the loading thread and read by ListAdapter and onItemClick; each load replaces
	 * the whole list with the parse result instead of appending, so a retry drops older entries.
	 */
	public static List<lxlist> artlxList = new ArrayList<lxlist>();
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;

	/**
	 * Last tapped category name, kept here as well as passed in the intent extras.
	 */
	public static String lx_name = null;
	
	/**
	 * Set on the loading thread and appended to the request URL.
	 */
	String userID = null;
	
	ImageView load = null;
	Button reflashButton = null;
	mThread mThreadload;
	/**
	 * Message codes that mThread sends to animHandler.
	 */
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	
	public ImageLoader imageLoader;
/**
 * Image URLs for the first six rows only; rows at position 6 or later get no image.
 */
String[] urltype = new String[]{"http://img.media.example:81/"
			+ "star/starheads/55/54/18/2988915486.jpg",
			"http://img.media.example:81/"
			+ "star/starheads/55/1/211_1315363916_0.jpg",
			"http://img.media.example:81/"
			+ "star/starheads/55/67/57/3854253482.jpg",
			"http://img.media.example:81/"
			+ "star/starheads/55/18/9/2748696522.jpg",
			"http://img.media.example:81/"
			+ "star/starheads/55/9/66/2782335896.jpg",
			"http://img.media.example:81/"
			+ "star/starheads/55/9/809_1315363916_0.jpg"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is replaced at once by the loading screen in initfaces, and it is set again
		// only after a successful load.
		setContentView(R.layout.music_library_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		initfaces();
	}
	
	private void initfaces() {
 // Views from the library layout, such as mPullDownView, do not exist until initfaces_ok runs.
 setContentView(R.layout.loadmain);
		
		load = (ImageView) findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();
		
		// The thread's results reach animHandler on the UI thread, which handles them only after
		// this method returns, so reflashButton is assigned before any failure message can use it.
		mThreadload = new mThread("Load");
		mThreadload.start();	
		
		reflashButton = (Button) findViewById(R.id.reflash);
		// Hidden until a NOTSUCESS message shows it.
		reflashButton.setVisibility(View.GONE);
		reflashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new thread is created for every retry, because a Thread that has finished
				// cannot be started again.
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(View.GONE);
			}
		});
		// The pre-draw listener starts the shared animation again whenever it is not running, so
		// the stop() calls above do not leave it frozen.
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}
	
	/**
	 * Called only from the SUCESS branch, after the library layout has been set again.
	 */
	private void initfaces_ok(){
		Button new_song_btn =(Button) findViewById(R.id.new_song);
		Button songers_btn =(Button) findViewById(R.id.songers);
		Button hot_btn =(Button) findViewById(R.id.hot);
		Button theme_btn =(Button) findViewById(R.id.theme);
		Button languageType_btnButton =(Button) findViewById(R.id.language_type);
		
		imageLoader = new ImageLoader(getApplicationContext());
		
		
		// Marks the current tab, whose own click listener below does nothing.
		songers_btn.setBackgroundResource(R.drawable.title_bar_fos);
		
		new_song_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tab swaps the page the same way: it clears the host body, starts the
				// activity under a fixed id, tags the view with that id, sizes it, records it with
				// addlist, and adds it to the body.
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("player",
								new Intent(ArtistActivity.this, MusicLibraryActivity.class))
						.getDecorView();
				view.setTag("player");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				// The height is the screen height minus 85 pixels; for example, an 800-pixel
				// screen gives a 715-pixel view.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		songers_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		hot_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("hot",
								new Intent(ArtistActivity.this, MusicHotActivity.class))
						.getDecorView();
				view.setTag("hot");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		theme_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("theme",
								new Intent(ArtistActivity.this, ThemeActivity.class))
						.getDecorView();
				view.setTag("theme");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		languageType_btnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("languagetype",
								new Intent(ArtistActivity.this, LanguageTypeActivity.class))
						.getDecorView();
				view.setTag("languagetype");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Expects an object whose "lxlist" array holds names. Each element is turned into text with
	 * toString, and the two names tested below are left out. On a JSON error it returns whatever
	 * it has collected so far, often an empty list, which mThread treats as failure.
	 */
	private List<lxlist> parseJsonMulti(String strResult) {
		List<lxlist> list = new ArrayList<lxlist>();
		JSONObject jsonObject;
		JSONArray jsonObjs;
		try {
			jsonObject = new JSONObject(strResult);
			jsonObjs = jsonObject.getJSONArray("lxlist");
			for (int i = 0; i < jsonObjs.length(); i++) {
				lxlist item = new lxlist();
				item.setLxname(jsonObjs.opt(i).toString());
				if(!item.getLxname().equals("其他")&&!item.getLxname().equals("全部")){
					list.add(item);
				}
				
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Pulling for more does nothing; the list is loaded only once per thread run.
	 */
	@Override
	public void onMore() {
	}

	private Handler animHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The adapter is set through a later mUIHandler message, after initfaces_ok has
			// assigned mListView from the new layout.
			case SUCESS:
				load.clearAnimation();
				setContentView(R.layout.music_library_layout);
				initfaces_ok();
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;

			// Swaps to the failure animation and offers the retry button.
			case NOTSUCESS:
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility(View.VISIBLE);
				break;

			default:

				break;
			}
		}
	};

	/*
	 * 
	 * 启动load动画
	 */

	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (!MainActivity.mad.isRunning()) {
				MainActivity.mad.start();
			}
			// Returning true lets the draw go ahead.
			return true;
		}
	};
	/**
	 * 刷新列表
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter();
				break;
			}

		}
	};

	/**
	 * ListAdapter reads artlxList on each call, so the rows match the list as it stands when they
	 * are drawn.
	 */
	private void setAdapter() {
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Returns an empty string for a non-200 status or an I/O error, and the body text otherwise.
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
	 * Holds one category name; the count starts at 0.
	 */
	public class lxlist {

		private String lxname;
		private int lxnum;

		public lxlist() {
			lxnum = 0;
		}

		public String getLxname() {
			return lxname;
		}

		public void setLxname(String lxname) {
			this.lxname = lxname;
		}

		public void setLxnum(int lxnum) {
			this.lxnum = lxnum;
		}

		public int getLxnum() {
			return lxnum;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The name goes both into the "lx_name" extra and into the static lx_name below.
		Intent intent = new Intent(ArtistActivity.this,ArtlistActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("lx_name", artlxList.get(arg2).getLxname());
		intent.putExtras(bundle);

		lx_name =artlxList.get(arg2).getLxname();
		
		// The timestamp gives each opened category its own activity id, "lxlist" followed by 14
		// digits. Two taps within the same second produce the same id.
		SimpleDateFormat dateformat1=new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = dateformat1.format(new Date());

		MainActivity.bodyLayout.removeAllViews();
		View view = MainActivity.group.getLocalActivityManager()
				.startActivity("lxlist"+timeStamp,  intent)
				.getDecorView();
		view.setTag("lxlist"+timeStamp);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dmheight = dm.heightPixels;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
		view.setLayoutParams(param);
		MainActivity.addlist(view);
		MainActivity.bodyLayout.addView(view);
		// Shows the back control and resets the title stack so it holds only this category name.
		MainActivity.isShowBack(true);
		MainActivity.cleanTitleList();
		MainActivity.addTitleToList(lx_name);
		MainActivity.setTitle(lx_name);
	}

	class ListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			// Null data and a zero layout are passed because getCount, getItem and getView are
			// overridden to work on artlxList.
			super(context, null, 0, null, null);
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return artlxList.size();
		}

		public Object getItem(int position) {
			return artlxList.get(position);
		}

		public long getItemId(int position) {
			// SimpleAdapter returns the position itself as the id.
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused, with their child views cached in a
			// ViewHolder kept in the view tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.logo1 = (ImageView) convertView.findViewById(R.id.logo1);
				holder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.Rlayout);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String url = "";
			// Example: position 2 uses the third URL, while position 7 leaves url empty and no
			// image load is started.
			if (position<6) {
				url=urltype[position];
			} 
			
			holder.logo1.setTag(url);
			if(!"".equals(url))
			imageLoader.DisplayImage(url, ArtistActivity.this, holder.logo1);
			
			holder.name.setText(artlxList.get(position).getLxname());
			// Rows alternate backgrounds: odd positions get list_back1 and even positions get
			// list_back.
			if (position%2==1) {
				holder.relativeLayout.setBackgroundResource(R.drawable.list_back1);
			} else {
				holder.relativeLayout.setBackgroundResource(R.drawable.list_back);
			}
			
			return convertView;
		}

	}

	private static class ViewHolder {
		TextView name;
		ImageView logo1;
		RelativeLayout relativeLayout;
	}

	/**
	 * Does all network work off the UI thread and reports back only through animHandler messages.
	 */
	public class mThread extends Thread {

		public mThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				CreatUID getuid = new CreatUID();
				// The user ID is built from this activity's context before the request URL is put
				// together.
				userID = getuid.CreatUserID(ArtistActivity.this);
				
				String result = CreatUID
						.getMKVUrl(
								"http://mvservice.example/ksing.s?type=lx&user="
										+ userID, 3);
				
				artlxList = parseJsonMulti(result);
				// An empty list, whether from an empty response or a parse error, counts as
				// failure.
				if (artlxList.size() > 0) {
					Message msg = animHandler.obtainMessage();
					msg.what = SUCESS;
					animHandler.sendMessage(msg);
				} else {
					Message msg = animHandler.obtainMessage();
					msg.what = NOTSUCESS;
					animHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Drops any failure message still queued before posting a new one.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}
	}
}
