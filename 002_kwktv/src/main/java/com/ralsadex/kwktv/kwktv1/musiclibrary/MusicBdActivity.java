/*
 * Shows a song chart, chosen by the "hotid" extra, fetched from a web service in pages of 30, and
 * lets the user act on a tapped song. initfaces shows a loading layout and starts mThread, which
 * fetches page 0 into BdSongList and reports to animHandler; on success animHandler swaps in the
 * list layout and posts to mUIHandler, which attaches the adapter. Pulling for more starts a
 * GetMoreThread, whose result mUIHandler appends only if its generation stamp still equals
 * loadGen. A tap posts SHOW_WINDOWS, whose dialog lets the user add the song to a saved list, play
 * it on the phone, or send it to the TV.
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBdActivity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener{
	LinearLayout linearLayout1;// 列表项
	/**
	 * Written by mThread on a background thread, appended to by mUIHandler on the UI thread, and
	 * set to null in onDestroy; WHAT_DID_MORE checks for null before using it.
	 */
	private List<MusicInfList> BdSongList = new ArrayList<MusicInfList>();
	
	private SimpleAdapter mAdapter;
	private PullDownView mPullDownView;
	private ListView mListView;


    String userID = null;
    String sUrl = null;

    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_MORE = 1;
	
	
	mThread mThreadload;
	private MyListHelper myListHelper;
    

    private PopupWindow popupWindow;
     
   
    private ListView poplist;
    private ArrayList<MyList> mylists = new ArrayList<MyList>();
    private PopAdapter popAdapter = null; 
    
    private MusicInfList selectedSong = null;
    private String[] aryShop;
    
    private GetMoreThread getMoreThred = null;
    
    /**
     * Index of the last page requested; page 0 comes from srtUrl, onMore increments before each
     * fetch, and a failed fetch decrements it so the same page is asked for again.
     */
    private int page = 0;
    /**
     * Generation counter bumped by each initfaces call; GetMoreThread copies it at construction so
     * results from a load that has since been restarted are dropped.
     */
    private int loadGen = 0;
    private String srtUrl = null;
    
    ImageView load = null;
    Button reflashButton = null;

    /**
     * These values must stay equal to the case labels 1 and 2 in animHandler, which switches on
     * them as literals.
     */
    private final int SUCESS = 1;
    private final int NOTSUCESS = 2;
	

	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// Success: replace the loading screen with the list layout, wire the pull-down view,
			// then let mUIHandler build the adapter from the BdSongList that mThread has already
			// filled.
			case 1:
				setContentView(R.layout.music_bd_layout);
				initfaces_ok();
				
		        Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                msg1.obj = null;
                msg1.sendToTarget();
				
				break;
			case 2:
				 // Failure or empty result: reveal the refresh button and switch the loading image
				 // to the failure animation.
				 reflashButton.setVisibility(View.VISIBLE);
		         load.setBackgroundDrawable(MainActivity.madfail);
		         MainActivity.madfail.start();
		         MainActivity.madfail.stop();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_bd_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		myListHelper=new MyListHelper(this);
		
		initfaces();
	}
	
	String hotid = null;
	private void initfaces(){
		// Resets all paging state so a new intent starts a fresh load: clears the list, returns to
		// page 0, bumps loadGen and discards queued WHAT_DID_MORE messages.
		setContentView(R.layout.loadmain);
		
		CreatUID getuid = new CreatUID();
	    userID = getuid.CreatUserID(this);
	    hotid = getIntent().getExtras().getString("hotid");
	    // The static MusicHotActivity.hotid wins over the intent extra whenever the two differ.
	    if(!hotid.equals(MusicHotActivity.hotid)){
	    	hotid = MusicHotActivity.hotid;
	    }
	    Log.v("7", "hotid=="+hotid);
	    
	    BdSongList = new ArrayList<MusicInfList>();
	    page = 0;
	    loadGen++;
	    getMoreThred = null;
	    mUIHandler.removeMessages(WHAT_DID_MORE);
		sUrl = "http://songservice.example/ksing.s?type=bd&enc=utf-8&user=";
		srtUrl = "http://songservice.example/ksing.s?type=bd&user=";
		// The first page uses pn=0 and rn=30; GetMoreThread asks for later pages with the same row
		// count through sUrl, which also carries enc=utf-8.
		srtUrl = srtUrl + userID + "&id=" + hotid + "&pn=0"+"&rn=30";
		
		load = (ImageView)findViewById(R.id.ImageViewload);
		        load.setBackgroundDrawable(MainActivity.mad);
		        // Since the animation is stopped right after it starts, the pre-draw listener
		        // added below is what restarts it once the image is drawn.
		        MainActivity.mad.start();
		        MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();
		
		reflashButton = (Button)findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		reflashButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries the first-page load with the same srtUrl and restores the loading
				// animation.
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
	
	/**
	 * Starts the loading animation whenever a draw pass finds it stopped; returning true lets
	 * every draw go ahead.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener=new ViewTreeObserver.OnPreDrawListener()
	{
	    @Override
	    public boolean onPreDraw()
	    {
	         if(MainActivity.mad.isRunning() == false){
	        	 MainActivity.mad.start();
	         }
		return true;
	    }
	};
	
	private void initfaces_ok(){
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	}
	

	
	//枚举列表菜单
	private void getlists(){
		// Builds the dialog entries: a "share" entry first, "playnow" second, then each stored
		// list from the database with its name prefixed by the addto string.
		myListHelper.open();
		mylists=myListHelper.getMyLists_nohave();
		myListHelper.close();
		
		//加入特殊项（分享）
		MyList myl=new MyList();
		myl.setLISTID("share");
		myl.setLISTNAME(getString(R.string.sharetotv));
		
		MyList playnow=new MyList();
		playnow.setLISTID("playnow");
		playnow.setLISTNAME(getString(R.string.playnow));
		
		mylists.add(myl);
		mylists.add(playnow);
		
		// Shifts the stored lists two places right from the back. With stored lists [A,B] the list
		// is [A,B,share,playnow]; i=3 skips share, i=2 copies B to index 3, i=1 copies A to index
		// 2, giving [A,B,A,B] before the two special entries overwrite indexes 0 and 1.
		for(int i=mylists.size()-1;i>0;i--){
			if(!(mylists.get(i-1).getLISTID().equals("share")))
			{
				mylists.get(i-1).setLISTNAME(getString(R.string.addto)+mylists.get(i-1).getLISTNAME());
			    mylists.set(i+1,mylists.get(i-1));
			}  
		}
		// Overwrites the two stale copies at the front; with no stored lists this just rewrites
		// [share,playnow] in place.
		mylists.set(0,myl);
		mylists.set(1,playnow);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("7", "onNewIntent");
		// Reloads the chart in place when the activity is reused for a new intent.
		initfaces();
		super.onNewIntent(intent);
	}
	
	/**
	 * Returns the response body only for HTTP 200; any other status, or a protocol or I/O
	 * exception, yields an empty string.
	 */
	private String connServerForResult(String strUrl) {
    	HttpGet httpRequest = new HttpGet(strUrl);
    	    	
		Log.v("httpconn", "URL=="+strUrl);
		  	
    	String strResult = "";
		try {
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获取返回的数据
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
	 * Reads the "songlist" array into MusicInfList objects. A missing "result" or "songlist" key,
	 * or any bad field, is caught and returns whatever was parsed before the error, possibly an
	 * empty list.
	 */
	private List<MusicInfList> parseJsonMulti_NewSong(String strResult) {
		List<MusicInfList> list = new ArrayList<MusicInfList>();
	    try {
	    	Log.v("6", "strResult==="+strResult);
	    	JSONObject jsonObjs1 = new JSONObject(strResult);
	    	Log.v("6", "result=="+jsonObjs1.getString("result"));
	        JSONArray jsonObjs = jsonObjs1.getJSONArray("songlist");
	        for(int i = 0; i < jsonObjs.length();i++){
	        	MusicInfList bdl=new MusicInfList();
	            JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
	            // Numbering starts at 1 for each parsed response, so each page is numbered from 1
	            // on its own.
	            bdl.setNUM(i+1);
	            bdl.setID(jsonObj.getString("id"));
				bdl.setName(jsonObj.getString("name"));
				bdl.setAlbum(jsonObj.getString("album"));
				bdl.setArtist(jsonObj.getString("artist"));
				list.add(bdl);
	        }
	        return list;
	    }catch (JSONException e) {  
	        System.out.println("Jsons parse error !");  
	        e.printStackTrace();  
	    } 
	    return list; 
	}
	
	private void setAdapter(int i) { 
    	// The adapter wraps BdSongList by reference, so later addAll calls only need
    	// notifyDataSetChanged.
    	mAdapter = new ListAdapter(this,i,BdSongList,mUIHandler); 
    	mListView.setAdapter(mAdapter); 
	} 
	
	//主界面Handler
    private Handler mUIHandler = new Handler() {
        // Runs on the UI thread and is the only place the adapter and list are updated after
        // background fetches.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA: {
                			Log.v("musicbd","handleMessage："+hotid);
                           setAdapter(0);
                           mPullDownView.enableAutoFetchMore(false, 1);
                           mPullDownView.notifyDidLoad();
                        }
                    break;
                case WHAT_DID_MORE: {
                    // Drops results from an older load (stale loadGen) or arriving after onDestroy
                    // has nulled the list and adapter.
                    if (msg.arg1 != loadGen || BdSongList == null || mAdapter == null) {
                        break;
                    }
                    @SuppressWarnings("unchecked") List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
                    // Null means the fetch or the songlist check failed, so the page number is
                    // rolled back for the next onMore.
                    if (moreData == null) {
                        page--;
                        mPullDownView.notifyDidMore();
                        break;
                    }
                    BdSongList.addAll(moreData);
                    Log.v("musicbd","MusicBdActivity size is " + BdSongList.size());
                    
                    mAdapter.notifyDataSetChanged();
                    
                    mPullDownView.notifyDidMore();
                    // Fewer than the 30 requested rows, including zero, is taken as the end of the
                    // chart and reported with a toast.
                    if(moreData.size() != 30){
                    	Toast.makeText(MusicBdActivity.this, getString(R.string.loadend), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case SHOW_WINDOWS:{
                	View view=(View)msg.obj; 
                	Bundle bdl=msg.getData();
            		// The position from onItemClick indexes BdSongList directly to find the song
            		// the menu acts on.
            		selectedSong=BdSongList.get(Integer.parseInt(bdl.get("position").toString()));
            		getlists();

            		aryShop=new String[mylists.size()]; 
            		for(int i=0;i<mylists.size();i++){
            			aryShop[i]=mylists.get(i).getLISTNAME();
            		}
            		new AlertDialog.Builder(MusicBdActivity.this).setTitle(getString(R.string.musicitem)).setItems(aryShop, 
  					      new  DialogInterface.OnClickListener(){ 
  										
					       public  void onClick(DialogInterface dialog,  int which) { 
					    	    
					    	   // Entries other than "share" either store the song in the chosen
					    	   // list or, for "playnow", play it on the phone and open
					    	   // VideoPlayerActivity.
					    	   if(!"share".equals(mylists.get(which).getLISTID())){
					    		   MusicList mul=new MusicList();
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
										   //添加到列表之后
						    			   if("0".equals(mylists.get(which).getLISTID())){
								    			   // List id "0" also gets the song added to
								    			   // MainActivity.pl, besides being stored in the
								    			   // database.
								    			   MainActivity.pl.addmuisctolist(mul);
								    	   }
										   mAdapter.notifyDataSetChanged();
					    		   }else{
					    			    // Playing now uses list id "0" and goes through
					    			    // MainActivity.pl instead of creating a database row.
					    			    mul.setLISTID("0");
					    			    mul.setALBUM(selectedSong.getAlbum());
						    			mul.setARTIST(selectedSong.getArtist());
						    			mul.setMUSIC_NAME(selectedSong.getName());
						    			mul.setMUSICID(selectedSong.getID());
					                    MainActivity.pl.playimmediatelyphone(mul);
					                    mAdapter.notifyDataSetChanged();
					                    //启动播放器
									    Intent intent = new Intent(MusicBdActivity.this, 
												VideoPlayerActivity.class);
										startActivity(intent);
					    		   }
					    	   }else{
								    // Share builds the same list-"0" entry, queues it for the TV
								    // through MainActivity.pl, then sends it with PrepareGotoTV.
								    MusicList mul=new MusicList();
									mul.setLISTID("0");
					    		    mul.setALBUM(selectedSong.getAlbum());
					    			mul.setARTIST(selectedSong.getArtist());
					    			mul.setMUSIC_NAME(selectedSong.getName());
					    			mul.setMUSICID(selectedSong.getID());
									MainActivity.pl.playimmediatelytv(mul);
									PrepareGotoTV ptv=new PrepareGotoTV(MusicBdActivity.this);
									mAdapter.notifyDataSetChanged();
									ptv.send();
					    	   }
					       } 
					 }).show();
                }
            	break;
                default:
                break;
            }
            
        };
    };

    /**
     * Fetches one later page off the UI thread and always posts a WHAT_DID_MORE message, with a
     * null list on any failure.
     */
    class GetMoreThread extends Thread {
        private String page;
        /**
         * Captured when the thread object is created, so a reload that bumps loadGen during the
         * fetch makes this result stale.
         */
        private int gen = loadGen;
        public GetMoreThread(int page) {
        	
            this.page = page+"";
            Log.v("musicbd", "this page is " + page);
        }

        public void run() {
        	String urlCmd = sUrl + userID+"&id="+hotid+"&pn="+page+"&rn=30";
        	
        	Log.v("6", urlCmd);
        	
        	List<MusicInfList> tempList = null;
        	try {
        		String result = CreatUID.getMKVUrl(urlCmd,3,"utf-8");
        		// Throws if "songlist" is missing, which leaves tempList null so the handler rolls
        		// back the page; parseJsonMulti_NewSong would instead return an empty list.
        		new JSONObject(result).getJSONArray("songlist");
        		tempList = parseJsonMulti_NewSong(result);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
            msg.obj = tempList;
            msg.arg1 = gen;
            msg.sendToTarget();
        }
    }

	
	private static final int SHOW_WINDOWS=200;//显示列表选择窗口
	
	/**
	 * Called by the pull-down view at the list bottom; a new fetch starts only if none has started
	 * or the previous one has finished, so pages are never requested in parallel.
	 */
	public void onMore() {//滚动到底时触发的
		if(getMoreThred == null){
			page++;
			getMoreThred = new GetMoreThread(page);
			getMoreThred.start();
	    }else if(!getMoreThred.isAlive()){
    		page++;
    		getMoreThred = new GetMoreThread(page);
    		getMoreThred.start();
	    }
	}
	
	/**
	 * Loads the first page. An empty parse result and any exception both end in NOTSUCESS; only a
	 * non-empty list sends SUCESS.
	 */
	public class mThread extends Thread{  
	     public mThread(String threadname){  
	          super(threadname);  
	     }  
	 
	     public void run(){  
	    	     try {
	    	    	 CreatUID getuid = new CreatUID();
	    	    	 userID = getuid.CreatUserID(MusicBdActivity.this);
	    	    	 String result = CreatUID.getMKVUrl(srtUrl,3);
	    	    	 BdSongList = parseJsonMulti_NewSong(result);
	    	    	 // An empty list covers both an empty chart and a response that failed to
	    	    	 // parse.
	    	    	 if(!(BdSongList.size()>0)){
	    	    		 Message msg = animHandler.obtainMessage();
	                   	 msg.what = NOTSUCESS;
	                   	 animHandler.sendMessage(msg);
	    	    	 }else{
		    	    	 Message msg = animHandler.obtainMessage();
		                 msg.what = SUCESS;
		                 animHandler.sendMessage(msg);
	    	    	 }
			      } catch (Exception e) {
			            e.printStackTrace();  
			            // Clears any queued failure message first so only one NOTSUCESS is pending
			            // after this exception.
			            animHandler.removeMessages(NOTSUCESS);
			      		Message msg = animHandler.obtainMessage();
			              msg.what = NOTSUCESS;
			              animHandler.sendMessage(msg);  			         
			      }
	      }  
	}  
	
	//列表点击弹出菜单
	 public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the tapped position through a Bundle so SHOW_WINDOWS can find the song and
			// build the menu on the handler.
			Message msg=mUIHandler.obtainMessage(SHOW_WINDOWS);
			msg.obj=view;
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);  
			msg.setData(bundle);
			msg.sendToTarget();
	}
	
	@Override
	protected void onDestroy() {
		Log.v("7", "onDestroy bd一次");
		// Nulling the list and adapter makes late WHAT_DID_MORE messages fall into the early break
		// in mUIHandler.
		BdSongList.clear();
		BdSongList = null;
		mAdapter = null;
		mylists.clear();
		mylists = null;
		System.gc();
		super.onDestroy();
	}

}
