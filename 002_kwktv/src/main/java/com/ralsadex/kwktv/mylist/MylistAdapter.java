/*
 * Feeds rows of saved lists to a list view. Each row shows an icon, a name with a song-count
 * suffix, and a clickable image. The row data comes from maps with the keys "iv", "tv" and "id".
 * Counts come from a map of list ID to count, except list "2", which uses
 * MainActivity.RECORDER_NUM. A click stores the row's ID in MyListActivity.listid and sends
 * message 1 to the supplied Handler.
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
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MylistAdapter extends BaseAdapter {
	
	private Context context; 
	private List<HashMap<String, String>> sharemap = new ArrayList<HashMap<String,String>>();
	private LayoutInflater layoutInflater; 
	private Handler mHandler; 
	private int thispositon;
	private  HashMap<String, String> listmap =new HashMap<String, String>();
	
	
	/**
	 * Leaves the data empty, so getCount returns 0 and no rows are built.
	 */
	public MylistAdapter(Context c) {
        context = c; 
        layoutInflater = LayoutInflater.from(c);  
    }
	public MylistAdapter(Context context, List<HashMap<String, String>> data, 
			Handler mHandler,	  HashMap<String, String>  listmap  ) {
        this.context = context; 
        this.sharemap = data; 
        this.layoutInflater = LayoutInflater.from(context);
        this.mHandler = mHandler; 
        this.listmap =listmap;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyListActivity.ViewHolder mItem;
		if (convertView == null) {
			mItem = new MyListActivity.ViewHolder();
			// Inflated views keep their ViewHolder as a tag, so reused rows skip the findViewById
			// lookups.
			convertView = layoutInflater.inflate( R.layout.mylist_item,null);
			mItem.ImageView = (ImageView) convertView.findViewById(R.id.imageView);
			mItem.textView = (TextView) convertView.findViewById(R.id.textView);
			mItem.ImageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(mItem);
		} else {
			mItem = (MyListActivity.ViewHolder) convertView.getTag();
		}
		
		// "iv" must hold a numeric resource id as text; anything else makes parseLong throw.
		mItem.ImageView.setBackgroundResource((int) Long.parseLong(sharemap.get(position).get("iv")));
		mItem.textView.setText(sharemap.get(position).get("tv")+getlistnum(sharemap.get(position).get("id")));
		// The ID travels on the view's tag, so the click handler reads the current row's ID even
		// when the view has been reused.
		mItem.ImageView1.setTag(sharemap.get(position).get("id"));
		
	
		mItem.ImageView1.setOnClickListener(new View.OnClickListener() { //点击事件 
			public void onClick(View v) { 
				MyListActivity.listid =""+v.getTag();
				// Removes any pending message 1 first, so rapid clicks leave at most one queued
				// for the handler.
				mHandler.removeMessages(1); 
				Message msg = mHandler.obtainMessage();  
		        msg.what = 1; 
		        mHandler.sendMessage(msg);
	        }
			});
		return convertView;
	}
	
	/**
	 * 返回列表歌曲数量的显示文字
	 * @param listid 列表ID
	 */
	public String getlistnum( String listid)
	{
		 String listnum  ="";
		if("2".equals(listid)){
			 listnum  ="   ("+MainActivity.RECORDER_NUM+")";
			 return listnum;
			}
		// An empty map shows (0) for every list except "2".
		if(listmap.size()==0){
			listnum  ="   (0)";
			}else{
				String str  =listmap.get(listid);
				if(str!=null&&str.length()>0){
					// Counts above 100 are shown as 100. For example, "250" gives "   (100)" and
					// "37" gives "   (37)". A non-numeric count makes Integer.valueOf throw.
					if(Integer.valueOf(str)>100){
						str ="100";}
					listnum  ="   ("+str+")";		 
					}else{
						listnum  ="   (0)";		 
					}
			}
		return listnum;
	}
	
 
	
}
