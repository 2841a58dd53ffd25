/*
 * Adapter that shows one row per MyList, filling a pop_item row's text with the list name. Rows
 * are recycled through convertView, and the PopHolder kept in each row's tag keeps its TextView
 * lookup.
 */
package com.ralsadex.kwktv.musiclibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MyList;

import java.util.List;

public class PopAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<MyList> lis;

	public PopAdapter(Context context, List<MyList> linfo) {
		this.context = context;
		this.lis = linfo;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves lis null, so getCount, getItem, getView and getlistid need a list given through the
	 * other constructor.
	 */
	public PopAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the id of the list at the given position, indexing the same list the rows display.
	 */
	public String getlistid(int pro) {
		return lis.get(pro).getLISTID();
	}

	@Override
	public int getCount() {
		return lis.size();
	}

	@Override
	public Object getItem(int position) {
		return lis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change if the list is reordered.
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicLibraryActivity.PopHolder mItem = null;
		// A new row is inflated once and its TextView cached in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			mItem = new MusicLibraryActivity.PopHolder();
			convertView = layoutInflater.inflate(R.layout.pop_item, null);
			mItem.textView = (TextView) convertView
					.findViewById(R.id.textView1);
			convertView.setTag(mItem);
		} else {
			mItem = (MusicLibraryActivity.PopHolder) convertView.getTag();
		}
		mItem.textView.setText(lis.get(position).getLISTNAME());
		return convertView;
	}

}
