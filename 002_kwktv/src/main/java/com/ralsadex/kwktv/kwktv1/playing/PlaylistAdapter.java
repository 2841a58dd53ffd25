/*
 * Adapter that draws the play queue as rows with a 1-based number, a trimmed title and a trimmed
 * artist. The row of the song currently playing on the TV is shown in yellow with its two action
 * icons hidden; other rows are white and show the icons. The first icon moves the song forward in
 * MainActivity.pl, and the second removes it there and in the database. Both icons then ask the
 * service to refresh the list and post 9999 to the adapter's handler.
 */
package com.ralsadex.kwktv.kwktv1.playing;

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
import com.ralsadex.kwktv.kwktv1.mylist.MyListHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
	private Context context;
	private List<MusicList> listmap = new ArrayList<MusicList>();
	private LayoutInflater layoutInflater;

	private Handler mHandler;

	/**
	 * Leaves listmap empty and mHandler null, so getCount returns 0 and no rows are drawn.
	 */
	public PlaylistAdapter(Context c) {
		context = c;
		layoutInflater = LayoutInflater.from(c);
	}

	/**
	 * The list is kept by reference and numbered in place, so three items get order 1, 2 and 3;
	 * that order drives both the number column and the highlight test.
	 */
	public PlaylistAdapter(Context context, List<MusicList> data, Handler mHandler) {
		this.context = context;
		listmap = data;
		for (int i = 0; i < listmap.size(); i++) {
			listmap.get(i).order = i + 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mItem;
		// Inflates and caches the child views only for new rows; recycled rows reuse the cached
		// ViewHolder from the tag.
		if (convertView == null) {
			mItem = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.playlistitem_1, null);
			mItem.textnum = (TextView) convertView.findViewById(R.id.textnum);
			mItem.musicname = (TextView) convertView.findViewById(R.id.musicname);
			mItem.artist = (TextView) convertView.findViewById(R.id.artist);
			mItem.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			mItem.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			mItem.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			convertView.setTag(mItem);
		} else {
			mItem = (ViewHolder) convertView.getTag();
		}

		// 这里负责判断this_playnum
		if (MainActivity.pl.getThis_musictv().order == listmap.get(position).order) {
			mItem.textnum.setTextColor(Color.YELLOW);
			mItem.musicname.setTextColor(Color.YELLOW);
			mItem.artist.setTextColor(Color.YELLOW);
			mItem.imageView1.setVisibility(View.GONE);

			mItem.imageView2.setVisibility(View.GONE);

		} else {

			mItem.imageView1.setVisibility(View.VISIBLE);

			mItem.imageView2.setVisibility(View.VISIBLE);

			mItem.textnum.setTextColor(Color.WHITE);
			mItem.musicname.setTextColor(Color.WHITE);
			mItem.artist.setTextColor(Color.WHITE);
		}

		// Listeners are replaced on every bind because a recycled view would otherwise keep the
		// position of the row it last showed.
		mItem.imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks up by position in MainActivity.pl's links, not in listmap, then reorders
				// the queue and renumbers it.
				MusicList mMusicList = MainActivity.pl.getLinks().get(position);
				MainActivity.pl.priority(mMusicList);// 插队
				MainActivity.pl.neworderlist();// 再刷新
				// 刷新
				MainActivity.myService.reflashlistview();
				Message msg = mHandler.obtainMessage();
				msg.what = 9999;
				mHandler.sendMessage(msg);

			}
		});
		mItem.imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips the delete when the position no longer exists, for example after an
				// earlier delete shrank the list.
				if (MainActivity.pl.getLinks().size() <= position) {
					return;
				}
				MusicList mMusicList = MainActivity.pl.getLinks().get(position);
				MainActivity.pl.getLinks().remove(position);// 删除列表
				MainActivity.pl.neworderlist();// 排序列表

				// Removes the same song from the stored list by its list ID and music ID, opening
				// and closing the helper around the single call.
				MyListHelper mlh = new MyListHelper(MainActivity.group);

				mlh.open();
				mlh.deleteMusicListbylIDAndMusicID(mMusicList.getLISTID(), mMusicList.getMUSICID());
				mlh.close();

				// 刷新
				MainActivity.myService.reflashlistview();
				Message msg = mHandler.obtainMessage();
				msg.what = 9999;
				mHandler.sendMessage(msg);

			}
		});

		mItem.textnum.setText("" + listmap.get(position).order);
		// Titles are cut at 8 characters and artists at 4.
		mItem.musicname.setText(this.trim(listmap.get(position).getMUSIC_NAME(), 8));
		mItem.artist.setText(this.trim(listmap.get(position).getARTIST(), 4));
		return convertView;

	}

	public class ViewHolder {
		public TextView musicname;
		public TextView artist;
		public LinearLayout linearLayout2;
		public TextView textnum;
		public ImageView imageView1;
		public ImageView imageView2;
	}

	// 输入一个字符串和一个长度，若字符串长度不小于这个长度，截取前 len-1 个字符，加上点点
	private String trim(String str0, int len) {
		if (str0.length() < len) {

			return str0;
		} else {
			String out = str0.substring(0, len - 1);
			out = out + "..";
			return out;
		}
	}
}
