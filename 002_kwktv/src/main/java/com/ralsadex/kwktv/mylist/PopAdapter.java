/*
 * Feeds a list view one string per row, inflating R.layout.mylist_item and reusing rows through a
 * holder kept in the view tag.
 */
package com.ralsadex.kwktv.mylist;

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

	private LayoutInflater layoutInflater;
	// 上下文
	private Context context;
	/**
	 * Starts empty, so an adapter made with the context-only constructor reports zero rows.
	 */
	private 	List<String> lis=new ArrayList<String>(); 
	
	public PopAdapter(Context c) {
		super();
		// 获得一个LayoutInflater来为每个条目加载布局
		context = c;
		this.layoutInflater = LayoutInflater.from(context);
	}
	public PopAdapter(Context context,List<String> data) {
		this.context = context;
		// Keeps the caller's list itself, so later changes to it show once the view refreshes.
		this.lis= data;
		this.layoutInflater = LayoutInflater.from(context);
	}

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
		// Row ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows reuse the ViewHolder from MyListActivity, cached in the view tag; each row shows
		// its list's string.
		MyListActivity.ViewHolder mItem;
		if (convertView == null) 
		{
			mItem = new MyListActivity.ViewHolder();

			convertView = layoutInflater.inflate(R.layout.mylist_item, null);

			// 获得图标的位置
			mItem.ImageView = (ImageView) convertView.findViewById(R.id.imageView);

			// 获得标签的内容
			mItem.textView =  (TextView) convertView.findViewById(R.id.textView);
			
			mItem.ImageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			
			// 缓存起来
			convertView.setTag(mItem);
			}else {
				// 取出
				mItem = (MyListActivity.ViewHolder) convertView.getTag();

			}

		// Only the text is set; the two images keep whatever the layout or a reused row holds.
		mItem.textView.setText(lis.get(position));
		return convertView;
	}
	
	
}
