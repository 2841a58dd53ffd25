/*
 * Fetches a list of network recordings through CreatUID.getMKVUrl on a background thread, parses
 * the JSON into MusicList entries and shows them in the music_record layout also used by
 * MyRecordActivity. onCreate wires the tabs and calls initfaces, which gets a user ID and then
 * starts loadData. The worker thread stores the parsed list in arrymulist and posts
 * WHAT_DID_LOAD_DATA, so mUIHandler attaches the adapter on the main thread. A row click records
 * the entry in musicList and opens a dialog: play requests a media URL by the entry's id, and
 * delete removes the entry from the list and from MainActivity.pl.
 */
package com.ralsadex.kwktv.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.CreatUID;
import com.ralsadex.kwktv.common.MD5Util;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.common.PullDownView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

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
 * Row clicks are handled by ItemClicklistener; the interface methods onItemClick and onMore have
 * empty bodies.
 */
public class SongRecordActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	private Button netRecordButton;
	private Button myRecordButton;

	private PullDownView mPullDownView;
	private ListView mListView;
	private BaseAdapter mAdapter;
	private ListView poplist;
	private ArrayAdapter<String> adapter;
	private ListView listView1;
	private TextView poptextView1 = null;
	/**
	 * Dialog labels. popWindow rebuilds them each time, and the dialog's click handler reads them
	 * back to learn which label was picked.
	 */
	private static String[] array = null;

	/**
	 * The loader thread replaces this list, and the main thread reads it after WHAT_DID_LOAD_DATA
	 * arrives.
	 */
	private ArrayList<MusicList> arrymulist;

	final int MAIN_ACTIVITY = 0;

	/**
	 * Message codes for mUIHandler; only WHAT_DID_LOAD_DATA triggers any work.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private MusicList musicList;
	String userID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_record);

		netRecordButton = (Button) this.findViewById(R.id.netrecord);
		myRecordButton = (Button) this.findViewById(R.id.myrecord);
		mListView = (ListView) this.findViewById(R.id.listView_record);

		((LinearLayout) this.findViewById(R.id.progressBarMainId))
				.setVisibility(View.GONE);

		netRecordButton.setBackgroundResource(R.drawable.title_bar_fos);

		netRecordButton.setOnClickListener(netRecordBtnClickListener);
		myRecordButton.setOnClickListener(myRecordBtnClickListener);
		mListView.setOnItemClickListener(ItemClicklistener);

		// Starts the network load; the list view has no adapter until the handler attaches one.
		initfaces();
	}

	// record page
	View.OnClickListener netRecordBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};

	View.OnClickListener myRecordBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MainActivity.bodyLayout.removeAllViews();
			// Starts MyRecordActivity in MainActivity's activity group under the id myrecord, and
			// embeds its decor view in the body layout.
			View view = MainActivity.group
					.getLocalActivityManager()
					.startActivity("myrecord",
							new Intent(SongRecordActivity.this,
									MyRecordActivity.class)).getDecorView();
			view.setTag("myrecord");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int dmheight = dm.heightPixels;
			// Gives the page the screen height less 85 pixels, the same sizing MyRecordActivity
			// uses for this page.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
			view.setLayoutParams(param); // 表现层layout
			MainActivity.addlist(view);
			MainActivity.bodyLayout.addView(view);
		}
	};

	private void initfaces() {
		// The user ID is only logged here before loading starts.
		CreatUID getuid = new CreatUID();
		userID = getuid.CreatUserID(SongRecordActivity.this);
		Log.v("tvrec user ID", userID);
		loadData();
	}

	private void loadData() {
		// Network work runs off the main thread, and the results reach the UI only through
		// mUIHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reset at the start of each load, before the request is made.
				arrymulist = new ArrayList<MusicList>();
				try {
					// The pwd parameter is the MD5 digest of a fixed string, URL-decoded; the
					// second argument 3 is passed straight through to getMKVUrl.
					String strResult = CreatUID
							.getMKVUrl(
									"http://203.0.113.10/kge/st/tcl?pwd="
											+ URLDecoder
													.decode(MD5Util
															.getMD5String("YOUR_PASSWORD"),
															"utf-8"),
									3);
					if (strResult != "") {
						// The reply is URL-decoded before JSON parsing.
						strResult = URLDecoder
								.decode(strResult, "utf-8");
						// 解析
						arrymulist = parseJsonMulti_NetRecord(strResult);
						// msg.obj carries nothing; the handler reads arrymulist directly, which is
						// why the list is assigned before the message is sent.
						Message msg = mUIHandler
								.obtainMessage(WHAT_DID_LOAD_DATA);
						msg.obj = null;
						msg.sendToTarget();
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Asks the play-URL endpoint for id mid and returns the reply's mediaUrl field. It returns
	 * null when decoding or JSON parsing fails.
	 */
	private String geturlfromnetwork(String mid) {
		String url = null;
		try {
			String strResult = CreatUID
					.getMKVUrl(
							"http://kge.example/kge/st/getPlayUrl?id="
									+ mid,
							3);
			if (strResult != "") {
				strResult = URLDecoder
						.decode(strResult, "utf-8");
				url = parseJsonMulti(strResult);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	// use handler for get data among thread
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.v("tvrec msg", String.valueOf(msg.what));
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				setAdapter(arrymulist);
				break;
			case WHAT_DID_REFRESH:
				break;
			case WHAT_DID_MORE:
				break;
			}
		};
	};

	/**
	 * Sends a plain GET through DefaultHttpClient. It returns the body only on status 200, and an
	 * empty string on any other status or on a protocol or I/O error.
	 */
	private String connServerForResult(String StrURL) {
		Log.v("tvrec", "enter the function connServerForResult");
		String strResult = "";
		HttpGet httpRequest = new HttpGet(StrURL);
		Log.v("tvnet", "URL==" + StrURL);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

	}

	AdapterView.OnItemClickListener ItemClicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Log.v("tvrec arg2", String.valueOf(position));
			// Stores the tapped entry before the dialog opens, so the dialog's handler acts on it.
			musicList = arrymulist.get(position);// getitem-position
			popWindow();
		}
	};

	// 解析地址
	private String parseJsonMulti(String strResult) {
		String title = null;
		try {
			JSONObject jsonObjs1 = new JSONObject(strResult);

			Log.v("tvrec", "result==" + jsonObjs1.getString("result"));
			String mediaUrl = jsonObjs1.getString("mediaUrl") + "";
			title = mediaUrl + "";
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return title;
	}

	// 解析网络录音列表
	private ArrayList<MusicList> parseJsonMulti_NetRecord(String strResult) {
		ArrayList<MusicList> mapArray = new ArrayList<MusicList>();
		Log.v("tvrec", " parseJsonMulti_NetRecord strResult===" + strResult);
		try {
			JSONObject jsonObjs1 = new JSONObject(strResult);
			Log.v("tvrec", "result==" + jsonObjs1.getString("result"));

			JSONArray jsonObjs = jsonObjs1.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				MusicList bdl = new MusicList();
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				bdl.setMUSICID(jsonObj.getString("kid"));
				bdl.setMUSIC_NAME(jsonObj.getString("title"));
				bdl.setALBUM((i + 1) + "");
				bdl.setARTIST(jsonObj.getString("uid"));

				mapArray.add(bdl);
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

		return mapArray;
	}

	@Override
	public void onMore() {
	}

	/**
	 * Called only from mUIHandler, on the main thread.
	 */
	private void setAdapter(ArrayList<MusicList> data) {
		mAdapter = new MusiclistAdapter(SongRecordActivity.this, data);
		mListView.setAdapter(mAdapter);
	}

	private void popWindow() {
		// Labels are rebuilt from the resources on each call, and the handler compares
		// array[which] with those same resources.
		array = new String[] { getString(R.string.playnow),
				getString(R.string.del) };

		new AlertDialog.Builder(SongRecordActivity.this)
				.setTitle(getString(R.string.musicitem))
				.setItems(
						array,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String url = null;
								if (array[which]
										.equals(getString(R.string.playnow))) {
									url = geturlfromnetwork(musicList
											.getMUSICID());
									Log.v("6", String.valueOf(url));
								} else if (array[which]
										.equals(getString(R.string.del))) {
									// Removes by equality from this list and from MainActivity.pl,
									// and installs a fresh adapter so the row disappears.
									arrymulist.remove(musicList);
									MusiclistAdapter mla = new MusiclistAdapter(
											SongRecordActivity.this,
											arrymulist);
									mListView.setAdapter(mla);
									MainActivity.pl.remove(musicList);
								}
							}
						}).show();
	}

	/**
	 * Caches a row's child views so getView calls findViewById only when it inflates a row.
	 */
	public static class ViewHolder {
		public TextView textnum;
		public TextView musicname;
		public TextView artist;
		public ImageView imageView1;
		public LinearLayout linearLayout2;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Runs each time the page returns to the front, resetting MainActivity's title list, right
	 * buttons, back button, switchFlag and title.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.cleanTitleList();
		MainActivity.isShowRightButton(true, true, false);
		MainActivity.isShowBack(false);
		MainActivity.switchFlag = 0;
		MainActivity.setTitle(getString(R.string.app_name));

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Holds the list it is given by reference; rows are striped by order but numbered by position.
	 */
	public class MusiclistAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MusicList> listmap = new ArrayList<MusicList>();
		private LayoutInflater layoutInflater;

		public MusiclistAdapter(Context c) {
			context = c;
			layoutInflater = LayoutInflater.from(c);
		}

		public MusiclistAdapter(Context context,
				ArrayList<MusicList> listmapMusic) {
			this.context = context;
			this.listmap = listmapMusic;
			layoutInflater = LayoutInflater.from(context); // LayoutInflater.from将xml布局初始化为view对象
		}

		@Override
		public int getCount() {
			return listmap.size();
		}

		@Override
		public Object getItem(int position) {

			return listmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mItem;
			// Only new rows are inflated and have their child views cached; recycled rows get the
			// holder back from their tag.
			if (convertView == null) {
				mItem = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.musiclist_item, null);
				mItem.textnum = (TextView) convertView.findViewById(R.id.textnum);
				mItem.musicname = (TextView) convertView
						.findViewById(R.id.musicname);
				mItem.artist = (TextView) convertView.findViewById(R.id.artist);
				mItem.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				mItem.linearLayout2 = (LinearLayout) convertView
						.findViewById(R.id.linearLayout2);

				convertView.setTag(mItem);
			} else {
				mItem = (ViewHolder) convertView.getTag();
			}
			if (listmap.get(position).order % 2 == 1) {
				mItem.linearLayout2
						.setBackgroundResource(R.drawable.list_back);
			} else {
				mItem.linearLayout2
						.setBackgroundResource(R.drawable.list_back1);
			}
			// Numbers rows by position, so the first row shows 1 whatever its order value is.
			mItem.textnum.setText((position + 1) + "");
			mItem.musicname.setText(trim(listmap.get(position).getMUSIC_NAME(), 12));// MUSIC_NAME
			mItem.artist.setText(trim(listmap.get(position).getARTIST(), 4));

			return convertView;
		}

		/**
		 * A string of len characters or more keeps len − 1 characters plus two dots: a
		 * 15-character title with len 12 keeps 11 characters. str must not be null.
		 */
		private String trim(String str, int len) {
			if (str.length() >= len) {
				return str.substring(0, len - 1) + "..";
			}
			return str;
		}
	}
}
