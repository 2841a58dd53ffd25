/*
 * Shows a loading animation, fetches a list of language names from a web service on a background
 * thread, then swaps in the music library layout and lists the names. The thread stores the parsed
 * names in the static languageList and posts SUCESS or NOTSUCESS to animHandler on the main
 * thread. On success the title-bar buttons and pull-down list are wired up first, and only after
 * that does a second message through mUIHandler attach the adapter. Each title button, and each
 * list item, replaces the content of MainActivity.bodyLayout with the decor view of an activity
 * started in MainActivity.group's local activity manager.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;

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

public class LanguageTypeActivity extends Activity  implements
        PullDownView.OnPullDownListener ,AdapterView.OnItemClickListener{
    /**
     * Replaced by a new thread each time the refresh button is pressed.
     */
    mThread mThreadload;
    /**
     * Replaced wholesale by the load thread with each parse result. The adapter rows and
     * onItemClick both index into it, so a row's position is also its index here.
     */
    public static List<lxlist> languageList= new ArrayList<lxlist>();
    String userID=null;
    ImageView load=null;
    Button reflashButton=null;
    /**
     * Set on item click to the chosen name, which is also passed to the next activity as the
     * "language_name" extra.
     */
    public static String language_name = null;
    private PullDownView mPullDownView;
    private ListView mListView;
    private SimpleAdapter mAdapter;
    private final int SUCESS =1;
    private final int NOTSUCESS =2;
    
    /**
     * Created during construction on the main thread, so handleMessage runs there even though
     * mThread posts the messages from its background thread.
     */
    private Handler animHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case SUCESS:
                load.clearAnimation();
                // Replaces the loading layout. This must come before initfaces_ok, because that
                // method looks up its buttons and list in this layout.
                setContentView(R.layout.music_library_layout);
                initfaces_ok();
                // Going through mUIHandler queues setAdapter as a later message, so it runs after
                // initfaces_ok has assigned mListView.
                Message msg1=mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                        msg1.obj = null;
                        msg1.sendToTarget();
                break;
            case NOTSUCESS:
                // On failure the failure animation replaces the loading one, and the refresh
                // button lets the user start a new load.
                load.setBackgroundDrawable(MainActivity.madfail);
                MainActivity.madfail.start();
                MainActivity.madfail.stop();
                reflashButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // This layout is replaced by the loading layout in initfaces and set again once data
        // arrives.
        setContentView(R.layout.music_library_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initfaces();
    }
    
    /**
     * Switches to the loading layout, starts the animation and the first load thread, and prepares
     * the hidden refresh button.
     */
    private void initfaces()
    {
    	CreatUID getuid=new CreatUID();
    	userID=getuid.CreatUserID(this);
        setContentView(R.layout.loadmain);
        load=(ImageView)findViewById(R.id.ImageViewload);
        load.setBackgroundDrawable(MainActivity.mad);
        MainActivity.mad.start();
        MainActivity.mad.stop();
        // The thread's outcome comes back only as a message to animHandler.
        mThreadload = new mThread("Load");
        mThreadload.start();
        reflashButton=(Button)findViewById(R.id.reflash);
        reflashButton.setVisibility(View.GONE);
        reflashButton.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		// A retry repeats the load with a fresh thread and restores the loading animation.
        		mThreadload = new mThread("load");
                mThreadload.start();
                load.setBackgroundDrawable(MainActivity.mad);
                MainActivity.mad.start();
                MainActivity.mad.stop();
                reflashButton.setVisibility(View.GONE);
        	}
        });
        
        // 绘制前确保加载动画在运行
        ViewTreeObserver.OnPreDrawListener preDrawListener=new ViewTreeObserver.OnPreDrawListener()
        {
        	@Override
        	public boolean onPreDraw() {
            
            if(!MainActivity.mad.isRunning()) MainActivity.mad.start();
            // Returning true lets the frame draw, so the listener only restarts the animation and
            // never blocks drawing.
            return true;
        	
        }
        	};
        load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
	/**
	 * Wires the title-bar buttons and the pull-down list in the music library layout, and must run
	 * after that layout is set.
	 */
	private void initfaces_ok() {
			//	初始化标题栏部分	//
	        Button new_song_btn=(Button)findViewById(R.id.new_song);
	        Button songers_btn=(Button)findViewById(R.id.songers);
	        Button hot_btn=(Button)findViewById(R.id.hot);
	        Button theme_btn=(Button)findViewById(R.id.theme);
	        Button languageType_btn=(Button)findViewById(R.id.language_type);
	  
	        //默认选择语言库标签
	        languageType_btn.setBackgroundResource(R.drawable.title_bar_fos);
	        
	        
	        //新歌榜点击事件
	        new_song_btn.setOnClickListener(new OnClickListener()
	        {
					@Override
					public void onClick(View v) {

					    	// Each title button follows the same steps. It clears bodyLayout,
					    	// starts the target activity under a fixed id, tags its decor view
					    	// with that id, sizes it, registers it through MainActivity.addlist
					    	// and adds it to bodyLayout.
					    	MainActivity.bodyLayout.removeAllViews();
					    	View view = MainActivity.group.getLocalActivityManager().startActivity("player", new Intent(LanguageTypeActivity.this,MusicLibraryActivity.class)).getDecorView();
					    	view.setTag("player");
					    	DisplayMetrics dm = new DisplayMetrics();   
		                    getWindowManager().getDefaultDisplay().getMetrics(dm);
		                    int dmheight =dm.heightPixels;
		                    // The view takes the full width and the screen height minus 85 pixels;
		                    // for example, an 800-pixel-high screen gives 715.
		                    android.widget.LinearLayout.LayoutParams param =new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dmheight-85);
		                  
		    		    	//添加当前的view到bodyLayout
		                    
		                    view.setLayoutParams(param);
		    		    	MainActivity.addlist(view);
		    		    	MainActivity.bodyLayout.addView(view);
					}
	        	
	        	
	        });
	        //歌手歌库点击事件
	        songers_btn.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v) {
					MainActivity.bodyLayout.removeAllViews();
			    	View view = MainActivity.group.getLocalActivityManager().startActivity("artist", new Intent(LanguageTypeActivity.this,ArtistActivity.class)).getDecorView();
			    	view.setTag("artist");
			    	DisplayMetrics dm = new DisplayMetrics();   
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int dmheight =dm.heightPixels;
                    android.widget.LinearLayout.LayoutParams param =new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dmheight-85);
                  
    		    	//添加当前的view到bodyLayout
                    
                    view.setLayoutParams(param);
    		    	MainActivity.addlist(view);
    		    	MainActivity.bodyLayout.addView(view);
				}
	        	
	        	
	        });
	        //热歌榜点击事件
	        hot_btn.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v) {
					MainActivity.bodyLayout.removeAllViews();
			    	View view = MainActivity.group.getLocalActivityManager().startActivity("hot", new Intent(LanguageTypeActivity.this,MusicHotActivity.class)).getDecorView();
			    	view.setTag("hot");
			    	DisplayMetrics dm = new DisplayMetrics();   
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int dmheight =dm.heightPixels;
                    android.widget.LinearLayout.LayoutParams param =new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dmheight-85);
                  
    		    	//添加当前的view到bodyLayout
                    
                    view.setLayoutParams(param);
    		    	MainActivity.addlist(view);
    		    	MainActivity.bodyLayout.addView(view);
				}
	        	
	        	
	        });
	        //主题库点击
	        theme_btn.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v) {
					MainActivity.bodyLayout.removeAllViews();
			    	View view = MainActivity.group.getLocalActivityManager().startActivity("theme", new Intent(LanguageTypeActivity.this,ThemeActivity.class)).getDecorView();
			    	view.setTag("theme");
			    	DisplayMetrics dm = new DisplayMetrics();   
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int dmheight =dm.heightPixels;
                    android.widget.LinearLayout.LayoutParams param =new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dmheight-85);
                  
    		    	//添加当前的view到bodyLayout
                    
                    view.setLayoutParams(param);
    		    	MainActivity.addlist(view);
    		    	MainActivity.bodyLayout.addView(view);
				}
	        	
	        	
	        });
	        //语言库点击事件
	        languageType_btn.setOnClickListener(new OnClickListener()
	        {
				// The language tab is the current screen, so its button has no click action.
				@Override
				public void onClick(View v) {
				}
	        	
	        	
	        });
	        mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
	        mPullDownView.setOnPullDownListener(this);
	        // The ListView belongs to PullDownView, and clicks on its rows are handled by this
	        // activity's onItemClick.
	        mListView = mPullDownView.getListView();
	        
	        mListView.setOnItemClickListener(this);
	        
	}
	
    /**
     * The background loader: it fetches and parses the language list, then reports the result to
     * animHandler.
     */
    public class mThread extends Thread {
        public mThread(String str){
            super(str);
        }
        @Override
        public void run() {
            try {
            	
            	CreatUID getuid=new CreatUID();
            	userID=getuid.CreatUserID(LanguageTypeActivity.this);
            	// The query carries the list type and the device's user ID.
            	String strURL="http://tclmvservice.kuwo.cn/ksing.s?type=yz&user="+userID;
            	String result= CreatUID.getMKVUrl(strURL,3);
            	languageList=parseJsonMulti(result);
                 
                // An empty result, including one caused by a parse error, is treated as a failure.
                if(languageList.size()>0)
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
            } catch (Exception e) {
                e.printStackTrace();
                // Any pending failure message is dropped before a new one is sent, so the handler
                // does not receive a queued duplicate from earlier.
                animHandler.removeMessages(NOTSUCESS);
                Message msg = animHandler.obtainMessage();
                msg.what = NOTSUCESS;
                animHandler.sendMessage(msg);
                //手机网络连接失败，点击刷新按钮
            }
        }

    }
    
    /**
     * Performs a blocking HTTP GET and returns the response body only for status 200. Any other
     * status, or a caught protocol or IO error, returns an empty string.
     */
    private String connServerForResult(String strUrl) {
    	HttpGet httpRequest = new HttpGet(strUrl);  
        Log.v("zxs","StrURL=="+strUrl);
        String strResult = "";  
        try 
        {  
            HttpClient httpClient = new DefaultHttpClient();  
            HttpResponse httpResponse = httpClient.execute(httpRequest);  
            if (httpResponse.getStatusLine().getStatusCode() == 200) 
            {  
                strResult = EntityUtils.toString(httpResponse.getEntity());  
            }  
        } 
        catch (ClientProtocolException e) 
        {  
            e.printStackTrace();  
        } 
        catch (IOException e) 
        {  
            e.printStackTrace();  
        }  
        return strResult; 
    }
    
    /**
     * Holds one language entry; lxnum starts at 0 unless set.
     */
    public class lxlist  {
        private String lxname;
        private int lxnum=0;

        public lxlist() {
        }

        public String getLxname() {
            return lxname;
        }

        public void setLxname(String username) {
        	this.lxname = username;
        }

        public void setLxnum(int classnum) {
         this.lxnum = classnum;
        }

        public int getLxnum() {
        	return this.lxnum;
        }
      }
    
    /**
     * Expects a JSON object with a "result" string and a "yzlist" array of objects, each with a
     * "name", and builds one lxlist per element in array order.
     */
    private List<lxlist> parseJsonMulti(String strResult){
    	List<lxlist>list=new ArrayList<lxlist>();
    	Log.v("wjg", "strResult==="+strResult);
    	try {
			JSONObject jsonObjs1 = new JSONObject(strResult);
			// A missing "result" key throws JSONException here, so the method returns an empty
			// list.
			Log.v("wjg", "result=="+jsonObjs1.getString("result"));
			JSONArray jsonObjs = jsonObjs1.getJSONArray("yzlist");
			for (int i = 0; i < jsonObjs.length(); i++) {
				lxlist bdl = new lxlist();
				// An element without "name" throws JSONException. The returned list then holds
				// only the entries parsed before that element.
				bdl.setLxname(((JSONObject) jsonObjs.opt(i)).getString("name"));
				list.add(bdl);
			}
			return list;
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		// Reached only after a JSONException; it returns whatever was parsed up to that point.
		return list;
    }
    
	
	
	 /**
	  * Bypasses SimpleAdapter's map-based data. The count, the items and the row text all come
	  * from languageList through these overrides.
	  */
	 class ListAdapter extends SimpleAdapter{ 
	    	private   LayoutInflater inflater;
	    	public ListAdapter(Context context) {
	    		super(context, null, 0, null, null);
	    		this.inflater = LayoutInflater.from(context);
	    	}
	    	public int getCount() {
	    		return languageList.size();
	    	}
	    	public Object getItem(int position) {
	    		return languageList.get(position);
	    	}
	    	public long getItemId(int position) {
	    		// SimpleAdapter returns the position itself as the item id.
	    		return super.getItemId(position);
	    	}
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		ViewHolder holder;
	    		// New rows inflate list_item2 and cache the name TextView in a ViewHolder tag.
	    		// Recycled rows reuse that cached view instead of searching for it again.
	    		if (convertView == null) {
	    			convertView = inflater.inflate(R.layout.list_item2, null);
	    			holder = new ViewHolder();
	    			holder.name = (TextView) convertView.findViewById(R.id.name);
	    			convertView.setTag(holder);
	    		}else {
	    			holder = (ViewHolder) convertView.getTag();
	    		}
	    		holder.name.setText(languageList.get(position).getLxname());
	    		return convertView;
	    	}
	    
	    }
	
	  private static class ViewHolder {
		  TextView name;
	  }
	
	private static final int WHAT_DID_LOAD_DATA=0;
	/**
	 * Its only message, WHAT_DID_LOAD_DATA, attaches the adapter once the list view exists.
	 */
	private Handler mUIHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
		switch(msg.what)
		{
		case WHAT_DID_LOAD_DATA:
			Log.v("wjg", "entern the handleMessage!");
			setAdapter();
			break;
		}
		}
	};
	private void setAdapter(){
		mAdapter = new ListAdapter(this);
    	mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.v("wjg enter the Item Click", String.valueOf(arg2));
		Intent intent = new Intent(this, LanguageTypeContentActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("language_name", languageList.get(arg2).getLxname());
    	intent.putExtras(bundle);
    	language_name = languageList.get(arg2).getLxname();
    	Log.v("wjg language_name  = ",language_name);
    	MainActivity.bodyLayout.removeAllViews();
    	// The activity id includes the position, so each language row gets its own id in the local
    	// activity manager.
    	View view = MainActivity.group.getLocalActivityManager().startActivity("yzlist"+arg2, intent).getDecorView();
    	view.setTag("yzlist"+arg2);
    	DisplayMetrics dm = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dmheight =dm.heightPixels;
        // Uses the same height rule as the title buttons: screen height minus 85 pixels.
        android.widget.LinearLayout.LayoutParams param =new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dmheight-85);
    	//添加当前的view到bodyLayout
    	view.setLayoutParams( param);
    	view.invalidate();
    	MainActivity.addlist(view);
    	MainActivity.bodyLayout.addView(view);
    	// The title history is cleared and restarted with the chosen language name, and the back
    	// control is shown.
    	MainActivity.cleanTitleList();
		MainActivity.isShowBack(true);
		MainActivity.addTitleToList(language_name);
		MainActivity.setTitle(language_name);
		
	}

	@Override
	public void onMore() {
		
		
	}
	
}
