/*
 * Shows song search results: a background thread fetches the first 30 matches as JSON while a
 * loading animation runs, then a handler swaps in the pull-down list layout and binds an adapter
 * to the shared result list. Pulling for more starts at most one page thread at a time, and its
 * parsed rows are appended to that same list on the UI thread. Tapping a row opens a dialog that
 * sends the song to the TV, plays it now on the phone, or saves it in one of the user's lists. A
 * new intent resets paging and restarts the whole load.
 */
package com.ralsadex.kwktv.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.CreatUID;
import com.ralsadex.kwktv.common.ListAdapter;
import com.ralsadex.kwktv.common.MusicInfList;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.common.MyList;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.musiclibrary.PopAdapter;
import com.ralsadex.kwktv.mylist.MyListHelper;
import com.ralsadex.kwktv.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.playing.PrepareGotoTV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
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

public class SearchResultsActivity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	 /**
	  * Holds the thread for the first page; the refresh button replaces it with a fresh thread
	  * after a failed load.
	  */
	 mThread mThreadload;
	 

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	private static final int SHOW_WINDOWS = 200;
	private PullDownView pullDownView;
	private ListView musicListView;
	private MyListHelper myListHelper;
	private MusicInfList songInfoList;
	private SimpleAdapter musicAdapter;
	private ListView poplist;
    private PopupWindow popupWindow;
	String userID = null;// 获取用户ID
	String searchKey = null;
	/**
	 * Shared by the load threads, the more-thread handler and the adapter; the first load replaces
	 * the whole object, and later pages are appended to it in place so the adapter keeps seeing
	 * the same list.
	 */
	private List<MusicInfList> SearchResultList = new ArrayList<MusicInfList>();
	
	/**
	 * Holds the latest page thread; a finished thread compares itself to this field and drops its
	 * result if a newer search has cleared or replaced it.
	 */
	private GetMoreThread getMoreThred = null;
	/**
	 * Holds the last requested page number and is sent as the pn parameter; the first load uses 0,
	 * so the first pull asks for page 1.
	 */
	private int page = 0;
	private String url = null;
	private MusicInfList searchInfList = null;
	private PopAdapter popAdapter = null;
	private String[] aryShop;
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	ImageView load = null;
	Button reflashButton = null;
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	String firsturl = "";
	
	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first page loaded: stop the spinner, switch to the results layout, wire up the
			// list, then let the UI handler build the adapter.
			case SUCESS:
			
				load.clearAnimation();

				setContentView(R.layout.search_results);
				initfaces_ok();
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			// An empty result or a failed request leaves the loading layout in place and shows the
			// refresh button so the user can retry.
			case NOTSUCESS:
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();

				MainActivity.madfail.stop();
				reflashButton.setVisibility(View.VISIBLE);
				break;

			}
		}
	};
	public class mThread extends Thread {

		public mThread(String name) {
			super(name);
		}

		@Override
		public void run() {

			try {
				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(SearchResultsActivity.this);
				// 解析搜索数据
				String result = CreatUID.getMKVUrl(firsturl ,
						3, "utf-8");

				// Replaces the shared list on this worker thread; the UI only reads it after the
				// SUCESS message arrives.
				SearchResultList = parseJsonMulti_Search(result);

				if (SearchResultList.size() > 0) {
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
				// Drops any queued failure message so only one is delivered for this attempt.
				animHandler.removeMessages(NOTSUCESS);

				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);

			}
		}

	}
	// *************************************************************************************
	// ******************************** 数据获取线程*************************************
	// ************************************************************************************

	// 更多数据线程,每30条数据
	class GetMoreThread extends Thread {
		private String page;

		public GetMoreThread(int page) {
			this.page = "" + page;
		}

		@Override
		public void run() {
			String urlCmd = null;

			// Builds the same query as the first page but with this thread's page number; 30 rows
			// per page matches the full-page check in the handler.
			try {
				urlCmd = url + userID + "&key="
						+ URLEncoder.encode(searchKey, "utf-8") + "&pn=" + page
						+ "&rn=30&enc=utf-8";
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// 解析搜索数据
			List<MusicInfList> tempList = null;
			try {
				String result = CreatUID.getMKVUrl(urlCmd, 3, "utf-8");
				// Throws if the reply has no songlist array, so tempList stays null and the
				// handler treats this as a failed page instead of an empty one.
				new JSONObject(result).getJSONArray("songlist");
				tempList = parseJsonMulti_Search(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A thread started before onNewIntent cleared the field, or before a newer page thread
			// replaced it, returns without posting, so stale rows never reach the new search.
			if (this != getMoreThred) {
				return;
			}
			Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	};

	// 数据线程Handler
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_DID_LOAD_DATA:

				setAdapter(0);
				pullDownView.enableAutoFetchMore(false, 1);// 底部自动加载
				pullDownView.notifyDidLoad();

				break;

			case WHAT_DID_MORE:

				@SuppressWarnings("unchecked")
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				// On failure the page counter is stepped back, so the next pull asks for the same
				// page again; for example, if page 2 fails, page goes 2 to 1 and the next onMore
				// asks for page 2 again.
				if (moreData == null) {
					page--;
					pullDownView.notifyDidMore();
					break;
				}
				SearchResultList.addAll(moreData);
				musicAdapter.notifyDataSetChanged();
				pullDownView.notifyDidMore();
				// A short page, such as 12 rows instead of 30, means the server has no more rows,
				// so the user is told the list has ended.
				if (moreData.size() != 30) {
					Toast.makeText(SearchResultsActivity.this,
							getString(R.string.loadend), Toast.LENGTH_SHORT)
							.show();
				}

				break;

			case SHOW_WINDOWS:
				View view = (View) msg.obj;
				Bundle bdl = msg.getData();

				// The row position arrives in the Bundle; it indexes the shared list, which the
				// adapter displays in the same order.
				searchInfList = SearchResultList.get(Integer.parseInt(bdl.get(
						"position").toString()));
				getlists();

				aryShop = new String[mylists.size()];
				for (int i = 0; i < mylists.size(); i++) {
					aryShop[i] = mylists.get(i).getLISTNAME();
				}

				// Dialog entries follow getlists order: share first, play now second, then each
				// saved list, so which maps straight onto mylists.
				new AlertDialog.Builder(SearchResultsActivity.this)
						.setTitle(getString(R.string.musicitem))
						.setItems(aryShop,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										MyList pad = mylists.get(which);
										if (!"share".equals(pad.getLISTID())) {
											MusicList mul = new MusicList();
											// Saved lists: the song is written to the database
											// between open and close, and list id 0 is also pushed
											// into the live playlist in MainActivity.
											if (!"playnow".equals(pad
													.getLISTID())) {
												mul.setLISTID(pad.getLISTID());
												mul.setALBUM(searchInfList
														.getAlbum());
												mul.setARTIST(searchInfList
														.getArtist());
												mul.setMUSIC_NAME(searchInfList
														.getName());
												mul.setMUSICID(searchInfList
														.getID());
												myListHelper.open();
												myListHelper
														.create_musiclist(mul);

												myListHelper.close();
												if ("0".equals(pad.getLISTID())) {

													MainActivity.pl
															.addmuisctolist(mul);
												}
												musicAdapter
														.notifyDataSetChanged();
											} else {
												// Play now: tags the song with list id 0, hands it
												// to the phone player, then opens the video screen.
												mul.setLISTID("0");

												mul.setALBUM(searchInfList
														.getAlbum());
												mul.setARTIST(searchInfList
														.getArtist());
												mul.setMUSIC_NAME(searchInfList
														.getName());
												mul.setMUSICID(searchInfList
														.getID());
												MainActivity.pl
														.playimmediatelyphone(mul);
												musicAdapter
														.notifyDataSetChanged();
												Intent intent = new Intent(
														SearchResultsActivity.this,
														VideoPlayerActivity.class);
												startActivity(intent);
											}
										} else {
											// Share: tags the song with list id 0, queues it for
											// TV playback, then PrepareGotoTV sends it.
											MusicList mul = new MusicList();
											mul.setLISTID("0");

											mul.setALBUM(searchInfList
													.getAlbum());
											mul.setARTIST(searchInfList
													.getArtist());
											mul.setMUSIC_NAME(searchInfList
													.getName());
											mul.setMUSICID(searchInfList
													.getID());
											MainActivity.pl
													.playimmediatelytv(mul);

											PrepareGotoTV ptv = new PrepareGotoTV(
													SearchResultsActivity.this);
											musicAdapter.notifyDataSetChanged();
											ptv.send();
										}
									}
								}).show();
				break;
			}
			
		}
		
	};
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		// Restarts the loading animation before each frame if it has stopped; returning true lets
		// the frame draw.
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
		// Starts with the loading layout; the results layout only replaces it after the first page
		// arrives.
		setContentView(R.layout.loadmain);
		myListHelper = new MyListHelper(this);
		initfaces();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void initfaces() {
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);
		// The extra is read, but SearchActivity's static key wins whenever the two differ.
		searchKey = getIntent().getExtras().getString("searchKey");
		if(!searchKey.equals(SearchActivity.searchKey))
		{
			searchKey = SearchActivity.searchKey;//与以前不对应
		}
		url = "http://mvservice.example/ksing.s?type=ss&user=";
		try {
			// The first page is fixed at pn=0 with 30 rows; if encoding fails, firsturl keeps its
			// previous value.
			firsturl = url + userID + "&key="
					+ URLEncoder.encode(searchKey, "utf-8")
					+ "&pn=0&rn=30&enc=utf-8";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		// 加载动画
		load  = (ImageView) findViewById(R.id.ImageViewload);

		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();
    	reflashButton = (Button) findViewById(R.id.reflash);
    	reflashButton.setVisibility(View.GONE);
    	// Retry starts a new load thread and hides the button until the next failure shows it
    	// again.
    	reflashButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mThreadload =  new mThread("load");
		    	mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(View.GONE);
			}});
		
    	load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		
	}

	/**
	 * Needs the results layout to be set first, since the pull-down view only exists in it.
	 */
	void initfaces_ok() {
		pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		pullDownView.setOnPullDownListener(this);

		musicListView = pullDownView.getListView();
		musicListView.setOnItemClickListener(this);

	}

	/**
	 * Fetches only when the shared list is empty, but always posts WHAT_DID_LOAD_DATA so the
	 * adapter is rebuilt either way.
	 */
	private void loadData(String URL) {

		Log.v("devlog", "#Into loadData");
		final String url = URL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (SearchResultList.size() <= 0) {
					String result = CreatUID.getMKVUrl(url, 3,
							"utf-8");

					SearchResultList = parseJsonMulti_Search(result);

				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = null;
				msg.sendToTarget();

			}
		}).start();
	}

	// ///////////////////////////////////////////////////////////////////
	// 工具函数
	// //////////////////////////////////////////////////////////////////
	
	private String connServerForResult(String strUrl) {
		// Returns the response body only for HTTP 200; any other status or an I/O error gives an
		// empty string.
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

	// 解析搜索页面
	private List<MusicInfList> parseJsonMulti_Search(String strResult) {
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		try {
			JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("songlist");
			for (int i = 0; i < jsonObjs.length(); i++) {
				MusicInfList bdl = new MusicInfList();
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				// NUM counts every raw entry, so skipped rows leave gaps; for example, if entry 2
				// has id "0", the kept rows are numbered 1 and 3.
				bdl.setNUM(i + 1);
				bdl.setID(jsonObj.getString("id"));

				bdl.setName(jsonObj.getString("name"));
				bdl.setAlbum(jsonObj.getString("album"));
				bdl.setArtist(jsonObj.getString("artist"));
				if (!bdl.getID().equals("0_0")&&!bdl.getID().equals("0"))
					list.add(bdl);
			}
			return list;
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return list;
	}

	private void setAdapter(int i) {

		// The adapter shares SearchResultList and gets the UI handler, so later appends show up
		// after notifyDataSetChanged.
		musicAdapter = new ListAdapter(this, i, SearchResultList, mUIHandler);
		musicListView.setAdapter(musicAdapter);
		
	}
	// *************************************************************************************
	// ******************************** 刷新UI*************************************
	// ************************************************************************************

	@Override
	protected void onNewIntent(Intent intent) {
		// Resets paging and clears the page thread so any thread still running drops its result,
		// removes a queued page message, then reloads from the loading layout.
		setContentView(R.layout.loadmain);
		page = 0;
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		initfaces();
		super.onNewIntent(intent);

	};

	private void getlists() {

		myListHelper.open();

		mylists = myListHelper.getMyLists_nohave_2();

		myListHelper.close();
		MyList myl = new MyList();

		myl.setLISTID("share");
		myl.setLISTNAME(getString(R.string.sharetotv));

		MyList playnow = new MyList();

		playnow.setLISTID("playnow");
		playnow.setLISTNAME(getString(R.string.playnow));

		mylists.add(myl);
		mylists.add(playnow);

		// 将已有列表后移两位，前两位留给分享和立即播放
		for (int i = mylists.size() - 1; i > 0; i--) {

			if (!mylists.get(i - 1).getLISTID().equals("share")) {
				mylists.get(i - 1).setLISTNAME(
						getString(R.string.addto) + mylists.get(i - 1).getLISTNAME());

				mylists.set(i + 1, mylists.get(i - 1));
			}
		}
		mylists.set(0, myl);
		mylists.set(1, playnow);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Log.v("devlog", "#Into onItemClick");
		// The dialog is built in the handler; the position travels in the Bundle.
		Message msg = mUIHandler.obtainMessage(SHOW_WINDOWS);
		msg.obj = arg1;
		Bundle bundle = new Bundle();
		bundle.putInt("position", arg2);
		msg.setData(bundle);// msg利用Bundle传递数据
		msg.sendToTarget();

	}
	@Override
	public void onMore() {
		// Only one page thread runs at a time; a pull while one is still alive is ignored, and
		// page is not incremented.
		if (getMoreThred == null) {
			page++;
			getMoreThred = new GetMoreThread(page);// 启动更多线程，查找数据
			getMoreThred.start();
		} else {
			if (!getMoreThred.isAlive()) {
				page++;
				getMoreThred = new GetMoreThread(page);
				getMoreThred.start();
			}
		}

	};

	
}
