/*
 * Shows the music library's theme tab: a loading screen first, then a pull-down list of themes
 * fetched from a remote JSON service. A background mThread downloads and parses the list into
 * themeList and reports success or failure to animHandler on the UI thread. On success the library
 * layout is swapped in and mUIHandler attaches the ListAdapter; on failure a failure animation and
 * a refresh button appear, and the button starts a new mThread. ListAdapter reads themeList
 * directly, so the list must be filled before the adapter is set. Tab buttons and item clicks
 * replace MainActivity.bodyLayout's content with another activity's decor view, started in
 * MainActivity.group's LocalActivityManager.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ralsadex.kwktv.common.PullDownView.OnPullDownListener;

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

public class ThemeActivity extends Activity implements OnPullDownListener, OnItemClickListener {

	/**
	 * Message code for mUIHandler meaning themeList is ready; it is only compared inside
	 * mUIHandler, so it does not clash with animHandler's codes.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	public ImageLoader imageLoader;
	private PullDownView mPullDownView ;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Filled in onCreate before the loading thread starts, and appended to the request URL in
	 * mThread.
	 */
	String userID = null;
	/**
	 * Static, so the last tapped theme's name is reachable without a ThemeActivity instance; set
	 * in onItemClick.
	 */
	public static String themeName;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; worker threads only post to it.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter();
				break;
			}
		}
	};
	/**
	 * Worker threads (mThread, loadData) replace the whole list, and ListAdapter reads it on the
	 * UI thread; the handlers order the hand-off so the adapter is set only after the replacement.
	 */
	List<BDList> themeList = new ArrayList<BDList>();
	ImageView load = null;
	Button reflashButton = null;
	mThread mThreadload;
	
	/**
	 * Result codes that mThread sends to animHandler: 1 for a validated download, 2 for any
	 * exception.
	 */
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// The ID has to exist before initfaces starts mThread, because the request URL embeds it.
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);
		initfaces();
	}
	
	private void initfaces()
	{
		setContentView(R.layout.loadmain);
		load = (ImageView) findViewById(R.id.ImageViewload);
    	// The shared loading drawable is attached, then started and stopped; preDrawListener
    	// restarts it on the next draw when it is not running.
    	load.setBackgroundDrawable(MainActivity.mad);
    	MainActivity.mad.start();
    	MainActivity.mad.stop();
    	mThreadload = new mThread("Load");
    	mThreadload.start();
    	// Hidden until a load fails; animHandler shows it on NOTSUCESS.
    	reflashButton = (Button)findViewById(R.id.reflash);
    	reflashButton.setVisibility(View.GONE);
    	reflashButton.setOnClickListener(new OnClickListener()
    	{

			@Override
			public void onClick(View v) {
				// A Thread cannot be started twice, so each retry creates a new mThread.
				mThreadload = new mThread("load");
		    	mThreadload.start();
		    	load.setBackgroundDrawable(MainActivity.mad);
		    	MainActivity.mad.start();
		    	MainActivity.mad.stop();
		    	reflashButton.setVisibility(View.GONE);
			}
    		
    	});
    	load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}
	
	
	/**
	 * Builds the library screen once the themes are loaded; called from animHandler on SUCESS. It
	 * locks portrait, highlights the theme tab, wires the other tabs and sets up the list.
	 */
	private void initfaces_ok()
	{
		setContentView(R.layout.music_library_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Button new_song_btn = (Button)this.findViewById(R.id.new_song);
		Button songers_btn = (Button)this.findViewById(R.id.songers);
		Button hot_btn = (Button)this.findViewById(R.id.hot);
		Button theme_btn = (Button)this.findViewById(R.id.theme);
		Button languageType_btn = (Button)this.findViewById(R.id.language_type);
		// The theme tab is the current screen, so it alone gets the highlighted background and its
		// click listener does nothing.
		theme_btn.setBackgroundResource(R.drawable.title_bar_fos);
		new_song_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) { 
				
				// Each tab swaps the body: it clears MainActivity.bodyLayout, starts the target
				// activity under a fixed id in the shared LocalActivityManager, tags its decor
				// view with that id, sizes it and adds it. The other three tabs repeat this with
				// their own class and id.
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(ThemeActivity.this,
						MusicLibraryActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("player", intent).getDecorView();
				view.setTag("player");
				DisplayMetrics dm = new DisplayMetrics(); 
				ThemeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
				// Height is the full screen height minus 85 pixels; on a 1280-pixel-high display
				// the embedded view gets 1195.
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		songers_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) { 
				
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(ThemeActivity.this,
						ArtistActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("artist", intent).getDecorView();
				view.setTag("artist");
				DisplayMetrics dm = new DisplayMetrics(); 
				ThemeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		hot_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) { 
				
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(ThemeActivity.this,
						MusicHotActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("hot", intent).getDecorView();
				view.setTag("hot");
				DisplayMetrics dm = new DisplayMetrics(); 
				ThemeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		languageType_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) { 
				
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(ThemeActivity.this,
						LanguageTypeActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("languagetype", intent).getDecorView();
				view.setTag("languagetype");
				DisplayMetrics dm = new DisplayMetrics(); 
				ThemeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		theme_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		// ListAdapter.getView uses this for every row's picture, so it must exist before
		// setAdapter runs; animHandler calls this method before posting the load-done message.
		imageLoader = new ImageLoader(getApplicationContext());
		mPullDownView = (PullDownView)findViewById(R.id.pull_down_view);
		// This activity receives the pull-down callbacks; onMore does nothing, so pulling for more
		// leaves the list unchanged.
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Fetches only when themeList is empty, so a list already loaded by mThread is kept. Either
	 * way it posts WHAT_DID_LOAD_DATA, so the adapter is rebuilt.
	 */
	private void loadData(final String URL) {
		final String url = URL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// send message to UI thread to update the list.
				if(themeList.size() <= 0)
				{
					String result = CreatUID.getMKVUrl(url, 3);
					themeList = parseJsonMulti(result);
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = null;
				msg.sendToTarget();
			}
		}).start();
	}
	
	
	/**
	 * Performs a blocking HTTP GET and returns the body only for status 200. Any other status, or
	 * an I/O or protocol error, yields the empty string, so a caller cannot tell failure from an
	 * empty body.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		Log.v("net", "URL==" + strUrl);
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
	 * Expects an object with a "result" string and a "ztlist" array whose elements carry "name"
	 * and "pic". A JSONException is logged and the list built so far is returned: a missing
	 * "result" gives an empty list, and a bad third element gives a two-item list.
	 */
	private List<BDList> parseJsonMulti(String strResult) {
		List<BDList> list = new ArrayList<BDList>();
		Log.v("theme", "strResult===" + strResult);
		try {
			JSONObject jsonObjs1 = new JSONObject(strResult);

			Log.v("theme", "result==" + jsonObjs1.getString("result"));

			JSONArray jsonObjs = jsonObjs1.getJSONArray("ztlist");
			Log.v("theme length", String.valueOf(jsonObjs.length()));
			for (int i = 0; i < jsonObjs.length(); i++) {
				BDList bdl = new BDList();
				// The cast assumes each array element is a JSON object.
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				
				bdl.setName(jsonObj.getString("name"));
				bdl.setPicURL(jsonObj.getString("pic"));
				list.add(bdl);
			}
			return list;
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return list;
		
	}
	
	@Override
	public void onMore() {
	}

	/**
	 * Builds a new adapter each time, so the list shows whatever themeList holds at this moment.
	 */
	private void setAdapter() {
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Passes null data to SimpleAdapter and overrides the row methods to read themeList, so the
	 * row count follows themeList.size().
	 */
	class ListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			super(context, null, 0, null, null);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return themeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null rather than a theme; onItemClick looks the theme up in themeList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and then recycled; the holder stored as the view's tag saves
			// the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.logo_Image = (ImageView) convertView.findViewById(R.id.logo1);
				holder.relativelayout = (RelativeLayout)convertView.findViewById(R.id.Rlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(themeList.get(position).getName());
			imageLoader.DisplayImage(themeList.get(position).getPicURL(),
					ThemeActivity.this, holder.logo_Image);
			// alternate row backgrounds
			if((position%2)==1)
			{
				// Positions 1, 3 and 5 get list_back1, and 0, 2 and 4 get list_back. The
				// background is set on every bind because a recycled row keeps the one from the
				// position it last showed.
				holder.relativelayout.setBackgroundResource(R.drawable.list_back1);
			}
			else
			{
				holder.relativelayout.setBackgroundResource(R.drawable.list_back);
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so that recycled rows skip lookups; getView fills name, logo_Image
	 * and relativelayout.
	 */
	private static class ViewHolder {

		TextView name;
		TextView album;
		TextView artist;
		ImageView logo_Image ;
		RelativeLayout relativelayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.v("theme enter the Item Click",String.valueOf(position));
		// The theme name travels both in the intent's extras and in the static themeName.
		Intent intent = new Intent(this, ThemeContentActivity.class); 
		
		Bundle bundle = new Bundle();   
		bundle.putString("themeName", themeList.get(position).getName());   
		intent.putExtras(bundle);  


		
		themeName = themeList.get(position).getName();
		Log.v("theme Theme name = ",themeName);
		
		// The timestamp gives each tap its own LocalActivityManager id, down to the second; two
		// taps within one second produce the same id.
		SimpleDateFormat dateformat1=new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp =dateformat1.format(new Date());

		MainActivity.bodyLayout.removeAllViews();
		View view2 = MainActivity.group.getLocalActivityManager().startActivity("ztlist"+timestamp,intent).getDecorView();
		view2.setTag("ztlist"+timestamp);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int dmheight = dm.heightPixels; 
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				dmheight - 85);
		view2.setLayoutParams(param);
		view2.invalidate(); 

		MainActivity.addlist(view2);
		MainActivity.bodyLayout.addView(view2);
		MainActivity.cleanTitleList();
		MainActivity.isShowBack(true);
		MainActivity.addTitleToList(themeName);
		MainActivity.setTitle(themeName);

	}
	/**
	 * Worker for the initial download and every retry; its result reaches the UI only through
	 * animHandler messages.
	 */
	public class mThread extends Thread
	{
		 public mThread(String name) {
			 super(name);
		}
		 
		public void run()
		{
		    try
		    {
		    	String url = "http://media-api.example/ksing.s?type=zt&user=" + userID;
		        try {
		        	String result = CreatUID.getMKVUrl(url, 3);
		        	// Parses the body once only so it throws if it is not JSON or lacks "ztlist".
		        	// parseJsonMulti swallows such errors, so without this check a failed download
		        	// would still report SUCESS.
		        	new JSONObject(result).getJSONArray("ztlist");
		        	themeList = parseJsonMulti(result);
		        } catch (Exception e) {
		             // Rethrown to the outer catch so every failure takes the NOTSUCESS path.
		             throw e;
		        }
		        Message msg = animHandler.obtainMessage();
		        msg.what = SUCESS;
		        animHandler.sendMessage(msg);
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	// Drops any NOTSUCESS still queued from an earlier run, so repeated failures
		    	// produce a single failure update.
		    	animHandler.removeMessages(NOTSUCESS);
		    	Message msg = animHandler.obtainMessage();
		        msg.what = NOTSUCESS;
		        animHandler.sendMessage(msg);
		    }
		    
		}
	};
	
	/**
	 * Created on the main thread like mUIHandler, so it can change the content view and buttons.
	 */
	private Handler animHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case SUCESS:
				// On success the loading view is replaced. initfaces_ok sets up the library layout
				// and list, and only then is WHAT_DID_LOAD_DATA posted, because setAdapter needs
				// mListView from that layout.
				load.clearAnimation();
				setContentView(R.layout.music_library_layout);
				initfaces_ok();
				 Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				// On failure the failure drawable takes over the loading view, and the refresh
				// button appears for a retry.
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	// keeps the loading animation running while the loading view is drawn
	OnPreDrawListener preDrawListener = new OnPreDrawListener()
	{

		@Override
		public boolean onPreDraw() {
			if(MainActivity.mad.isRunning() == false)
        		MainActivity.mad.start();
			// Returning true lets the draw go ahead.
			return true;
		}
	};
	
	
}
