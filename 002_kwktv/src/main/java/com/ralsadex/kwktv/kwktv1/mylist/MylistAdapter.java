/*
 * Binds a list of maps to mylist_item rows: each map supplies a background drawable id under "iv",
 * a label under "tv" and a list id under "id". The label is followed by that list's count, looked
 * up in listmap and capped at 100. Tapping a row's second image stores its list id in
 * MyListActivity.listid and sends message 1 to the handler.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.kwktv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MylistAdapter extends BaseAdapter {
	private int thispositon;
	private List<HashMap<String, String>> sharemap = new ArrayList<HashMap<String, String>>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Handler mHandler;
	private HashMap<String, String> listmap = new HashMap<String, String>();

	/**
	 * Leaves the data empty, so getCount() returns 0 and no rows are shown.
	 */
	public MylistAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);

	}

	public MylistAdapter(Context context, List<HashMap<String, String>> data, Handler mHandler,
			HashMap<String, String> listmap) {
		this.context = context;
		this.sharemap = data;
		this.layoutInflater = LayoutInflater.from(context);
		this.mHandler = mHandler;
		this.listmap = listmap;
		
	}

	public String getstr(int i) {

		return sharemap.get(i).get("tv");
	}
	public String getid(int i) {

		return sharemap.get(i).get("id");
	}
	


	@Override
	public int getCount() {
		return sharemap.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the ViewHolder kept in a recycled view's tag, so findViewById runs only when a new
	 * row is inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyListActivity.ViewHolder mItem;
		if (convertView == null) {
			mItem = new MyListActivity.ViewHolder();
			convertView = layoutInflater.inflate(R.layout.mylist_item, null);
			mItem.ImageView = (ImageView) convertView.findViewById(R.id.imageView);
			mItem.textView = (TextView) convertView.findViewById(R.id.textView);
			mItem.ImageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(mItem);
		} else {
			mItem = (MyListActivity.ViewHolder) convertView.getTag();
		}
		// The "iv" value is a drawable resource id written in decimal, parsed as a long and
		// narrowed to int.
		mItem.ImageView.setBackgroundResource((int) Long.parseLong(sharemap.get(position).get("iv")));
		mItem.textView.setText(sharemap.get(position).get("tv") + "" + getlistnum(sharemap.get(position).get("id")));
		// Tagging the button with the list id lets the one listener class tell which row was
		// tapped.
		mItem.ImageView1.setTag(sharemap.get(position).get("id"));
		mItem.ImageView1.setOnClickListener(new MyOnClickListener());
		return convertView;
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyListActivity.listid = v.getTag() + "";
			Message msg;
			// Dropping any pending what=1 message first leaves at most one queued, even after
			// rapid taps.
			mHandler.removeMessages(1);
			msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);

		}

	}

	/**
	 * Builds the bracketed count: with {"5"="150", "7"="7"} it gives "(100)" for id 5, "(7)" for
	 * id 7 and "(0)" for an absent id. A non-numeric count throws NumberFormatException.
	 */
	public String getlistnum(String listid) {
		
		if (listmap.size() == 0) {
			return "(0)";
		} else {
			String num = listmap.get(listid);
			
			if (num != null && num.length() > 0) {
				int num1 = Integer.valueOf(num);
				// counts above 100 are shown as 100
				if (num1 > 100) {
					num = "100";
				}
				return "(" + num + ")";
			} else
				return "(0)";
		}
	}
	 

}
