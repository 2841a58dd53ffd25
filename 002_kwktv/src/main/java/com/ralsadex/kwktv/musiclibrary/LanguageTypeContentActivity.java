/*
 * Shows one language's song list, fetched as JSON from a web service and paged by pulling the list
 * for more. initfaces shows a loading layout and starts mThread, which downloads page 0 and posts
 * SUCESS or NOTSUCESS to animHandler. On success the list layout is swapped in and
 * WHAT_DID_LOAD_DATA makes mUIHandler bind the adapter. onMore starts a GetMoreThread for the next
 * page, whose result comes back as WHAT_DID_MORE and is appended to languageTypeList. Tapping a
 * row posts SHOW_WINDOWS, which opens a dialog that sends the song to the TV, the phone player or
 * a stored list; languageTypeList, page and getMoreThred are shared by the threads and handlers.
 */
package com.ralsadex.kwktv.musiclibrary;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageTypeContentActivity extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	private static final int SHOW_WINDOWS = 200;
	 String userID=null;
	 String languageName=null;
	private String[] aryShop;
	private MusicInfList tmpList;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	private PullDownView mPullDownView;
	private MusicInfList selectedMusic;
	private MyListHelper myListHelper;
	private PopupWindow popupWindow;
	private ListView poplist;
	mThread mThreadload;
	private String url = null;
	private String urlmore = null;
	private GetMoreThread getMoreThred = null;
	/**
	 * Number of the last page requested: onMore raises it before a fetch, and a failed fetch (null
	 * WHAT_DID_MORE) lowers it again so the same page is asked for next time.
	 */
	private int page = 0;
	private boolean isNeedRefresh = false;
	/**
	 * Replaced as a whole by mThread, then grown by WHAT_DID_MORE; row positions from onItemClick
	 * index straight into it.
	 */
	private List<MusicInfList> languageTypeList = new ArrayList<MusicInfList>();
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private PopAdapter popAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_bd_layout);
		myListHelper = new MyListHelper(this);
		// initfaces at once replaces this layout with the loading layout; the list layout returns
		// only after a successful load.
		initfaces();
	}
	
		ImageView load = null;
		Button reflashButton = null;
		private final int SUCESS = 1;
		private final int NOTSUCESS = 2;
		
		private void initfaces(){
			
			setContentView(R.layout.loadmain);
			CreatUID getuid = new CreatUID();
			userID = getuid.CreatUserID(this);
			isNeedRefresh = true;
			
			languageName = this.getIntent().getExtras().getString("language_name");
			// When the intent extra and LanguageTypeActivity.language_name differ, the static
			// value wins.
			if(!languageName.equals(LanguageTypeActivity.language_name)){
				languageName = LanguageTypeActivity.language_name;
			}
			urlmore = "http://musicservice.example/ksing.s?type=yz&user=";
			
			url = "http://musicservice.example/ksing.s?type=yz&user=";
			
			// First request asks for page 0 with 30 hot songs, the name URL-encoded as UTF-8; if
			// encoding throws, url keeps only the bare prefix.
			try {
				url = url + userID + "&name=" + URLEncoder.encode(languageName, "utf-8")
				+ "&order=hot" + "&pn=0" + "&rn=30" + "&enc=utf-8";
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
				
					//UI模块加载反馈
					load = (ImageView)findViewById(R.id.ImageViewload);
					load.setBackgroundDrawable(MainActivity.mad);
					MainActivity.mad.start();
					MainActivity.mad.stop();
					// Starts the first download; its outcome reaches animHandler as SUCESS or
					// NOTSUCESS.
					mThreadload = new mThread("Load");
					mThreadload.start();
					reflashButton=(Button) findViewById(R.id.reflash);
					reflashButton.setVisibility(View.GONE);
					// The refresh button stays hidden until a load fails; pressing it starts a new
					// load thread and puts the loading animation back.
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
					//绘制前确保加载动画在运行
					load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
				
		}
		
		/** UIHandler */
		private Handler animHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				
				// Created as a field with the default Handler constructor, so it runs on the
				// thread that built the activity, where views may be touched.
				switch(msg.what)
				{
				case SUCESS:
					load.clearAnimation();
					
					// The layout swap must come before initfaces_ok, which looks up pull_down_view
					// in the new layout; the adapter is bound only afterwards through
					// WHAT_DID_LOAD_DATA.
					LanguageTypeContentActivity.this.setContentView(R.layout.music_bd_layout);
					initfaces_ok();
					
					Message msgs = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msgs.obj = null;
					msgs.sendToTarget();
					break;
				case NOTSUCESS:
					
					// Failure shows the failure animation and reveals the refresh button for a
					// retry.
					load.setBackgroundDrawable(MainActivity.madfail);
					MainActivity.madfail.start();
					MainActivity.madfail.stop();
					reflashButton.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		
    	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
		{
			
			@Override
			public boolean onPreDraw()
			{
				if(!MainActivity.mad.isRunning())
					MainActivity.mad.start();
				// Returning true lets the current draw go ahead.
				return true;
			}
		};
		
		/**
		 * 加载成功后初始化列表界面
		 */
		private void initfaces_ok()
		{
					mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
					mPullDownView.setOnPullDownListener(this);
					mListView = mPullDownView.getListView();
					mListView.setOnItemClickListener(this);
		}

		/**
		 * Returns the body only for HTTP 200; other statuses and exceptions give an empty string.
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
	public class mThread extends Thread
	{
		public mThread(String name){
			super(name);
		}
		public void run()
		{
			
			try
			{
				String gotxml = CreatUID.getMKVUrl(url, 3, "utf-8");
				// parseJsonMulti_Theme handles its own JSON errors, so a malformed reply still
				// leads to SUCESS, with a shorter or empty list.
				languageTypeList = parseJsonMulti_Theme(gotxml);
				
				Message msg = animHandler.obtainMessage();
				msg.what = SUCESS;
				animHandler.sendMessage(msg);//发送成功的消息
				
			}catch (Exception e)
			{
				e.printStackTrace();
				// Drops any failure message still queued so a single NOTSUCESS is handled per
				// failure.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Builds one MusicInfList per entry of the songlist array. NUM is a 1-based index within this
	 * reply, so a reply of three songs gets 1, 2, 3 and each page starts at 1 again. On a JSON
	 * error the entries parsed so far (possibly none) are returned.
	 */
	private List<MusicInfList> parseJsonMulti_Theme(String strResult) {
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		try {
			JSONObject jsonMultiObjs = new JSONObject(strResult);
			JSONArray jsonObjs = jsonMultiObjs.getJSONArray("songlist");
			for (int i = 0; i < jsonObjs.length(); i++) {
				MusicInfList bdl = new MusicInfList();
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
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
	
	private void setAdapter(int i) {
		
		// The adapter is given the current languageTypeList and mUIHandler.
		mAdapter = new ListAdapter(this, i,languageTypeList,mUIHandler);
		mListView.setAdapter(mAdapter);
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter(0);
				mPullDownView.enableAutoFetchMore(false, 1);
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_MORE:
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				// Null means the fetch or its JSON check threw; the page is rolled back so the
				// next pull retries it.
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
				// A page shorter than the requested 30 (for example 12 songs) is taken as the end
				// and a toast says so.
				if(moreData.size()!=30){
					Toast mToast = Toast.makeText(LanguageTypeContentActivity.this,
					LanguageTypeContentActivity.this.getString(R.string.loadend),
					Toast.LENGTH_SHORT);
					mToast.show();
				}
					
				break;
			case SHOW_WINDOWS:

				View obj = (View) msg.obj;
				Bundle bdl = msg.getData();
				// The row position saved by onItemClick selects the song from languageTypeList.
				tmpList = languageTypeList.get(Integer.parseInt(bdl
						.get("position").toString()));
				selectedMusic = tmpList;
				getlists();
				// aryShop keeps the order of mylists, so the dialog index which maps to
				// mylists.get(which).
				aryShop = new String[mylists.size()];
				for (int i = 0; i < mylists.size(); i++) {
					aryShop[i] = mylists.get(i).getLISTNAME();
				}
				//添加到我的列表对话框
				new AlertDialog.Builder(LanguageTypeContentActivity.this)
						.setTitle(getString(R.string.musicitem))
						.setItems(aryShop, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// "share" queues the song on the TV player and sends it with
								// PrepareGotoTV.
								if ("share".equals(mylists.get(which).getLISTID())) {
									MusicList mul = new MusicList();
									mul.setLISTID("0");
									mul.setALBUM(selectedMusic.getAlbum());
									mul.setARTIST(selectedMusic.getArtist());
									mul.setMUSIC_NAME(selectedMusic.getName());
									mul.setMUSICID(selectedMusic.getID());

									MainActivity.pl.playimmediatelytv(mul);
									PrepareGotoTV ptv = new PrepareGotoTV(
											LanguageTypeContentActivity.this);

									mAdapter.notifyDataSetChanged();

									ptv.send();

								} else {
									MusicList mul = new MusicList();
									// "playnow" plays the song on the phone and opens
									// VideoPlayerActivity.
									if ("playnow".equals(mylists.get(
											which).getLISTID())) {
										mul.setLISTID("0");
										mul.setALBUM(selectedMusic.getAlbum());
										mul
												.setARTIST(selectedMusic
														.getArtist());
										mul.setMUSIC_NAME(selectedMusic
												.getName());
										mul.setMUSICID(selectedMusic.getID());
										MainActivity.pl.playimmediatelyphone(mul);

										mAdapter.notifyDataSetChanged();
										Intent intent = new Intent(
												LanguageTypeContentActivity.this,
												VideoPlayerActivity.class);
										startActivity(intent);
									} else {
										// Any other entry is a stored list: the song is saved
										// under its id, and list "0" also gets it added to
										// MainActivity.pl.
										mul.setLISTID(mylists.get(
												which).getLISTID());
										mul.setALBUM(selectedMusic.getAlbum());
										mul
												.setARTIST(selectedMusic
														.getArtist());
										mul.setMUSIC_NAME(selectedMusic
												.getName());
										mul.setMUSICID(selectedMusic.getID());

										myListHelper.open();
										
										myListHelper.create_musiclist(mul);

										myListHelper.close();
										if ("0".equals(mylists.get(which)
												.getLISTID()))
											MainActivity.pl
													.addmuisctolist(mul);

										mAdapter.notifyDataSetChanged();
									}
								}

							}
						}).show();
				break;
			}
		};
	};
	
	/**
	 * Builds the dialog entries: share and play-now first, then each stored list with the addto
	 * prefix. Trace with stored lists A, B: after the adds [A, B, share, playnow]; i=3 skips
	 * share; i=2 renames B and writes it to index 3; i=1 renames A and writes it to index 2; the
	 * two final sets give [share, playnow, addto A, addto B]. With no stored lists the loop only
	 * sees share and the result is [share, playnow].
	 */
	private void getlists() {
		myListHelper.open();
		mylists = myListHelper.getMyLists_nohave_2();
		myListHelper.close();
		MyList myl = new MyList();
		myl.setLISTID("share");
		myl.setLISTNAME(getString(R.string.sharetotv));
		MyList playnow =new MyList();
		playnow.setLISTID("playnow");
		playnow.setLISTNAME(getString(R.string.playnow));
		mylists.add(myl);
		mylists.add(playnow);
		
		for (int i = mylists.size() - 1; i > 0; i--) {

			if (!mylists.get(i - 1).getLISTID().equals("share")) {
				mylists.get(i - 1).setLISTNAME(getString(R.string.addto)+ mylists.get(i - 1).getLISTNAME());
				mylists.set(i + 1, mylists.get(i - 1));
			}
		}

		mylists.set(0, myl);
		mylists.set(1, playnow);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Clearing getMoreThred makes a still-running GetMoreThread fail its identity check and
		// drop its result, and pending WHAT_DID_MORE messages are removed, so the old language's
		// pages cannot be appended to the new list.
		page = 0;
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		initfaces();
		super.onNewIntent(intent);
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position travels in the bundle; SHOW_WINDOWS reads it back to pick the song.
		Message msg = mUIHandler.obtainMessage(SHOW_WINDOWS);
		msg.obj = arg1;
		Bundle bundle = new Bundle();
		bundle.putInt("position", arg2);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	public void onMore() {
		// Only one page fetch runs at a time; pulls made while a thread is alive are ignored and
		// page stays as it is.
		if (getMoreThred == null) {
			page++;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
		} else {
			if (!getMoreThred.isAlive()) {
				page++;
				getMoreThred = new GetMoreThread(page);
				getMoreThred.start();
			}
		}
	}

	class GetMoreThread extends Thread {
		private String page;

		public GetMoreThread(int page) {
			// Kept as a string so it can go straight into the pn parameter.
			this.page = page + "";
		}

		@Override
		public void run() {
			String urlCmd = null;
			
			try {
				urlCmd = urlmore + userID
				+ "&name=" + URLEncoder.encode(languageName, "utf-8")
				+ "&order=hot"
				+"&pn=" + page
				+ "&rn=30"
				+ "&enc=utf-8";
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			List<MusicInfList> tempList = null;
			try {
				String result = CreatUID.getMKVUrl(urlCmd,3,"utf-8");
				// Parsed once here so a reply without a songlist throws, leaving tempList null and
				// rolling back the page; parseJsonMulti_Theme alone would swallow that error.
				new JSONObject(result).getJSONArray("songlist");
				tempList = parseJsonMulti_Theme(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A thread no longer referenced by getMoreThred (after onNewIntent) drops its result.
			if (this != getMoreThred) {
				return;
			}
			Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
			msg.obj = tempList;
			msg.sendToTarget();
		}
	}
}
