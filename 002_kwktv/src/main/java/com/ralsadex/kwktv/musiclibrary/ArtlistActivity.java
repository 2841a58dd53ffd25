/*
 * Shows the singers of one category chosen in ArtistActivity: a loading animation runs while a
 * background thread asks a remote service how many singers the category holds, and the count is
 * split into pages of SONGSLEN. The UI handler then queues one ThreadPoolTask per page on a thread
 * pool, and each task downloads and parses its page into the shared songersList. MyThread waits
 * for the pool, sorts the singers by pinyin key into list1, and signals animHandler, which swaps
 * in the list layout with a QuickAlphabeticBar index. A failure at the count step shows a retry
 * button instead, and tapping a singer opens MusicGsActivity inside MainActivity's body layout.
 */
package com.ralsadex.kwktv.musiclibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.CreatUID;
import com.ralsadex.kwktv.common.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtlistActivity extends Activity implements AbsListView.OnScrollListener{
	
	/**
	 * Reset to 0 each time initfaces runs.
	 */
	static int loadThread = 0;
	public static String aaa = "lxlist";
	/**
	 * Name of the last tapped singer, set by the item click handler before MusicGsActivity is
	 * started.
	 */
	public static String artist = null;
	public ImageLoader imageLoader;
    private SimpleAdapter mAdapter;
    private ListView mListView;
    /**
     * Bound in initfaces_ok; ListAdapter's constructor calls alpha.setAlphaIndexer, so it must be
     * found before the adapter is built.
     */
    static QuickAlphabeticBar alpha;
    mThread mThreadload;
    private MyThread myThread;
    String userID = null;
	private String lx_name = null;
	private ExecutorService executorService;
	private ThreadPoolExecutor threadPool;
	private boolean isneedrefresh = false;
	/**
	 * Written only by the background thread in loadSongsData.
	 */
	List<arts> artsList = new ArrayList<arts>();
	private final int LOAD_DATA = 1;
	/**
	 * Page size: divides the total into pages in mThread and is sent as the rn parameter of each
	 * page request.
	 */
	private final int SONGSLEN = 300;
	/**
	 * Unsorted singers collected from all pages; pool threads append to it under its own monitor.
	 */
	private List<arts> songersList = new ArrayList<arts>();
	private int threadPoolID = 1;//线程池ID值
	private int produceTaskSleepTime = 2;//接收任务线程产生任务间隔时间;
	private int consumeTaskSleepTime = 2000;//取得任务执行完任务后的休眠时间;
	private int songsListCount = 0;//歌曲分组数量总和
	private int hasLoadCount = 0;//已加载完成歌曲数量
	private List<String> songsEveryCount = new ArrayList<String>();//每个分组的歌曲数量
	private final String NAME = "name";
	private final String NUMBER = "number";
	private final String URL = "picurl";
	private final String SORT_KEY = "sort_key";//显示索引值
	private final String LOGO_URL = "logo_url";
	private final String CODE = "code";
	/**
	 * Sorted list shown on screen: cleared in initfaces, filled by MyThread, then read by
	 * ListAdapter and the item click handler by position.
	 */
	List<arts> list1 = new ArrayList<arts>();
	private final int SYNCHRONIZED = 0;
	int songsTotal = 0;
	ImageView load = null;
	Button reflashButton = null;
	/**
	 * SUCESS and NOTSUCESS go to animHandler; SUCESS shares the value 1 with LOAD_DATA, but that
	 * one is only sent to mUIHandler.
	 */
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(this);
		// initfaces is also rerun from onNewIntent, so all per-load state is reset inside it.
		initfaces();
	}
	private void initfaces(){
		setContentView(R.layout.loadmain);
		// The intent's lx_name is replaced by ArtistActivity.lx_name whenever the two differ, so
		// the static value decides the category.
		lx_name = getIntent().getExtras().getString("lx_name");
		if(!lx_name.equals(ArtistActivity.lx_name)){
			lx_name = ArtistActivity.lx_name;
		}
		//获取哪些地方已经获取姓名索引的列表数量
		getlxnum(lx_name);
		// Clearing here keeps a rerun from onNewIntent from appending to the results of a previous
		// load.
		list1.clear();
		songersList.clear();
		songsListCount = 0;//歌曲分组数量总和
		loadThread = 0;//已加载完成的歌曲信息
		hasLoadCount = 0;//已加载完成歌曲数量
		
		// There are 5 core threads and an unbounded queue, so every page task waits for a pool
		// thread and none runs on the submitting UI handler's thread.
		threadPool = new ThreadPoolExecutor(5, 5+1, Integer.MAX_VALUE, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
		load = (ImageView)findViewById(R.id.ImageViewload);
	    // The drawable is started and stopped at once; preDrawListener restarts it when the view
	    // is about to draw.
	    load.setBackgroundDrawable(MainActivity.mad);
	    MainActivity.mad.start();
	    MainActivity.mad.stop();
	    mThreadload = new mThread("Load");
	    mThreadload.start();
	    reflashButton = (Button) findViewById(R.id.reflash);
	    reflashButton.setVisibility(View.GONE);
	    // Retry starts a fresh count thread and puts the loading animation back in place of the
	    // failure one.
	    reflashButton.setOnClickListener( new View.OnClickListener() {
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
	    // Returning true lets each frame draw; the listener only restarts the animation when it
	    // has stopped.
	    load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}
	ViewTreeObserver.OnPreDrawListener preDrawListener =
			new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (!MainActivity.mad.isRunning())
				MainActivity.mad.start();
			return true;
		}
	};
	 //后台获取歌曲总数并按SONGSLEN分组
    public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		}
		@Override
		public void run() {
			try{
				// A total of 0 is handled like a failed request and ends the load without queuing
				// pages.
				songsTotal = getSongsTotal();
				if(songsTotal == 0){
					// Removing pending NOTSUCESS first keeps at most one failure message queued.
					animHandler.removeMessages(NOTSUCESS);
					Message msg = animHandler.obtainMessage();
					msg.what = NOTSUCESS;
					animHandler.sendMessage(msg);
					return ;
				}
				// Example: 750 singers gives 2 full pages and a remainder of 150, so
				// songsListCount is 3 and songsEveryCount holds "300","300","150"; 600 gives
				// exactly 2 pages and no remainder entry.
				int getGongsTime = songsTotal/SONGSLEN;//获取总共分的组数
				int remainNum = songsTotal%SONGSLEN;//是否有不足SONGSLEN一组的那一组
				for(int i = 0; i < getGongsTime; i++){
					songsListCount++;
					String count = "300";
					songsEveryCount.add(count);
				}
				//判断最后是不是刚好组成一组
				if(remainNum != 0){
					songsListCount++;
					String count = "" + remainNum;
					songsEveryCount.add(count);
				}
				// mUIHandler is created on the UI thread, so page tasks are queued from there
				// rather than from this thread.
				Message msg = mUIHandler.obtainMessage(LOAD_DATA);
				msg.obj = null;
				msg.sendToTarget();
			}catch(Exception e){
				e.printStackTrace();
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}
    }
    /**
     * Runs from animHandler right after setContentView(R.layout.artlist), so the list and index
     * views come from that layout.
     */
    private void initfaces_ok(){
    	alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        mListView = (ListView) findViewById(R.id.listView);
		imageLoader=new ImageLoader(this.getApplicationContext());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions map straight onto list1 because the adapter reads the same list.
				arts cv = list1.get(position);
				artist = cv.name;
				Intent intent = new Intent(ArtlistActivity.this, MusicGsActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putString("artist",artist);
		        intent.putExtras(bundle);
		        // The singer page replaces the body content; it is embedded through the
		        // LocalActivityManager under the id "gxlist" plus the singer name, at screen
		        // height minus 85 pixels.
		        MainActivity.bodyLayout.removeAllViews();
		        final View view1 = MainActivity.group.getLocalActivityManager()
		        .startActivity("gxlist"+artist, intent).getDecorView();
		        view1.setTag("gxlist"+artist);
		        DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);  
		        int dmheight = dm.heightPixels;  
		        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
		        ( LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
		        view1.setLayoutParams(param);
		        MainActivity.addlist(view1);
		        MainActivity.bodyLayout.addView(view1);
				MainActivity.addTitleToList(artist);
				MainActivity.setTitle(artist);
			}
        });
        mListView.setOnScrollListener(this);
    	isneedrefresh = true;
		setAdapter();
    }
    /**
     * listview adapter
     *
     */
   class ListAdapter extends SimpleAdapter {
        private LayoutInflater inflater;
        private HashMap<String, Integer> alphaIndexer;
        private String[] sections;

        public ListAdapter(Context context) {
            super(context, null, 0, null, null);
            inflater = LayoutInflater.from(context);
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list1.size()];
            //初始化所有列表的listview_item
            for (int i = 0; i < list1.size(); i++) {
            //初始化联系人姓名检索字母
                String name = getAlpha(list1.get(i).key); 
                if (!alphaIndexer.containsKey(name)) {
                    alphaIndexer.put(name, i);
                }
            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            Collections.sort(sectionList);
            // The array sized to list1 above is replaced here by one sized to the distinct
            // initials.
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
            alpha.setAlphaIndexer(alphaIndexer);
        }
        @Override
        public int getCount() {
            return list1.size();
        }
        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.artlist_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.logoImage = (ImageView) convertView.findViewById(R.id.logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            arts cv = list1.get(position);
			String name = cv.name;
			String url = list1.get(position).picurl;
			holder.logoImage.setTag(url);
			// An empty picture URL leaves the image view as it is.
			if (!"".equals(url)) {
				imageLoader.DisplayImage(url, ArtlistActivity.this, holder.logoImage);
			}
            holder.name.setText(name);
            String currentStr = getAlpha(list1.get(position).key);
            String previewStr;
			// Row 0 is compared with " ", which getAlpha never returns, so the first row always
			// gets a header.
			if(position-1>=0)
				 previewStr = getAlpha(list1.get(position-1).key);
			else
				 previewStr=" ";
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText("  " + currentStr);
                holder.alpha.setTextColor(Color.WHITE);
                holder.alpha.setTextSize(18);
                holder.alpha.setBackgroundResource(R.drawable.char_bg);
            } 
            else {
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    private static class ViewHolder {
        TextView alpha;
        TextView number;
        TextView name;
        ImageView logoImage;
    }
    /**
     * Returns the lxnum of the first entry whose name matches, or 0 when none does.
     */
    private int getlxnum(String lxname){
    	for(int i = 0; i < ArtistActivity.artlxList.size(); i++){
    		if(ArtistActivity.artlxList.get(i).getLxname().equals(lxname)==true){
    			return ArtistActivity.artlxList.get(i).getLxnum();
    		}
    	}
    	return 0;    	
    }
    /**
     * Updates every entry whose name equals the current lx_name, not just the first.
     */
    private void setlxnum(int lxn){
    	for(int i = 0; i < ArtistActivity.artlxList.size(); i++){
    		if(ArtistActivity.artlxList.get(i).getLxname().equals(lx_name)==true){
    			ArtistActivity.artlxList.get(i).setLxnum(lxn);
    		}
    	}
    }
    /**
     * parseJsonMulti here appends each singer to songersList through addArtsToList(arts) and
     * returns an empty list, so artsList ends up empty.
     */
    private void loadSongsData(String URL) {
    	final String url = URL;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				String result = CreatUID.getMKVUrl(url, 3);
				artsList = parseJsonMulti(result);
			}
		}).start();
    }
    /**
     * Returns "" unless the server answers 200; protocol and I/O errors are logged and also give
     * "".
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
    private Handler mUIHandler = new Handler(){
		// Builds the page URL prefix, queues one task per page with a 2 ms pause between
		// submissions, then starts MyThread to collect the results.
		public void handleMessage(Message msg){
			switch(msg.what){
			case LOAD_DATA:
				String URL2 = null;
				try {
					URL2 = "http://tclmvservice.kuwo.cn/ksing.s?type=lx&index&" +
							"user=" + userID + "&name=" + URLEncoder.encode(lx_name,"UTF-8") +
							"&order=dict&pn=";
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String CX = "&rn=";
				String DQ = "&enc=utf-8";
				executorService = Executors.newFixedThreadPool(5);
			    // Page i is requested as pn=i with rn=SONGSLEN, so that it starts at singer
			    // i*SONGSLEN; the last page holds only the remainder.
			    for (int i = 0; i<songsListCount; i++){
			    	String StartNum = ""+i;
			    	String ChNum = ""+SONGSLEN;
			    	String URL1 = URL2+StartNum+CX+ChNum+DQ;
			    	threadPool.execute(new ThreadPoolTask(URL1));
			    	try {
						Thread.sleep(produceTaskSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			     }
		    	myThread = new MyThread();
			    myThread.start();
				break;
			default:
				break;
			}
		}
    	
    };
    /**
     * 开启一个线程专门处理任务队列的数据
     */
    private class MyThread extends Thread {
    	/**
    	 * Polls once a second until no pool thread is busy, then shuts the pool down and builds
    	 * list1 from songersList.
    	 */
    	public void run() {
    		//等待线程池中的任务全部执行完
    		while(threadPool.getActiveCount() != 0){
    			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    		threadPool.shutdownNow();
			List<arts> list2 = new ArrayList<arts>();
			// Sort only the pinyin keys, then map each key back to its singer. Each matched singer
			// is taken out of the pending copy, so singers with equal keys each appear once.
			Comparator<Object> cmp = new ChineseCharComp();
			ArrayList<String> al = new ArrayList<String> ();
			for(int j = 0; j < songersList.size(); j++){
				al.add(songersList.get(j).key);
			}
			// The keys are ordered by ChineseCharComp; getartsbykey then finds each key in the
			// remaining copy, which always holds a match because keys and entries are removed one
			// for one.
			Collections.sort(al,cmp);
			List<arts> rest = new ArrayList<arts>(songersList);
			for(int i = 0; i < al.size(); i++){
				arts found = getartsbykey(al.get(i), rest);
				rest.remove(found);
				list2.add(found);
			}
			al.clear();
			// Each display entry is a fresh arts object whose key is recomputed from the name with
			// getPinYin.
			for (int i = 0; i < list2.size(); i++)
		    {
			   arts cv =new arts();
			   String name = list2.get(i).name;
			   String sortKey = getPinYin(list2.get(i).name);
			   cv.name = name;
			   cv.picurl = list2.get(i).picurl;
			   cv.key = sortKey;
			   list1.add(cv);
		    }
			// The result is posted to animHandler so the layout swap happens on the UI thread.
			animHandler.removeMessages(SUCESS);
			Message msg = animHandler.obtainMessage();
			msg.what = SUCESS;
			animHandler.sendMessage(msg);
    	}
    }
    /**
     * 任务线程队列的处理任务
     *
     */
    public class ThreadPoolTask implements Runnable, Serializable
    {	
    	private static final long serialVersionUID = 0;
    	private Object threadPoolTaskData;
    	
    	ThreadPoolTask(Object tasks)
    	{
    		this.threadPoolTaskData = tasks;
    	}   	
    	/**
    	 * Any exception is only logged, so a failed page contributes no singers; the task data is
    	 * cleared afterwards and getTask then returns null.
    	 */
    	public void run()
    	{     		
    		try{
    			ParseJson parseJson = new ParseJson((String)threadPoolTaskData);
    			List<arts> arts = new ArrayList<arts>();
    			String json = parseJson.connServerForResult();
    			arts = parseJson.parseJsonMulti(json);
    			addArtsToList(arts);
			} 
    		catch (Exception e) 
			{
				e.printStackTrace();
			}
    		threadPoolTaskData = null;
    	}

    	public Object getTask()
    	{
    		return this.threadPoolTaskData;
    	}
    }
    /**
     * 使用json解析url返回的信息
     *
     */
    public class ParseJson
    {
    	String url = null;
    	
    	public ParseJson(String url)
    	{
    		this.url = url;
    	}
    	private String connServerForResult()
    	{
    		HttpGet httpRequest = new HttpGet(url);
    		String strResult = "";
    		try 
    		{
    			HttpParams httpParameters = new BasicHttpParams();
    			// Connecting may take up to 3 seconds and each read up to 5 seconds before the
    			// request fails and "" is returned.
    			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000); 
    			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
    			HttpClient httpClient = new DefaultHttpClient(httpParameters);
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
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		return strResult;
    	}
    	
    	/**
    	 * Reads the gslist array, taking name and pic for each entry and deriving the sort key
    	 * from the name; a JSONException returns the entries parsed so far.
    	 */
    	public List<arts> parseJsonMulti(String json)
    	{
    		List<arts> list = new ArrayList<arts>();
    		try
    		{
    			String name, logoUrl;
    			JSONObject jsonobject = new JSONObject(json);
    			JSONArray jsonObjs = jsonobject.getJSONArray("gslist");
    			for (int i = 0; i < jsonObjs.length(); i++)
    			{
    				arts bdl = new arts();
    				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
    				name = jsonObj.getString("name");
    				logoUrl = jsonObj.getString("pic");
    				bdl.name = name;
    				bdl.picurl = logoUrl;
    				bdl.key = getPinYin(jsonObj.getString("name"));
    				list.add(bdl);
    			}
    		} 
    		catch (JSONException e)
    		{
    			e.printStackTrace();
    		}
    		return list;
    	}
    }
    /**
     * Several pool threads call this at the same time, so the append is synchronized on
     * songersList.
     */
    void addArtsToList(List<arts> arts) {
		synchronized (songersList) {
			songersList.addAll(arts);
		}
	}
	/**
	 * Ignores null and counts each added singer in hasLoadCount.
	 */
	void addArtsToList(arts a) {
		if (a != null) {
			songersList.add(a);
			hasLoadCount++;
		}
	}
    public class arts {
        public String key;
    	public String name;
    	public String picurl;
    }

	/**
	 * Rebuilds the whole screen and restarts loading for the new request.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initfaces();
		super.onNewIntent(intent);
	}
	
	/**
	 * Joins HanziToPinyin tokens, taking the pinyin target for converted tokens and the source
	 * text for the rest, then lowercases the result; empty or null token lists give "".
	 */
	public static String getPinYin(String input) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				if (HanziToPinyin.Token.PINYIN == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}
	/**
	 * Linear search returning the first entry with an equal key, or null if none.
	 */
	private arts getartsbykey(String key,List<arts> listas){
		for(int i = 0; i < listas.size(); i++){
			arts ar = listas.get(i);
			if(ar.key.equals(key)==true){
				return ar;
			}
		}
		return null;
	}
	/**
     * Set listview adapter
     */
    private void setAdapter() {
        mAdapter = new ListAdapter(this);
        mListView.setAdapter(mAdapter);
        alpha.init(this);
        alpha.setListView(mListView);
        alpha.setHight(alpha.getHeight());
        alpha.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs on the UI thread: SUCESS swaps the loading layout for the list, NOTSUCESS shows the
     * failure animation and the retry button.
     */
    private Handler animHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case SUCESS:
				load.clearAnimation();
				setContentView(R.layout.artlist);
				initfaces_ok();
				break;
			case NOTSUCESS:
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				reflashButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
    };
    
    /**
     * 获取首字母索引
     * 
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式匹配
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
    
    /**
     * Requests page 0 with one row only to read the total field; a parse failure yields 0, which
     * mThread treats as failure.
     */
    int getSongsTotal() {
    	String result = null;
		try {
			String url = "http://tclmvservice.kuwo.cn/ksing.s?type=lx&user=" + userID + "&name=" + URLEncoder.encode(lx_name, "UTF-8") + "&order=dict&pn=0&rn=1&index&enc=utf-8";
			result = CreatUID.getMKVUrl(url, 3);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int songsNum = getcountJsonMulti(result);
		int num = songsNum;
		return num;
    }
    
    /**
     * Integer.parseInt is not caught here, so a non-numeric total reaches mThread's catch and is
     * reported as a failure.
     */
    private  int getcountJsonMulti(String strResult){
		int coun = 0;
		try {
			JSONObject jsonObjs = new JSONObject(strResult);
			coun = Integer.parseInt(jsonObjs.getString("total"));
		}catch (JSONException e){
			e.printStackTrace();
		}
    	return coun;
    }
		private List<arts> parseJsonMulti(String strResult) {
			List<arts> list = new ArrayList<arts>();
			try {
				JSONObject jsonObjs = new JSONObject(strResult);
				JSONArray jsonObjs_gslist = jsonObjs.getJSONArray("gslist");
				String name = "";
				String logo_url = "";
				for (int i = 0; i < jsonObjs_gslist.length(); i++) {
					arts bdl = new arts();
					JSONObject jsonObj =  (JSONObject) jsonObjs_gslist.opt(i);
					name = jsonObj.getString("name");
					logo_url = jsonObj.getString("pic");
					bdl.name = name;
					bdl.picurl = logo_url;
					addArtsToList(bdl);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, logs the first and last visible positions and walks the visible
		// rows.
		switch (scrollState) { 
	        // 当不滚动时 
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
	                // 第一个和最后一个可见项
	            int first = view.getFirstVisiblePosition(); 
	            int end = view.getLastVisiblePosition(); 
	            System.out.println(first + "   : " + end);
	            int count = view.getChildCount();
	            for (int i = 0; i < count; i++) 
	            {
	                RelativeLayout row = (RelativeLayout) view.getChildAt(i);
	                if(row.getTag() != null)
	                {
	                	ImageView img = (ImageView) row.getChildAt(1);
	                }
	            } 
	            break; 
	        } 
	}
	@Override
    protected void onDestroy() {
    	// Requests garbage collection before the normal destroy.
    	System.gc();
    	Log.v("7","onDestroy 一次");
    	super.onDestroy();
    }
}
