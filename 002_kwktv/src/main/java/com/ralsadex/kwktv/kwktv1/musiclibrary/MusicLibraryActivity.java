/*
 * Shows the song-library screen inside the host MainActivity. A loading animation plays while a
 * background thread fetches the first page of 30 new songs, then the category buttons and a
 * pull-down list of those songs appear. mThread reports success or failure to animHandler, which
 * on success swaps in the real layout and asks mUIHandler to bind NewSongList. GetMoreThread
 * fetches later pages, and mUIHandler appends them to that same list. Tapping a row sends
 * SHOW_WINDOWS to mUIHandler, which offers share to TV, play now, or add to one of the user's
 * lists.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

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
 *@ClassName MusicLibraryActivity
 *@Description 曲库分类
 */
public class MusicLibraryActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	
	List<BDList> MusicLibraryList = new ArrayList<BDList>();  //BDList
	/**
	 * Backing data for the song list. mThread replaces it for page 0, and WHAT_DID_MORE only
	 * appends to it afterwards, so the row positions from onItemClick index straight into it.
	 */
	List<MusicInfList> NewSongList = new ArrayList<MusicInfList>();
	/**
	 * The last page fetcher. onMore starts a new one only when this is null or its thread has
	 * finished, so at most one page request runs at a time.
	 */
	private GetMoreThread getMoreThred = null;
	final int MAIN_ACTIVITY = 0;
	private PullDownView mPullDownView;
	private ListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Index of the last page requested. 0 is the page mThread loads, onMore increments it before
	 * each fetch, and a null result steps it back.
	 */
	private int page = 0;
	String userID = null;
	private MyListHelper mlh;
	private boolean isneedrefresh = false;
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	mThread mThreadload;
	
	private String[] aryShop;
	private PopupWindow popupWindow;
	private PopAdapter pa = null;
	private ListView poplist;
	private static final int SHOW_WINDOWS = 200;
	/**
	 * The song picked by the last row tap. It is set in SHOW_WINDOWS before the dialog opens, so
	 * the dialog's click listener reads the right song.
	 */
	private MusicInfList nsl = null;//选中MUSIC
	
	//加载动画
	ImageView load = null;
	Button reflashButton =null;
	/**
	 * what codes for mUIHandler, together with SHOW_WINDOWS (200).
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	
	
	/**
	 * what codes that mThread posts to animHandler; the values 1 and 2 are the case labels
	 * animHandler switches on.
	 */
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_library_layout);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initfaces at once replaces this layout with the loading layout, and music_library_layout
        // returns only after the first page has loaded.
        initfaces();
    }
	
	/**
	 * Shows the loading screen and starts mThread for page 0. The refresh button stays hidden
	 * until animHandler reports a failure, and then it restarts the same load.
	 */
	private void initfaces() {
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(MusicLibraryActivity.this);
		this.setContentView(R.layout.loadmain);
		load = (ImageView)this.findViewById(R.id.ImageViewload);
		
		load.setBackgroundDrawable(MainActivity.mad);
		// The shared drawable is started and stopped right away; the pre-draw listener registered
		// below starts it again whenever the view draws and it is not running.
		MainActivity.mad.start();
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();
		reflashButton = (Button)(this.findViewById(R.id.reflash));
		reflashButton.setVisibility((View.GONE));
		reflashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a new thread on every press, because a Thread that has finished cannot be
				// started again.
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility((View.GONE));
			}
		});
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}
	
	/**
	 * Must run after animHandler sets music_library_layout, because it looks up views that exist
	 * only in that layout. New songs is the current tab, so its button only gets the focused
	 * background and its click does nothing.
	 */
	private void initfaces_ok(){
		Button new_song_btn = (Button)findViewById(R.id.new_song);
		Button songers_btn = (Button)findViewById(R.id.songers);
		Button hot_btn = (Button)findViewById(R.id.hot);
		Button theme_btn = (Button)findViewById(R.id.theme);
		Button languageType_btn = (Button)findViewById(R.id.language_type);
		new_song_btn.setBackgroundResource(R.drawable.title_bar_fos);
		new_song_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		songers_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each category button replaces the body area of MainActivity with another
				// activity started under its own id and tag and registered through
				// MainActivity.addlist. Only the class and the id differ between the four
				// handlers.
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(MusicLibraryActivity.this, ArtistActivity.class);
				View view = MainActivity.group.getLocalActivityManager().startActivity("artist", intent).getDecorView();
				view.setTag("artist");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The child view's height is the display height minus 85 pixels; for example, a
				// height of 1280 gives 1195.
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		hot_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(MusicLibraryActivity.this, MusicHotActivity.class);
				View view = MainActivity.group.getLocalActivityManager().startActivity("hot", intent).getDecorView();
				view.setTag("hot");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		theme_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(MusicLibraryActivity.this, ThemeActivity.class);
				View view = MainActivity.group.getLocalActivityManager().startActivity("theme", intent).getDecorView();
				view.setTag("theme");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		
		languageType_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				Intent intent = new Intent(MusicLibraryActivity.this, LanguageTypeActivity.class);
				View view = MainActivity.group.getLocalActivityManager().startActivity("languagetype", intent).getDecorView();
				view.setTag("languagetype");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
		//下拉刷新LIST
		mlh = new MyListHelper(MusicLibraryActivity.this);
		// The activity is its own listener: onMore is called for the next page, and row taps go to
		// onItemClick.
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Builds the dialog choices: share and play now at indexes 0 and 1, then each user list from
	 * MyListHelper with the add-to prefix on its name. Both special entries are appended first so
	 * the list grows by two, then the loop walks backwards and copies each user list two slots to
	 * the right, skipping the share entry. For example, user lists [A,B] become [A,B,S,P], then
	 * [A,B,A',B'], and the two set calls make it [S,P,A',B'].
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
		// 用户歌单后移两位，前两位留给分享和立即播放
		for (int i=mylists.size()-1; i>0; i--){
			if (!(mylists.get(i-1).getLISTID().equals("share"))){
				mylists.get(i-1).setLISTNAME(getString(R.string.addto)+mylists.get(i-1).getLISTNAME());
				mylists.set(i+1, mylists.get(i-1));
			}
		}
		mylists.set(0, myl);
		mylists.set(1, playnow);
	}
	
	 /**
    * 得到网络接口返回的字符串
    * @param strUrl  请求的URL串
    */
   private String connServerForResult(String strUrl) {
       // Returns the response body only for HTTP 200. Any other status, or a protocol or I/O
       // failure, gives the empty string.
       HttpGet httpRequest = new HttpGet(strUrl);
       Log.v("zxs","URL=="+strUrl);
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
    * 解析由网络接口返回的字符串成对象
    * @param strResult 服务器返回的结果字符串
    * @return
    */
   private List<BDList> parseJsonMulti(String strResult) {
       
       // Reads the bdlist array into BDList items, and all five keys are required. A missing key
       // or malformed JSON stops the loop, and the method returns the items read up to that point.
       List<BDList> list = new ArrayList<BDList>();
       try {
           JSONObject json     = new JSONObject(strResult);
           JSONArray jsonObjs  = json.getJSONArray("bdlist");
           for (int i = 0; i < jsonObjs.length(); i++) 
           {
           	BDList bdl = new BDList();
               JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
               bdl.setID(jsonObj.getString("id"));
               bdl.setName(jsonObj.getString("name"));
               bdl.setPicURL(jsonObj.getString("pic"));
               bdl.setSmallPicURL(jsonObj.getString("smallpic"));
               bdl.setSubList(jsonObj.getString("sublist"));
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
    * 新歌HOT 解析由网络接口返回的字符串成对象
    * @param strResult 服务器返回的结果字符串
    * @return
    */
   private List<MusicInfList> parseJsonMulti_NewSong(String strResult) {
       
       // Follows the same partial-result rule as parseJsonMulti. NUM is the 1-based position
       // within this one response, so the first song of every page gets NUM 1.
       List<MusicInfList> list = new ArrayList<MusicInfList>();
       try {
           JSONObject json     = new JSONObject(strResult);
           JSONArray jsonObjs  = json.getJSONArray("songlist");
           for (int i = 0; i < jsonObjs.length(); i++) 
           {
           	MusicInfList bdl = new MusicInfList();
               JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
               bdl.setNUM(i+1);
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
	
	private void setAdapter(int what){
		
		// Called only for the first page; later pages reuse this adapter and call
		// notifyDataSetChanged on it.
		mAdapter = new ListAdapter(this,what,NewSongList,mUIHandler);
		    
		//显示
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Applies the outcome of mThread on the UI thread, since that thread cannot touch views.
	 */
	private Handler animHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 1:
				load.clearAnimation();
				// On success the loading layout is replaced and its views are wired up, and
				// binding the list is deferred to mUIHandler as WHAT_DID_LOAD_DATA.
				setContentView(R.layout.music_library_layout);
				initfaces_ok();
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg1.obj=null; 
				msg1.sendToTarget();	
				break;
			case 2:
				// On failure it shows the failure animation and the refresh button.
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility((View.VISIBLE));
				break;
			}
			
		}
	};
	
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:				
				setAdapter(WHAT_DID_LOAD_DATA);
				// 设置更多属性，还有上部分刷新
				mPullDownView.enableAutoFetchMore(false, 1);
				mPullDownView.notifyDidLoad();
				break;
		    case WHAT_DID_MORE:
		    	List<MusicInfList> moreData = (List<MusicInfList>)msg.obj;
		    	Log.v("lyr", "msg WHAT_DID_MORE");
		    	// obj is null when GetMoreThread failed. The page counter steps back so the next
		    	// pull asks for the same page again, and notifyDidMore still ends the pull state.
		    	if (moreData == null) {
		    		page--;
		    		mPullDownView.notifyDidMore();
		    		break;
		    	}
		    	NewSongList.addAll(moreData);
		    	Log.v("lyr", "NewSongList size is " + NewSongList.size());
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				// A full page has 30 songs, matching rn=30 in the request. Any other size,
				// including 0, is taken as the end and shows a toast; for example, 12 songs on
				// page 3 ends loading.
				if(moreData.size()!=30){
					Toast.makeText(MusicLibraryActivity.this, getString(R.string.loadend), 0).show();
				}
				break;
		    case SHOW_WINDOWS:
		    	
		    	View vw = (View)(msg.obj);
		    	Bundle bdl = msg.getData();
		    	// The position comes from the bundle built in onItemClick and indexes NewSongList
		    	// directly.
		    	nsl = NewSongList.get( Integer.parseInt(bdl.get("position").toString()) );
		    	
		    	// Rebuilt on every tap so the current user lists appear. aryShop keeps the names
		    	// in the same order, so the dialog's which also indexes mylists.
		    	getlists();
		    	aryShop = new String[mylists.size()];
		    	for (int i=0; i<mylists.size(); i++){
		    		aryShop[i] = mylists.get(i).getLISTNAME();
		    	}
		    	 new AlertDialog.Builder(MusicLibraryActivity.this)
					.setTitle(getString(R.string.musicitem))
					.setItems(aryShop, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The two special entries are recognized by LISTID, not by their
							// position.
							if ("share".equals(mylists.get(which).getLISTID())){
								// Share and play now both build the song with list id "0" and hand
								// it to MainActivity.pl; share then sends it through
								// PrepareGotoTV.
								MusicList mul = new MusicList();
								mul.setLISTID("0");
								mul.setALBUM(nsl.getAlbum());
								mul.setARTIST(nsl.getArtist());
								mul.setMUSIC_NAME(nsl.getName());
								mul.setMUSICID(nsl.getID());
								//执行分享
								MainActivity.pl.playimmediatelytv(mul);
								PrepareGotoTV ptv = new PrepareGotoTV(MusicLibraryActivity.this);
								mAdapter.notifyDataSetChanged();
								ptv.send();
								
							}else{
								MusicList mul = new MusicList();
								if ("playnow".equals(mylists.get(which).getLISTID())){
									mul.setLISTID("0");
									mul.setALBUM(nsl.getAlbum());
									mul.setARTIST(nsl.getArtist());
									mul.setMUSIC_NAME(nsl.getName());
									mul.setMUSICID(nsl.getID());
									//执行立即播放
									MainActivity.pl.playimmediatelyphone(mul);						
									mAdapter.notifyDataSetChanged();
									// Play now also opens the player screen.
									Intent intent = new Intent(MusicLibraryActivity.this,VideoPlayerActivity.class);
									startActivity(intent);
									
								}else{
									// Any other choice stores the song under the chosen list's id
									// through MyListHelper. When that id is "0", the song is also
									// passed to MainActivity.pl.addmuisctolist.
									mul.setLISTID(mylists.get(which).getLISTID());
									mul.setALBUM(nsl.getAlbum());
									mul.setARTIST(nsl.getArtist());
									mul.setMUSIC_NAME(nsl.getName());
									mul.setMUSICID(nsl.getID());
									//执行添加歌单里面
									mlh.open();
									mlh.create_musiclist(mul);
									mlh.close();
									if ("0".equals(mylists.get(which).getLISTID())){
										MainActivity.pl.addmuisctolist(mul);
									}
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}).show();
		    	
		    	break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Handled later by mUIHandler as SHOW_WINDOWS, with the row position in a bundle and the
		// row view in obj.
		Message msg = mUIHandler.obtainMessage(SHOW_WINDOWS);  
        msg.obj = view;   
        Bundle bundle = new Bundle();
    	bundle.putInt("position", position);
    	msg.setData(bundle);
        msg.sendToTarget();  
		
	}

	//新歌上拉刷新
	@Override
	public void onMore() {
		// Ignores the pull while an earlier fetch is still alive, and page advances only when a
		// thread is actually started.
		if(getMoreThred == null){
			++page;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
		}else if(getMoreThred != null && !getMoreThred.isAlive()){ 
			++page;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("lyr","MusicLibraryActivity");
		MainActivity.cleanTitleList();
		MainActivity.isShowRightButton(true,true,false);
		MainActivity.isShowBack(false);
		MainActivity.switchFlag =0;
		MainActivity.setTitle(getString(R.string.app_name));
	}
	
	
	 //加载新歌列表第一页
	public class mThread extends Thread {
		
		public mThread(String name){
			super(name);
		}
		
		/**
		 * Requests page 0 with 30 rows through CreatUID.getMKVUrl and replaces NewSongList with
		 * the result. A non-empty result posts SUCESS, while an empty one or any exception posts
		 * NOTSUCESS, so animHandler always gets an outcome.
		 */
		public void run() {
			try{ 		
				 CreatUID getuid = new CreatUID();
				 userID = getuid.CreatUserID(MusicLibraryActivity.this);
				 StringBuilder sBuilder = new StringBuilder();
				 sBuilder.append("http://music-api.example/ksing.s?type=bd&user=")
					.append(userID)
					.append("&id=5&pn=0&rn=30") ;
                 final String strUrl = sBuilder.toString();
                 String result = CreatUID.getMKVUrl(strUrl,3);
                 NewSongList = parseJsonMulti_NewSong(result);
                 if(NewSongList.size() > 0)
                 {
                	Message msg = animHandler.obtainMessage();
					msg.what = SUCESS;
					animHandler.sendMessage(msg); 
                 }
                 else
                 {
                	Message msg = animHandler.obtainMessage();
					msg.what = NOTSUCESS;
					animHandler.sendMessage(msg); 
                 }
                
			}catch(Exception e){
				e.printStackTrace();
				// Drops any NOTSUCESS already queued before posting a new one.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg); 
			}
		}
	}
	
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener(){
    @Override
     public boolean onPreDraw() {
          // Restarts the shared loading animation if it has stopped; returning true lets the frame
          // draw.
          if (!MainActivity.mad.isRunning()) {
             MainActivity.mad.start();
           }
        return true;
        }
	};
	
	/**
	 * View holder that PopAdapter stores on a recycled row's tag to keep its TextView.
	 */
	public static class PopHolder 
	{
		public TextView textView;
	}
	 
	 /**
	  * Fetches one page off the UI thread and always posts the result, even an empty list, to
	  * mUIHandler, which appends it; a failed fetch or parse posts null instead.
	  */
	 class GetMoreThread extends Thread {
		 
			/**
			 * The page index as text, ready to splice into the request URL.
			 */
			private String page;	  
			public GetMoreThread(int page) {
				this.page = page+"";
			}
			
	        public void run() {
		                String urlCmd = "http://music-api.example/ksing.s?type=bd&user="
							+ userID
							+ "&id=5&pn="+ page + "&rn=30";
				List<MusicInfList> tempList = null;
				try {
					String result = CreatUID.getMKVUrl(urlCmd,3);
					// Throws when the response is not JSON or has no songlist.
					// parseJsonMulti_NewSong would swallow that and return an empty list, which
					// counts as the end. With this check the thread posts null instead, and the
					// page is stepped back.
					new JSONObject(result).getJSONArray("songlist");
					tempList = parseJsonMulti_NewSong(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				 Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				 msg.obj=tempList; 
			     msg.sendToTarget();
			     Log.v("lyr", "onMore");
			}
		}
	
}
