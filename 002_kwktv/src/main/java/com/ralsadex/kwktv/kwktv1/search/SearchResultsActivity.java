/*
 * Runs a song search for one key and shows the results in a pull-down list. While a loading
 * animation plays, mThread fetches the first 30 rows and reports to animHandler. On success,
 * animHandler swaps in the results layout and asks mUIHandler to bind the list; on failure, it
 * shows a failure image and a retry button. Each request for more starts a GetMoreThread for the
 * next page, and mUIHandler appends its rows. Tapping a row opens a menu that shares the song to
 * the TV, plays it now, or adds it to a stored list; SearchResultList is written by worker threads
 * and read by the handlers.
 */
package com.ralsadex.kwktv.kwktv1.search;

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

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.kwktv1.common.ListAdapter;
import com.ralsadex.kwktv.kwktv1.common.MusicInfList;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.common.MyList;
import com.ralsadex.kwktv.kwktv1.musiclibrary.PopAdapter;
import com.ralsadex.kwktv.kwktv1.mylist.MyListHelper;
import com.ralsadex.kwktv.kwktv1.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.kwktv1.playing.PrepareGotoTV;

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
	 * Current first-page loader; a new one is made on start and on each retry.
	 */
	mThread mThreadload;
	String userID=null;
	String searchKey=null;
	/**
	 * Rows bound to the list: mThread replaces this list with a freshly parsed one, and
	 * WHAT_DID_MORE appends later pages to it.
	 */
	private List<MusicInfList> SearchResultList = new ArrayList<MusicInfList>();
	private ListView musicListView;
	private SimpleAdapter musicAdapter;
	/**
	 * SHOW_WINDOWS and the WHAT_DID codes go only to mUIHandler, while SUCESS and NOTSUCESS go
	 * only to animHandler, so WHAT_DID_MORE and SUCESS can both be 1.
	 */
	private static final int SHOW_WINDOWS = 200;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	/**
	 * Only the thread held here may deliver its page; onNewIntent clears it so older threads drop
	 * their result.
	 */
	private GetMoreThread getMoreThred = null;
	private PullDownView pullDownView;
	/**
	 * Last page requested, sent as pn; onMore raises it before a fetch and a failed fetch lowers
	 * it back.
	 */
	private int page = 0;
	private String url = null;
	private ListView poplist;
	private PopupWindow popupWindow;
	private String[] aryShop;
	/**
	 * Row picked in SHOW_WINDOWS, read later by the menu's click listener.
	 */
	private MusicInfList searchInfList = null;// 列表项信息
	private PopAdapter pa = null;
	private MyListHelper mlh;// mylist的数据库操作
	/**
	 * Menu entries from getlists; the dialog's which index points into this list.
	 */
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	ImageView load = null;
	Button reflashButton = null;
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	String firsturl = "";
	/**
	 * 初始化主页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadmain);
		mlh = new MyListHelper(SearchResultsActivity.this);
		initfaces();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
		
	}

	/**
	 * Called from onCreate and again from onNewIntent; it reads the key, builds the first-page
	 * address and starts mThread behind the loading image.
	 */
	public void initfaces() {
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(SearchResultsActivity.this);
		Bundle bdl = getIntent().getExtras();
		//初始化一次性读取的数据
		
		searchKey = bdl.getString("searchKey");
		// onNewIntent never calls setIntent, so getIntent() keeps the first launch's extras; the
		// static key from SearchActivity takes over when the two differ.
		if(!searchKey.equals(SearchActivity.searchKey)){
			searchKey=SearchActivity.searchKey;
		}
		url = "http://search.example/ksing.s?type=ss&user=";
		// Example: key "a b" is encoded as "a+b", giving ...&key=a+b&pn=0&rn=30&enc=utf-8, which
		// is page 0 with 30 rows. If encoding fails, firsturl keeps its old value.
		try {
			firsturl = url + userID + "&key="
					+ URLEncoder.encode(searchKey, "utf-8") + "&pn=" + 0
					+ "&rn=30&enc=utf-8";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		load = (ImageView) findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
        // Starting and then stopping leaves the animation idle; preDrawListener starts it again on
        // the next draw.
        MainActivity.mad.start();
        MainActivity.mad.stop();
		mThreadload=new mThread("Load");
		mThreadload.start();
		reflashButton = (Button) findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		// Retry runs a fresh loader and hides the button until the next failure.
		reflashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				   mThreadload=new mThread("load");
				   mThreadload.start();
		           load.setBackgroundDrawable(MainActivity.mad);
		           MainActivity.mad.start();
		           MainActivity.mad.stop();
		           reflashButton.setVisibility(View.GONE);
			}
		});
		load.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
	}
	/**
	 * Runs after animHandler has switched to the results layout, where the pull-down view and its
	 * list are looked up.
	 */
	void initfaces_ok(){
		/** 初始化下拉刷新组件 */
		pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		pullDownView.setOnPullDownListener(this);
		musicListView = pullDownView.getListView();
		musicListView.setOnItemClickListener(this);
	}
	private void loadData(String URL) {
		Log.v("dev_log", "#Into loadData");
		final String url = URL;
		new Thread(new Runnable() {

			public void run() {
				// Fetches only while the list is empty; otherwise it just posts WHAT_DID_LOAD_DATA
				// so the current rows are bound again.
				if (SearchResultList.size() <= 0) {
					String result = CreatUID.getMKVUrl(url,3,"utf-8");
					SearchResultList = parseJsonMulti_Search(result);
					
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = null;
				msg.sendToTarget();
			}
		}).start();
	}

	private String connServerForResult(String strUrl) {
		// Returns the body only for status 200; any other status, or a protocol or I/O error,
		// gives an empty string.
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

	/* 解析Json */
	private List<MusicInfList> parseJsonMulti_Search(String strResult) {
		// NUM comes from the position in the response before filtering, so numbers can skip: if
		// the second entry has id "0", kept rows are numbered 1, 3 and so on. A JSON error,
		// including a missing field, ends parsing and returns the rows already kept.
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		MusicInfList bdl;

		try {
			JSONObject jo = new JSONObject(strResult);
			JSONArray jsonObjs = jo.getJSONArray("songlist");

			for (int i = 0; i < jsonObjs.length(); i++) {
				bdl = new MusicInfList();
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
				bdl.setNUM(i + 1);
				bdl.setID(jsonObj.getString("id"));
				bdl.setName(jsonObj.getString("name"));
				bdl.setAlbum(jsonObj.getString("album"));
				bdl.setArtist(jsonObj.getString("artist"));
				// Entries with id "0_0" or "0" are left out.
				if(!bdl.getID().equals("0_0")&&!bdl.getID().equals("0")){
					list.add(bdl);
				}
				
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return list;
	}

	private void setAdapter(int i) {
		// The adapter wraps the same list object, so rows added later show after
		// notifyDataSetChanged; mUIHandler is handed to it as well.
		musicAdapter = new ListAdapter(this, i, SearchResultList, mUIHandler);
		musicListView.setAdapter(musicAdapter);
	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_WINDOWS:
				final View obj = (View) msg.obj;
				Bundle bdl=msg.getData();			
				// The tapped position indexes SearchResultList directly.
				searchInfList =SearchResultList.get(Integer.parseInt(bdl.get("position").toString()));
				getlists();
				aryShop = new String[mylists.size()];
				for (int i = 0; i < mylists.size(); i++) {
					aryShop[i] = mylists.get(i).getLISTNAME();

				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SearchResultsActivity.this);
				builder.setTitle(getString(R.string.musicitem))
						.setItems(aryShop,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// which follows getlists' order: 0 is share, 1 is play
										// now, and the stored lists follow.
										MyList pad = mylists.get(which);
										if (!"share".equals(pad.getLISTID())) {
											MusicList mul = new MusicList();
											// Adding to a stored list saves the song in the
											// database; for list "0", it is also handed to
											// MainActivity.pl.
											if(!"playnow".equals(pad.getLISTID())){
											mul.setLISTID(pad.getLISTID());
											mul.setALBUM(searchInfList
													.getAlbum());
											mul.setARTIST(searchInfList
													.getArtist());
											mul.setMUSIC_NAME(searchInfList
													.getName());
											mul.setMUSICID(searchInfList.getID());
											mlh.open();
											mlh.create_musiclist(mul);
											mlh.close();
											if ("0".equals(pad.getLISTID()))
												MainActivity.pl
														.addmuisctolist(mul);
											musicAdapter.notifyDataSetChanged();
											} else { 
												// Play now puts the song under list "0", has
												// MainActivity.pl play it on the phone and opens the
												// video player.
												mul.setLISTID("0");
												mul.setALBUM(searchInfList
														.getAlbum());
												mul.setARTIST(searchInfList
														.getArtist());
												mul.setMUSIC_NAME(searchInfList
														.getName());
												mul.setMUSICID(searchInfList.getID());// 插入歌曲到正在播放的列表
												MainActivity.pl.playimmediatelyphone(mul);
												musicAdapter.notifyDataSetChanged();
												Intent intent = new Intent(
														SearchResultsActivity.this,
														VideoPlayerActivity.class);
												startActivity(intent);
											}
										} else {// 点击分享到电视操作
											// Share builds the same entry under list "0", has
											// MainActivity.pl play it for the TV, then sends it
											// through PrepareGotoTV.
											MusicList mul = new MusicList();
											mul.setLISTID("0");
											mul.setALBUM(searchInfList
													.getAlbum());
											mul.setARTIST(searchInfList
													.getArtist());
											mul.setMUSIC_NAME(searchInfList
													.getName());
											mul.setMUSICID(searchInfList.getID());// 插入歌曲到正在播放的列表
											MainActivity.pl.playimmediatelytv(mul);
											PrepareGotoTV ptv = new PrepareGotoTV(SearchResultsActivity.this);
											musicAdapter.notifyDataSetChanged();
											ptv.send();
										}
									}
								}).show();

				break;
			case WHAT_DID_LOAD_DATA:
				// Binds the first page; later pages arrive through onMore and WHAT_DID_MORE.
				setAdapter(0);
				pullDownView.enableAutoFetchMore(false, 1);
				pullDownView.notifyDidLoad();

				break;
			case WHAT_DID_MORE:
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				// A null result means the fetch or parse failed; lowering page makes the next
				// onMore ask for the same page again.
				if (moreData == null) {
					page = page - 1;
					pullDownView.notifyDidMore();
					break;
				}

				SearchResultList.addAll(moreData);
				musicAdapter.notifyDataSetChanged();// 更新数据列表
				pullDownView.notifyDidMore();
				// A page shorter than 30 is taken as the last one. Its size is counted after the
				// id filter, so 30 rows with one id "0" give 29 and also show the toast.
				if (moreData.size() != 30) {

					Toast.makeText(SearchResultsActivity.this,
							getString(R.string.loadend),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Fetches one more page of 30 rows off the main thread and posts it to mUIHandler as
	 * WHAT_DID_MORE.
	 */
	class GetMoreThread extends Thread {
		private String page;

		public GetMoreThread(int page) {

			this.page = page + "";
		}

		public void run() {

			String urlCmd = null;
			try {
				urlCmd = (url + userID + "&key="
						+ URLEncoder.encode(searchKey, "utf-8") + "&pn=" + page
						+ "&rn=30&enc=utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			List<MusicInfList> tempList = null;
			try {
				String result = CreatUID.getMKVUrl(urlCmd,3,"utf-8");
				// Throws when the response has no "songlist", so tempList stays null and the
				// handler rolls page back; parseJsonMulti_Search alone would return an empty list
				// here.
				new JSONObject(result).getJSONArray("songlist");
				tempList = parseJsonMulti_Search(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A thread no longer held in getMoreThred, for example after onNewIntent, drops its
			// page instead of appending it.
			if (this != getMoreThred) {
				return;
			}
			Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	}

	

	@Override
	protected void onNewIntent(Intent intent) {
		//初始化点击搜索按钮的数据
		
		page = 0;
		// Paging restarts, and any page still queued for the old key is removed so it is not
		// appended to the new results.
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		this.initfaces();
		super.onNewIntent(intent);
		
	}

	/**
	 * 获取本地歌曲列表
	 * 
	 */
	private void getlists() {
		mlh.open();
		// Stored lists come first here; the share and play-now entries are appended and then moved
		// to the front.
		mylists = mlh.getMyLists_nohave();
		mlh.close();
		MyList myl = new MyList();
		myl.setLISTID("share");
		myl.setLISTNAME(getString(R.string.sharetotv));

		MyList playnow = new MyList();
		playnow.setLISTID("playnow");
		playnow.setLISTNAME(getString(R.string.playnow));

		mylists.add(myl);
		mylists.add(playnow);

		// 把已有列表后移两位，前两位留给分享和立即播放
		for (int i = mylists.size() - 1; i > 0; i--) {

			// Walking down from the end, each stored list gets the add-to prefix and moves up two
			// places, skipping the share entry and overwriting play now. Example: [A,B] becomes
			// [A,B,S,P], then [A,B,S,B], then [A,B,A,B], and after the two sets below [S,P,A,B];
			// an empty store gives [S,P].
			if (!mylists.get(i - 1).getLISTID().equals("share")) {
				mylists.get(i - 1).setLISTNAME(
						getString(R.string.addto)
								+ mylists.get(i - 1).getLISTNAME());
				mylists.set(i + 1, mylists.get(i - 1));
			}

		}
		mylists.set(0, myl);
		mylists.set(1, playnow);
	}
	/**
	 * Loads the first page from firsturl and reports SUCESS or NOTSUCESS to animHandler.
	 */
	public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(SearchResultsActivity.this);
				String result = CreatUID.getMKVUrl(firsturl, 3, "utf-8");
				SearchResultList = parseJsonMulti_Search(result);
				// An empty or unparsable result takes the same failure path as an exception.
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
				// Leaves at most one failure message queued before sending the new one.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}

	}

	private Handler animHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				load.clearAnimation();
				// The loading layout is replaced; initfaces_ok must run next so that musicListView
				// exists before WHAT_DID_LOAD_DATA binds it.
				setContentView(R.layout.search_results);
				initfaces_ok();
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();

				break;
			case NOTSUCESS:
				load.setBackgroundDrawable(MainActivity.madfail);
		        MainActivity.madfail.start();
		        MainActivity.madfail.stop();
		     
				// The retry button is the only way to load again after a failure.
				reflashButton.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		}

	};
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		public boolean onPreDraw() {
			// Restarts the loading animation whenever a draw finds it stopped; returning true lets
			// the draw go ahead.
			if(!MainActivity.mad.isRunning()){
				MainActivity.mad.start();
		    	}
			return true;
		}
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.v("dev_log", "#Into onItemClick");
		Message msg = mUIHandler
				.obtainMessage(SearchResultsActivity.SHOW_WINDOWS);
		// The tapped view and position travel to SHOW_WINDOWS, which reads the position from the
		// bundle.
		msg.obj = arg1;
		Bundle bdl = new Bundle();
		bdl.putInt("position", arg2);
		msg.setData(bdl);
		msg.sendToTarget();

	}

	@Override
	public void onMore() {

		// Only one page fetch runs at a time: a request while the current thread is alive does
		// nothing, so page does not move.
		if (getMoreThred == null) {
			page = page + 1;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
		} else {
			if (!getMoreThred.isAlive()) {
				page = page + 1;
				getMoreThred = new GetMoreThread(page);
				getMoreThred.start();

			}
		}
	}

}
