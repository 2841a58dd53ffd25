/*
 * Shows the entries of the recorder directory on external storage as a numbered list and lets the
 * user delete them. onCreate first fills arrymulist with one entry per directory entry. It then
 * looks up each entry's duration in the media store, wires the two title buttons and the list,
 * builds the item popup and binds the adapter last. Tapping a row stores that row's entry in
 * musicList and shows the popup, and choosing delete removes that same entry from arrymulist and
 * MainActivity.pl and rebinds a fresh adapter. The net-record button swaps the shared body layout
 * over to SongRecordActivity.
 */
package com.ralsadex.kwktv.kwktv1.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.mylist.MyListActivity;
import com.ralsadex.kwktv.kwktv1.mylist.MyListHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyRecordActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public TextView textnum;
		public TextView musicname;
		public TextView artist;
		public ImageView imageView1;
		public LinearLayout linearLayout2;
	}

	private String id;
	private Button netRecordButton;
	private Button myRecordButton;
	private ListView mListView;
	/**
	 * Entry of the row last tapped; the popup's delete action acts on it, so it must be set before
	 * the popup is shown.
	 */
	private MusicList musicList;
	private ListView poplist;
	private PopupWindow popupWindow;
	private ArrayAdapter<String> adapter;
	private static String[] array = null;
	private MyListHelper mlh;
	/**
	 * Backing list for the adapter; row positions index straight into it, so every removal must be
	 * followed by a rebind.
	 */
	private List<MusicList> arrymulist;

	private ArrayList<String> musicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_record);
		arrymulist = new ArrayList<MusicList>();
		// Must run before the loop below, which walks the entries this call appends; a missing
		// directory leaves the list empty and the loop does nothing.
		getRecorderFile("/sdcard/AudioRecorder/");
		for (int i = 0; i < arrymulist.size(); i++) {
			Log.v("lyr","arrymulist.get(i).getPATH()="+arrymulist.get(i).getPATH());
			getRecorderInfo(arrymulist.get(i).getPATH());
		}
		
		netRecordButton = (Button) findViewById(R.id.netrecord);
		myRecordButton = (Button) findViewById(R.id.myrecord);
		mListView = (ListView) findViewById(R.id.listView_record);
		
		// Marks this tab as the current one with the focused title background.
		myRecordButton.setBackgroundResource(R.drawable.title_bar_fos);
		netRecordButton.setOnClickListener(netRecordBtnClickListener);
		myRecordButton.setOnClickListener(myRecordBtnClickListener);
		mListView.setOnItemClickListener(ItemClicklistener);
		
		Log.v("wjg ", "enter the myrecord");
		// The popup must exist before any row can be tapped, because the row listener calls
		// showAtLocation on it.
		popWindowFun();
		setAdapter();
	}

	/**
	 * Takes the list id from the intent extras and replaces it with MyListActivity.listid when
	 * they differ. Id "0" takes the list from MainActivity.pl, and any other id reads it through
	 * MyListHelper between open and close. Entries are then numbered 1..n in list order, the value
	 * getView shows and shades by.
	 */
	private void initfaces() {
		Log.v("wjg", "enter the myrecord initfaces");
		id = this.getIntent().getExtras().getString("id");
		if (!id.equals(MyListActivity.listid)) {
			id = MyListActivity.listid;
		}
		mlh = new MyListHelper(this);
		if (id.equals("0")) {

			arrymulist = MainActivity.pl.getLinks();

		} else {

			mlh.open();
			arrymulist = mlh.getMusicLists(id);
			mlh.close();
		}
		int i, n;
		n = arrymulist.size();
		for (i = 0; i < n; i++) {
			arrymulist.get(i).order = i + 1;
		}

	}

	private void setAdapter() {

		MusiclistAdapter mla = new MusiclistAdapter(this, arrymulist);
		mListView.setAdapter(mla);

	}

	/**
	 * Replaces the shared body layout with SongRecordActivity, started in MainActivity.group's
	 * local activity manager under the id "netrecord". Its decor view is tagged with that id and
	 * registered through MainActivity.addlist before being added.
	 */
	View.OnClickListener netRecordBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MainActivity.bodyLayout.removeAllViews();
			Window subActivity = MainActivity.group.getLocalActivityManager()
					.startActivity(
							"netrecord",
							new Intent(MyRecordActivity.this,SongRecordActivity.class));
			View view = subActivity.getDecorView();
			view.setTag("netrecord");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int dmheight = dm.heightPixels;
			// Full width and the screen height minus 85 pixels; on an 800-pixel-high display the
			// view gets 715 pixels.
			LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
					dmheight - 85);
			view.setLayoutParams(param);
			MainActivity.addlist(view);
			MainActivity.bodyLayout.addView(view);
		}

	};

	View.OnClickListener myRecordBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}

	};

	AdapterView.OnItemClickListener ItemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.v("wjg arg2", String.valueOf(arg2));
			// arg2 is the tapped row's position, which is also its index in arrymulist because the
			// adapter shows that list as is.
			musicList = arrymulist.get(arg2);
			popupWindow.showAtLocation(arg1, Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	};

	private void popWindowFun() {

		// The delete entry is recognised later by comparing its text with R.string.del, so this
		// label and that comparison must use the same resource.
		array = new String[] { "立即播放", getString(R.string.del) };

		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop, null,
				false);

		poplist = (ListView) popupWindow_view.findViewById(R.id.listView1);
		adapter = new ArrayAdapter<String>(this, R.layout.pop_item,
				R.id.textView1, array);
		poplist.setAdapter(adapter);
		poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (((String) adapter.getItem(arg2))
						.equals(getString(R.string.del))) {
					// Removes the first element equal to the stored entry, then binds a new
					// adapter so row positions match the shortened list.
					arrymulist.remove(musicList);
					MusiclistAdapter mla = new MusiclistAdapter(
							MyRecordActivity.this, arrymulist);
					mListView.setAdapter(mla);
					// The same entry is also dropped from MainActivity.pl before the popup closes.
					MainActivity.pl.remove(musicList);
					popupWindow.dismiss();
				}

			}

		});
		// Popup of 300 by 250 pixels; the last argument makes it focusable.
		popupWindow = new PopupWindow(popupWindow_view, 300, 250, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Binds MusicList entries to musiclist_item rows. With the one-argument constructor listmap
	 * stays empty, so getCount returns 0.
	 */
	public class MusiclistAdapter extends BaseAdapter {
		private Context context;
		private List<MusicList> listmap = new ArrayList<MusicList>();
		private LayoutInflater layoutInflater;
		

		public MusiclistAdapter(Context c) {
			context = c;

			layoutInflater = LayoutInflater.from(c);

		}

		public MusiclistAdapter(Context context, List<MusicList> data) {
			this.context = context;
			listmap = data;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listmap.size();
		}

		public Object getItem(int position) {
			return listmap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mItem;

			// Reuse an old view if we can, otherwise create a new one.
			if (convertView == null) {
				mItem = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.musiclist_item,
						null);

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
			// Odd order values get list_back and even ones list_back1, giving alternating shading;
			// the row number shown is the same order value.
			if (listmap.get(position).order % 2 == 1) {
				mItem.linearLayout2.setBackgroundResource(R.drawable.list_back);
			} else {
				mItem.linearLayout2
						.setBackgroundResource(R.drawable.list_back1);
			}
			mItem.textnum.setText(String.valueOf(listmap.get(position).order));
			// Titles of 12 or more characters are cut to 11 plus "..", and artists of 4 or more to
			// 3 plus "..".
			mItem.musicname.setText(trim(listmap.get(position).getMUSIC_NAME(),
					12));
			mItem.artist.setText(trim(listmap.get(position).getARTIST(), 4));
			return convertView;
		}

		/**
		 * Text of len characters or more becomes its first len-1 characters followed by "..". For
		 * example, "abcdef" with len 4 gives "abc..", while "abc" is returned unchanged; null text
		 * throws a NullPointerException at length().
		 */
		private String trim(String text, int len) {
			if (text.length() >= len) {
				text = text.substring(0, len - 1) + "..";
			}
			return text;
		}

	}

	@Override
	public void onMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	/**
	 * Appends one MusicList per entry of the directory at path, subdirectories included, with the
	 * entry's name as title and its full path. listFiles returns null when the path is not a
	 * readable directory, and the null check then skips the loop.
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
	        if(files!=null){
	        int count = files.length;
	        for (int i = 0; i < count; i++) {
	            File file = files[i]; 
            items.add(file.getName());  
            paths.add(file.getPath());
            MusicList mlbean = new MusicList();
            mlbean.setMUSIC_NAME(file.getName());
            mlbean.setPATH(file.getPath());
            arrymulist.add(mlbean);
	        }
	    }
	}
	
	/**
	 * Walks every row of the media store's external audio table (the null projection asks for all
	 * columns) until a row's DATA path contains fileName as a substring. That row's duration, in
	 * milliseconds, is formatted and added to musicInfo, which each call starts as a new list.
	 */
	void getRecorderInfo(String fileName){
		musicInfo=new ArrayList<String>();
		String[] ListItem = null;
		android.content.ContentResolver cr = this.getContentResolver();
		android.database.Cursor cur = cr.query(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				ListItem, null, null, null);
		String[] TimePath = { "duration", MediaStore.Audio.Media.DATA };
		if (cur.moveToFirst()) {
			int TimeIdcolnum = cur
					.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DURATION);
			int DataPathcolnum = cur
					.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);
			do {
				String datapath = cur.getString(DataPathcolnum);
				Log.v("lyr", "datapath="+datapath);
				Log.v("lyr", "filePath="+fileName);
				if(datapath.contains(fileName)){
					// Format the duration of the first matching entry as h:m:s
					int time = cur.getInt(TimeIdcolnum);
					String Timestr = new String();
					int min = 0, hour = 0, sec = 0;
					// Example: 3725000 ms gives temp 3725, hour 1, min 125/60 = 2, sec 3725 - 3720
					// = 5, so "1:2:5"; the fields are not zero-padded.
					int temp = time / 1000;
					hour = temp / 3600;
					min = temp % 3600 / 60;
					sec = temp - (hour * 3600 + min * 60);
					Timestr = String.format("%d:%d:%d", hour, min, sec);
					Log.v("lyr","music time is:"+Timestr);
					musicInfo.add(Timestr);
					break;
	           }
	         }while(cur.moveToNext());
		
		}
		// Closed whether or not a matching row was found.
		cur.close();

	}
}
