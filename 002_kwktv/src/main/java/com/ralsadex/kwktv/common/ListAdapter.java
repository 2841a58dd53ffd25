/*
 * Binds a list of MusicInfList songs to search-result rows and reports clicks on each row's
 * triangle button to a handler. getView reuses row views through ViewHolder, shades rows by
 * whether the song's num is odd, and numbers them from 01. It shortens names and artists with trim
 * and marks songs that MainActivity.pl.checkmusic reports in yellow with the selected icon. A
 * click sends message SHOW_WINDOWS with the row position in its Bundle.
 */
package com.ralsadex.kwktv.common;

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

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends SimpleAdapter{

    private LayoutInflater inflater;
    private int viewNum;
    private static final int SHOW_WINDOWS = 200;

    private List<MusicInfList> musicList = new ArrayList<MusicInfList>();

    private Handler mHandler = null;
    private View conView = null;

    public ListAdapter(Context context,int num,List<MusicInfList> list ,Handler handler) {
        // SimpleAdapter gets no data or layout; getCount, getItem and getView are overridden to
        // use musicList instead.
        super(context, null, 0, null, null);
        inflater = LayoutInflater.from(context);
        viewNum = num;
        musicList = list;
        mHandler = handler;
        Log.v("zhaob","viewNum:"+viewNum);
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return  musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // SimpleAdapter returns the position itself as the ID.
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position,View view, ViewGroup viewGroup) {

        ViewHolder uViewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.search_results_item,null);

            uViewHolder = new ViewHolder();

            uViewHolder.num = (TextView) view.findViewById(R.id.search_result_num);
            uViewHolder.name = (TextView) view.findViewById(R.id.search_result_name);
            uViewHolder.artist = (TextView) view.findViewById(R.id.search_result_artist);
            uViewHolder.extendedTriangleBtnImg = (ImageView)view.findViewById(R.id.search_result_extended_triangle_btn);
            uViewHolder.linearLayout = (LinearLayout)view.findViewById(R.id.seach_result_linearlayout);
            view.setTag(uViewHolder);
        }else {
            uViewHolder = (ViewHolder)view.getTag();
        }


        // An odd num gets list_back1 and an even num gets list_back; e.g. num 3 gives list_back1.
        if (musicList.get(position).getNUM() % 2 == 1) {
            uViewHolder.linearLayout.setBackgroundResource(R.drawable.list_back1);
        }else {
            uViewHolder.linearLayout.setBackgroundResource(R.drawable.list_back);
        }

        conView = view;

        // Pads to two digits: position 0 shows 01, and position 9 shows 10.
        if((position + 1) < 10){
            uViewHolder.num.setText("0" + (position + 1));
        } else {
            uViewHolder.num.setText(""+(position + 1));
        }

        // Colors and icon are set in both branches because a recycled row keeps whatever its
        // previous binding gave it.
        if(MainActivity.pl.checkmusic(musicList.get(position).getID())){
            uViewHolder.num.setTextColor(Color.YELLOW);
            uViewHolder.name.setTextColor(Color.YELLOW);
            uViewHolder.artist.setTextColor(Color.YELLOW);
            uViewHolder.extendedTriangleBtnImg.setImageResource(R.drawable.selected);
        } else {
            uViewHolder.num.setTextColor(Color.WHITE);
            uViewHolder.name.setTextColor(Color.WHITE);
            uViewHolder.artist.setTextColor(Color.GRAY);
            uViewHolder.extendedTriangleBtnImg.setImageResource(R.drawable.exp_bt);
        }

        uViewHolder.num.setTextSize(16);
        uViewHolder.name.setText(trim(musicList.get(position).getName(),12));
        uViewHolder.name.setTextSize(16);
        uViewHolder.artist.setText(trim(musicList.get(position).getArtist(),4));
        uViewHolder.artist.setTextSize(16);


        // A new listener is set on each binding so it captures the current position. msg.obj
        // carries conView, the row view this adapter bound most recently.
        uViewHolder.extendedTriangleBtnImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage(SHOW_WINDOWS);

                msg.obj = conView;
                Bundle b = new Bundle();
                b.putInt("position", position);
                msg.setData(b);
                msg.sendToTarget();
            }
        });

        return view;
    }

    private class ViewHolder {

        private TextView num;
        private TextView name;
        private TextView artist;
        private LinearLayout linearLayout;
        private ImageView extendedTriangleBtnImg;
    }

    /**
     * A string of length len or more keeps its first len - 1 characters plus three dots; e.g.
     * trim("Adele", 4) gives Ade... Shorter strings are returned as they are, and a null string
     * throws NullPointerException.
     */
    private String trim(String str,int len){
        String outStr = str ;
        if(outStr.length()>=len)
        {
            outStr =  outStr.substring(0,len-1)+"...";
        }
        return outStr;

    }

}
