/*
 * Feeds a list of strings to a ListView, with one string per row in the mylist_item layout. Rows
 * are reused through a ViewHolder kept in each view's tag.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.kwktv.R;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends BaseAdapter {
	/**
	 * With the one-argument constructor this stays empty, so getCount returns 0.
	 */
	private List<String> lis = new ArrayList<String>();
	private Context context;
	private LayoutInflater layoutInflater;

	@Override
	public int getCount() {
		return lis.size();
	}

	@Override
	public Object getItem(int position) {
		return lis.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public PopAdapter(Context c) {
		context = c;
		layoutInflater=LayoutInflater.from(c);
	}

	public PopAdapter(Context context, List<String> data) {
		this.context = context;
		// Keeps the caller's list itself, so later changes to it show once the adapter is told to
		// refresh.
		this.lis = data;
		layoutInflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyListActivity.ViewHolder mItem;
		// Inflates only when no recycled view is offered. Otherwise the cached holder is reused to
		// avoid repeated findViewById calls.
		if (convertView == null) {
			mItem=new MyListActivity.ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.mylist_item, null);
			mItem.ImageView=(ImageView)convertView.findViewById(R.id.imageView);
			mItem.textView=(TextView)convertView.findViewById(R.id.textView);
			mItem.ImageView1=(ImageView)convertView.findViewById(R.id.imageView1);
			convertView.setTag(mItem);
		} else {
			mItem=(MyListActivity.ViewHolder) convertView.getTag();
		}
		// Only the text is set here, so both image views keep what the layout gives them.
		mItem.textView.setText(lis.get(position));
		return convertView;
	}
}
