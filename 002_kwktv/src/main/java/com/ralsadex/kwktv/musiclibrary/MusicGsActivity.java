/*
 * Shows the songs for the artist held in ArtlistActivity.artist, fetched as JSON from a search
 * service in pages of 30. initfaces shows a loading animation and starts mThread, which fetches
 * page 0 and reports to animHandler. On success the list layout is set up and mUIHandler binds
 * BdSongList to a ListAdapter. Pulling for more calls onMore, which starts a GetMoreThread for the
 * next page and appends its result through mUIHandler. Tapping a song opens a dialog, built from
 * getlists, that adds it to a saved list, plays it on the phone or sends it to the TV.
 */
package com.ralsadex.kwktv.musiclibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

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

/**
 * 搜索结果
 * 
 */
public class MusicGsActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	/**
	 * Message codes for mUIHandler; SHOW_WINDOWS is 200, which keeps it apart from these small
	 * values.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private static final int SHOW_WINDOWS = 200;

	private PullDownView mPullDownView;
	private ListView mListView;

	/**
	 * Replaced wholesale by mThread on the first page and then grown in place by WHAT_DID_MORE;
	 * list positions index straight into it.
	 */
	List<MusicInfList> BdSongList = new ArrayList<MusicInfList>();
	String userID = null;
	String artist = null;
	private boolean isneedrefresh = false;
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private PopupWindow popupWindow;
	private ListView poplist;
	private PopAdapter pa = null;
	private MusicInfList nsl = null;
	private GetMoreThread getMoreThred = null;
	/**
	 * page is the last page index sent as pn, starting at 0, and allpage is the page count derived
	 * from the server's total in parseJsonMulti_NewSong.
	 */
	private int page = 0;
	private int allpage = 0;
	/**
	 * srtUrl is the full URL for page 0; sUrl is only the prefix, which GetMoreThread completes
	 * with user, name and pn.
	 */
	private String srtUrl = null;
	private String sUrl = null;

	private String[] aryShop;

	private MyListHelper mlh;

	ImageView load = null;
	Button reflashButton = null;

	mThread mThreadload;

	/**
	 * Codes for animHandler only; SUCESS shares its value with WHAT_DID_REFRESH, which works only
	 * because the two handlers are separate.
	 */
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;

	/**
	 * Created on the UI thread, so mThread's result is handled there; success swaps the loading
	 * layout for the list layout before wiring the list.
	 */
	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				anim1.stop();
				load.clearAnimation();
				setContentView(R.layout.music_bd_layout);
				initfaces_ok();
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				anim1.stop();
				load.setBackgroundResource(R.anim.test);
				reflashButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	AnimationDrawable anim1 = null;

	/**
	 * Runs before every draw of the loading image, restarting its background animation and keeping
	 * anim1 pointing at it so the handler can stop it.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			Drawable background = load.getBackground();
			anim1 = (AnimationDrawable) background;
			anim1.start();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_bd_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mlh = new MyListHelper(this);
		initfaces();
	}

	/**
	 * Resets paging state and drops queued WHAT_DID_MORE messages, so a new search cannot append
	 * results from the previous one.
	 */
	private void initfaces() {
		setContentView(R.layout.loadmain);
		havenotmore = false;
		page = 0;
		allpage = 0;
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);
		isneedrefresh = true;
		artist = getIntent().getExtras().getString("artist");
		// Whenever the intent extra differs from ArtlistActivity.artist, the static value wins.
		if (!artist.equals(ArtlistActivity.artist)) {
			artist = ArtlistActivity.artist;
		}
		BdSongList = new ArrayList<MusicInfList>();
		sUrl = "http://music-api.example/ksing.s?type=gs&user=";
		try {
			// Page 0 with 30 rows; the artist is URL-encoded as UTF-8, and if encoding fails
			// srtUrl stays null.
			srtUrl = "http://music-api.example/ksing.s?type=gs&user=" + userID + "&name="
					+ URLEncoder.encode(artist, "UTF-8") + "&pn=0&rn=30&enc=utf-8";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		load = (ImageView) findViewById(R.id.ImageViewload);
		load.setBackgroundResource(R.anim.load);
		mThreadload = new mThread("Load");
		mThreadload.start();

		reflashButton = (Button) findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		// Retries the first-page load with the same srtUrl and brings back the loading animation.
		reflashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundResource(R.anim.load);
				reflashButton.setVisibility(View.GONE);
			}
		});
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	/**
	 * Builds the dialog rows: "share" first, "playnow" second, then every saved list with the
	 * addto prefix, shifted two slots right.
	 */
	private void getlists() {
		mlh.open();
		mylists = mlh.getMyLists_nohave_2();
		mlh.close();
		MyList myl = new MyList();
		myl.setLISTID("share");
		myl.setLISTNAME(getString(R.string.sharetotv));
		MyList playnow = new MyList();
		playnow.setLISTID("playnow");
		playnow.setLISTNAME(getString(R.string.playnow));
		mylists.add(myl);
		mylists.add(playnow);
		// Traced with saved lists [A,B]: after the two adds it is [A,B,share,playnow]; i=3 skips
		// share, i=2 writes B' to slot 3, i=1 writes A' to slot 2, and the sets below give
		// [share,playnow,A',B']. The first pass always finds "share" at size-2, so i+1 never goes
		// past the end.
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
	protected void onNewIntent(Intent intent) {
		initfaces();
		super.onNewIntent(intent);
	}

	/**
	 * Must run after setContentView(R.layout.music_bd_layout), because pull_down_view exists only
	 * in that layout.
	 */
	private void initfaces_ok() {
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);

		Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
		msg.obj = null;
		msg.sendToTarget();
	}

	/**
	 * 连接服务器方法
	 * 
	 * @param strUrl
	 *            请求链接地址
	 * @return 返回服务器端信息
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
	 * parse api json data
	 * 
	 * @param strResult
	 *            the json data
	 * @return the list you want get
	 */
	private List<MusicInfList> parseJsonMulti_NewSong(String strResult) {
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		try {
			MusicInfList bdl;
			JSONObject jsonObjs1 = new JSONObject(strResult);
			// Integer division on the total: for example, total 75 gives allpage 2.
			float ftotal = Integer.parseInt(jsonObjs1.getString("total")) / 30;
			allpage = Integer.parseInt(jsonObjs1.getString("total")) / 30;
			allpage = ftotal > allpage ? allpage + 1 : allpage;
			// One page covers the whole result, so no further loading is offered.
			if (Integer.parseInt(jsonObjs1.getString("total")) <= 30) {
				havenotmore = true;
			}
			JSONArray jsonObjs = jsonObjs1.getJSONArray("songlist");
			for (int i = 0; i < jsonObjs.length(); i++) {
				bdl = new MusicInfList();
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

	private void setAdapter(int type) {
		mAdapter = new ListAdapter(MusicGsActivity.this, type, BdSongList, mUIHandler);
		mListView.setAdapter(mAdapter);
	}

	private SimpleAdapter mAdapter;

	/**
	 * Runs on the UI thread. Workers post the parsed pages here, and list taps post SHOW_WINDOWS
	 * here.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter(0);
				// notifyDidLoad is called only while more pages remain.
				mPullDownView.enableAutoFetchMore(false, 1);
				if (!havenotmore) {
					mPullDownView.notifyDidLoad();
				}
				break;
			case WHAT_DID_MORE:
				@SuppressWarnings("unchecked")
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				// A failed page undoes the page++ from onMore and clears havenotmore, so the same
				// page is requested on the next pull.
				if (moreData == null) {
					page--;
					havenotmore = false;
					mPullDownView.notifyDidMore();
					break;
				}
				for (int i = 0; i < moreData.size(); i++) {
					BdSongList.add(moreData.get(i));
				}
				mAdapter.notifyDataSetChanged();
				if (!havenotmore) {
					mPullDownView.notifyDidMore();
				}
				break;
			case SHOW_WINDOWS:
				View obj = (View) msg.obj;
				Bundle bdl = msg.getData();
				// Keeps the tapped song in nsl for the dialog callback and rebuilds the list rows
				// each time, so newly created saved lists appear.
				nsl = BdSongList.get(Integer.parseInt(bdl.get("position").toString()));
				getlists();
				aryShop = new String[mylists.size()];
				for (int i = 0; i < mylists.size(); i++) {
					aryShop[i] = mylists.get(i).getLISTNAME();
				}
				new AlertDialog.Builder(MusicGsActivity.this)
						.setTitle(getString(R.string.musicitem))
						.setItems(aryShop, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choices: "share" starts TV playback and sends it with
								// PrepareGotoTV; "playnow" plays on the phone and opens
								// VideoPlayerActivity; any other row stores the song in that list
								// through MyListHelper.
								if (!"share".equals(mylists.get(which).getLISTID())) {
									MusicList mul = new MusicList();
									if (!"playnow".equals(mylists.get(which).getLISTID())) {
										mul.setLISTID(mylists.get(which).getLISTID());
										mul.setALBUM(nsl.getAlbum());
										mul.setARTIST(nsl.getArtist());
										mul.setMUSIC_NAME(nsl.getName());
										mul.setMUSICID(nsl.getID());
										mlh.open();
										mlh.create_musiclist(mul);
										mlh.close();
										// List id "0" is also pushed to the live player list,
										// matching the "0" id used for direct playback.
										if ("0".equals(mylists.get(which).getLISTID())) {
											MainActivity.pl.addmuisctolist(mul);
										}
										mAdapter.notifyDataSetChanged();
									} else {
										mul.setLISTID("0");
										mul.setALBUM(nsl.getAlbum());
										mul.setARTIST(nsl.getArtist());
										mul.setMUSIC_NAME(nsl.getName());
										mul.setMUSICID(nsl.getID());
										MainActivity.pl.playimmediatelyphone(mul);
										mAdapter.notifyDataSetChanged();
										Intent intent = new Intent(MusicGsActivity.this,
												VideoPlayerActivity.class);
										startActivity(intent);
									}
								} else {
									MusicList mul = new MusicList();
									mul.setLISTID("0");
									mul.setALBUM(nsl.getAlbum());
									mul.setARTIST(nsl.getArtist());
									mul.setMUSIC_NAME(nsl.getName());
									mul.setMUSICID(nsl.getID());
									MainActivity.pl.playimmediatelytv(mul);
									PrepareGotoTV ptv = new PrepareGotoTV(MusicGsActivity.this);
									mAdapter.notifyDataSetChanged();
									ptv.send();
								}
							}
						}).show();
				break;
			}
		}
	};

	private boolean havenotmore = false;

	@Override
	public void onMore() {
		if (getMoreThred == null) {
			if (allpage > page) {
				page++;
				if (page == allpage) {
					havenotmore = true;
				}
				getMoreThred = new GetMoreThread(page);
				getMoreThred.start();
			}
		} else {
			if (!getMoreThred.isAlive()) {
				if (allpage > page) {
					page++;
					if (page == allpage) {
						havenotmore = true;
					}
					getMoreThred = new GetMoreThread(page);
					getMoreThred.start();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Forwards the tap through the handler with the row position, which indexes BdSongList.
		Message msg = mUIHandler.obtainMessage(SHOW_WINDOWS);
		msg.obj = view;
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	class GetMoreThread extends Thread {
		private String page;

		public GetMoreThread(int page) {
			this.page = page + "";
		}

		@Override
		public void run() {
			try {
				String t = sUrl + userID + "&name=" + URLEncoder.encode(artist, "UTF-8") + "&pn="
						+ page + "&rn=30&enc=utf-8";
				// An empty or malformed response posts null.
				String strResult = CreatUID.getMKVUrl(t, 3, "utf-8");
				// initfaces sets getMoreThred to null on a new search, so a thread that is no
				// longer current drops its result.
				if (this != getMoreThred) {
					return;
				}
				List<MusicInfList> tempList = null;
				try {
					// Parsing first here makes a missing "songlist" throw and post null, whereas
					// parseJsonMulti_NewSong would catch it and return an empty list.
					new JSONObject(strResult).getJSONArray("songlist");
					tempList = parseJsonMulti_NewSong(strResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = tempList;
				msg.sendToTarget();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			// Recomputes userID for the later GetMoreThread URLs; srtUrl was already built with
			// the earlier value.
			try {
				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(MusicGsActivity.this);
				String result = CreatUID.getMKVUrl(srtUrl, 3, "utf-8");
				BdSongList = parseJsonMulti_NewSong(result);
				if (BdSongList.size() > 0) {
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
				// Clears any NOTSUCESS already queued, so only one failure message is pending.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}
	}
}
