/*
 * Shows the singers of one category, fetched from a web service in pages and listed in pinyin
 * order with an alphabet bar for jumping. initfaces shows a loading animation and starts mThread,
 * which asks the server for the total count and splits it into pages of SONGSLEN. It then posts
 * LOAD_DATA to mUIHandler, which queues one ThreadPoolTask per page on threadPool. Each task
 * appends its parsed entries to the shared songersList, and MyThread waits for the pool to go
 * idle, sorts the entries into list1 and posts SUCESS. animHandler then swaps in the list layout
 * and binds ListAdapter, or on NOTSUCESS shows a failure animation and a refresh button.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.kwktv1.common.ImageLoader;
import com.ralsadex.kwktv.musiclibrary.QuickAlphabeticBar;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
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

public class ArtlistActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Message code for mUIHandler, posted by mThread once the page sizes are known.
	 */
	private final int LOAD_DATA = 1;
	public static String aaa = "lxlist";
	private ListView mListView;
	private SimpleAdapter mAdapter;
	String userID = null;
	private String lx_name = null;
	/**
	 * Assigned only by the thread that loadSongsData starts.
	 */
	List<arts> artsList = new ArrayList<arts>();
	/**
	 * Static, so the bar found by the latest initfaces_ok is the one every ListAdapter constructor
	 * feeds.
	 */
	static QuickAlphabeticBar alpha;
	private boolean isneedrefresh = false;
	private ThreadPoolExecutor threadPool;
	// 线程池
	private final int SONGSLEN = 300;
	/**
	 * Filled from several pool threads at once; the list overload of addArtsToList locks on this
	 * object.
	 */
	private List<arts> songersList = new ArrayList<arts>();
	private int threadPoolID = 1;
	/**
	 * Milliseconds mUIHandler sleeps between queueing two page tasks.
	 */
	private int produceTaskSleepTime = 2;
	private int consumeTaskSleepTime = 1000 * 2;

	/**
	 * Number of pages to request; songsEveryCount holds one size per page.
	 */
	private int songsListCount = 0; // 列表初始长度
	/**
	 * Raised only by the single-entry addArtsToList, not by the list overload the pool tasks use.
	 */
	private int hasLoadCount = 0; // 记录加载歌曲总个数
	public ImageLoader imageLoader;
	/**
	 * Page sizes as strings, indexed by the same page number that goes into the pn parameter.
	 */
	private List<String> songsEveryCount = new ArrayList<String>();

	private ExecutorService executorService;

	/**
	 * One singer: display name, picture URL, and key, the lowercase pinyin of the name used for
	 * sorting and section letters.
	 */
	public class arts {
		public String name;
		public String picurl;
		public String key;
	}

	/**
	 * Cached in each row's tag so getView finds its child views without searching again.
	 */
	private static class ViewHolder {
		TextView alpha;
		TextView number;
		TextView name;
		ImageView logoImage;
	}

	private final String NAME = "name";
	private final String NUMBER = "number";
	private final String URL = "picurl";
	private final String SORT_KEY = "sort_key";
	private final String LOGO_URL = "logo_url";
	private final String CODE = "code";

	// 存放存数据
	List<arts> list1 = new ArrayList<arts>();

	private final int SYNCHRONIZED = 0;

	mThread mThreadload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CreatUID getuid = new CreatUID();
		// userID goes into every request URL this activity builds.
		userID = getuid.CreatUserID(this);
		initfaces();
	}

	public static String artist = null;
	int songsTotal = 0;

	ImageView load = null;
	Button reflashButton = null;

	private void initfaces() {
		setContentView(R.layout.loadmain);
		Bundle bundle = this.getIntent().getExtras();
		// 得到传过来的bundle
		lx_name = bundle.getString("lx_name");
		// The intent must carry extras with "lx_name", or this call fails; the static
		// ArtistActivity.lx_name wins when the two differ.
		if (!lx_name.equals(ArtistActivity.lx_name)) {
			lx_name = ArtistActivity.lx_name;
		}
		getlxnum(lx_name);

		// Reset all load state so a rerun from onNewIntent starts from empty lists and zero
		// counts.
		list1.clear();
		songersList.clear();
		songsEveryCount.clear();
		songsListCount = 0;
		loadThread = 0;
		hasLoadCount = 0;

		// Core size 5, maximum 6, an unbounded queue, and a keep-alive long enough that idle
		// threads are in practice never reclaimed before shutdownNow.
		threadPool = new ThreadPoolExecutor(threadPoolID + 4, threadPoolID + 5,
				Integer.MAX_VALUE, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.CallerRunsPolicy());
		load = (ImageView) findViewById(R.id.ImageViewload);
		// The animation is started and stopped at once; preDrawListener restarts it on each draw
		// while it is not running.
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();

		reflashButton = (Button) findViewById(R.id.reflash);
		reflashButton.setVisibility(View.GONE);
		// Retry starts a fresh mThread and restores the loading animation.
		reflashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
	 * Runs on the main thread after the artlist layout is set, so these views exist only from this
	 * point.
	 */
	private void initfaces_ok() {
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.fast_scroller);
		mListView = (ListView) findViewById(R.id.listView);
		imageLoader = new ImageLoader(getApplicationContext());
		// 初始化显示图片的类
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map one to one onto list1, so the position indexes it directly.
				arts cv = list1.get(position);
				artist = cv.name;
				Intent intent = new Intent(ArtlistActivity.this,
						MusicGsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("artist", artist);
				intent.putExtras(bundle);
				// Replaces the host's body with the song list activity's window, tagged "gxlist"
				// plus the row position, sized to the screen height minus 85 pixels.
				MainActivity.bodyLayout.removeAllViews();
				Window w = MainActivity.group.getLocalActivityManager()
						.startActivity("gxlist" + position, intent);
				View windowsView = w.getDecorView();
				windowsView.setTag("gxlist" + position);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
				windowsView.setLayoutParams(param);
				MainActivity.addlist(windowsView);
				MainActivity.bodyLayout.addView(windowsView);
				MainActivity.addTitleToList(artist);
				MainActivity.setTitle(artist);
			}
		});
		mListView.setOnScrollListener(this);
		isneedrefresh = true;
		setAdapter();
	}

	static int loadThread = 0;

	/**
	 * Linear search returning the first matching category's number, or 0 when none matches.
	 */
	private int getlxnum(String lxname) {
		int lxnum = 0;
		for (int i = 0; i < ArtistActivity.artlxList.size(); i++) {
			if (ArtistActivity.artlxList.get(i).getLxname().equals(lxname)) {
				lxnum = ArtistActivity.artlxList.get(i).getLxnum();
				return lxnum;
			}
		}
		return lxnum;
	}

	/**
	 * Unlike getlxnum, updates every entry whose name matches, not just the first.
	 */
	private void setlxnum(int lxn) {
		for (int i = 0; i < ArtistActivity.artlxList.size(); i++) {
			if (ArtistActivity.artlxList.get(i).getLxname().equals(lx_name)) {
				ArtistActivity.artlxList.get(i).setLxnum(lxn);
			}
		}
	}

	/**
	 * Fetches on a background thread; parseJsonMulti pushes entries straight into songersList and
	 * hands back a new empty list, which becomes artsList.
	 */
	private void loadSongsData(final String URL) {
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
	 * Blocking GET with the client's default timeouts; returns "" on a non-200 status or an I/O
	 * error.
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

	/**
	 * Reads the "total" field; a JSON error gives 0, which mThread treats as failure, while a
	 * non-numeric total throws NumberFormatException up to mThread's catch.
	 */
	private int getcountJsonMulti(String strResult) {
		int count = 0;
		try {
			JSONObject src = new JSONObject(strResult);
			count = Integer.parseInt(src.getString("total"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Leaves key unset and adds each entry through the unlocked single-entry overload, so the
	 * returned list stays empty.
	 */
	private List<arts> parseJsonMulti(String strResult) {
		List<arts> list = new ArrayList<arts>();
		try {
			JSONObject src = new JSONObject(strResult);
			JSONArray jsonObjs = src.getJSONArray("gslist");

			for (int i = 0; i < jsonObjs.length(); i++) {
				arts bdl = new arts();
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
				bdl.name = jsonObj.getString("name");
				bdl.picurl = jsonObj.getString("pic");
				addArtsToList(bdl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Locked because several ThreadPoolTask runs may append at once.
	 */
	void addArtsToList(List<arts> arts) {
		synchronized (songersList) {
			songersList.addAll(arts);
		}
	}

	/**
	 * Skips null; not locked, and counts each added entry in hasLoadCount.
	 */
	void addArtsToList(arts a) {
		if (a != null) {
			songersList.add(a);
			hasLoadCount++;
		}
	}

	private MyThread myThread;

	private class MyThread extends Thread {
		@Override
		public void run() {
			// Polls once a second until getActiveCount, an approximate figure, reports no running
			// task.
			while (threadPool.getActiveCount() != 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			// Interrupts anything still running and drops tasks still in the queue.
			threadPool.shutdownNow();
			List<arts> list2 = new ArrayList<arts>();
			// Only the keys are sorted; entries are then picked back out by key.
			Comparator<Object> cmp = new ChineseCharComp();
			ArrayList<String> al = new ArrayList<String>();
			for (int j = 0; j < songersList.size(); j++) {
				al.add(songersList.get(j).key);
			}
			Collections.sort(al, cmp);
			// A copy, so removing matched entries leaves songersList intact.
			List<arts> unmatched = new ArrayList<arts>(songersList);
			for (int i = 0; i < al.size(); i++) {
				// getartsbykey returns the first remaining entry with a matching key. Each match
				// is removed, so artists whose names give the same key each appear once.
				arts found = getartsbykey(al.get(i).toString(), unmatched);
				unmatched.remove(found);
				list2.add(found);
			}
			al.clear();
			// Copies each sorted entry, recomputing key from the name.
			for (int i = 0; i < list2.size(); i++) {
				arts cv = new arts();
				String name = list2.get(i).name;
				String sortKey = getPinYin(list2.get(i).name);
				cv.name = name;
				cv.picurl = list2.get(i).picurl;
				cv.key = sortKey;
				list1.add(cv);
			}
			// Drops any pending SUCESS so the UI switch is posted once.
			animHandler.removeMessages(SUCESS);
			Message msg = animHandler.obtainMessage();
			msg.what = SUCESS;
			animHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		initfaces();
		super.onNewIntent(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Joins the converter's tokens, using the target text for tokens of type 2 and the source text
	 * otherwise, then lowercases; no tokens gives "".
	 */
	public static String getPinYin(String input) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
				.get(input);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * First entry whose key equals the given key, or null when none does.
	 */
	private arts getartsbykey(String key, List<arts> listas) {
		arts ar = null;
		for (int i = 0; i < listas.size(); i++) {
			ar = listas.get(i);
			if (ar.key.equals(key)) {
				return ar;
			}
		}
		return null;
	}

	/**
	 * Passes no data to SimpleAdapter and reads list1 directly in every overridden method.
	 */
	class ListAdapter extends SimpleAdapter {

		private LayoutInflater inflater;
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;

		@SuppressWarnings("unchecked")
		public ListAdapter(Context context) {
			super(context, null, 0, null, null);
			inflater = LayoutInflater.from(context);
			alphaIndexer = new HashMap<String, Integer>();
			// Maps each section letter to the first row with it: keys "anan", "bei", "bo" give A
			// to 0 and B to 1.
			sections = new String[list1.size()];
			for (int i = 0; i < list1.size(); i++) {

				// 当前汉语拼音首字母
				String currentStr = getAlpha(list1.get(i).key);

				if (!alphaIndexer.containsKey(currentStr)) {
					alphaIndexer.put(currentStr, i);
				}

			}

			Set<String> sectionLetters = alphaIndexer.keySet();

			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			Collections.sort(sectionList);
			// Sorted distinct letters; the array sized from list1 above is replaced here.
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
			// The static alphabet bar uses this map to jump the list to a letter.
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.artlist_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.logoImage = (ImageView) convertView
						.findViewById(R.id.logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			arts cv = list1.get(position);
			String name = cv.name;
			String url = list1.get(position).picurl;
			// The URL tag lets the image loader tie a finished download to the row it was meant
			// for.
			holder.logoImage.setTag(url);
			// Rows with an empty picture URL get no load request.
			if (!"".equals(url)) { 
				imageLoader.DisplayImage(url, ArtlistActivity.this,
						holder.logoImage);
			}

			holder.name.setText(name);

			// 获取当前汉语拼音首字母
			String currentStr = getAlpha(list1.get(position).key);
			// 获取上一个汉语拼音首字母,如果不存在为" "
			String previewStr = (position - 1) >= 0 ? getAlpha((String) list1.get(
					position - 1).key) : " ";
			// A row shows a letter header when its letter differs from the previous row's; row 0
			// compares against " ", which getAlpha never returns, so it always shows one.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText("  " + currentStr);
				holder.alpha.setTextColor(Color.WHITE);
				holder.alpha.setTextSize(18.0f);
				holder.alpha.setBackgroundResource(R.drawable.char_bg);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Uppercased first non-blank character when it is an ASCII letter, else "#": "zhang" gives
	 * "Z", "1abc" and null give "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * Must run after list1 is complete, since the adapter builds its section index once in its
	 * constructor.
	 */
	private void setAdapter() {
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);
		alpha.init(ArtlistActivity.this);
		alpha.setListView(mListView);
		alpha.setHight(alpha.getHeight());
		alpha.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests a single entry (pn=0, rn=1) just to read the total; if encoding fails the result
	 * stays null and parsing fails.
	 */
	int getSongsTotal() {
		String result = null;
		try {
			result = CreatUID
					.getMKVUrl(
							"http://music-service.example/ksing.s?type=lx&user="
									+ userID
									+ "&name="
									+ URLEncoder.encode(lx_name, "UTF-8")
									+ "&order=dict&pn=0&rn=1&index&enc=utf-8",
									3);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return getcountJsonMulti(result);
	}

	public class mThread extends Thread {
		public mThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				songsTotal = getSongsTotal();
				if (songsTotal != 0) {
					// For 650 entries, 650 / 300 gives two full pages and 650 % 300 leaves 50, so
					// three pages; exactly 600 gives two.
					int getGongsTime = songsTotal / SONGSLEN;
					int remainNum = songsTotal % SONGSLEN;
					for (int i = 0; i < getGongsTime; i++) {
						songsListCount = songsListCount + 1;
						String len = SONGSLEN + "";
						songsEveryCount.add(len);
					}
					if (remainNum != 0) {
						songsListCount = songsListCount + 1;
						String len = remainNum + "";
						songsEveryCount.add(len);
					}
					// Hands the page list to mUIHandler on the main thread, which queues the
					// downloads.
					Message msg = mUIHandler.obtainMessage(LOAD_DATA);
					msg.obj = null;
					msg.sendToTarget();
				} else {
					// A total of 0, from the server or a failed parse, shows the failure state.
					animHandler.removeMessages(NOTSUCESS);
					Message msg = animHandler.obtainMessage();
					msg.what = NOTSUCESS;
					animHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during counting also ends in the failure state with the refresh
				// button.
				animHandler.removeMessages(NOTSUCESS);
				Message msg = animHandler.obtainMessage();
				msg.what = NOTSUCESS;
				animHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages run there.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA:
				String url = null;
				try {
					url = "http://music-service.example/ksing.s?type=lx&index&user="
							+ userID
							+ "&name="
							+ URLEncoder.encode(lx_name, "UTF-8") + "&order=dict&pn=";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url1 = "&rn=";
				String url2 = "&enc=utf-8";
				executorService = Executors.newFixedThreadPool(5);
				for (int loadIndex = 0; loadIndex < songsListCount; loadIndex++) {
					String i = loadIndex + "";
					String len1 = songsEveryCount.get(loadIndex);
					// Page index then size, for example pn=1&rn=300&enc=utf-8 for the second full
					// page.
					url = url + i + url1 + len1 + url2;
					// The queue is unbounded, so tasks are queued rather than rejected and none
					// runs on the thread this Handler runs on.
					threadPool.execute(new ThreadPoolTask(url));
					// The base is rebuilt each pass because the page parameters were appended to
					// it.
					url = null;
					try {
						url = "http://music-service.example/ksing.s?type=lx&index&user="
								+ userID
								+ "&name="
								+ URLEncoder.encode(lx_name, "UTF-8")
								+ "&order=dict&pn=";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(produceTaskSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Started only after every page task is queued, so its idle check sees the queued
				// work.
				myThread = new MyThread();
				myThread.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Downloads and parses one page URL and merges the result into songersList; a failure only
	 * loses that page.
	 */
	public class ThreadPoolTask implements Runnable, Serializable {
		// 保存任务所需要的数据
		private Object threadPoolTaskData;
		private static final long serialVersionUID = 0;

		ThreadPoolTask(Object tasks) {
			threadPoolTaskData = tasks;
		}

		// 任务的具体过程
		@Override
		public void run() {
			try {
				ParseJson parseJson = new ParseJson((String) threadPoolTaskData);
				List<arts> artslist = new ArrayList<arts>();
				String json = parseJson.connServerForResult();
				artslist = parseJson.parseJsonMulti(json);
				addArtsToList(artslist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after the run, so getTask returns null from then on.
			threadPoolTaskData = null;
		}

		public Object getTask() {
			return this.threadPoolTaskData;
		}
	}

	/**
	 * Per-URL fetcher with its own timeouts, used by the pool tasks.
	 */
	public class ParseJson {
		String url = null;

		public ParseJson(String url) {
			this.url = url;
		}

		private String connServerForResult() {
			HttpGet httpRequest = new HttpGet(url);
			String strResult = "";
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时 
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		/**
		 * Unlike the outer parser, sets key and returns the entries; a JSON error keeps those
		 * parsed before it.
		 */
		public List<arts> parseJsonMulti(String json) {
			List<arts> list = new ArrayList<arts>();
			try {
				JSONObject src = new JSONObject(json);
				JSONArray jsonObjs = src.getJSONArray("gslist");

				for (int i = 0; i < jsonObjs.length(); i++) {
					arts bdl = new arts();
					JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));

					bdl.name = jsonObj.getString("name");
					bdl.picurl = jsonObj.getString("pic");
					bdl.key = getPinYin(jsonObj.getString("name"));

					list.add(bdl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * animHandler matches these codes through the literals 1 and 2.
	 */
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;

	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 读取数据成功
				// Swaps to the list layout; initfaces_ok then looks up the new views.
				load.clearAnimation();
				setContentView(R.layout.artlist);
				initfaces_ok();
				break;
			case 2:
				// Shows the failure animation and lets the user retry.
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 is the idle state; the visible rows are read only when scrolling stops.
		switch (scrollState) {
		case 0:
			int first = view.getFirstVisiblePosition(); // 第一个可视行
			int end = view.getLastVisiblePosition(); // 最后一个可视行
			System.out.println("" + first + "   : " + end);
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				// Assumes every row root is a RelativeLayout.
				RelativeLayout t = (RelativeLayout) view.getChildAt(i);
				if (t.getTag() == null) {
				} else {
					ImageView childAt = (ImageView) (t.getChildAt(1));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restarts the loading animation whenever a draw finds it stopped; returning true lets the
	 * draw go ahead.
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

	@Override
	protected void onDestroy() {
		// Only requests a collection; neither thread pool is shut down here.
		System.gc();
		Log.v("7", "onDestroy 一次");
		super.onDestroy();
	}

}
