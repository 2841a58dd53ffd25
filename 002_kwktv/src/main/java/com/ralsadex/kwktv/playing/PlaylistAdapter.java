/*
 * Adapter that draws playlist rows and lets each row move, delete or replay a song. Row numbers
 * come from the order field, which neworder sets to 1..n. The row whose order equals the current
 * TV song's order turns yellow and shows only imageView3. Click handlers work on
 * MainActivity.pl.getLinks() by position, not on listmap. They then push the list through
 * MainActivity.myService.reflashlistview and post 9999 to the adapter's handler.
 */
package com.ralsadex.kwktv.playing;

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
import com.ralsadex.kwktv.mylist.MyListHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The constructor's list replaces this one by reference, so neworder renumbers the caller's
	 * own items.
	 */
	public List<MusicList> listmap = new ArrayList<MusicList>();
	private Handler mHandler;

	public PlaylistAdapter(Context context, List<MusicList> data, Handler mHandler) {
		this.context = context;
		listmap = data;
		neworder();
		layoutInflater = LayoutInflater.from(context);
		this.mHandler = mHandler;
	}

	/**
	 * Numbers from 1: three items get orders 1, 2 and 3.
	 */
	public void neworder() {
		for (int i = 0; i < listmap.size(); i++) {
			MusicList mMusicList = listmap.get(i);
			mMusicList.order = i + 1;
		}
	}

	/**
	 * Leaves listmap empty and mHandler null; rows built this way have no handler for their clicks
	 * to post to.
	 */
	public PlaylistAdapter(Context context) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mItem = null;

		// Inflates and caches child views only for new rows; recycled rows reuse the cached
		// ViewHolder from the tag.
		if (convertView == null) {
			mItem = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.playlistitem, null);
			mItem.textnum = (TextView) convertView.findViewById(R.id.textnum);
			mItem.musicname = (TextView) convertView
					.findViewById(R.id.musicname);
			mItem.artist = (TextView) convertView.findViewById(R.id.artist);
			mItem.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			mItem.imageView2 = (ImageView) convertView
					.findViewById(R.id.imageView2);
			mItem.imageView3 = (ImageView) convertView
					.findViewById(R.id.imageView3);
			mItem.linearLayout2 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout2);
			convertView.setTag(mItem);
		} else {
			mItem = (ViewHolder) convertView.getTag();
		}
		// Both branches set colour and visibility, because a recycled view keeps whatever its
		// previous row left. Matching is by order number, not by object.
		if (MainActivity.pl.getThis_musictv().order == listmap.get(position).order) {
			mItem.textnum.setTextColor(0xffffff00);
			mItem.musicname.setTextColor(0xffffff00);
			mItem.artist.setTextColor(0xffffff00);

			mItem.imageView1.setVisibility(View.GONE);
			mItem.imageView2.setVisibility(View.GONE);
			mItem.imageView3.setVisibility(View.VISIBLE);
		} else {
			mItem.imageView1.setVisibility(View.VISIBLE);
			mItem.imageView2.setVisibility(View.VISIBLE);
			mItem.imageView3.setVisibility(View.GONE);
			mItem.textnum.setTextColor(0xffffffff);
			mItem.musicname.setTextColor(0xffffffff);
			mItem.artist.setTextColor(0xffffffff);
		}

		// Listeners are set on every bind so the captured position matches the row now shown.
		mItem.imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A position past the end of the shared list is ignored; otherwise the song is
				// moved by priority and the list renumbered.
				if (MainActivity.pl.getLinks().size() > position) {
					MusicList mMusicList = MainActivity.pl
							.getLinks().get(position);
					MainActivity.pl.priority(mMusicList);
					MainActivity.pl.neworderlist();
					MainActivity.myService.reflashlistview();
					Message msg = mHandler.obtainMessage();
					msg.what = 9999;
					mHandler.sendMessage(msg);
				}
			}
		});

		mItem.imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indexes the shared list directly; a position that is stale after the list
				// shrank is ignored.
				if (MainActivity.pl.getLinks().size() <= position) {
					return;
				}
				MusicList mMusicList = MainActivity.pl.getLinks()
						.get(position);
				// Removes the entry from memory first, then deletes it from the stored list by
				// list ID and music ID. The helper is opened and closed around that one call.
				MainActivity.pl.getLinks().remove(position);
				MainActivity.pl.neworderlist();
				MyListHelper mlh = new MyListHelper(MainActivity.group);
				mlh.open();
				mlh.deleteMusicListbylIDAndMusicID(mMusicList.getLISTID(),
						mMusicList.getMUSICID());
				mlh.close();
				MainActivity.myService.reflashlistview();
				Message msg = mHandler.obtainMessage();
				msg.what = 9999;
				mHandler.sendMessage(msg);
			}
		});
		
		mItem.imageView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.myService.mSocket.replay();
			}
		});
		
		// Names are cut to fit 8 characters and artists 4, by trim.
		mItem.textnum.setText(listmap.get(position).order + "");
		mItem.musicname.setText(trim(listmap.get(position).getMUSIC_NAME(), 8));
		mItem.artist.setText(trim(listmap.get(position).getARTIST(), 4));
		return convertView;
	}

	/**
	 * A string whose length is at least len keeps len-1 characters plus "..". For example,
	 * "ABCDEFGHI" with len 8 gives "ABCDEFG..", while a 7-character name is left as is.
	 */
	private String trim(String str, int len) {
		String returnStr = null;
		if (str.length() >= len) {
			returnStr = str.substring(0, len - 1) + "..";
		} else
			returnStr = str;
		return returnStr;
	}

	public class ViewHolder {
		public TextView musicname;
		public TextView artist;
		public TextView textnum;
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public LinearLayout linearLayout2;
	}
}
