/*
 * Adapts a list of MyList entries to rows of the pop_item layout, showing each entry's name in one
 * TextView and returning its list id by position. Rows are recycled through
 * MusicLibraryActivity.PopHolder kept as the view's tag.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.common.MyList;

import java.util.List;

public class PopAdapter extends BaseAdapter {

	private Context context;
	private List<MyList> lis;
	private LayoutInflater layoutInflater;
	 // 构造函数
	public PopAdapter(Context context, List<MyList> data) {

		this.context = context;
		this.lis = data;
		this.layoutInflater = LayoutInflater.from(context);

	}
	
	/**
	 * Leaves lis unset, and every data method here reads lis.
	 */
	public PopAdapter(Context c) {

		this.context = c;
		this.layoutInflater = LayoutInflater.from(c);

	}
	
	public String getlistid(int pro){
		return lis.get(pro).getLISTID();
	}

	@Override
	public int getCount() {
		// 这个方法返回我们的列表项的数目，即歌单列表中的项数。
		return lis.size();
	}

	@Override
	public Object getItem(int position) {
		// 这个返回的是一个列表项对应的数据项。
		return lis.get(position);
	}

	@Override
	public long getItemId(int position) {

		// 这个方法返回的是列表项ID。

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 这个方法返回一个View对象作为当前的列表项。
		MusicLibraryActivity.PopHolder mItem = null;
		// On first use of a row, inflates the view and caches its TextView in a new holder;
		// recycled views take the holder back from their tag.
		if(convertView == null)
		{
			mItem = new MusicLibraryActivity.PopHolder();
			convertView = layoutInflater.inflate(R.layout.pop_item,
					null);
			mItem.textView = (TextView) convertView.findViewById(R.id.textView1);

			convertView.setTag(mItem);
		}
		else
		{
			mItem = (MusicLibraryActivity.PopHolder)convertView.getTag();
		}
		
		mItem.textView.setText(lis.get(position).getLISTNAME());
		return convertView;
	}

}
