/*
 * Shows one artist's songs fetched as JSON from a remote service, with pull-to-load-more paging
 * and a per-song action menu. mThread loads the first page behind a loading animation and reports
 * success or failure to animHandler, which either switches to the list layout or shows a retry
 * button. mUIHandler runs on the UI thread and handles three kinds of message: the first fill of
 * the adapter, appending pages delivered by GetMoreThread, and the dialog opened by a list click.
 * BdSongList backs the adapter, while page, allpage and havenotmore track paging;
 * parseJsonMulti_NewSong writes allpage and havenotmore from background threads.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于UI显示歌手歌曲
 */
public class MusicGsActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Message codes: SHOW_WINDOWS opens the song dialog; the other three select mUIHandler cases,
	 * and WHAT_DID_REFRESH has no case there.
	 */
	private static final int SHOW_WINDOWS = 200;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private SimpleAdapter mAdapter;
	private ListView mListView;
	private PullDownView mPullDownView;
	mThread mThreadload;
	/**
	 * Backing list of the adapter: mThread replaces it with the first page, and WHAT_DID_MORE
	 * appends later pages to it.
	 */
	List<MusicInfList> BdSongList = new ArrayList<MusicInfList>();

	String userID = null; // 用户ID
	String artist = null; // 歌手
	private boolean isneedrefresh = false;
	
	private ListView poplist;
	private PopupWindow popupWindow;
	
	private MyListHelper mlh;
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private PopAdapter pa = null;
	private MusicInfList nsl = null; 
	
	private GetMoreThread getMoreThred = null;
	/**
	 * page is the last page number requested (0 for the first load); allpage is total/30 from the
	 * latest response.
	 */
	private int page = 0;
	private int allpage = 0;
	/**
	 * srtUrl is the complete first-page URL; sUrl is the prefix GetMoreThread extends with user,
	 * name and page number.
	 */
	private String srtUrl = null;
	private String sUrl =  null;
	ImageView load = null;
	
	private String[] aryShop ;
	Button reflashButton = null;
	private  final  int SUCESS = 1;
	private final int NOTSUCESS = 2;
	private Handler animHandler = new Handler(){

		// Runs on the UI thread with mThread's outcome: on success it swaps in the list layout, on
		// failure it keeps the loading layout and offers a retry.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCESS:
				anim1.stop();
				load.clearAnimation();
				// Replacing the content view discards the loading views, so the list views must be
				// looked up again in initfaces_ok before any adapter message is handled.
				setContentView(R.layout.music_bd_layout);
				initfaces_ok();
				Message msgs = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msgs.obj = null;
				msgs.sendToTarget();
				break;
			case NOTSUCESS:
				anim1.stop();
				// The new background is not started here because anim1.stop() came first;
				// onPreDraw starts whatever AnimationDrawable is the current background on the
				// next draw.
				load.setBackgroundResource(R.anim.test);
				reflashButton.setVisibility(View.VISIBLE);
				break;
			default:
				
			}
		}
		
	};
	AnimationDrawable anim1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.music_bd_layout);
    	// Portrait is forced for every screen of this activity.
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	mlh = new MyListHelper(this);
    	initfaces();
    }
    
    /**
     * Resets to the loading layout and starts the first-page fetch; used both at creation and for
     * each new intent.
     */
    private void initfaces(){

    	setContentView(R.layout.loadmain);
    	
    	havenotmore = false;

		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);
		isneedrefresh =true;

		// The static ArtlistActivity.artist wins over the intent extra whenever the two differ, so
		// the name sent to the server is always the static one.
		artist = this.getIntent().getExtras().getString("artist");   //获取传过来的数据
		if(!artist.equals(ArtlistActivity.artist)){
			artist = ArtlistActivity.artist;
		}
		BdSongList = new ArrayList<MusicInfList>();
		sUrl = "http://tclmvservice.kuwo.cn/ksing.s?type=gs&user=";
		try {
			// Page 0 with 30 rows per page; the 30 must match the divisor used in
			// parseJsonMulti_NewSong.
			srtUrl = "http://tclmvservice.kuwo.cn/ksing.s?type=gs&user="+ userID 
					+ "&name=" + URLEncoder.encode(artist,"UTF-8")
					+ "&pn=" + 0 + "&rn=30"
					+ "&enc=utf-8";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
    	load = (ImageView)findViewById(R.id.ImageViewload);
		load.setBackgroundResource(R.anim.load);
		mThreadload = new mThread("Load");
		mThreadload.start();
		reflashButton = (Button)findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		// Retry starts a new load thread and restores the loading animation background; the button
		// stays hidden until another failure.
		reflashButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundResource(R.anim.load);
				reflashButton.setVisibility(View.GONE);
			}
			
		});
		
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);  
    }

	/**
	 * Called before each frame, so anim1 always refers to the current background and is restarted
	 * after the background changes; returning true lets drawing go on.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		public boolean onPreDraw() {
			Drawable ob1 = load.getBackground();
			anim1 = (AnimationDrawable) ob1;
			anim1.start();
			return true;
		};
	};
   
   
    
    /**
     * Builds the dialog entries: "share" first, "playnow" second, then each stored list prefixed
     * with the "add to" text.
     */
    private void getlists(){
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
		for(int i = mylists.size()-1; i > 0;i--){
			if(!mylists.get(i-1).getLISTID().equals("share")){
				mylists.get(i-1).setLISTNAME(getString(R.string.addto)+mylists.get(i-1).getLISTNAME());
				mylists.set(i+1, mylists.get(i-1));
			}
		}
		mylists.set(0, myl);
		mylists.set(1, playnow);
    }
    
    /**
     * Reopening for another artist resets paging and clears getMoreThred, so a fetch still running
     * sees it is no longer current and discards its result.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		page = 0;
		allpage = 0;
		getMoreThred = null;
		mUIHandler.removeMessages(WHAT_DID_MORE);
		initfaces();
		super.onNewIntent(intent);
	}
    
    private void initfaces_ok(){
    	mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		
		Message msgs = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
		msgs.obj = null;
		msgs.sendToTarget();
    }

	/**
	 * UI-thread handler that owns the list and pager state; background threads only post results
	 * to it.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter(0);
				// Automatic fetching is turned off, so more pages load only when the pager calls
				// onMore.
				mPullDownView.enableAutoFetchMore(false, 1);
				if(!havenotmore)
					mPullDownView.notifyDidLoad();
				break;

			case WHAT_DID_MORE:
				List<MusicInfList> moreData2 = (List<MusicInfList>) msg.obj;
				// A null page means the fetch or its JSON failed; page is rolled back so the next
				// onMore asks for the same page again.
				if (moreData2 == null) {
					page--;
					havenotmore = false;
					mPullDownView.notifyDidMore();
					break;
				}
				for (int i = 0; i < moreData2.size(); i++) {
					BdSongList.add(moreData2.get(i));
				}
				mAdapter.notifyDataSetChanged();
				if(!havenotmore)mPullDownView.notifyDidMore();
				break;
			case SHOW_WINDOWS:
				final View view=(View)msg.obj;
				Bundle bdl = msg.getData();
				// The position comes from the Bundle set in onItemClick, and nsl keeps that song
				// for the dialog callback.
				nsl = BdSongList.get(Integer.parseInt(bdl.get("position").toString()));

				getlists();
				aryShop = new String[mylists.size()];
				for(int i=0; i<mylists.size(); i++){
					aryShop[i] = mylists.get(i).getLISTNAME();
				}
				new AlertDialog.Builder(MusicGsActivity.this).setTitle(getString(R.string.musicitem)) 
			    .setItems(aryShop,new DialogInterface.OnClickListener() { 
			        public void onClick(DialogInterface dialog, int which) { 
			        	// "share" sends the song to the TV, "playnow" plays it on the phone, and
			        	// any other ID stores the song in that list in the database.
			        	if(!"share".equals(mylists.get(which).getLISTID())){
			        	MusicList mul = new MusicList();
			        	if(!"playnow".equals(mylists.get(which).getLISTID())){
			        		mul.setLISTID(mylists.get(which).getLISTID());
			        		mul.setALBUM(nsl.getAlbum());
				        	mul.setARTIST(nsl.getArtist());
				        	mul.setMUSIC_NAME(nsl.getName());
				        	mul.setMUSICID(nsl.getID());
				        	mlh.open();
							mlh.create_musiclist(mul);
							mlh.close();
							// List ID "0" is also mirrored into the live playlist held by
							// MainActivity.pl.
							if("0".equals(mylists.get(which).getLISTID())){
			        			MainActivity.pl.addmuisctolist(mul);
			        		}
							mAdapter.notifyDataSetChanged();
	
			        	}else{
				        	mul.setLISTID("0");
			        		mul.setALBUM(nsl.getAlbum());
				        	mul.setARTIST(nsl.getArtist());
				        	mul.setMUSIC_NAME(nsl.getName());
				        	mul.setMUSICID(nsl.getID());
							MainActivity.pl.playimmediatelyphone(mul);
							mAdapter.notifyDataSetChanged();
							
							Intent intent=new Intent(MusicGsActivity.this,VideoPlayerActivity.class);
				    		startActivity(intent);
							}
			        	}else{
				        	MusicList mul = new MusicList();
			        		mul.setLISTID("0");
			        		mul.setALBUM(nsl.getAlbum());
				        	mul.setARTIST(nsl.getArtist());
				        	mul.setMUSIC_NAME(nsl.getName());
				        	mul.setMUSICID(nsl.getID());
				        	MainActivity.pl.playimmediatelytv(mul);
							// The TV player is told to play first, then PrepareGotoTV sends the
							// request.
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
	
	/**
	 * Plain HTTP GET that returns the response body as text for status 200, and an empty string
	 * for other statuses or on I/O errors.
	 */
	private String connServerForResult(String strUrl) { // get请求 联网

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
	  * Turns one page of JSON into songs and updates the paging fields as a side effect. A
	  * JSONException returns the songs parsed so far; a non-numeric "total" throws
	  * NumberFormatException to the caller.
	  */
	 private List<MusicInfList> parseJsonMulti_NewSong(String strResult) {

			List<MusicInfList> list = new ArrayList<MusicInfList>();
			try {
				JSONObject jsonObjs1 = new JSONObject(strResult);
				float ftotal = Integer.parseInt(jsonObjs1.getString("total"))/30;
				// Integer division: total 75 gives allpage 2, so after page 0 the pages 1 and 2
				// can still be requested.
				allpage = Integer.parseInt(jsonObjs1.getString("total"))/30;
				if(ftotal>allpage){
					allpage++;
				}
				// With 30 or fewer songs everything arrived in the first page, and the pager is
				// never told a load finished.
				if(Integer.parseInt(jsonObjs1.getString("total"))<=30){
					havenotmore = true;
				}

				JSONArray jsonObjs = jsonObjs1.getJSONArray("songlist");

				for (int i = 0; i < jsonObjs.length(); i++) {

					MusicInfList bdl = new MusicInfList();
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					
					// Numbering restarts at 1 on every page because it uses the index within this
					// response.
					bdl.setNUM(i + 1);
					bdl.setID(jsonObj.getString("id"));
					bdl.setName(jsonObj.getString("name"));
					bdl.setAlbum(jsonObj.getString("album"));
					bdl.setArtist(jsonObj.getString("artist"));
					
					list.add(bdl);
				}
				return list;
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
				
			}
			return list;

		}
	 
	 /**
	  * Rebuilds the adapter over the current BdSongList; ListAdapter also gets mUIHandler so it
	  * can post messages back here.
	  */
	 private void setAdapter(int i) {
		 mAdapter = new ListAdapter(MusicGsActivity.this, i, BdSongList,mUIHandler);
		 mListView.setAdapter(mAdapter);
		
	 }

	/**
	 * Starts at most one page fetch at a time: only when no thread exists or the last one has
	 * finished, and only while page is below allpage. Reaching allpage sets havenotmore.
	 */
	@Override
	public void onMore() {
		if(getMoreThred == null){
			if(allpage>page){
				page++;
				if(page==allpage){havenotmore = true;}
				getMoreThred = new GetMoreThread(page);
				getMoreThred.start();
			}
		}else{
			if(!getMoreThred.isAlive()&&allpage>page){
				page++;
			if(page==allpage){havenotmore = true;}
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
			}
		}
	}

	
	
	/**
	 * Fetches one extra page off the UI thread and always posts WHAT_DID_MORE, with null when the
	 * response can't be used.
	 */
	class GetMoreThread extends Thread {
		
		private	String page = null;
		 public GetMoreThread(int page){
			 this.page = "" + page;
		 }
		 public void run()
	        {
			 try {
				 String urlCmd=sUrl+userID+"&name="+URLEncoder.encode(artist,"UTF-8")+"&pn="+page+"&rn="+30+"&enc=utf-8";
				 String result = CreatUID.getMKVUrl(urlCmd, 3,"utf-8");
				 // A thread replaced by onNewIntent (getMoreThred set to null or to a newer
				 // thread) exits without posting its result.
				 if (this != getMoreThred) {
					 return;
				 }
				 List<MusicInfList> mkinfos = null;
				 try {
					 // Checks that a "songlist" array exists first, so a response without it
					 // leaves mkinfos null instead of an empty list.
					 new JSONObject(result).getJSONArray("songlist");
					 mkinfos = parseJsonMulti_NewSong(result);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = mkinfos;
					msg.sendToTarget();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			 
	        }
	}
	
	 /**
	  * Passes the clicked row's position to mUIHandler, which opens the action dialog.
	  */
	 @Override
	 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		 Message msgs=mUIHandler.obtainMessage(SHOW_WINDOWS);
	    	msgs.obj=arg1;
	    	Bundle bundle=new Bundle();
	    	bundle.putInt("position", arg2);
	    	msgs.setData(bundle);
	    	msgs.sendToTarget();	    	
	 }
	 
	 /**
	  * First-page loader: fetches srtUrl, replaces BdSongList and reports SUCESS when at least one
	  * song came back, NOTSUCESS otherwise.
	  */
	 public class mThread extends Thread{

			public mThread(String name) {
				super(name);
			}
			public void run()
			{
				try{
					CreatUID getuid = new CreatUID();
					userID = getuid.CreatUserID(MusicGsActivity.this);
					String result = CreatUID.getMKVUrl(srtUrl,3,"utf-8");
					BdSongList = parseJsonMulti_NewSong(result);
					if(BdSongList.size()>0){
						Message msg = animHandler.obtainMessage();
						msg.what = SUCESS;
						animHandler.sendMessage(msg);
					}
					else{
						Message msg = animHandler.obtainMessage();
						msg.what = NOTSUCESS;
						animHandler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any pending failure message is dropped first, so a failure is queued once.
					animHandler.removeMessages(NOTSUCESS);
					Message msg = animHandler.obtainMessage();
					msg.what = NOTSUCESS;
					animHandler.sendMessage(msg);
				}
			}
		}

}
