/*
 * Shows a paged list of songs for the language stored in LanguageTypeActivity.language_name,
 * fetched as JSON from a web service. A loading animation runs while mThread fetches the first 30
 * songs, and animHandler then swaps in the pull-down list layout or shows a retry button.
 * Scrolling to the end starts a GetMoreThread for the next page, whose result mUIHandler appends
 * to languageTypeList. Tapping a song opens a dialog that shares it to the TV, plays it now on the
 * phone, or saves it to one of the user's lists through MyListHelper.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.kwktv1.common.ListAdapter;
import com.ralsadex.kwktv.kwktv1.common.MusicInfList;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.common.MyList;
import com.ralsadex.kwktv.kwktv1.mylist.MyListHelper;
import com.ralsadex.kwktv.kwktv1.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.kwktv1.playing.PrepareGotoTV;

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

public class LanguageTypeContentActivity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	/**
	 * mUIHandler code for opening the song action dialog; it carries the tapped row's position in
	 * its Bundle.
	 */
	private static final int SHOW_WINDOWS = 200;

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;

	/**
	 * Dialog labels, rebuilt from mylists on every tap so that index i in the dialog matches
	 * mylists.get(i).
	 */
	private String aryShop[];

	private SimpleAdapter mAdapter;
	private PullDownView mPullDownView;
	private ListView mListView;
	String userID = null, languageName = null;
	mThread mThreadload;
	private String url = null, urlmore = null;
	private GetMoreThread getMoreThred = null;

	/**
	 * Last requested page number; 0 is the first load, so the first onMore asks for pn=1.
	 */
	private int page = 0;

	private boolean isNeedRefresh = false;

	private List<MusicInfList> languageTypeList = new ArrayList<MusicInfList>();

	private MyListHelper mlh;

	private PopupWindow popupWindow;
	private ListView poplist;
	/**
	 * Song chosen in the last dialog; the dialog's click listener reads it after the handler
	 * returns.
	 */
	private MusicInfList nsl;
	private MusicInfList tmpList;
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private PopAdapter popAdapter = null;

	ImageView load = null;
	Button reflashButton = null;

	/**
	 * animHandler codes. SUCESS shares the value 1 with WHAT_DID_MORE, which is harmless only
	 * because they go to different handlers.
	 */
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This layout is replaced at once by the loading layout in initfaces and comes back only
		// after a successful load.
		setContentView(R.layout.music_bd_layout);
		mlh = new MyListHelper(this);
		initfaces();

	}

	/**
	 * Also runs again from onNewIntent, so it resets the loading screen and refetches page 0.
	 */
	private void initfaces() {
		setContentView(R.layout.loadmain);
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);

		isNeedRefresh = true;

		languageName = this.getIntent().getExtras()
				.getString("language_name");

		// The static name from LanguageTypeActivity wins over the intent extra whenever the two
		// differ.
		if (!languageName.equals(LanguageTypeActivity.language_name)) {
			languageName = LanguageTypeActivity.language_name;
		}

		urlmore = "http://mvservice.example/ksing.s?type=yz&user=";
		url = "http://mvservice.example/ksing.s?type=yz&user=";

		// If encoding fails, url keeps only its base part and the request goes out without the
		// name and paging parameters.
		try {
			url += userID + "&name=" + URLEncoder.encode(languageName, "utf-8")
					+ "&order=hot" + "&pn=0&rn=30&enc=utf-8";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		load = (ImageView) findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();

		mThreadload = new mThread("Load");
		mThreadload.start();

		reflashButton = (Button) findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);

		reflashButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(View.GONE);
			}
		});

		// The animation is started and stopped at once above; this listener restarts it on each
		// draw while it is not running.
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

	}

	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		public boolean onPreDraw() {
			// Returning true lets every draw proceed.
			if (!MainActivity.mad.isRunning()) {
				MainActivity.mad.start();
			}
			return true;
		}

	};

	/**
	 * Receives the result of mThread on the UI thread, which is where the views may be changed.
	 */
	private Handler animHandler = new Handler() {
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case SUCESS:
				load.clearAnimation();
				// The list views exist only in this layout, so initfaces_ok must run after
				// setContentView.
				setContentView(R.layout.music_bd_layout);
				initfaces_ok();

				// The list is filled through mUIHandler so that the adapter setup shares one path
				// with paging.
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility(View.VISIBLE);
				break;

			}
		}
	};

	private void initfaces_ok() {
		// Wires this activity as both the pull-down listener (onMore) and the row click listener.
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);

	}

	// 从服务器获取数据，将结果以字符串形式返回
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

	// 解析歌曲列表，将条目数据添加到一个list集合中
	private List<MusicInfList> parseJsonMulti_Theme(String strResult) {
		// NUM restarts at 1 on every call, so rows from later pages are numbered from 1 again. On
		// a JSON error the songs parsed before it are still returned.
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		try {
			JSONArray jsonObjs = new JSONObject(strResult)
					.getJSONArray("songlist");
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
		} catch (JSONException ex) {
			System.out.println("Jsons parse error !");
			ex.printStackTrace();
		}
		return list;
	}

	private void setAdapter(int flag) {
		mAdapter = new ListAdapter(this, flag, languageTypeList, mUIHandler);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * A parse error is caught inside parseJsonMulti_Theme, so it still reports SUCESS with a short
	 * or empty list. Only exceptions that escape, such as from the URL fetch, lead to NOTSUCESS.
	 */
	public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		}

		public void run() {

			try {

				String app = CreatUID.getMKVUrl(url, 3, "utf-8");
				// The field is replaced off the UI thread; the UI reads it only after the SUCESS
				// message is handled.
				languageTypeList = parseJsonMulti_Theme(app);
				Message msg = animHandler.obtainMessage();
				msg.what = SUCESS;
				animHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Clears any pending failure so that a retry leaves only one failure message
				// queued.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}

		}

	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter(0);
				// The pull-down view is told not to fetch more by itself.
				mPullDownView.enableAutoFetchMore(false, 1);
				mPullDownView.notifyDidLoad();
				break;
			case SHOW_WINDOWS:
				View v = (View) msg.obj;

				Bundle bdl = msg.getData();

				// The row position indexes languageTypeList directly, so rows and list entries
				// must stay in the same order.
				tmpList = languageTypeList.get(Integer.parseInt(bdl.get(
						"position").toString()));
				nsl = tmpList;

				getlists();

				aryShop = new String[mylists.size()];

				for (int i = 0; i < mylists.size(); i++) {
					aryShop[i] = mylists.get(i).getLISTNAME();
				}

				new AlertDialog.Builder(LanguageTypeContentActivity.this)
						.setTitle(getString(R.string.musicitem))
						.setItems(aryShop, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// Entries other than share and playnow are user lists whose IDs
								// come from the database.
								if (!"share"
										.equals(mylists.get(arg1).getLISTID())) {

									MusicList mul = new MusicList();
									if (!"playnow".equals(mylists.get(arg1)
											.getLISTID())) {
										mul.setLISTID(mylists.get(arg1)
												.getLISTID());
										mul.setALBUM(nsl.getAlbum());
										mul.setARTIST(nsl.getArtist());
										mul.setMUSIC_NAME(nsl.getName());
										mul.setMUSICID(nsl.getID());

										mlh.open();
										mlh.create_musiclist(mul);
										mlh.close();
										// List ID "0" is also added to the live playlist held by
										// MainActivity.pl, besides being stored.
										if ("0".equals(mylists.get(arg1)
												.getLISTID())) {
											MainActivity.pl.addmuisctolist(mul);
										}
										mAdapter.notifyDataSetChanged();
									} else {
										// Playing now goes through list "0", and then the video
										// player is opened.
										mul.setLISTID("0");
										mul.setALBUM(nsl.getAlbum());
										mul.setARTIST(nsl.getArtist());
										mul.setMUSIC_NAME(nsl.getName());
										mul.setMUSICID(nsl.getID());
										MainActivity.pl.playimmediatelyphone(mul);
										mAdapter.notifyDataSetChanged();

										Intent intent = new Intent(
												LanguageTypeContentActivity.this,
												VideoPlayerActivity.class);
										startActivity(intent);
									}

								} else {
									MusicList mul = new MusicList();
									// Sharing also uses list "0", then PrepareGotoTV sends it to
									// the TV.
									mul.setLISTID("0");
									mul.setALBUM(nsl.getAlbum());
									mul.setARTIST(nsl.getArtist());
									mul.setMUSIC_NAME(nsl.getName());
									mul.setMUSICID(nsl.getID());
									MainActivity.pl.playimmediatelytv(mul);
									
									PrepareGotoTV ptv=new PrepareGotoTV(LanguageTypeContentActivity.this);
									mAdapter.notifyDataSetChanged();
									ptv.send();
                                   
									
								}

							}

						}).show();

				break;

			case WHAT_DID_MORE:
				@SuppressWarnings("unchecked")
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				// A null list marks a failed or invalid fetch; the page number is stepped back so
				// that the next onMore asks for the same page again.
				if (moreData == null) {
					page--;
					mPullDownView.notifyDidMore();
					break;
				}
				for (int i = 0; i < moreData.size(); i++) {
					languageTypeList.add(moreData.get(i));
				}

				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				// A page is requested with rn=30, so any count other than 30 is taken as the last
				// page. An empty fetch gives the same message.
				if (moreData.size() != 30) {
					Toast.makeText(LanguageTypeContentActivity.this,
							getString(R.string.loadend), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		};
	};

	/**
	 * Builds mylists as share, playnow, then each user list with the "add to" prefix. For example,
	 * the database lists [A,B] become [A,B,share,playnow]. The loop for i=3 skips share; i=2
	 * copies B to 3; i=1 copies A to 2. That gives [A,B,A,B], and the two sets then give
	 * [share,playnow,A,B]. With no user lists the result is just [share,playnow].
	 */
	private void getlists() {
		mlh.open();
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
		// 用户列表加上前缀并后移两位，前两项留给分享和立即播放
		for (int i = mylists.size() - 1; i > 0; i--) {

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

	@Override
	protected void onNewIntent(Intent intent) {

		// Dropping getMoreThred makes any running GetMoreThread fail its this != getMoreThred
		// check and discard its result. Removing WHAT_DID_MORE drops results already queued.
		page = 0;
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		initfaces();
		super.onNewIntent(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is opened on mUIHandler rather than inline.
		Message msg = mUIHandler.obtainMessage(SHOW_WINDOWS);

		msg.obj = view;

		Bundle bundle = new Bundle();

		bundle.putInt("position", position);
		msg.setData(bundle);
		msg.sendToTarget();

	}

	// 滚动翻页回调方法
	@Override
	public void onMore() {

		// At most one page request runs at a time; a call made while a fetch is still running does
		// nothing.
		if (getMoreThred == null) {
			page++;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();

		} else if (!getMoreThred.isAlive()) {
			page++;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();

		}
	}

	class GetMoreThread extends Thread {
		private String page;

		public GetMoreThread(int page) {
			// Kept as text because it is only placed into the URL.
			this.page = page + "";
		}

		public void run() {
			String urlCmd = null;
			try {
				urlCmd = urlmore + userID + "&name="
						+ URLEncoder.encode(languageName, "utf-8") + "&order=hot"
						+ "&pn=" + page + "&rn=30&enc=utf-8";
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String tempStr = CreatUID.getMKVUrl(urlCmd, 3, "utf-8");
			List<MusicInfList> tempList = null;
			try {
				// Parsed once only to throw on a response that is not a JSON object with songlist.
				// That leaves tempList null so the handler can retry the page, because
				// parseJsonMulti_Theme would swallow the error and return an empty list.
				new JSONObject(tempStr).getJSONArray("songlist");
				tempList = parseJsonMulti_Theme(tempStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Results from a thread that has since been replaced are discarded.
			if (this != getMoreThred) {
				return;
			}
			Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	}

}
