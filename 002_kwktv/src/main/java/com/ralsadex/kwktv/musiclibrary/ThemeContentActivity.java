/*
 * Shows the songs of one theme, loaded page by page from a web service, and lets the user play a
 * song, push it to the TV or add it to a saved list. A worker thread fetches the first 30 rows
 * while a loading animation runs, then reports to animHandler, which swaps in the list layout and
 * passes control to mUIHandler to bind the adapter. Pulling up starts a GetMoreThread for the next
 * page, whose rows are appended to the shared ThemeSongList on the main thread. Tapping a row
 * posts SHOW_WINDOWS, which builds the choice dialog from the saved lists plus two fixed entries.
 */
package com.ralsadex.kwktv.musiclibrary;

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
import com.ralsadex.kwktv.mylist.MyListHelper;
import com.ralsadex.kwktv.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.playing.PrepareGotoTV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeContentActivity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	private MyListHelper myListHelper;
	private ListView poplist;
	private String[] aryShop;
	/**
	 * Message code for the song-action dialog; it shares mUIHandler with the two load codes below.
	 */
	private static final int SHOW_WINDOWS = 200;
	private MusicInfList tmpList, selectedSong;
	/**
	 * Dialog entries in display order: index 0 is "share", index 1 is "playnow", the saved lists
	 * follow, so a dialog index maps straight to an entry here.
	 */
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	private PopupWindow popupWindow;
	 mThread mThreadload;
	String themeName;
	List<MusicInfList> ThemeSongList = new ArrayList<MusicInfList>();
	private PopAdapter popAdapter = null;
	/**
	 * Set in initfaces_ok but not read by any code here.
	 */
	private boolean isneedrefresh = false;
	/**
	 * Set in onDestroy; both handlers check it first, so messages from worker threads that arrive
	 * later do nothing.
	 */
	private boolean destroyed = false;
	String userID = null;
	/**
	 * The one page fetch allowed at a time; a finished thread that is no longer this reference
	 * drops its result.
	 */
	private GetMoreThread getMoreThred = null;
	/**
	 * Last page requested; 0 is the first page loaded by mThread, so the first pull-up asks for
	 * page 1.
	 */
	private int page = 0;
	/**
	 * Set by mThread to the first-page query; GetMoreThread reuses its prefix up to "user=".
	 */
	private String url = null;
	ImageView load = null;
	Button reflashButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced straight away by the loading layout in initfaces, and set again once the first
		// page arrives.
		setContentView(R.layout.music_bd_layout);

		myListHelper = new MyListHelper(this);
		initfaces();
	}

	private void initfaces() {
		Bundle bl = this.getIntent().getExtras();
		themeName = bl.getString("themeName");
		// The static name held by ThemeActivity wins over the intent extra whenever the two
		// differ.
		if (!(themeName.equals(ThemeActivity.themeName))) {
			themeName = ThemeActivity.themeName;
		}
		setContentView(R.layout.loadmain);
		load = (ImageView) findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		// Starting and stopping at once leaves the animation still; preDrawListener restarts it
		// before the next draw.
		MainActivity.mad.start();
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();

		reflashButton = (Button) findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		reflashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the first-page load after a failure; the button is shown only by the
				// NOTSUCESS branch.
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
	private void initfaces_ok() {
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);

		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);

		isneedrefresh = true;

	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Clearing the thread reference makes a fetch still in flight fail its ownership check,
		// and removing queued WHAT_DID_MORE messages drops pages from the old theme before the
		// reload.
		page = 0;
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		initfaces();
		super.onNewIntent(intent);
	}

	/**
	 * Returns the body only for an HTTP 200; any other status or an I/O error yields the empty
	 * string.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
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
	 * On a JSONException returns the rows built so far, so empty input gives an empty list and a
	 * row missing a key ends the list before that row. NUM counts from 1 within each page, so a
	 * second page numbers its rows 1 to 30 again.
	 */
	private List<MusicInfList> parseJsonMulti_Theme(String strResult) {
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		try {
			JSONObject jsons = new JSONObject(strResult);
			JSONArray jsonObjs = jsons.getJSONArray("songlist");

			for (int i = 0; i < jsonObjs.length(); i++) {
				MusicInfList bdl = new MusicInfList();
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				bdl.setNUM(i + 1);
				bdl.setID(jsonObj.getString("id"));
				bdl.setName(jsonObj.getString("name"));
				bdl.setAlbum(jsonObj.getString("album"));
				bdl.setArtist(jsonObj.getString("artist"));
				list.add(bdl);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onMore() {
		// 从服务器获得下一页数据，然后notify一下list adapter
		if (getMoreThred == null) {
			page++;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
		} else {
			// Starts a new page only when no fetch is running, so pull-up events during a load are
			// ignored. The page number is bumped before the thread starts, and stepped back if
			// that fetch fails.
			if (getMoreThred.isAlive() == false) {
				page++;
				getMoreThred = new GetMoreThread(page);
				getMoreThred.start();
			}
		}
	}

	class GetMoreThread extends Thread {
		private String page;

		public GetMoreThread(int page) {
			// Kept as text because it is concatenated straight into the query.
			this.page = "" + page;
		}

		public void run() {
			String urlCmd = null;
			try {
				// url holds the full first-page query string from mThread, so only its part up to
				// "user=" is taken. It uses the same page size of 30 as the first load.
				urlCmd = url.substring(0, url.indexOf("user=") + 5) + userID + "&name="
						+ URLEncoder.encode(themeName, "utf-8")
						+ "&order=hot&pn=" + page + "&rn=30&enc=utf-8";
			} catch (UnsupportedEncodingException e1) {
				// If encoding fails, urlCmd stays null and the request below gets null.
				e1.printStackTrace();
			}
			String result = CreatUID.getMKVUrl(urlCmd, 3, "utf-8");
			// A response that is empty or not valid JSON posts null.
			List<MusicInfList> tempList = null;
			try {
				// Only checks that the response has a "songlist" array; a missing key throws here,
				// so tempList stays null instead of becoming an empty list.
				new JSONObject(result).getJSONArray("songlist");
				tempList = parseJsonMulti_Theme(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stale fetch: onNewIntent or a newer thread has replaced this one, so its rows must
			// not be appended.
			if (this != getMoreThred) {
				return;
			}
			Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	}

	private void setAdapter(int i) {
		// The adapter holds ThemeSongList itself, which is why rows appended later show after
		// notifyDataSetChanged.
		mAdapter = new ListAdapter(ThemeContentActivity.this,
				i, ThemeSongList, mUIHandler);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Created on the main thread, so its handling runs there even when worker threads post to it.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// Runs only after animHandler has called initfaces_ok, which sets mListView and
				// mPullDownView.
				setAdapter(0);
				mPullDownView.enableAutoFetchMore(false, 1);
				// 告诉控件数据已经拿到，控件恢复原始状态
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_MORE:
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				if (moreData == null) {
					// Steps page back so the next pull-up asks for the same page again.
					page--;
					mPullDownView.notifyDidMore();
					break;
				}

				for (int i = 0; i < moreData.size(); i++) {
					ThemeSongList.add(moreData.get(i));
				}
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				// A page shorter than 30 rows is taken as the end of the list. An empty fetch also
				// triggers this toast.
				if (moreData.size() != 30) {
					Toast.makeText(ThemeContentActivity.this,
							getString(R.string.loadend), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case SHOW_WINDOWS:
				View view2 = (View) msg.obj;
				Bundle bdl = msg.getData();
				// The row position travels in the bundle from onItemClick and indexes
				// ThemeSongList directly.
				tmpList = ThemeSongList.get(Integer.parseInt(bdl.get(
						"position").toString()));
				selectedSong = tmpList;
				getlists();
				aryShop = new String[mylists.size()];
				for (int i = 0; i < mylists.size(); i++) {
					aryShop[i] = mylists.get(i).getLISTNAME();
				}
				new AlertDialog.Builder(ThemeContentActivity.this)
						.setTitle(getString(R.string.musicitem))
						.setItems(aryShop,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// "share" sends the song to the TV; "playnow" plays it on
										// the phone and opens the player; any other entry saves
										// the song into that list.
										if(!("share".equals(mylists.get(which).getLISTID())))
										{//歌曲不用去tv 播放，自己播放
											MusicList mul = new MusicList();
											if("playnow".equals(mylists.get(which).getLISTID())){
												mul.setLISTID("0");
												mul.setALBUM(selectedSong
														.getAlbum());
												mul.setARTIST(selectedSong
														.getArtist());
												mul.setMUSIC_NAME(selectedSong
														.getName());
												mul.setMUSICID(selectedSong.getID());
												MainActivity.pl.playimmediatelyphone(mul);
												mAdapter.notifyDataSetChanged();
												Intent intent = new Intent(ThemeContentActivity.this, VideoPlayerActivity.class);
												startActivity(intent);
												return;
											}
											mul.setLISTID(mylists.get(which).getLISTID());
											mul.setALBUM(selectedSong.getAlbum());
											mul.setARTIST(selectedSong.getArtist());
											mul.setMUSIC_NAME(selectedSong
													.getName());
											mul.setMUSICID(selectedSong.getID());
											myListHelper.open();
											myListHelper.create_musiclist(mul);
											myListHelper.close();
											// List id "0" is the one MainActivity.pl is playing
											// from, so the song is also appended to the live queue
											// there, not only saved in the database.
											if ("0".equals(mylists.get(which).getLISTID())) {
												MainActivity.pl.addmuisctolist(mul);
											}
											mAdapter.notifyDataSetChanged();
										}else
										{//推歌
											MusicList mul = new MusicList();
											mul.setLISTID("0");
											mul.setALBUM(selectedSong.getAlbum());
											mul.setARTIST(selectedSong.getArtist());
											mul.setMUSIC_NAME(selectedSong.getName());
											mul.setMUSICID(selectedSong.getID());
											MainActivity.pl.playimmediatelytv(mul);
											PrepareGotoTV ptv = new PrepareGotoTV(ThemeContentActivity.this);
											mAdapter.notifyDataSetChanged();
											ptv.send();
										}
									}
								}).show();
				break;
			}
		}

	};

	/**
	 * Rebuilds mylists for the dialog, moving the saved lists two places down and prefixing each
	 * name with the "add to" text. Example with saved lists A and B: after the two appends the
	 * list is [A, B, share, playnow]; the loop copies B to index 3 and A to index 2, giving [A, B,
	 * A, B], and the final two sets give [share, playnow, A, B]. With no saved lists only the two
	 * fixed entries remain.
	 */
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
		// 用户列表后移两位，前两位留给"share"和"playnow"
		for(int i=mylists.size()-1;i>0;i--){
			// Skips the appended "share" entry so it is neither renamed nor copied; its slot is
			// overwritten later.
			if(!(mylists.get(i-1).getLISTID().equals("share"))){
				mylists.get(i-1).setLISTNAME(getString(R.string.addto)+mylists.get(i-1).getLISTNAME());
				mylists.set(i+1, mylists.get(i-1));
			}
		}
		mylists.set(0, myl);
		mylists.set(1, playnow);
	}

	@Override
	protected void onDestroy() {
		// The lists are nulled out here. Any worker message that arrives after this point is
		// dropped by the handlers.
		destroyed = true;
		mylists.clear();
		mylists = null;
		ThemeSongList.clear();
		ThemeSongList = null;

		mAdapter = null;
		Log.v("7", "onDestroy  主题");
		super.onDestroy();
	}

	/**
	 * Loads the first page and stores both the query in url and the parsed rows in ThemeSongList
	 * from this worker thread, then reports 1 on success or 2 on any exception to animHandler. A
	 * parse error alone does not throw here, so it reports success with an empty list.
	 */
	public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		};

		@Override
		public void run() {
			try {
				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(ThemeContentActivity.this);
				url = "http://music-api.example/ksing.s?type=zt&user=";
				try {
					url = url + userID + "&name="
							+ URLEncoder.encode(themeName, "utf-8")
							+ "&order=hot" + "&pn=0&rn=30&enc=utf-8";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String result = CreatUID.getMKVUrl(url, 3, "utf-8");
				ThemeSongList = parseJsonMulti_Theme(result);

				Message msg = animHandler.obtainMessage();
				msg.what = 1;
				animHandler.sendMessage(msg);
			} catch (Exception e) {

				e.printStackTrace();
				// Drops a failure report still queued so only one reaches the handler.
				animHandler.removeMessages(2);
				Message msg = animHandler.obtainMessage();
				msg.what = 2;
				animHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Must match the message code 1 that mThread posts on success.
	 */
	private final int SUCESS = 1;

	/**
	 * Must match the message code 2 that mThread posts on failure.
	 */
	private final int NOTSUCESS = 2;

	private Handler animHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case SUCESS:
				load.clearAnimation();
				// The list views exist only in this layout, so it has to be set before
				// initfaces_ok looks them up and before WHAT_DID_LOAD_DATA is handled.
				setContentView(R.layout.music_bd_layout);
				initfaces_ok();
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				// 0 is View.VISIBLE, revealing the retry button hidden in initfaces.
				reflashButton.setVisibility(0);
				break;
			}
		}
	};

	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			// Starts the shared loading animation before a draw whenever it is stopped; returning
			// true lets the draw go ahead.
			if (!MainActivity.mad.isRunning()) {
				MainActivity.mad.start();
			}
			return true;
		}

	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Dialog work is posted to mUIHandler rather than done here; the row position goes in a
		// bundle that the SHOW_WINDOWS branch reads back.
		Message msg1 = mUIHandler.obtainMessage(SHOW_WINDOWS);
		msg1.obj = view;
		Bundle mbundle = new Bundle();
		mbundle.putInt("position", position);
		msg1.setData(mbundle);
		msg1.sendToTarget();
	}
}
