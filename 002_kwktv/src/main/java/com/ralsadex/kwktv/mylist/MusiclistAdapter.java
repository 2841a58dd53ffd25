/*
 * Turns a list of MusicList items into rows for MusicListActivity. The constructor numbers the
 * items 1..n in the caller's own list. getView reuses rows through the activity's ViewHolder and
 * stripes them by that number. It colours a row by which list MyListActivity.listid selects. It
 * also wires the row image to store the song and post POPUP to the activity's handler.
 */
package com.ralsadex.kwktv.mylist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MusicList;

import java.util.ArrayList;
import java.util.List;

public class MusiclistAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<MusicList> listmap = new ArrayList<MusicList>(); // 信息集合
	private LayoutInflater layoutInflater;
	private Handler mHandler;
	private int index = 0;

	/**
	 * Writes order into the caller's items, so the activity's list is renumbered too; data must
	 * not be null.
	 */
	public MusiclistAdapter(Context context, List<MusicList> data,Handler mHandler) {
		this.context = context;
		this.listmap = data;
		for (int i = 0; i < listmap.size(); i++) {
			listmap.get(i).order = i+1;
		}
		this.layoutInflater = LayoutInflater.from(context);
		this.mHandler = mHandler;
	}
	/**
	 * listmap stays the empty initial list and mHandler stays unset.
	 */
	public MusiclistAdapter(Context c){
		context = c;
		layoutInflater = LayoutInflater.from(context);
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
		// Ids are just positions, so they change when items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicListActivity.ViewHolder mItem;
		// A new row is inflated only when there is none to reuse; its child views are cached in
		// the holder tag.
		if (convertView == null) {
			mItem = new MusicListActivity.ViewHolder();
			convertView = layoutInflater
					.inflate(R.layout.musiclist_item, null);
			mItem.textnum = (TextView) convertView.findViewById(R.id.textnum);
			mItem.musicname = (TextView) convertView.findViewById(R.id.musicname);
			mItem.artist = (TextView) convertView.findViewById(R.id.artist);
			mItem.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			mItem.linearLayout2 = (LinearLayout)convertView.findViewById(R.id.linearLayout2);
			convertView.setTag(mItem);
		} else {
			mItem = (MusicListActivity.ViewHolder) convertView.getTag();
		}
		convertView.findViewById(R.id.artist).setSelected(true);
		convertView.findViewById(R.id.musicname).setSelected(true);
		// Odd numbers get list_back and even ones list_back1, e.g. orders 1,3 vs 2,4.
		if (listmap.get(position).order%2 == 1) {
			mItem.linearLayout2
					.setBackgroundResource(R.drawable.list_back);
		} else {
			mItem.linearLayout2
					.setBackgroundResource(R.drawable.list_back1);
	}
		
		
		// 当前列表
		if (MyListActivity.listid.equals("0")) {
			// In list "0" only the row numbered 1 is drawn in yellow, and only while the socket is
			// open; every branch sets all four views because reused rows keep their old colours.
			if (MainActivity.myService.checkopenSocket&&listmap.get(position).order==1) {
				mItem.textnum.setTextColor(0xFFFFFF00);
				mItem.musicname.setTextColor(0xFFFFFF00);
				mItem.artist.setTextColor(0xFFFFFF00);
				mItem.imageView1.setImageResource(R.drawable.exp_bt_fos);
				
			} else {
				mItem.imageView1.setImageResource(R.drawable.exp_bt);
				mItem.textnum.setTextColor(0xFFFFFFFF);
				mItem.musicname.setTextColor(0xFFFFFFFF);
				mItem.artist.setTextColor(0xFFFFFFFF);
				
			}

		} else

		// 电视列表
		if (MyListActivity.listid.equals("2")) {
			mItem.textnum.setTextColor(0xFFFFFFFF);
			mItem.musicname.setTextColor(0xFFFFFFFF);
			mItem.artist.setTextColor(0xFFFFFFFF);
			mItem.imageView1.setImageResource(R.drawable.exp_bt);
		} else

		// 其余列表
		{
			

			// In other lists a row turns yellow with the selected icon when
			// MainActivity.pl.checkmusic returns true for its MUSICID.
			if (MainActivity.pl.checkmusic(listmap.get(position).getMUSICID())) {
				mItem.textnum.setTextColor(0xFFFFFF00);
				mItem.musicname.setTextColor(0xFFFFFF00);
				mItem.artist.setTextColor(0xFFFFFF00);
				mItem.imageView1.setImageResource(R.drawable.selected);
				
			} else {
				mItem.textnum.setTextColor(0xFFFFFFFF);
				mItem.musicname.setTextColor(0xFFFFFFFF);
				mItem.artist.setTextColor(0xFFFFFFFF);
				mItem.imageView1.setImageResource(R.drawable.exp_bt);
				
			}

		}

		// The position is stored as text and parsed back on click to find the song; thisnum uses
		// the captured position.
		mItem.imageView1.setTag(position + "");
		mItem.imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicListActivity.thismusic = listmap.get(Integer
						.parseInt(((ImageView) v).getTag().toString()));
				MusicListActivity.thisnum = position;
				Message msg = mHandler.obtainMessage();
				msg.what = MusicListActivity.POPUP;
				mHandler.sendMessage(msg);
			}
		});
		// Shows the item's order number, which is position+1 after renumbering.
		mItem.textnum.setText(listmap.get(position).order + "");
		mItem.artist.setText(listmap.get(position).getARTIST());
		mItem.musicname.setText(listmap.get(position).getMUSIC_NAME());

		return convertView;
	}

}
