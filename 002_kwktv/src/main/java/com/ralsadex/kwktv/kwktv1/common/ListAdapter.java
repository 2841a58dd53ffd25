/*
 * Binds a list of MusicInfList rows into search_results_item views, showing a two-digit row
 * number, a shortened name and artist, and a yellow highlight for songs that
 * MainActivity.pl.checkmusic accepts. The expand icon on each row posts a SHOW_WINDOWS message to
 * the supplied handler so the owner can act on that position. SimpleAdapter is given no data, so
 * getCount and getItem read musicList instead.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends SimpleAdapter {
	private List<MusicInfList> musicList = new ArrayList<MusicInfList>();	//存放传入list的数据
	private LayoutInflater inflater;
	private  Handler mHandler = null;
	private final static int SHOW_WINDOWS = 200;
	private int viewNum;
    /**
     * Shared by every row, this holds the view most recently returned by getView, which the click
     * handler sends as msg.obj.
     */
    private View conView = null;
   
	public ListAdapter(Context context,int viewNum,List<MusicInfList> list, Handler mHandler) {
		super(context, null, 0, null, null);
		inflater = LayoutInflater.from(context);
		this.viewNum = viewNum;
		musicList = list;
		this.mHandler = mHandler;
		Log.v("zhaob", "viewNum:"+viewNum);

	}
	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Views are inflated and looked up once, then reused through the ViewHolder stored as the
		// view's tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.search_results_item, null);
			
			holder = new ViewHolder();
			
			holder.num = (TextView)convertView.findViewById(R.id.search_result_num);
			holder.name = (TextView)convertView.findViewById(R.id.search_result_name);
			holder.artist = (TextView)convertView.findViewById(R.id.search_result_artist);
			holder.extendedTriangleBtnImg = (ImageView)convertView.findViewById(R.id.search_result_extended_triangle_btn);
			holder.linearLayout = (LinearLayout)convertView.findViewById(R.id.seach_result_linearlayout);
			convertView.setTag(holder);
		
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		 
		// Odd NUM values use list_back1 and even ones use list_back, which gives alternating row
		// backgrounds.
		if (musicList.get(position).getNUM()%2==1)
		{
			holder.linearLayout.setBackgroundResource(R.drawable.list_back1);
		}else{
			holder.linearLayout.setBackgroundResource(R.drawable.list_back);    	  				
		}
		
		conView = convertView;
		// Positions count from 1 and are padded: position 0 shows "01" and position 9 shows "10".
		if(position+1<10){
			holder.num.setText("0"+(position+1));
		}else{
			holder.num.setText(""+(position+1));
		}
        if(MainActivity.pl.checkmusic(musicList.get(position).getID())){
    		holder.num.setTextColor(Color.YELLOW);
    		holder.name.setTextColor(Color.YELLOW);
    		holder.artist.setTextColor(Color.YELLOW);
    		holder.extendedTriangleBtnImg.setImageResource(R.drawable.selected);
    	}else{    		
    		holder.num.setTextColor(Color.WHITE);
    		holder.name.setTextColor(Color.WHITE);
    		holder.artist.setTextColor(Color.GRAY);
    		holder.extendedTriangleBtnImg.setImageResource(R.drawable.exp_bt);
    	}
        holder.num.setTextSize(16);
        holder.name.setText(trim(musicList.get(position).getName(),12));
        holder.name.setTextSize(16);
        holder.artist.setText(trim(musicList.get(position).getArtist(),4));
        holder.artist.setTextSize(16);
        
		// A new listener is set on every bind so that the captured position matches the row now
		// shown in a recycled view; the message also carries that position in its bundle.
		holder.extendedTriangleBtnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage(SHOW_WINDOWS);
	            msg.obj = conView;
	            Bundle bundle = new Bundle();
	            bundle.putInt("position", position);
	            msg.setData(bundle);
	            msg.sendToTarget();
			}
		});

		return convertView;
	}
    /**
     * Cuts strings of at least length characters down to length-1 characters plus "...": with the
     * name limit of 12, a 12-character name shows 11 characters and the ellipsis, while an
     * 11-character name stays whole.
     */
    private String trim(String str,int length){
    	if (str.length()>=length){
    		return str.substring(0,length-1)+"...";
    	}else{
    		return str;
    	}
    }
    private class ViewHolder{
		private LinearLayout linearLayout;
    	private TextView num;
    	private TextView name;
    	private TextView artist;
    	private ImageView extendedTriangleBtnImg;
    }
}
