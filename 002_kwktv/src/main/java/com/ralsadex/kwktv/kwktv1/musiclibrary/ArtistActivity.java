/*
 * Shows a loading animation while a background thread fetches category names from a web service,
 * then switches to the list layout and fills a pull-down list with them. The worker thread stores
 * the parsed names in the static artlxList and posts SUCESS or NOTSUCESS to animHandler. On
 * success the layout is rebuilt and mUIHandler is asked to attach the adapter. On failure a retry
 * button appears that starts a new thread. Tab buttons and list taps replace
 * MainActivity.bodyLayout's contents with the decor view of a child activity started through
 * MainActivity.group's LocalActivityManager.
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

/**
 * Registers itself as both the pull-down listener and the item click listener in initfaces_ok.
 */
public class ArtistActivity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	public ImageLoader imageLoader; // 分类图片

	private static final int WHAT_DID_LOAD_DATA = 0;
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;

	/**
	 * Replaced as a whole by the worker thread and read by the adapter and onItemClick, so list
	 * positions index straight into it.
	 */
	public static List<lxlist> artlxList = new ArrayList<lxlist>();
	mThread mThreadload;
	String userID = null;
	ImageView load = null;
	Button reflashButton = null;
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	/**
	 * Holds the category name of the last tapped row; onItemClick sets it.
	 */
	public static String lx_name = null;

	/**
	 * Image URLs for the first six rows only; getView gives rows at position 6 and beyond no
	 * image.
	 */
	String[] urltype = {
			"http://img2.cdn.example:81/star/starheads/55/54/18/2988915486.jpg",
			"http://img2.cdn.example:81/star/starheads/55/1/211_1315363916_0.jpg",
			"http://img2.cdn.example:81/star/starheads/55/67/57/3854253482.jpg",
			"http://img2.cdn.example:81/star/starheads/55/18/9/2748696522.jpg",
			"http://img2.cdn.example:81/star/starheads/55/9/66/2782335896.jpg",
			"http://img2.cdn.example:81/star/starheads/55/9/809_1315363916_0.jpg" };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_library_layout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initfaces();
	}

	/**
	 * Created on the main thread, so it handles messages there and may touch views that the worker
	 * thread must not.
	 */
	private Handler animHandler = new Handler() { // 更新动画消息队列
		@Override
		public void handleMessage(Message msg) { // 执行更新画面动作
			switch (msg.what) {
			case SUCESS:
				load.clearAnimation();
				// The loadmain views, including load and reflashButton, leave the screen here.
				// initfaces_ok must follow this call because its findViewById lookups search the
				// new layout.
				setContentView(R.layout.music_library_layout);
				initfaces_ok();
				// Attaching the adapter goes through mUIHandler, so it runs on a later loop turn
				// after initfaces_ok has assigned mListView.
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				// Failure swaps in the failure drawable and reveals the retry button.
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private void initfaces() {
		// The loading layout stays up until animHandler receives a result.
		setContentView(R.layout.loadmain);
		load = (ImageView) this.findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();

		// The reply can only be handled on the main thread after initfaces returns, so
		// reflashButton below is assigned before any NOTSUCESS handler uses it.
		mThreadload = new mThread("Load");
		mThreadload.start();

		reflashButton = (Button) findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		reflashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh thread is created because a Thread object cannot be started a second
				// time.
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(View.GONE);
			}
		});
		// On every draw pass the listener below restarts the shared animation if it has stopped.
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (!MainActivity.mad.isRunning()) {
				MainActivity.mad.start();
			}
			// Returning true lets the current draw proceed.
			return true;
		}
	};

	/**
	 * Worker thread that writes userID and artlxList and reports only through animHandler
	 * messages.
	 */
	public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(ArtistActivity.this);
				String result = CreatUID.getMKVUrl(
						"http://mvservice.example/ksing.s?type=lx&user="
								+ userID, 3);
				artlxList = parseJsonMulti(result);
				// An empty result, including a response whose JSON failed to parse, is reported as
				// a failure.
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
				// Drops any failure message still queued before sending a new one, so the retry
				// button is not shown twice for one load.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}

		}
	}

	private void initfaces_ok() {

		Button new_song_btn = (Button) findViewById(R.id.new_song);
		Button songers_btn = (Button) findViewById(R.id.songers);
		Button hot_btn = (Button) findViewById(R.id.hot);
		Button theme_btn = (Button) findViewById(R.id.theme);
		Button languageType_btnButton = (Button) findViewById(R.id.language_type);
		imageLoader = new ImageLoader(getApplicationContext());

		// Marks the artists tab as the current one; its own click handler below does nothing for
		// the same reason.
		songers_btn.setBackgroundResource(R.drawable.title_bar_fos);

		// Each tab follows the same pattern: clear the body, start the target activity under a
		// fixed id, and size its view to full width (-1) by screen height minus 85. For example,
		// an 800-pixel-high display gives a 715-pixel view.
		new_song_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity(
								"player",
								new Intent(ArtistActivity.this,
										MusicLibraryActivity.class))
						.getDecorView();
				view.setTag("player");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						-1, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		songers_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		hot_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity(
								"hot",
								new Intent(ArtistActivity.this,
										MusicHotActivity.class)).getDecorView();
				view.setTag("hot");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						-1, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		theme_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity(
								"theme",
								new Intent(ArtistActivity.this,
										ThemeActivity.class)).getDecorView();
				view.setTag("theme");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						-1, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		languageType_btnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity(
								"languagetype",
								new Intent(ArtistActivity.this,
										LanguageTypeActivity.class))
						.getDecorView();
				view.setTag("languagetype");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						-1, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);

			}
		});

		// The list is obtained from the pull-down view, and rows come from setAdapter once the
		// data has arrived.
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();

		mListView.setOnItemClickListener(this);
	}

	/**
	 * Expects an object whose "lxlist" array holds names and keeps each element's string form,
	 * except the entries "其他" and "全部". For example, ["A","其他","B"] yields A and B. On a
	 * JSONException it returns whatever was added before the error, which may be an empty list.
	 */
	private List<lxlist> parseJsonMulti(String strResult) {
		List<lxlist> list = new ArrayList<lxlist>();
		try {
			JSONObject obj = new JSONObject(strResult);
			JSONArray jsonObjs = obj.getJSONArray("lxlist");
			for (int i = 0; i < jsonObjs.length(); i++) {
				lxlist bdl = new lxlist();
				bdl.setLxname(jsonObjs.opt(i).toString());
				if (!bdl.getLxname().equals("其他")	&& !bdl.getLxname().equals("全部")) {
					list.add(bdl);
				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return list;
	}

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
	 * Called only through mUIHandler after a successful load, so artlxList is already filled.
	 */
	private void setAdapter() {
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Passes null data to SimpleAdapter and overrides count, item and view so that every row reads
	 * artlxList directly.
	 */
	class ListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			super(context, null, 0, null, null);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return artlxList.size();
		}

		@Override
		public Object getItem(int position) {
			return artlxList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// SimpleAdapter returns the position itself as the id.
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered and caches its child views in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.logo1 = (ImageView) convertView.findViewById(R.id.logo1);
				holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.Rlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = "";
			if (position < 6) {
				url = urltype[position];
			}
			// The tag is set even when the URL is empty.
			holder.logo1.setTag(url);
			if (!"".equals(url)) {
				imageLoader.DisplayImage(url, ArtistActivity.this,
						holder.logo1);
			}
			holder.name.setText(artlxList.get(position).getLxname());
			// Both branches set a background, so a recycled row never keeps the stripe of its
			// previous position. Odd rows get list_back1 and even rows get list_back.
			if (position % 2 == 1) {
				holder.relativeLayout.setBackgroundResource(R.drawable.list_back1);
			}else{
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
	 * One category entry; lxnum stays 0 unless setLxnum is called.
	 */
	public class lxlist {
		private String lxname;
		private int lxnum = 0;

		public String getLxname() {
			return lxname;
		}

		public void setLxname(String lxname) {
			this.lxname = lxname;
		}
		
		public void setLxnum(int num) {
			this.lxnum = num;
		}
		
		public int getLxnum() {
			return this.lxnum;
		}
	}

	/**
	 * Returns the response body only for status 200. Any other status or a caught exception yields
	 * an empty string.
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

	@Override
	public void onMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ArtlistActivity.class);
		Bundle bundle = new Bundle();

		// The name travels both in the intent's extras and in the static lx_name.
		bundle.putString("lx_name", artlxList.get(position).getLxname());

		intent.putExtras(bundle);
		lx_name = artlxList.get(position).getLxname();
		// The id becomes "lxlist" followed by 14 timestamp digits, so taps in different seconds
		// start distinct child activities; two taps within the same second share an id.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateText = dateformat1.format(new Date());
		MainActivity.bodyLayout.removeAllViews();
		View view1 = MainActivity.group
				.getLocalActivityManager()
				.startActivity("lxlist" + dateText, intent)
				.getDecorView();
		view1.setTag("lxlist"+dateText);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dmheight = dm.heightPixels;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				-1, dmheight - 85);
		view1.setLayoutParams(param);
		MainActivity.addlist(view1);
		MainActivity.bodyLayout.addView(view1);
		// Shows the back control and resets the title stack to just this category before setting
		// the title.
		MainActivity.isShowBack(true);
		MainActivity.cleanTitleList();
		MainActivity.addTitleToList(lx_name);
		MainActivity.setTitle(lx_name);
	}

}
