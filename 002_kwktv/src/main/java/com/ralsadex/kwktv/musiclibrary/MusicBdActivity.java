/*
 * Shows one ranking's song list, chosen by hotid, which is fetched as JSON in pages of 30 rows.
 * From that list the user can add a song to a saved list, play it on the phone, or send it to the
 * TV. initfaces shows a loading screen and starts mThread for page 0. animHandler then swaps in
 * the list layout and asks mUIHandler to bind the adapter. Each pull for more runs GetMoreThread
 * for the next page, and mUIHandler appends that page only if its loadGen still matches; tapping a
 * row posts SHOW_WINDOWS, which builds a choice dialog from getlists.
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
import java.net.HttpURLConnection;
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

public class MusicBdActivity extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	// 表格部分功能实现部分
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
    
	/**
	 * Rows on screen: replaced by mThread on each load, extended by WHAT_DID_MORE, and set to null
	 * in onDestroy, which the WHAT_DID_MORE check relies on.
	 */
	private List<MusicInfList> BdSongList = new ArrayList<MusicInfList>();
	String userID = null;
	String hotid = null;
	/**
	 * Base URL for follow-up pages, completed in GetMoreThread with user, id and pn; srtUrl below
	 * is the full page-0 URL built in initfaces.
	 */
	String sUrl = null;
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	mThread mThreadload ;
	private MyListHelper myListHelper;
	
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private String[] aryShop;
	private PopupWindow popupWindow;
	private ListView poplist;
	private static final int SHOW_WINDOWS = 200;
	private PopAdapter popAdapter = null;
	private MusicInfList selectedSong = null;
	
	private GetMoreThread getMoreThred = null;
	/**
	 * Last page number requested. Page 0 comes from mThread, so the first onMore asks for pn=1,
	 * and a failed page is decremented back so it is asked for again.
	 */
	private int page = 0;
	/**
	 * Generation of the current load, bumped by each initfaces. GetMoreThread captures it, and
	 * mUIHandler drops results whose generation no longer matches, such as a page requested before
	 * onNewIntent reloaded.
	 */
	private int loadGen = 0;
	
	private String srtUrl = null;
	
	ImageView load = null;

	 Button reflashButton = null;
	 
	/**
	 * Message codes for animHandler, sent once by mThread per page-0 attempt.
	 */
	private final int SUCESS = 1;//读取数据成功
	private final int NOTSUCESS = 2;//读与取据失败
	
    LinearLayout linearLayout1;
    
	/**
	 * Handles the outcome of the page-0 load; on SUCESS the list layout must be set before
	 * initfaces_ok, because findViewById only finds views of the current content view.
	 */
	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				setContentView(R.layout.music_bd_layout);
				initfaces_ok();
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj = null;
				msg1.sendToTarget();
				break;
			case NOTSUCESS:
				// The refresh button reruns mThread with the same page-0 URL.
				reflashButton.setVisibility(Button.VISIBLE);
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced at once by the loading layout in initfaces; this layout returns once page 0 has
		// rows.
		setContentView(R.layout.music_bd_layout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Used by getlists and the dialog, which open and close it around each read or write.
		myListHelper = new MyListHelper(this);
       
		initfaces();
	}
	
	/**
	 * Starts a fresh load, from onCreate or onNewIntent: paging state is reset, loadGen is bumped
	 * and queued WHAT_DID_MORE messages are removed, so nothing from an earlier load lands in the
	 * new list.
	 */
	private void initfaces()
	{
		setContentView(R.layout.loadmain);
		
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);
		hotid = getIntent().getExtras().getString("hotid");
		// MusicHotActivity.hotid overrides the intent extra whenever the two differ.
		if (!hotid.equals(MusicHotActivity.hotid)) {
			hotid = MusicHotActivity.hotid;
		}
		Log.v("7","hotid=="+hotid);
		BdSongList = new ArrayList<MusicInfList>();
		page = 0;
		loadGen++;
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		sUrl = "http://tclmvservice.kuwo.cn/ksing.s?type=bd&enc=utf-8&user=";
		srtUrl = "http://tclmvservice.kuwo.cn/ksing.s?type=bd&user=";
		// Page 0 with 30 rows; follow-up pages use the same rn, so a page shorter than 30 marks
		// the end.
		srtUrl += userID +"&id=" + hotid + "&pn=0&rn=30";
		
		load = (ImageView)findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();
		
		reflashButton = (Button)findViewById(R.id.reflash);
		reflashButton.setVisibility(Button.GONE);
		reflashButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(Button.GONE);
			}
		});
		
		// Keeps the loading animation going while the image is drawn.
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);  
	
	}
	/**
	 * Fetches and parses page 0 off the main thread. An empty result counts as failure; so does a
	 * JSON error, because the parser swallows it and returns an empty list.
	 */
	public class mThread extends Thread {
		public mThread(String name){
			super(name);
		}
		public void run() {
			try {

				CreatUID getuid = new CreatUID();

				userID = getuid.CreatUserID(MusicBdActivity.this);

				String result = CreatUID.getMKVUrl(srtUrl, 3);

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
				// Removes any failure message still queued, so only one is pending.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs before each draw of the loading image: starts MainActivity.mad if it is not running,
	 * and returning true lets the frame draw.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
	{
		public boolean onPreDraw()
		{

			if(!MainActivity.mad.isRunning())
				MainActivity.mad.start();
			
			return true;
		}
	};
	/**
	 * Registers this activity for pull-down and item-click callbacks on the list inside
	 * music_bd_layout.
	 */
	private void initfaces_ok()
	{
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Builds the dialog options: share, then playnow, then the saved lists, each saved name
	 * prefixed with the addto string.
	 */
	private void getlists()
	{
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
		
		// Shifts saved lists two places right. With saved [A, B], after the adds the list is [A,
		// B, share, playnow]; i=3 skips share, i=2 copies B to 3 and i=1 copies A to 2, and the
		// two sets below give [share, playnow, A, B]. With none saved, the result is [share,
		// playnow].
		for(int i=mylists.size()-1; i>0 ;i--)
		{
			if(!mylists.get(i-1).getLISTID().equals("share"))
			{
				mylists.get(i-1).setLISTNAME(getString(R.string.addto)+mylists.get(i-1).getLISTNAME());
			    mylists.set(i+1, mylists.get(i-1));	
			}
		}
		mylists.set(0, myl);
		mylists.set(1, playnow);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("7","onNewIntent");
		initfaces();
		super.onNewIntent(intent);
	}
	
	/**
	 * Returns the body of a 200 response, otherwise an empty string; protocol and I/O errors are
	 * printed and also yield "".
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		Log.v("netlog", "URL==" + strUrl);
		String strResult = "";
		try {
			// HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			// 获得HttpResponse对象
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				// 取得返回的数据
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
	 * Reads "result" and the "songlist" array of {id, name, album, artist} into rows, where NUM is
	 * the 1-based position within this response. On a JSON error it logs and returns the rows read
	 * so far; it never returns null.
	 */
	private List<MusicInfList> parseJsonMulti_NewSong(String strResult) {
		
		List<MusicInfList> list = new ArrayList<MusicInfList>();
		Log.v("6","strResult==="+strResult);
		try {
			 JSONObject jsonObjs1 = new JSONObject(strResult);
			 Log.v("6","result=="+jsonObjs1.getString("result"));
			 JSONArray jsonObjs = jsonObjs1.getJSONArray("songlist");
			 for (int i = 0; i < jsonObjs.length(); i++) {
				 MusicInfList bdl = new MusicInfList();
				 JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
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
	
	
	/**
	 * Binds a new ListAdapter over BdSongList, handing it mUIHandler; only called when page 0
	 * arrives.
	 */
	private void setAdapter(int i ) { 

		mAdapter = new ListAdapter(MusicBdActivity.this,i,BdSongList,mUIHandler);

		mListView.setAdapter(mAdapter);
	}
	@Override
	public void onMore() {
		
		if(getMoreThred == null){
			page ++;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
		} else if(!getMoreThred.isAlive()){
			page ++;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
		}
		
	}
	class GetMoreThread extends Thread{
		private String page;
		/**
		 * Set when the thread is created, so a load restarted afterwards makes this result stale.
		 */
		private int gen = loadGen;
		public GetMoreThread(int page){
			this.page = "" + page;
			Log.v("pagelog", "this page is " + page);
		}
		
		public void run(){

			String urlCmd = "";
			urlCmd = sUrl + userID +"&id=" + hotid
				+ "&pn=" + page + "&rn=" + 30;
			Log.v("6",urlCmd);
			List<MusicInfList> tempList = null;
			try {
				String result = CreatUID.getMKVUrl(urlCmd, 3, "utf-8");
				// Throws when the body is not JSON or lacks songlist, leaving tempList null.
				// Without this line the parser would swallow the error and return an empty list,
				// which would be appended as a final page.
				new JSONObject(result).getJSONArray("songlist");
				tempList = parseJsonMulti_NewSong(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reports even on failure (obj null), so mUIHandler can roll page back and end the
			// pull-down's loading state.
			Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
			msg.obj = tempList;
			msg.arg1 = gen;
			msg.sendToTarget();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as the index into BdSongList.
		Message msg = mUIHandler.obtainMessage(SHOW_WINDOWS);
		msg.obj = view;
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				Log.v("pagelog","handleMessage："+hotid);
				setAdapter(0);
				mPullDownView.enableAutoFetchMore(false, 1);
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_MORE:
				// Skips stale or late results: a generation mismatch means initfaces ran after the
				// request, and a null list or adapter means onDestroy ran.
				if (msg.arg1 != loadGen || BdSongList == null || mAdapter == null) {
					break;
				}
				List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
				if (moreData == null) {
					// Steps back so the next pull requests the same pn again.
					page--;
					mPullDownView.notifyDidMore();
					break;
				}
				BdSongList.addAll(moreData);
				Log.v("pagelog", "MusicBdActivity size is " + BdSongList.size());
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				// A short page, e.g. 12 rows, means the server has no further page, so the user is
				// told loading has ended.
				if(moreData.size() != 30){
					Toast.makeText(MusicBdActivity.this, getString(R.string.loadend), Toast.LENGTH_SHORT).show();
				}
				break;
			case SHOW_WINDOWS:
				View obj = (View) msg.obj;
				Bundle bdl = msg.getData();
				// Kept in selectedSong for the dialog callback below.
				selectedSong = BdSongList.get(Integer.parseInt(bdl.get("position").toString()));
				
				getlists();//获得列表
				
				// Labels follow mylists order, so which in the click maps straight to
				// mylists.get(which).
				aryShop = new String[mylists.size()];
				for(int i=0; i<mylists.size();i++)
				{
					aryShop[i] = mylists.get(i).getLISTNAME();
				}
				
				   new AlertDialog.Builder(MusicBdActivity.this)
					.setTitle(getString(R.string.musicitem))
					.setItems(aryShop, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						// A saved list stores the song in the database, and also gives it to
						// MainActivity.pl when the id is "0"; playnow plays on the phone and opens
						// VideoPlayerActivity; share plays through the TV path and sends with
						// PrepareGotoTV.
						if(!"share".equals(mylists.get(which).getLISTID()))
						{
							MusicList mul = new MusicList();  
							
							if(!"playnow".equals(mylists.get(which).getLISTID()))
							{
						        mul.setLISTID(mylists.get(which).getLISTID());
								mul.setALBUM(selectedSong.getAlbum());
								mul.setARTIST(selectedSong.getArtist());
								mul.setMUSIC_NAME(selectedSong.getName());
								mul.setMUSICID(selectedSong.getID());
							
								myListHelper.open();
								myListHelper.create_musiclist(mul);
								myListHelper.close();
							
								if("0".equals(mylists.get(which).getLISTID()))
								MainActivity.pl.addmuisctolist(mul);
								
								mAdapter.notifyDataSetChanged();
							}
							else
							{
								mul.setLISTID("0");
								mul.setALBUM(selectedSong.getAlbum());
								mul.setARTIST(selectedSong.getArtist());
								mul.setMUSIC_NAME(selectedSong.getName());
								mul.setMUSICID(selectedSong.getID());
								Log.v("playlog","Playing now music name is " + selectedSong.getName());
								MainActivity.pl.playimmediatelyphone(mul);
								
								mAdapter.notifyDataSetChanged();
								
							    Intent intent = new Intent(MusicBdActivity.this, VideoPlayerActivity.class);
							    startActivity(intent);
							}
						}
						else
						{
							MusicList mul = new MusicList();
							mul.setLISTID("0");
							mul.setALBUM(selectedSong.getAlbum());
							mul.setARTIST(selectedSong.getArtist());
							mul.setMUSIC_NAME(selectedSong.getName());
							mul.setMUSICID(selectedSong.getID());
							
							MainActivity.pl.playimmediatelytv(mul);
							PrepareGotoTV ptv = new PrepareGotoTV(MusicBdActivity.this);	
							
							mAdapter.notifyDataSetChanged();
							
							ptv.send();
						}
					}
				}).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * BdSongList and mylists are set to null here, so a fetch thread whose message arrives after
	 * destroy is ignored by the handler.
	 */
	@Override
	protected void onDestroy() {
		Log.v("7","onDestroy bd一次");
		BdSongList.clear();
		BdSongList = null;
		mAdapter = null;
		mylists.clear();
		mylists = null;
		System.gc();//强制系统释放内存
		super.onDestroy();
	}

}
