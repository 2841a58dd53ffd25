/*
 * Lists recordings fetched from a remote server and lets the user look up a recording's play URL
 * or delete it from the list. onCreate wires the title buttons, hides the progress bar and calls
 * initfaces, which obtains a user ID and starts loadData on a worker thread. That thread fetches
 * and URL-decodes a JSON reply, parses it into arrymulist and posts WHAT_DID_LOAD_DATA to
 * mUIHandler, which binds the adapter. Tapping a row stores its entry in musicList and opens a
 * dialog whose actions work on that entry. onResume resets MainActivity's title bar each time the
 * screen comes back.
 */
package com.ralsadex.kwktv.kwktv1.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.kwktv1.common.MD5Util;
import com.ralsadex.kwktv.kwktv1.common.MusicList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongRecordActivity extends Activity implements PullDownView.OnPullDownListener,
        AdapterView.OnItemClickListener {
                    
    /**
     * Message code posted by loadData once parsing is done; mUIHandler acts on this code alone.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static String[] array = null;
    private TextView poptextView1 = null;
    /**
     * Written by the loader thread and read through the handler, row clicks and the delete action.
     */
    private ArrayList<MusicList> arrymulist;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private PullDownView mPullDownView;
    private ListView listView1;
    final int MAIN_ACTIVITY = 0;
    private Button netRecordButton;
    private Button myRecordButton;
    private ListView poplist;
    private ArrayAdapter<String> adapter;
    private MusicList musicList;
    String userID = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_record);  
       
        netRecordButton = (Button) findViewById(R.id.netrecord);
        myRecordButton = (Button) findViewById(R.id.myrecord);
        mListView = (ListView) findViewById(R.id.listView_record);
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progressBarMainId);
		// Hidden before loading starts.
		progressLayout.setVisibility(View.GONE);
        netRecordButton.setBackgroundResource(R.drawable.title_bar_fos);
        netRecordButton.setOnClickListener(netRecordBtnClickListener);
        myRecordButton.setOnClickListener(myRecordBtnClickListener);
        mListView.setOnItemClickListener(ItemClicklistener);
        initfaces();
    }

    private void initfaces() {
    	CreatUID getuid = new CreatUID();
    	// Obtained from CreatUID and logged before the load begins.
    	userID = getuid.CreatUserID(this);
    	Log.v("wjg user ID",userID);
        loadData();
    }

    private void loadData() {
        // The network request and parsing run off the main thread; views are touched only after
        // the handler message, never from this thread.
        new Thread(new Runnable(){
            @Override
            public void run() {
            	// Reset to an empty list first, so the field is non-null even when a failed fetch
            	// means no message is posted.
            	arrymulist = new ArrayList<MusicList>();
            	try {
        			String result = CreatUID.getMKVUrl("http://203.0.113.41/kge/st/tv"+"?pwd="+URLDecoder.decode(MD5Util.getMD5String("YOUR_PASSWORD"),"utf-8"),3);
        			if(result!=""){
        				// The reply is URL-decoded as UTF-8 before JSON parsing.
        				result = URLDecoder.decode(result,"utf-8");
        				arrymulist = parseJsonMulti_NetRecord(result);
        				// The message carries nothing; the handler reads arrymulist directly once
        				// it runs on the handler's thread.
        				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                		msg.obj = null;
                		msg.sendToTarget();
        			}
        			
        		} catch (UnsupportedEncodingException e1) {
        			e1.printStackTrace();
        		}
            }
        }).start();
    }
    
    /**
     * Asks the server for the play URL of recording mid, decodes the reply and extracts mediaUrl
     * with parseJsonMulti. Returns null when the reply is empty, decoding fails or parsing fails.
     */
    private String geturlfromnetwork(String mid){
    	String url_coded = null;
		try {
			String result = CreatUID.getMKVUrl("http://songs.example/kge/st/getPlayUrl"+"?id="+mid,3);
			if(result!=""){
				result = URLDecoder.decode(result,"utf-8");
				url_coded = parseJsonMulti(result);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return url_coded;
    	
    }
    
	/**
	 * Runs a blocking HTTP GET and returns the body as a string for status 200 only. Any other
	 * status, a protocol error or an I/O error yields an empty string, with the exception's trace
	 * printed.
	 */
	private String connServerForResult(String StrURL) {

		Log.v("wjg", "enter the function connServerForResult");
		HttpGet httpRequest = new HttpGet(StrURL);
		Log.v("zxs", "URL==" + StrURL);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());

			}
		}catch(ClientProtocolException e){
			e.printStackTrace();

	      } catch (IOException e) {
			e.printStackTrace();

	      } 
		return strResult;

	}
	
	/**
	 * Expects an object holding "result" and "mediaUrl". "result" is read first for the log, so a
	 * reply lacking it throws before mediaUrl is read and null is returned;
	 * {"result":"ok","mediaUrl":"abc"} returns "abc".
	 */
	private String parseJsonMulti( String strResult )
    {
       String url = null;
       try {

             JSONObject jsonObjs1 = new JSONObject( strResult );
             Log.v("wjg", "result=="+jsonObjs1.getString( "result" ));
             String url_tmp = jsonObjs1.getString( "mediaUrl" )+"";
             url = url_tmp + "";
             
       } catch(JSONException e){
            System.out.println("Jsons parse error !");
            e.printStackTrace();

      }
     return url;
    }
	
	/**
	 * Expects {"result":..., "list":[...]}, and each list element's kid, title and uid become
	 * MUSICID, MUSIC_NAME and ARTIST. A JSON error stops the loop and returns the entries parsed
	 * so far: a bad third element yields two entries, and a missing "result" or "list" yields
	 * none.
	 */
	private ArrayList<MusicList> parseJsonMulti_NetRecord( String strResult )
    {
       MusicList bdl = null;
       ArrayList<MusicList> list = new ArrayList<MusicList>();
       Log.v("wjg"," parseJsonMulti_NetRecord strResult==="+strResult);
       try {

             JSONObject jsonObjs1 = new JSONObject( strResult );
             Log.v("wjg", "result=="+jsonObjs1.getString( "result" ));
             
             JSONArray jsonObjs = jsonObjs1.getJSONArray( "list" );
             for(int i = 0;i<jsonObjs.length();i++){
            	 bdl = new MusicList();
            	 JSONObject jsonObj = ((JSONObject)jsonObjs.opt(i));
            	 bdl.setMUSICID(jsonObj.getString( "kid" ));
            	 bdl.setMUSIC_NAME(jsonObj.getString( "title" ));
            	 // Evaluated left to right: i+1 is added as a number first, so i = 0 stores "1", a
            	 // 1-based index as text.
            	 bdl.setALBUM(i+1+"");
                 bdl.setARTIST(jsonObj.getString( "uid" ));
                 list.add(bdl);
             }
       } catch(JSONException e){
            System.out.println("Jsons parse error !");
            e.printStackTrace();

      }
     return list;
    }

    private void setAdapter(ArrayList<MusicList> data) {
        mAdapter = new MusiclistAdapter(this, data);
        mListView.setAdapter(mAdapter);

    }

    View.OnClickListener netRecordBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}

	};

	View.OnClickListener myRecordBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the shared body layout and starts MyRecordActivity under the id "myrecord".
			// Its decor view is sized to full width by screen height minus 85 pixels and
			// registered with MainActivity.addlist before being added.
			MainActivity.bodyLayout.removeAllViews();
			Window subActivity = MainActivity.group.getLocalActivityManager()
					.startActivity("myrecord",
							new Intent(SongRecordActivity.this,MyRecordActivity.class));
			View view = subActivity.getDecorView();
			view.setTag("myrecord");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int dmheight = dm.heightPixels;
			LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
					dmheight - 85);
			view.setLayoutParams(param);
			MainActivity.addlist(view);
			MainActivity.bodyLayout.addView(view);
		}

	};

	AdapterView.OnItemClickListener ItemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.v("wjg arg2", String.valueOf(arg2));
			// No adapter is bound until the load message arrives, so the list has no rows to tap
			// before then; afterwards the position indexes the list the adapter shows.
			musicList = arrymulist.get(arg2);
			popWindow();
		}

	};

    /**
     * Binds MusicList entries to musiclist_item rows like the adapter in MyRecordActivity, but
     * numbers each row by its position; the one-argument constructor leaves the list empty.
     */
    public class MusiclistAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<MusicList> listmap = new ArrayList<MusicList>();
        private LayoutInflater layoutInflater;


        public MusiclistAdapter(Context c) {
            context = c;

            layoutInflater = LayoutInflater.from(c);

        }

        public MusiclistAdapter(Context context, ArrayList<MusicList> data) {
            this.context = context;
            listmap = data;
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return listmap.size();
        }

        public Object getItem(int position) {
            return listmap.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mItem;

            // Reuse an old view if we can, otherwise create a new one.
            if (convertView == null) {
                mItem = new ViewHolder();
                convertView = layoutInflater
                        .inflate(R.layout.musiclist_item, null);

                mItem.textnum = (TextView) convertView
                        .findViewById(R.id.textnum);
                mItem.musicname = (TextView) convertView
                        .findViewById(R.id.musicname);
                mItem.artist = (TextView) convertView.findViewById(R.id.artist);
                mItem.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                mItem.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);

                convertView.setTag(mItem);
            } else {
            	mItem = (ViewHolder) convertView.getTag();
            }
            // Row shading follows each entry's order field, odd values getting list_back and even
            // values list_back1.
            if (listmap.get(position).order % 2 ==1) {
                mItem.linearLayout2.setBackgroundResource(R.drawable.list_back);
            } else {
                mItem.linearLayout2.setBackgroundResource(R.drawable.list_back1);
            }
            // Numbering comes from the position, so it stays 1..n after a delete rebinds the list.
            mItem.textnum.setText(String.valueOf(position+1));
            mItem.musicname.setText(trim((String) listmap.get(position).getMUSIC_NAME(),12));
            mItem.artist.setText(trim((String) listmap.get(position).getARTIST(),4));
            return convertView;
        }
        /**
         * Same rule as the other trim: with len 12, a 15-character title becomes its first 11
         * characters plus "..".
         */
        private String trim(String text,int len){
            if (text.length() >= len) {
                text = text.substring(0, len - 1) + "..";
            }
            return text;
        }

    }
    
    /**
     * Caches a row's child views in the row's tag for reuse by getView.
     */
    public static class ViewHolder {
        public TextView textnum;
        public TextView musicname;
        public TextView artist;
        public ImageView imageView1;
        public LinearLayout linearLayout2;
    }
    
    /**
     * Created along with the activity, so it handles messages on the looper of the thread that
     * built it. WHAT_DID_LOAD_DATA binds arrymulist, and every other code is ignored.
     */
    private Handler mUIHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            Log.v("wjg msg", String.valueOf(msg.what));
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    setAdapter(arrymulist);
                    break;

                default:
                    break;
            }

        }
    };
    
        


	@Override
	public void onMore() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	/**
	 * Shows a dialog listing play-now and delete, choosing the action by comparing the picked
	 * label with those string resources. Play-now asks geturlfromnetwork for the entry's play URL
	 * and logs it, from inside the dialog callback. Delete removes musicList from arrymulist and
	 * MainActivity.pl and binds a new adapter so positions match.
	 */
	private void popWindow(){
		array = new String[]{ getString(R.string.playnow),
                 getString(R.string.del) };
		new AlertDialog.Builder(this).setTitle(getString(R.string.musicitem)).setItems(array, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
                    if (array[which].equals(getString(R.string.playnow))) {
                        Log.v("6",String.valueOf(geturlfromnetwork((String)musicList.getMUSICID())));
                    } else if (array[which].equals(getString(R.string.del))) {
                        arrymulist.remove(musicList);
                        MusiclistAdapter mla = new MusiclistAdapter(
                                SongRecordActivity.this, arrymulist);
                        mListView.setAdapter(mla);
                        MainActivity.pl.remove(musicList);
                    } 
			}
		}).show();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Each return to this screen resets MainActivity's title state: it clears the title list,
         // sets the right-button flags, hides back, sets switchFlag to 0 and restores the app name
         // as the title.
         MainActivity.cleanTitleList();
         MainActivity.isShowRightButton(true, true, false);
         MainActivity.isShowBack(false);
         MainActivity.switchFlag = 0;
         MainActivity.setTitle(getString(R.string.app_name));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
