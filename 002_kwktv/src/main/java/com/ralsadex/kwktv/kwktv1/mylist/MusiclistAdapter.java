/*
 * Turns a list of MusicList entries into list rows. The full constructor numbers the entries 1..n,
 * and getView inflates or reuses a cached row holder. It stripes rows by that number and turns a
 * row's text and icon yellow when a shared global says the song is playing or already chosen.
 * Tapping a row's icon writes the entry and its position into static MusicListActivity fields,
 * then sends message 222 to the supplied handler.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.MusicList;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 加入已点列表adapter
 *
 */
public class MusiclistAdapter extends BaseAdapter{
	
	private Context context; 
	/**
	 * Starts empty, so getCount returns 0 after the one-argument constructor.
	 */
	private List<MusicList> listmap = new ArrayList<MusicList>(); 
	private LayoutInflater layoutInflater; 
	private Handler mHandler;
	private int index = 0;
	
	public MusiclistAdapter(Context context) { 
		this.context = context; 
		layoutInflater = LayoutInflater.from(context); 
	} 
	
	public MusiclistAdapter(Context context, List<MusicList> strings,  
			Handler mHandler) { 
		this.context = context; 
		this.listmap = strings;
		// Overwrites each caller-owned entry's order in place; three entries become 1, 2, 3, used
		// for the row number and striping.
		for(int i = 0; i<listmap.size(); i++){
			listmap.get(i).order = i+1;
		}
		layoutInflater = LayoutInflater.from(context); 
		this.mHandler = mHandler;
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
		MusicListActivity.ViewHolder mItem;
		// Views are looked up once and kept in the holder tag, so recycled rows skip findViewById.
		if(convertView == null){
			mItem = new MusicListActivity.ViewHolder();
			convertView = layoutInflater.inflate(R.layout.musiclist_item, null);
			mItem.textnum = (TextView)convertView.findViewById(R.id.textnum);
			mItem.musicname = (TextView)convertView.findViewById(R.id.musicname);
			mItem.artist = (TextView)convertView.findViewById(R.id.artist);
			mItem.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
			mItem.linearLayout2 = (LinearLayout)convertView.findViewById(R.id.linearLayout2);
			convertView.setTag(mItem);
		}else{
			mItem = (MusicListActivity.ViewHolder) convertView.getTag();
		}
		// Selecting the text views lets them scroll long names if the layout uses a marquee.
		convertView.findViewById(R.id.artist).setSelected(true);
		convertView.findViewById(R.id.musicname).setSelected(true);
		// Orders 1, 3, 5 get list_back and 2, 4 get list_back1.
		if(listmap.get(position).order%2 == 1){
			mItem.linearLayout2.setBackgroundResource(R.drawable.list_back);
		}else {
			mItem.linearLayout2.setBackgroundResource(R.drawable.list_back1);
		}
		///////////////0代表已点列表
		if(MyListActivity.listid.equals("0")){
			// Only the first entry is highlighted, and only while checkopenSocket is true. Every
			// branch sets all colours and the icon because a recycled row keeps the previous row's
			// look.
			if(MainActivity.myService.checkopenSocket && listmap.get(position).order == 1){
				mItem.textnum.setTextColor(Color.YELLOW);
				mItem.musicname.setTextColor(Color.YELLOW);
				mItem.artist.setTextColor(Color.YELLOW);
				mItem.imageView1.setImageResource(R.drawable.exp_bt_fos);; 
			}else{
				mItem.imageView1.setImageResource(R.drawable.exp_bt);
				mItem.textnum.setTextColor(Color.WHITE);
				mItem.musicname.setTextColor(Color.WHITE);
				mItem.artist.setTextColor(Color.WHITE);
			}
		}else{
			// Other lists highlight any song whose MUSICID pl.checkmusic accepts.
			if(MainActivity.pl.checkmusic(listmap.get(position).getMUSICID())){
				mItem.textnum.setTextColor(Color.YELLOW);
				mItem.musicname.setTextColor(Color.YELLOW);
				mItem.artist.setTextColor(Color.YELLOW);
				mItem.imageView1.setImageResource(R.drawable.selected); 
			}else{
				mItem.textnum.setTextColor(Color.WHITE);
				mItem.musicname.setTextColor(Color.WHITE);
				mItem.artist.setTextColor(Color.WHITE);
				mItem.imageView1.setImageResource(R.drawable.exp_bt);
			}
		}
		// The click listener reads the position back from this string tag.
		mItem.imageView1.setTag(position+"");
		mItem.imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicListActivity.thismusic = listmap.get(Integer.parseInt(((ImageView)v).getTag().toString()));
				MusicListActivity.thisnum = position;
				Message msg = mHandler.obtainMessage();
				// The handler reacts to 222 using thismusic and thisnum set just above.
				msg.what = 222;
				mHandler.sendMessage(msg);
			}
		}); 
		// Shows the stored order, which matches position + 1 only while the list is unchanged
		// since construction.
		mItem.textnum.setText(listmap.get(position).order+"");
		mItem.artist.setText(listmap.get(position).getARTIST());
		mItem.musicname.setText(listmap.get(position).getMUSIC_NAME());
		return convertView;
	}

}
