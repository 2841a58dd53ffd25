/*
 * Lists the entries of the AudioRecorder folder on external storage as a numbered, striped song
 * list, and lets the user drop an entry through a popup. onCreate first fills arrymulist by
 * scanning that folder. It then looks up each file's duration in the MediaStore audio table, wires
 * the two tab buttons, builds the popup and finally attaches a MusiclistAdapter over the same
 * list. The list, the clicked musicList and popupWindow are shared by the row click listener and
 * the popup's handler, so a row click must come before the popup acts. The other tab swaps
 * MainActivity's body for SongRecordActivity.
 */
package com.ralsadex.kwktv.record;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.mylist.MyListActivity;
import com.ralsadex.kwktv.mylist.MyListHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row clicks are handled by ItemClicklistener; the activity's own onItemClick and onMore have
 * empty bodies.
 */
public class MyRecordActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	private Button netRecordButton;
	private Button myRecordButton;

	private ListView mListView;
	private ArrayAdapter<String> adapter;
	private ListView poplist;
	/**
	 * Static, so every instance shares it; popWindowFun assigns it again each time an instance is
	 * created.
	 */
	private static String[] array = null;

	private PopupWindow popupWindow;
	/**
	 * getRecorderInfo replaces this list on every call and adds at most one h:m:s string to it, so
	 * it holds only the result of the last lookup.
	 */
	private ArrayList<String> musicInfo;
	private MyListHelper mlh;
	private String id;
	/**
	 * Backs the list view: getRecorderFile fills it, the adapter and the row click listener read
	 * it by position, and the popup's delete shrinks it.
	 */
	private List<MusicList> arrymulist;
	/**
	 * Set by the row click just before the popup opens, so the popup's delete knows which entry to
	 * remove.
	 */
	private MusicList musicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_record);

		// Must exist before getRecorderFile runs, because that method appends to it.
		arrymulist = new ArrayList<MusicList>();
		// the sd card's folder, as Environment names it
		getRecorderFile(Environment.getExternalStorageDirectory() + "/AudioRecorder/");
		for (int i = 0; i < arrymulist.size(); i++) {
			Log.v("lyr", "arrymulist.get(i).getPATH()="
					+ arrymulist.get(i).getPATH());
			// Each stored path is matched against MediaStore DATA paths to find that file's
			// duration.
			getRecorderInfo(arrymulist.get(i).getPATH());
		}

		netRecordButton = (Button) this.findViewById(R.id.netrecord);
		myRecordButton = (Button) this.findViewById(R.id.myrecord);
		mListView = (ListView) this.findViewById(R.id.listView_record); // 播放列表

		myRecordButton.setBackgroundResource(R.drawable.title_bar_fos);

		netRecordButton.setOnClickListener(netRecordBtnClickListener);
		myRecordButton.setOnClickListener(myRecordBtnClickListener);
		mListView.setOnItemClickListener(ItemClicklistener);

		Log.v("tvrec ", "enter the myrecord");
		// The popup has to be built before any row is clicked, since ItemClicklistener shows
		// popupWindow directly.
		popWindowFun();
		setAdapter();
	}

	// record page
	View.OnClickListener netRecordBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MainActivity.bodyLayout.removeAllViews();
			// Starts SongRecordActivity in MainActivity's activity group under the id netrecord,
			// and takes its decor view to embed in the shared body layout.
			View view = MainActivity.group
					.getLocalActivityManager()
					.startActivity("netrecord",
							new Intent(MyRecordActivity.this,
									SongRecordActivity.class)).getDecorView();
			view.setTag("netrecord");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int dmheight = dm.heightPixels;
			// The height is the screen height less 85 pixels; on a display 800 pixels tall that
			// gives 715.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
			view.setLayoutParams(param); // 表现层layout
			MainActivity.addlist(view);
			MainActivity.bodyLayout.addView(view);
		}
	};

	View.OnClickListener myRecordBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * Fills arrymulist another way: from MainActivity.pl when the list id is 0, otherwise from the
	 * MyListHelper database between open and close.
	 */
	private void initfaces() {
		Log.v("tvrec", "enter the myrecord initfaces");

		id = this.getIntent().getExtras().getString("id");
		// MyListActivity.listid wins over the intent extra whenever the two differ.
		if (!id.equals(MyListActivity.listid)) {
			id = MyListActivity.listid;
		}
		mlh = new MyListHelper(MyRecordActivity.this);
		if (id.equals("0")) {
			arrymulist = MainActivity.pl.getLinks();
		} else {
			mlh.open();
			arrymulist = mlh.getMusicLists(id);
			mlh.close();
		}
		// Numbers the entries from 1, which gives odd rows list_back and even rows list_back1 in
		// the adapter.
		for (int i = 0; i < arrymulist.size(); i++) {
			arrymulist.get(i).order = i + 1;
		}
	}

	private void setAdapter() {
		MusiclistAdapter mla = new MusiclistAdapter(MyRecordActivity.this,
				arrymulist);
		mListView.setAdapter(mla);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
	}

	AdapterView.OnItemClickListener ItemClicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Log.v("tvrec arg2", String.valueOf(position));
			musicList = arrymulist.get(position);// getitem-position
			// The row view only supplies the window to show in; the popup is placed by gravity at
			// offset 0,0.
			popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};

	private void popWindowFun() {
		// The handler below finds the choice by comparing the tapped text with the del string, so
		// the order of these labels does not affect it.
		array = new String[] { "立即播放", getString(R.string.del) };
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop, null,
				false);
		poplist = (ListView) popupWindow_view.findViewById(R.id.listView1);
		adapter = new ArrayAdapter<String>(MyRecordActivity.this,
				R.layout.pop_item, R.id.textView1, array);
		poplist.setAdapter(adapter);
		poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				if (adapter.getItem(position).equals(getString(R.string.del))) {
					// Removes by equality from this list and from MainActivity.pl, and installs a
					// fresh adapter so the row disappears.
					arrymulist.remove(musicList);
					MusiclistAdapter mla = new MusiclistAdapter(
							MyRecordActivity.this, arrymulist);
					mListView.setAdapter(mla);
					MainActivity.pl.remove(musicList);
					popupWindow.dismiss();
				}
			}
		});
		// A 300 by 250 pixel focusable popup; setting a background drawable lets touches outside
		// it dismiss it.
		popupWindow = new PopupWindow(popupWindow_view, 300, 250, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onMore() {
	}

	/**
	 * Appends one MusicList per folder entry, holding the entry's name and full path;
	 * subdirectories are included as well.
	 */
	void getRecorderFile(String path) {
		String filePath = path;
		List<String> items = new ArrayList<String>();
		List<String> paths = new ArrayList<String>();
		File f = new File(filePath);
		File[] files = f.listFiles();
		if (!filePath.equals(filePath)) {
			items.add("返回根目录");
			paths.add(filePath);
			items.add("返回上一层目录");
			paths.add(f.getParent());
		}
		// listFiles returns null when the path does not exist or is not a directory, and then
		// nothing is added.
		if (files != null) {
			for (File file : files) {
				items.add(file.getName());
				paths.add(file.getPath());

				MusicList musicList = new MusicList();
				musicList.setMUSIC_NAME(file.getName());
				musicList.setPATH(file.getPath());
				arrymulist.add(musicList);
			}
		}

	}

	/**
	 * Queries every column of external audio media and walks the rows until one whose DATA path
	 * contains fileName. It formats that row's DURATION into musicInfo and stops at the first
	 * match.
	 */
	void getRecorderInfo(String fileName) {
		musicInfo = new ArrayList<String>();
		String[] projection = null;
		ContentResolver cr = getContentResolver();

		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		String[] ss = { "duration", "_data" };
		// moveToFirst is false on an empty result, so nothing is added.
		if (cur.moveToFirst()) {
			int TimeIdcolnum = cur
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int DataPathcolnum = cur
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

			do {
				String datapath = cur.getString(DataPathcolnum);
				Log.v("lyr", "datapath=" + datapath);
				Log.v("lyr", "filePath=" + fileName);

				// This is a substring match, so any indexed path that contains fileName counts.
				if (datapath.contains(fileName)) {
					int time = cur.getInt(TimeIdcolnum);
					String str = new String();
					// DURATION is in milliseconds. For example, 3725400 ms gives 3725 s, hour 1,
					// minute 125/60 = 2 and second 3725 − 3720 = 5, formatted "1:2:5" with no zero
					// padding.
					int Second = time / 1000;
					int hour = Second / 3600;
					int minute = (Second % 3600) / 60;
					int second = Second - (hour * 3600 + minute * 60);

					str = String.format("%d:%d:%d", hour, minute, second);

					Log.v("lyr", "music time is:" + str);
					musicInfo.add(str);
					// The cursor is closed here too because this branch returns early.
					cur.close();
					return;
				}
			} while (cur.moveToNext());
		}
		cur.close();
	}

	/*
	 * 自定义Adapter
	 */
	public class MusiclistAdapter extends BaseAdapter {
		private Context context;
		private List<MusicList> listmap = new  ArrayList<MusicList>();
		private LayoutInflater layoutInflater;

		/**
		 * Leaves listmap empty, so getCount returns 0.
		 */
		public MusiclistAdapter(Context c) {
			context = c;
			layoutInflater = LayoutInflater.from(c);
		}

		public MusiclistAdapter(Context context, List<MusicList> data) {
			this.context = context;
			this.listmap = data;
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
			// Only new rows are inflated and have their child views cached in a ViewHolder;
			// recycled rows get the holder back from their tag.
			if (convertView == null) {
				mItem = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.musiclist_item, null);
				mItem.textnum = (TextView) convertView
						.findViewById(R.id.textnum);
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
			// Stripes by the entry's order value, not by position.
			if (listmap.get(position).order % 2 == 1) {
				mItem.linearLayout2
						.setBackgroundResource(R.drawable.list_back);
			} else {
				mItem.linearLayout2
						.setBackgroundResource(R.drawable.list_back1);
			}
			mItem.textnum.setText(listmap.get(position).order + "");
			mItem.musicname.setText(trim(listmap.get(position).getMUSIC_NAME(),
					12));// MUSIC_NAME
			mItem.artist.setText(trim(listmap.get(position).getARTIST(), 4));

			return convertView;
		}

		/**
		 * A string of len characters or more is cut to len − 1 characters plus two dots: len 4
		 * turns "abcd" into "abc..". Shorter strings come back unchanged, and str must not be
		 * null.
		 */
		private String trim(String str, int len) {
			if (str.length() >= len) {
				return str.substring(0, len - 1) + "..";
			}
			return str;
		}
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
}
