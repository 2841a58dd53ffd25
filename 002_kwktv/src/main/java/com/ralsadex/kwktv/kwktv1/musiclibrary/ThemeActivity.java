/*
 * Shows a list of music themes fetched from a web service, with a loading animation and a retry
 * button while the fetch runs. onCreate gets a user ID and shows the loading layout, and a
 * background mThread fetches and parses the theme list into themeList. The thread reports back to
 * animHandler on the UI thread: on success the list layout and tab buttons are built, and
 * mUIHandler then attaches the adapter; on failure the refresh button appears. Tapping a theme
 * opens ThemeContentActivity inside MainActivity's shared body layout.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.common.PullDownView.OnPullDownListener;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.kwktv1.common.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

@SuppressLint("HandlerLeak")
public class ThemeActivity extends Activity implements OnPullDownListener,OnItemClickListener{
	/**
	 * Message code for mUIHandler; it is handled by rebuilding the list adapter from themeList.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private PullDownView mPullDownView;
    private ListView mListView;
    private SimpleAdapter mAdapter;
    /**
     * Static, so it holds the last tapped theme name across all instances of this activity.
     */
    public static String themeName;
    public  ImageLoader imageLoader;
    /**
     * Set in onCreate before initfaces starts the load thread, which puts it into the request URL.
     */
    String userID = null;
	/**
	 * Written by the worker threads and read on the UI thread only after they post a message, so
	 * readers see the finished list.
	 */
	List<BDList> themeList = new ArrayList<BDList>();
	ImageView load = null;
	Button reflashButton = null;
	public class mThread extends Thread
    {
    	public mThread(String name)
    	{
        	super(name);
        }
        public void run()
        {
        	try
        	{
        	    	String s = "http://songservice.example/ksing.s?type=zt&user="+userID;
        	    	// Fetch and parse failures are passed on to the outer catch, which posts
        	    	// NOTSUCESS so the refresh button appears.
        	    	try {
        	    		// The second argument 3 is passed through unchanged to CreatUID.getMKVUrl.
        	    		String result = CreatUID.getMKVUrl(s, 3);
        	    		// Parsed once here only as a check: parseJsonMulti swallows JSONException
        	    		// and returns an empty list, so a missing "ztlist" would otherwise go
        	    		// unreported.
        	    		new JSONObject(result).getJSONArray("ztlist");
        	    		themeList = parseJsonMulti(result);

        	    		
        	    	} catch (Exception e) {
        	    		e.printStackTrace();
        	    		throw e;
        	    	}

        	    	
        	    	Message msg = animHandler.obtainMessage();
        			msg.what = SUCESS;
        			animHandler.sendMessage(msg);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        		// Drops any still-queued failure message before posting a new one, so repeated
        		// failures do not stack up in the queue.
        		animHandler.removeMessages(NOTSUCESS);
        		Message msg = animHandler.obtainMessage();
    			msg.what = NOTSUCESS;
    			animHandler.sendMessage(msg);
        	}
        }
    }
	mThread mThreadload;
    /**
     * Message codes for animHandler, posted by mThread.
     */
    private final int SUCESS = 1;
    private final int NOTSUCESS = 2;
    
	private Handler animHandler = new Handler()   
    {   	        
        @Override  
        public void handleMessage(Message msg)   
        {  
            switch(msg.what)   
            {   
                case SUCESS:   
                {

                	// Stops the loading animation before the loading layout is replaced.
                	load.clearAnimation(); 
                	setContentView(R.layout.music_library_layout);
                	// Must run before the WHAT_DID_LOAD_DATA message is handled, because
                	// setAdapter needs the mListView that initfaces_ok looks up.
                	initfaces_ok();
                	
        			Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
        			msg1.obj = null;
        			msg1.sendToTarget();

                }   
                break;   
                case NOTSUCESS:   
                { 
                	// Swaps the loading image for the failure drawable from MainActivity and shows
                	// the retry button.
                	load.setBackgroundDrawable(MainActivity.madfail);
                	MainActivity.madfail.start();
                	MainActivity.madfail.stop();
                	reflashButton.setVisibility(View.VISIBLE);

                	break;   
                }   
                default:   
                break;   
            }   
        }   
       
    };
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {	
		@Override
		public boolean onPreDraw() {
			// Called before every draw of the loading image, so the shared animation is restarted
			// whenever it is found stopped; returning true lets the draw go ahead.
			if(MainActivity.mad.isRunning()==false){
				MainActivity.mad.start();
			}
			return true;
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreatUID getuid = new CreatUID();
        // Must come before initfaces, whose thread reads userID.
        userID = getuid.CreatUserID(ThemeActivity.this);
        initfaces();
        
    }
    
    private void initfaces(){
    	// The loading layout stays up until mThread posts SUCESS or NOTSUCESS to animHandler.
    	setContentView(R.layout.loadmain);
		load = (ImageView)findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();

	
		mThreadload = new mThread("Load");
		mThreadload.start();
		
		reflashButton = (Button)findViewById(R.id.reflash);
		// Hidden until a failed load makes it visible.
		reflashButton.setVisibility(View.GONE);
		reflashButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a fresh thread, because a finished Thread cannot be restarted.
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
            	MainActivity.mad.start();
            	MainActivity.mad.stop();
            	reflashButton.setVisibility(View.GONE);
				
			}
		});
		// Attaches the pre-draw listener that keeps the loading animation running.
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
    private void initfaces_ok(){

    	
    	setContentView(R.layout.music_library_layout);
    	// Fixes the orientation to portrait once the list is shown.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	Button new_song_btn = (Button)findViewById(R.id.new_song);
        Button songers_btn = (Button)findViewById(R.id.songers);
        Button hot_btn = (Button)findViewById(R.id.hot);
        Button theme_btn = (Button)findViewById(R.id.theme);
        Button languageType_btn = (Button)findViewById(R.id.language_type);
        // Highlights the theme tab as the current one; its own click handler does nothing.
        theme_btn.setBackgroundResource(R.drawable.title_bar_fos);
        new_song_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tab clears MainActivity's body, starts the target activity in the shared
				// group under a fixed id, and adds that activity's window view in its place.
				MainActivity.bodyLayout.removeAllViews();
				
	        	Intent	intent = new Intent(ThemeActivity.this,
						MusicLibraryActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("player", intent).getDecorView();
				view.setTag("player");
				DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        int dmheight = dm.heightPixels;
		        // The view is the display height minus 85 pixels; on an 800-pixel-high display
		        // that is 715.
		        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
        songers_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				MainActivity.bodyLayout.removeAllViews();

	        	Intent	intent = new Intent(ThemeActivity.this,ArtistActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("artist", intent).getDecorView(); 
				view.setTag("artist");
				DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        int dmheight = dm.heightPixels;
		        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
        
        hot_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.bodyLayout.removeAllViews();
				Intent	intent = new Intent(ThemeActivity.this,MusicHotActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("hot", intent).getDecorView(); 
				view.setTag("hot");
				DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        int dmheight = dm.heightPixels;		       
		        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
			}
		});
        
      
        languageType_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				MainActivity.bodyLayout.removeAllViews();

	        	Intent	intent = new Intent(ThemeActivity.this,LanguageTypeActivity.class);
				View view = MainActivity.group.getLocalActivityManager()
						.startActivity("languagetype", intent).getDecorView(); 
				view.setTag("languagetype");
				DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        int dmheight = dm.heightPixels;
		        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
				view.setLayoutParams(param);
				MainActivity.addlist(view);
				MainActivity.bodyLayout.addView(view);
				
			}
		});
        theme_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        

		// Created here, after the list layout exists, because getView uses it to load each row's
		// picture.
		imageLoader=new ImageLoader(getApplicationContext());
		
        mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(ThemeActivity.this);
		
		// The list is owned by PullDownView; item taps come back to onItemClick.
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		
  
    }
    
	
    /**
     * Fetches only while themeList is empty; otherwise it just posts WHAT_DID_LOAD_DATA so the
     * adapter is rebuilt from the list already held.
     */
    private void loadData(final String URL) {		
		final String url = URL; 
		new Thread(new Runnable() {
			public void run() {				
				if (themeList.size() <= 0) {					
					String result = CreatUID.getMKVUrl(url, 3);
					
					
					themeList = parseJsonMulti(result);
				}
				
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = null;
				msg.sendToTarget();
			}
		}).start();
	}  

    
    /**
     * Returns the response body for a 200 status, or an empty string for any other status or a
     * protocol or I/O failure.
     */
    private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl); 
		Log.v("zxs","URL=="+strUrl);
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
     * Builds one BDList per "ztlist" entry from its "name" and "pic" fields.
     */
    private List<BDList> parseJsonMulti(String strResult) {    
    	List<BDList> list = new ArrayList<BDList>();  
    	Log.v("wjg","strResult==="+strResult);
    	try {    		
			JSONObject jsonObjs1 = new JSONObject(strResult);
			 // getString throws if "result" is missing, which aborts parsing and returns an empty
			 // list.
			 Log.v("wjg","result=="+jsonObjs1.getString("result"));
    		JSONArray jsonObjs = jsonObjs1.getJSONArray("ztlist");
			Log.v("wjg length",String.valueOf(jsonObjs.length()));
    		for (int i = 0; i < jsonObjs.length(); i++) {
    			BDList bdl = new BDList();  			
        		JSONObject jsonObj = (JSONObject) jsonObjs.opt(i); 
        		// A missing "name" or "pic" ends the loop, so only the entries before it are
        		// returned.
        		bdl.setName(jsonObj.getString("name"));
        		bdl.setPicURL(jsonObj.getString("pic"));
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
		
	}

	@SuppressWarnings("deprecation")
	private void setAdapter() {
		// A new adapter each time, so it always reads the current themeList.
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);
		
	}
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case WHAT_DID_LOAD_DATA:
				setAdapter();
				break;
			default:
				break;
			}
		}
	};
    @Override  
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		Log.v("wjg enter the Item Click",String.valueOf(position));
		Intent	intent = new Intent(ThemeActivity.this, 
				ThemeContentActivity.class);
				
		Bundle bundle = new Bundle();
		bundle.putString("themeName", themeList.get(position).getName()); 
		intent.putExtras(bundle);
		themeName = themeList.get(position).getName();
		Log.v("wjg Theme name = ",themeName);
		// The 14-digit second-resolution timestamp makes the child activity id different for taps
		// in different seconds.
		SimpleDateFormat dateformat1=new SimpleDateFormat("yyyyMMddHHmmss");
    	String a1=dateformat1.format(new Date());
    	MainActivity.bodyLayout.removeAllViews();
		View view1 = MainActivity.group.getLocalActivityManager()
		.startActivity("ztlist"+a1, intent).getDecorView(); 
		
		view1.setTag("ztlist"+a1);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dmheight = dm.heightPixels;
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, dmheight-85);
		view1.setLayoutParams(param);
		view1.invalidate();
		MainActivity.addlist(view1);
		MainActivity.bodyLayout.addView(view1); 
		// Resets MainActivity's title trail to this theme and shows its back control.
		MainActivity.cleanTitleList();
		MainActivity.isShowBack(true);
		MainActivity.addTitleToList(themeName);
		MainActivity.setTitle(themeName);

}
    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
		TextView artist;
		TextView album;
		TextView name;
		ImageView logo_Image;
		RelativeLayout relativelayout;
	}
    /**
     * Extends SimpleAdapter with no data or mapping and overrides getCount and getView, so rows
     * come straight from themeList.
     */
    class ListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		public ListAdapter(Context context) {
			super(context, null, 0, null, null);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return themeList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			// getItemId is left to SimpleAdapter's own implementation.
			return super.getItemId(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and given a holder; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.logo_Image = (ImageView) convertView.findViewById(R.id.logo1);
				holder.relativelayout = (RelativeLayout)convertView.findViewById(R.id.Rlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.name.setText(themeList.get(position).getName());
			imageLoader.DisplayImage(themeList.get(position).getPicURL(), ThemeActivity.this, holder.logo_Image); 
			// The background is set on every call, since a recycled row would otherwise keep the
			// previous row's stripe; odd positions such as 3 get list_back1 and even ones such as
			// 4 get list_back.
			if((position%2)==1)
			{
				holder.relativelayout.setBackgroundResource(R.drawable.list_back1);
			}
			else
			{
				holder.relativelayout.setBackgroundResource(R.drawable.list_back);
			}
			return convertView;
		}
	}
}
