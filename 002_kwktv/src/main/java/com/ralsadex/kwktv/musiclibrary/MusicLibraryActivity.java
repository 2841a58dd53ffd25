/*
 * Shows a paged list of new songs fetched from a remote service: a loading animation comes first,
 * then a pull-down list that fetches more pages on request. A startup thread fetches page 0 and
 * reports to animHandler, which either swaps in the list layout and posts a load message to
 * mUIHandler or shows a retry button. mUIHandler runs on the main thread. It binds NewSongList to
 * the adapter, appends pages delivered by GetMoreThread and, on an item tap, opens a dialog that
 * sends the song to the TV, plays it on the phone or saves it to a list. The tab buttons replace
 * MainActivity's body with sibling activities hosted by its activity group.
 */
package com.ralsadex.kwktv.musiclibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class MusicLibraryActivity extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener {
	/**
	 * Message codes 200, 0 and 1 go to mUIHandler, while SUCESS and NOTSUCESS go to animHandler,
	 * so the overlap of 1 between WHAT_DID_MORE and SUCESS never reaches the same handler.
	 */
	private static final int SHOW_WINDOWS = 200;
    List<BDList> MusicLibraryList = new ArrayList<BDList>();
    /**
     * Shared across threads: mThread replaces this list on its worker thread before the adapter
     * exists, and afterwards only mUIHandler appends to it, on the main thread, while the adapter
     * reads it.
     */
    List<MusicInfList> NewSongList = new ArrayList<MusicInfList>();
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	private GetMoreThread getMoreThred = null;
	private SimpleAdapter mAdapter;
	private ListView mListView;
	final int MAIN_ACTIVITY = 0;
    /**
     * Index of the last page requested; page 0 comes from mThread, onMore raises it before each
     * fetch, and a failed fetch lowers it again.
     */
    private int page = 0;
	String userID = null;
	private boolean isneedrefresh = false;
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private MyListHelper mlh;
	private PopAdapter pa = null;
	private ListView poplist;
	private String[] aryShop;
	private PopupWindow popupWindow;
	/**
	 * The song picked in the SHOW_WINDOWS dialog, kept in a field because the dialog's click
	 * listener reads it later.
	 */
	private MusicInfList nsl = null;
	ImageView load = null;
	Button reflashButton = null;
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	private PullDownView mPullDownView;
	mThread mThreadload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.music_library_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initfaces();

	}

	/**
	 * Shows the loading layout and starts mThread; findViewById here resolves against loadmain,
	 * the layout just set, not the one set in onCreate.
	 */
	private void initfaces() {
		// 得到唯一标识
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);
		setContentView(R.layout.loadmain);
		load = (ImageView) this.findViewById(R.id.ImageViewload);
		// The shared animation is started and stopped at once; preDrawListener restarts it on the
		// next draw, so it ends up running.
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();
		reflashButton = (Button) this.findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		// Retry path: starts a fresh mThread, since a Thread object cannot be started twice, and
		// resets the view to the loading animation.
		reflashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(View.GONE);

			}
		});

		// Without this listener the animation stopped above would stay frozen on its first frame.
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	/**
	 * Runs only after the list layout is set in animHandler, so every findViewById here targets
	 * music_library_layout and mListView exists before setAdapter is called.
	 */
	private void initfaces_ok() {
		Button new_song_btn = (Button) findViewById(R.id.new_song);
		Button songers_btn = (Button) findViewById(R.id.songers);
		Button hot_btn = (Button) findViewById(R.id.hot);
		Button theme_btn = (Button) findViewById(R.id.theme);
		Button languageType_btn = (Button) findViewById(R.id.language_type);
		// The new-song tab is the current screen, so its button is highlighted and its click does
		// nothing.
		new_song_btn.setBackgroundResource(R.drawable.title_bar_fos);

		new_song_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		songers_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab handler clears the shared body, starts the target activity under a
				// fixed id, tags its decor view with that same id, sizes it and registers it with
				// MainActivity.addlist before adding it.
				MainActivity.bodyLayout.removeAllViews();

				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity(
								"artist",
								new Intent(MusicLibraryActivity.this,
										ArtistActivity.class)).getDecorView();
				view.setTag("artist");
				DisplayMetrics dm = new DisplayMetrics();
				MusicLibraryActivity.this.getWindowManager()
						.getDefaultDisplay().getMetrics(dm);
				// Height is the screen height in pixels minus 85; for example, an 800 px display
				// gives a 715 px view.
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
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
								new Intent(MusicLibraryActivity.this,
										MusicHotActivity.class)).getDecorView();
				view.setTag("hot");
				DisplayMetrics dm = new DisplayMetrics();
				MusicLibraryActivity.this.getWindowManager()
						.getDefaultDisplay().getMetrics(dm);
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
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();

				View view = MainActivity.group
						.getLocalActivityManager()
						.startActivity(
								"theme",
								new Intent(MusicLibraryActivity.this,
										ThemeActivity.class)).getDecorView();
				view.setTag("theme");
				DisplayMetrics dm = new DisplayMetrics();
				MusicLibraryActivity.this.getWindowManager()
						.getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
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
								new Intent(MusicLibraryActivity.this,
										LanguageTypeActivity.class))
						.getDecorView();
				view.setTag("languagetype");
				DisplayMetrics dm = new DisplayMetrics();
				MusicLibraryActivity.this.getWindowManager()
						.getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});

		
		mlh =new MyListHelper(this);
		
		// The list view comes from PullDownView, which calls back onMore when more data is wanted.
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		
	}

	/**
	 * Rebuilds mylists as share, playnow, then the stored lists, with each stored list's name
	 * prefixed by the add-to string.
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
		// 列表后移两位，把“共享”和“立即播放”放到最前面
		for (int i = mylists.size() - 1; i > 0 ;i --) { 
			if(!mylists.get(i - 1).getLISTID().equals("share")){
			mylists.get(i-1).setLISTNAME(getString(R.string.addto)+""+mylists.get(i-1).getLISTNAME());
		    mylists.set(i+1, mylists.get(i-1));
			}
		}

		// Overwrites the two leftover slots left by the shift; with no stored lists the result is
		// just [share, playnow].
		mylists.set(0, myl);
		mylists.set(1, playnow);
	}

	/**
	 * Returns an empty string for any status other than 200 or on an I/O error, so callers cannot
	 * tell a failure from an empty body.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		Log.v("zxs", "URL==" + strUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only a 200 response has its body read; every other status falls through to the empty
			// default.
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
	 * 
	 * @param strResult
	 *            Json格式数据
	 * @return 解析出的 BDList 列表
	 */
	private List<BDList> parseJsonMulti(String strResult) {
		// On a JSONException the items parsed before the failure are kept and returned.
		List<BDList> list = new ArrayList<BDList>();
		try {
			JSONArray jsonObjs = new JSONObject(strResult)
					.getJSONArray("bdlist");// 获取数组
			for (int i = 0; i < jsonObjs.length(); i++) {
				BDList bdl = new BDList();
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
				bdl.setID(jsonObj.getString("id"));
				bdl.setName(jsonObj.getString("name"));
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

	/**
	 * 
	 * @param strResult
	 *            Json格式的一组新歌
	 * @return 新歌信息列表
	 */
	private List<MusicInfList> parseJsonMulti_NewSong(String strResult) {
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		try {
			JSONArray jsonObjs = new JSONObject(strResult)
					.getJSONArray("songlist");// 获取数组
			for (int i = 0; i < jsonObjs.length(); i++) {
				MusicInfList bdl = new MusicInfList();
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
				// Numbers are 1-based and restart at 1 for each parsed page, since i counts only
				// this response.
				bdl.setNUM(i+1);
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

	/**
	 * The adapter holds the NewSongList reference, so appends in WHAT_DID_MORE appear after
	 * notifyDataSetChanged.
	 */
	private void setAdapter(int type) {
		mAdapter = new ListAdapter(this, type, NewSongList,mUIHandler);
		mListView.setAdapter(mAdapter);
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// First bind, after animHandler has set up mListView; NewSongList already holds page
			// 0.
			case WHAT_DID_LOAD_DATA:
				setAdapter(0);

				// Passes false to the pull-down view's auto-fetch setting and signals the first
				// load is done.
				mPullDownView.enableAutoFetchMore(false, 1);
				mPullDownView.notifyDidLoad();

				break;
			case WHAT_DID_MORE:
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				Log.v("lyr", "msg WHAT_DID_MORE");
				// Null means GetMoreThread failed to fetch or parse, so page is decremented and
				// the next onMore retries the same page.
				if (moreData == null) {
					page--;
					mPullDownView.notifyDidMore();
					break;
				}
				NewSongList.addAll(moreData);
				Log.v("lyr", "NewSongList size is "+NewSongList.size());
				mAdapter.notifyDataSetChanged();

				mPullDownView.notifyDidMore();

				// Pages are requested with rn=30, so a shorter page, including an empty one, is
				// taken as the end of the data.
				if (moreData.size() != 30)// 30 个item
					Toast.makeText(MusicLibraryActivity.this, getString(R.string.loadend),
							Toast.LENGTH_SHORT).show();
				break;
			case SHOW_WINDOWS:
				View v = (View) msg.obj;
				Bundle ab = msg.getData();
				// The tapped position arrives as an int in the Bundle and indexes NewSongList
				// directly.
				nsl = NewSongList.get(Integer.parseInt(ab.get("position").toString()));
				getlists();
				// aryShop is built from mylists in the same order, so the dialog's which index
				// selects the matching mylists entry.
				aryShop = new String[mylists.size()];
				for(int i=0;i<mylists.size();i++){
					aryShop[i] = mylists.get(i).getLISTNAME();
				}
				
				AlertDialog.Builder build =new AlertDialog.Builder(MusicLibraryActivity.this)
				.setTitle(getString(R.string.musicitem))
				.setItems(aryShop, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
		
						// Share: queues the song for the TV with list id 0, then PrepareGotoTV
						// sends it.
						if ("share".equals(mylists.get(which).getLISTID())){
							MusicList mul = new MusicList();
							mul.setLISTID("0");
							mul.setALBUM(nsl.getAlbum());
							mul.setARTIST(nsl.getArtist());
							mul.setMUSIC_NAME(nsl.getName());
							mul.setMUSICID(nsl.getID());
							MainActivity.pl.playimmediatelytv(mul);
							PrepareGotoTV ptv = new PrepareGotoTV(MusicLibraryActivity.this);
							mAdapter.notifyDataSetChanged();
							// 上传歌曲信息 发送给电视
							ptv.send();
						}else {
							MusicList mul = new MusicList();
							// Play now: hands the song to the phone player and opens the video
							// player screen.
							if("playnow".equals(mylists.get(which).getLISTID())){
								mul.setLISTID("0");
								mul.setALBUM(nsl.getAlbum());
								mul.setARTIST(nsl.getArtist());
								mul.setMUSIC_NAME(nsl.getName());
								mul.setMUSICID(nsl.getID());
								MainActivity.pl.playimmediatelyphone(mul);
								mAdapter.notifyDataSetChanged();
								Intent intent = new Intent(MusicLibraryActivity.this, VideoPlayerActivity.class);
								startActivity(intent);
							}else{
							mul.setLISTID(mylists.get(which).getLISTID());
							mul.setALBUM(nsl.getAlbum());
							mul.setARTIST(nsl.getArtist());
							mul.setMUSIC_NAME(nsl.getName());
							mul.setMUSICID(nsl.getID());
							// Any other entry stores the song in that saved list; list id 0 is
							// also added to the live play queue.
							mlh.open();
							mlh.create_musiclist(mul);
							mlh.close();
							//添加到播放队列中。。。
							if("0".equals(mylists.get(which).getLISTID())){
								MainActivity.pl.addmuisctolist(mul);
							}
							mAdapter.notifyDataSetChanged();
							}
						}
					
					}
					
				});
				build.show();
						
				break;

			default:
				break;
			}
		};
	};

	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: swaps to the list layout, wires it, then posts WHAT_DID_LOAD_DATA so
			// binding happens after mListView exists.
			case SUCESS:
				load.clearAnimation();
				setContentView(R.layout.music_library_layout);
				initfaces_ok();
				Message m = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				m.obj = null;
				m.sendToTarget();
				break;
			// Failure: shows the failure animation and reveals the retry button.
			case NOTSUCESS:

				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility(View.VISIBLE);

				break;
			}
		}

	};
	/**
	 * Returns true so drawing always proceeds; it only restarts the shared animation whenever it
	 * is not running.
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
	/**
	 * Loads page 0 of 30 songs off the main thread and reports only success or failure to
	 * animHandler; an empty list counts as failure.
	 */
	public class mThread extends Thread {
		public mThread(String string) {
			super(string);
		}

		public void run() {
			try {

				CreatUID getuid = new CreatUID();
				userID = getuid.CreatUserID(MusicLibraryActivity.this);
				String s = CreatUID
						.getMKVUrl(
								"http://songs.example/ksing.s?type=bd&user="
										+ userID + "&id=5&pn=" + 0 + "&rn=30",3);		
				// Replaces NewSongList from this worker thread; the adapter is created only after
				// the SUCESS message is handled.
				NewSongList = parseJsonMulti_NewSong(s);
				if (NewSongList.size() > 0) {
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
				// Any pending failure message is removed first, so only this one remains queued.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);

			}

		}
	};

	@Override
	public void onMore() {
		// Starts a fetch only when no GetMoreThread exists or the last one has finished, so
		// repeated onMore calls while one runs are dropped and page is not advanced.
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

	/**
	 * Fetches a given page off the main thread and hands the parsed list, possibly empty, to
	 * mUIHandler for appending; a failed fetch or parse hands null instead.
	 */
	class GetMoreThread extends Thread {
		private String page;

		/**
		 * Holds the page number as text for the query string.
		 */
		public GetMoreThread(int pg) {
			this.page = pg + "";
		}

		@Override
		public void run() {

			String ResultIdsPerPage = CreatUID
					.getMKVUrl(
							"http://songs.example/ksing.s?type=bd&user="
									+ userID + "&id=5&pn=" + page + "&rn=30",3);
			List<MusicInfList> tempList = null;
			try {
				// Parsed once here so malformed JSON throws and leaves tempList null;
				// parseJsonMulti_NewSong catches its own JSONException and would otherwise return
				// an empty or partial list.
				new JSONObject(ResultIdsPerPage).getJSONArray("songlist");
				tempList = parseJsonMulti_NewSong(ResultIdsPerPage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Posted to mUIHandler so the append and adapter refresh run on the main thread.
			Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE, tempList);
			msg.obj = tempList;
			msg.sendToTarget();
			Log.v("lyr", "onMore");

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Deferred through mUIHandler; the dialog is built in SHOW_WINDOWS with the position
		// carried in the Bundle.
		Message m = mUIHandler.obtainMessage(SHOW_WINDOWS);
		m.obj = view;
		Bundle ab = new Bundle();
		ab.putInt("position", position);
		m.setData(ab);
		m.sendToTarget();
		
	} 

	/**
	 * View holder for PopAdapter rows, stored in a recycled row's tag so findViewById runs once
	 * per row view.
	 */
	public static class PopHolder {
		public TextView textView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("lyr", "MusicLibraryActivity");
		// Resets MainActivity's shared title bar each time this screen returns to the front:
		// clears the title list, sets the right buttons, hides back, sets switchFlag to 0 and
		// shows the app name.
		MainActivity.cleanTitleList();
		MainActivity.isShowRightButton(true, true, false);
		MainActivity.isShowBack(false);
		MainActivity.switchFlag = 0;
		MainActivity.setTitle(getString(R.string.app_name));

	}
}
