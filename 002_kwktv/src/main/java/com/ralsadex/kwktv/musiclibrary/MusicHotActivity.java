/*
 * Shows a loading animation while a worker thread downloads a chart list, then swaps in a
 * pull-down list of those charts and opens one when it is tapped. onCreate calls initfaces, which
 * shows the loading layout and starts mThread. The thread fetches JSON, turns it into BDList
 * entries with parseJsonMulti, stores them in MusicLibraryList and posts SUCESS or NOTSUCESS to
 * animHandler. On success the handler loads the list layout, wires it in initfaces_ok and posts
 * WHAT_DID_LOAD_DATA to mUIHandler, which installs the adapter. The tab buttons and item clicks
 * replace the contents of MainActivity.bodyLayout with the decor view of a child activity started
 * through MainActivity.group.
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
import android.util.Log;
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

/**
 * Listens for pull-down events from PullDownView and for taps on the chart list.
 */
public class MusicHotActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	/**
	 * Message code handled by mUIHandler; the only message that installs the list adapter.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;

	private SimpleAdapter mAdapter;

	private PullDownView mPullDownView;
	private ListView mListView;
	public ImageLoader imageLoader;

	/**
	 * Written by mThread, which replaces the whole list with parsed results; read on the main
	 * thread by ListAdapter and onItemClick.
	 */
	List<BDList> MusicLibraryList = new ArrayList<BDList>();

	List<NewSongList> NewSongList = new ArrayList<NewSongList>();

	/**
	 * Set by the worker thread and appended to the request URL as the user parameter.
	 */
	String userID = null;
	ImageView load = null;
	Button reflashButton = null;
	
	
	 /**
	  * Result codes the worker thread sends to animHandler.
	  */
	 private final int SUCESS = 1;
	 private final int NOTSUCESS = 2;

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and its view work
	 * runs on the UI thread.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				load.clearAnimation();

				// Must come before initfaces_ok, which looks up its buttons and PullDownView in
				// this layout.
				setContentView(R.layout.music_library_layout);
				initfaces_ok();
				// The adapter is installed through mUIHandler rather than directly, so it is set
				// in a later message after the layout is wired.
				Message msg1 = mUIHandler
						.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				// On failure the fail animation replaces the loading one and the refresh button is
				// shown so the user can retry.
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility(reflashButton.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Starts MainActivity.mad whenever it is not running; initfaces starts and immediately stops
	 * it, so this is what keeps it running once the view draws. Returning true lets the frame
	 * draw.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (!MainActivity.mad.isRunning()) {
				MainActivity.mad.start();
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is replaced right away by initfaces with the loading screen; the list layout
		// returns in animHandler.
		setContentView(R.layout.music_library_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		initfaces();
	}

	/**
	 * Shows the loading screen and starts fetching the list in the background.
	 */
	private void initfaces() {
		// The worker is started before reflashButton is looked up. That is still in time because
		// animHandler runs on this same thread and cannot handle NOTSUCESS until initfaces
		// returns.
		setContentView(R.layout.loadmain);
		load = (ImageView) findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();
		reflashButton = (Button) findViewById(R.id.reflash);
		reflashButton.setVisibility(reflashButton.GONE);
		reflashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each retry starts a fresh thread and overwrites mThreadload; the failure path
				// hides the button again here so it reappears only on a new failure.
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(reflashButton.GONE);
			}
		});
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	/**
	 * Sets up the tab buttons and the list once data has loaded.
	 */
	private void initfaces_ok() {

		Button new_song_btn = (Button) findViewById(R.id.new_song);
		Button songers_btn = (Button) findViewById(R.id.songers);
		Button hot_btn = (Button) findViewById(R.id.hot);
		Button theme_btn = (Button) findViewById(R.id.theme);
		Button languageType_btn = (Button) findViewById(R.id.language_type);
		// Marks the hot tab as the current one.
		hot_btn.setBackgroundResource(R.drawable.title_bar_fos);
		
		// Each tab switch follows the same steps: clear bodyLayout, start the child activity under
		// a fixed id, size its decor view to full width and screen height minus 85 px (an 800 px
		// screen gives 715 px), register it with addlist, then add it.
		new_song_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity("player",
								new Intent(MusicHotActivity.this,
										MusicLibraryActivity.class))
						.getDecorView();
				view.setTag("player");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);

			}
		});
		songers_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity("artist",
								new Intent(MusicHotActivity.this,
										ArtistActivity.class)).getDecorView();
				view.setTag("artist");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		// Empty because the hot tab is the one already shown.
		hot_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		theme_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity("theme",
								new Intent(MusicHotActivity.this,
										ThemeActivity.class)).getDecorView();
				view.setTag("theme");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		languageType_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity(
								"languagetype",
								new Intent(MusicHotActivity.this,
										LanguageTypeActivity.class))
						.getDecorView();
				view.setTag("languagetype");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});

		imageLoader = new ImageLoader(getApplicationContext());
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		// The ListView lives inside PullDownView; taps go to onItemClick.
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the shared title bar for this screen: right buttons shown, back hidden,
		// switchFlag 0 and the app name as title.
		MainActivity.cleanTitleList();
		MainActivity.cleanTitleList();
		MainActivity.isShowRightButton(true, true, false);
		MainActivity.isShowBack(false);
		MainActivity.switchFlag = 0;
		MainActivity.setTitle(getString(R.string.app_name));
	}

	private final int MAIN_ACTIVITY = 0x00;

	/**
	 * Also bound to the main looper; WHAT_DID_LOAD_DATA builds a new ListAdapter, passing 2 as its
	 * viewNum.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter(2);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Returns the response body only for HTTP 200; any other status, or a protocol or I/O error,
	 * leaves the initial value in place.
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
	 * Builds one BDList per element of the "bdlist" array. A missing "result" key throws before
	 * the array is read, so the list comes back empty. A bad element stops parsing and returns the
	 * entries before it: three entries with the second lacking "pic" yield one entry.
	 */
	private List<BDList> parseJsonMulti(String strResult) {
		List<BDList> list = new ArrayList<BDList>();
		Log.v("zxs", "strResult===" + strResult);
		try {
			JSONObject jsonResult = new JSONObject(strResult);
			Log.v("zxs", "result==" + jsonResult.getString("result"));
			JSONArray bdArray = jsonResult.getJSONArray("bdlist");

			for (int i = 0; i < bdArray.length(); i++) {
				BDList bdl = new BDList();
				JSONObject jsonObj = (JSONObject) bdArray.opt(i);
				bdl.setID(jsonObj.getString("id"));
				// The stored name carries this resource prefix, and getView compares the full
				// prefixed name against its string resources.
				bdl.setName(getString(R.string.kuwo) + jsonObj.getString("name"));
				bdl.setPicURL(jsonObj.getString("pic"));
				bdl.setSmallPicURL(jsonObj.getString("smallpic"));
				bdl.setSubList(jsonObj.getString("sublist"));
				list.add(bdl);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return list;
	}

	private void setAdapter(int viewNum) {

		mAdapter = new ListAdapter(this, viewNum);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Ignores SimpleAdapter's own data: count, items and views all come straight from
	 * MusicLibraryList.
	 */
	class ListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private int viewNum;

		public ListAdapter(Context context, int viewNum) {
			// Nulls are passed because every method that would use SimpleAdapter's data or
			// resource is overridden.
			super(context, null, 0, null, null);
			inflater = LayoutInflater.from(context);
			this.viewNum = viewNum;
		}

		@Override
		public int getCount() {
			return MusicLibraryList.size();
		}

		@Override
		public Object getItem(int position) {
			return MusicLibraryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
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
			String name = MusicLibraryList.get(position).getName();

			holder.name.setText(name);
			// The icon is chosen by exact match against the string resources; any other name gets
			// the default icon.
			if (name.equals(getString(R.string.kgdcb))) {
				holder.logo_Image.setBackgroundResource(R.drawable.kgdbc);
			} else if (name.equals(getString(R.string.jdrg))) {
				holder.logo_Image.setBackgroundResource(R.drawable.jdrg);
			} else if (name.equals(getString(R.string.xgqx))) {
				holder.logo_Image.setBackgroundResource(R.drawable.xgqx);
			} else if (name.equals(getString(R.string.jdjq))) {
				holder.logo_Image.setBackgroundResource(R.drawable.jdjq);
			} else if (name.equals(getString(R.string.lsqg))) {
				holder.logo_Image.setBackgroundResource(R.drawable.lsqg);
			} else if (name.equals(getString(R.string.qgdc))) {
				holder.logo_Image.setBackgroundResource(R.drawable.qgdc);
			} else if (name.equals(getString(R.string.qggyxg))) {
				holder.logo_Image.setBackgroundResource(R.drawable.qggyxg);
			} else if (name.equals(getString(R.string.qggyph))) {
				holder.logo_Image.setBackgroundResource(R.drawable.qggyph);
			} else if (name.equals(getString(R.string.qgyyxg))) {
				holder.logo_Image.setBackgroundResource(R.drawable.qgyyxg);
			} else if (name.equals(getString(R.string.qgyyph))) {
				holder.logo_Image.setBackgroundResource(R.drawable.qgyyph);
			} else {
				holder.logo_Image.setBackgroundResource(R.drawable.defult);
			}

			// Alternates row backgrounds: position 3 gets list_back1 and position 4 gets
			// list_back. Both branches set a background so a recycled row never keeps its old one.
			if (position % 2 == 1) {
				holder.relativeLayout
						.setBackgroundResource(R.drawable.list_back1);
			} else {
				holder.relativeLayout
						.setBackgroundResource(R.drawable.list_back);
			}

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView album;
		ImageView logo_Image;
		RelativeLayout relativeLayout;
		TextView artist;
	}

	/**
	 * Opens the chart detail activity for the tapped row, passing its id both in the "hotid" extra
	 * and in the static hotid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MusicHotActivity.this,
				MusicBdActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("hotid", MusicLibraryList.get(position).getID());
		intent.putExtras(bundle);
		hotid = MusicLibraryList.get(position).getID();
		// The 14-digit yyyyMMddHHmmss timestamp gives the child activity a new id for each second,
		// rather than the fixed ids the tab buttons use.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = dateformat1.format(new Date());
		MainActivity.bodyLayout.removeAllViews();
		View view_2 = MainActivity.group
				.getLocalActivityManager()
				.startActivity("BDlist" + timeStamp,
						intent).getDecorView();
		view_2.setTag("BDlist" + timeStamp);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dmheight = dm.heightPixels;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dmheight - 85);
		view_2.setLayoutParams(param);
		MainActivity.addlist(view_2);
		MainActivity.bodyLayout.addView(view_2);
		// The title list is reset to the chart name and the back button is shown for the detail
		// screen.
		MainActivity.cleanTitleList();
		MainActivity.isShowBack(true);
		MainActivity.addTitleToList(MusicLibraryList.get(position).getName());
		MainActivity.setTitle(MusicLibraryList.get(position).getName());
	}

	@Override
	public void onMore() {

	}

	/**
	 * Set on every item click to the id of the chart last opened.
	 */
	public static String hotid;

	mThread mThreadload = null;

	/**
	 * Fetches the chart list and reports success or failure to animHandler.
	 */
	public class mThread extends Thread {

		public mThread(String name) {
			super(name);
		}

		/**
		 * Gets a user id from CreatUID, requests the chart URL for that user and parses the reply.
		 * Only a non-empty result counts as success.
		 */
		public void run() {
			try {

				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(MusicHotActivity.this);
				String result = CreatUID
						.getMKVUrl(
								"http://service.example/ksing.s?type=bd&user="
										+ userID,
								3);
				// Reassigns the shared list from this thread; the adapter that reads it is created
				// later on the main thread, after SUCESS is handled.
				MusicLibraryList = parseJsonMulti(result);
				if (MusicLibraryList.size() > 0) {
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
				// Drops any NOTSUCESS still queued so the failure handling runs once for this
				// attempt.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}

		}
	}

}
