/*
 * Shows a hot-search screen with six tappable suggestion labels, a text box with a search icon,
 * and a voice dictation button. onCreate wires the views, starts a background download of
 * suggestions keyed by a generated user ID, and tracks soft-keyboard visibility from layout resize
 * events. The download thread parses the JSON reply into HotRecdInfList items and signals
 * mUIHandler, which fills the labels and sets isLoadDataOK so that label taps start searching.
 * Every search path ends in toSearchResultView, which replaces MainActivity's body with an
 * embedded results activity and sets the title from the static searchKey.
 */
package com.ralsadex.kwktv.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.CreatUID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends  Activity {
	
	/**
	 * Message code the loader thread posts to mUIHandler once the suggestion list is ready.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * Forces the loader thread to fetch even when hotRecommendInfList already holds items; the
	 * thread clears it again before fetching.
	 */
	private boolean isNeedRefresh=false;
	/**
	 * Stays false until mUIHandler has filled the labels at least once; the six label click
	 * handlers search only when it is true.
	 */
	private boolean isLoadDataOK=false;	
	/**
	 * Last submitted keyword, kept static; toSearchResultView sets it before passing it to the
	 * title calls.
	 */
	public static String searchKey=null;	
	public static Activity searchContext=null;
	
	private View focus_view;
	private ImageButton btn_VoiceRecog;
	public static InputMethodManager  imm;
	RecognizerDialog isrDialog;
	RecognizerDialogListener recoListener ;

	// 输入法变化值
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * MSG_RESIZE shares the value 1 with BIGGER, but they sit in different message fields:
	 * msg.what versus msg.arg1.
	 */
	private static final int MSG_RESIZE = 1;
	/**
	 * Public static flag for whether the soft keyboard is taken to be open, inferred only from
	 * height changes of the root layout.
	 */
	public static boolean isSoftKeyboardShown = false;
	private static final int HEIGHT_THREADHOLD = 30;
	
	String userID=null;
	private Dialog voiceRecogDlg;	
	/**
	 * Replaced as a whole by the loader thread with a freshly parsed list, then read by mUIHandler
	 * on the main thread.
	 */
	private List<HotRecdInfList> hotRecommendInfList = new ArrayList<HotRecdInfList>();
	private TextView text1,text2,text3,text4,text5,text6;
	private EditText editText;
	private ImageView imgView;
	
	/**
	 * Clears the text box before showing the dictation dialog, so the text written by
	 * recoListener.onResults replaces earlier input instead of mixing with it.
	 */
	View.OnClickListener voiceRecogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			editText.setText(null);
			// 显示听写对话框
			isrDialog.show();
		}
	};
	/**
	 * Turns resize messages into isSoftKeyboardShown: SMALLER means the window shrank, taken as
	 * the keyboard opening; BIGGER, which also covers an unchanged height, means it closed.
	 */
	class InputHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if(msg.arg1==BIGGER){
					isSoftKeyboardShown = false;
					Log.e("kwinput", "关闭键盘");
				}else{
					isSoftKeyboardShown = true;
					Log.e("kwinput", "打开键盘");
				}				
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private InputHandler mHandler =  new InputHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		Log.v("kwsearch","#Into SearchActivity");
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.search_hot);	
		// focus_view takes focus after a search so the emptied text box loses it.
		focus_view=findViewById(R.id.focus_layout);
		btn_VoiceRecog = (ImageButton) findViewById(R.id.voicerecog);
		btn_VoiceRecog.setOnClickListener(voiceRecogClickListener);
		// Static reference to this activity, reassigned on each creation.
		searchContext=this;
		
		// The dialog and its listener are set up here, before any click can reach
		// voiceRecogClickListener, which calls isrDialog.show.
		isrDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID", "sample");
		// 设置搜索语音和语义
		isrDialog.setEngine("vsearch", null, null);
		// 获取听写 UI 的监听器
		recoListener = new RecognizerDialogListener() {
			// 听写结束
			@Override
			public void onEnd(SpeechError error) {
			}
			// Only the first recognition result is used; it goes into the text box, and no search
			// starts until the user taps the search icon.
			@Override
			public void onResults(ArrayList<RecognizerResult> arg0,
					boolean arg1) {
				// 返回识别结果
				editText.setText(arg0.get(0).text);
			}
		};
		// 设置监听器
		isrDialog.setListener(recoListener);
		
        // initHotView must run before loadData, because mUIHandler writes into text1 to text6 when
        // the download finishes.
        initHotView();
		// The user ID is created first because it is appended to the suggestion URL.
		CreatUID getuid=new CreatUID();
		userID=getuid.CreatUserID(this);	
		
		// Setting the flag makes the loader thread download even if the list was filled earlier.
		isNeedRefresh=true;
		loadData("http://musicservice.example/ksing.s?type=hk&user="+userID);
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        ResizeLayout layout = (ResizeLayout) findViewById(R.id.root);
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Compares the new height with the old one: 800 to 480 pixels gives SMALLER
				// (keyboard shown), while 480 to 800, or 800 to 800, gives BIGGER (keyboard
				// hidden).
				int change = BIGGER;
				if(h<oldh){
					change = SMALLER;
				}
				// The change is routed through mHandler rather than set directly, so the flag
				// update runs from that handler's message queue.
				Message msg =  new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		
	
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds the six suggestion labels, the text box and the search icon. Each label handler
	 * highlights its own background, resets the other five, and searches with its own label text
	 * once isLoadDataOK is set. The icon handler resets all six backgrounds and searches with the
	 * typed text without checking isLoadDataOK.
	 */
	void initHotView()
	 {
		Log.v("kwsearch","#Into SearchActivity:initHotView");
		text1=(TextView)findViewById(R.id.search_text1_id);
		text2=(TextView)findViewById(R.id.search_text2_id);
		text3=(TextView)findViewById(R.id.search_text3_id);
		text4=(TextView)findViewById(R.id.search_text4_id);
		text5=(TextView)findViewById(R.id.search_text5_id);
		text6=(TextView)findViewById(R.id.search_text6_id);
		
		text1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                text1.setBackgroundResource(R.drawable.search_bar1_focus);
                text2.setBackgroundResource(R.drawable.search_bar2);
                text3.setBackgroundResource(R.drawable.search_bar3);
                text4.setBackgroundResource(R.drawable.search_bar4);
                text5.setBackgroundResource(R.drawable.search_bar5);
                text6.setBackgroundResource(R.drawable.search_bar6);
				// Before the first load completes, taps only change the highlighting; after it, an
				// empty label still reaches toSearchResultView, which then shows a toast instead
				// of searching.
				if(isLoadDataOK)
				   {
				   Log.v("kwsearch","key words choose hot text1"); 
				   toSearchResultView(text1.getText().toString());
				   }
				
			}
		});
		
		text2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                text1.setBackgroundResource(R.drawable.search_bar1);
                text2.setBackgroundResource(R.drawable.search_bar2_focus);
                text3.setBackgroundResource(R.drawable.search_bar3);
                text4.setBackgroundResource(R.drawable.search_bar4);
                text5.setBackgroundResource(R.drawable.search_bar5);
                text6.setBackgroundResource(R.drawable.search_bar6);
				if(isLoadDataOK)
				   {
				   Log.v("kwsearch","key words choose hot text2"); 
				   toSearchResultView(text2.getText().toString());
				   }
				
			}
		});
		
		text3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                text1.setBackgroundResource(R.drawable.search_bar1);
                text2.setBackgroundResource(R.drawable.search_bar2);
                text3.setBackgroundResource(R.drawable.search_bar3_focus);
                text4.setBackgroundResource(R.drawable.search_bar4);
                text5.setBackgroundResource(R.drawable.search_bar5);
                text6.setBackgroundResource(R.drawable.search_bar6);
				if(isLoadDataOK)
				   {
				   Log.v("kwsearch","key words choose hot text3"); 
				   toSearchResultView(text3.getText().toString());
				   }
				
			}
		});
		
		text4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                text1.setBackgroundResource(R.drawable.search_bar1);
                text2.setBackgroundResource(R.drawable.search_bar2);
                text3.setBackgroundResource(R.drawable.search_bar3);
                text4.setBackgroundResource(R.drawable.search_bar4_focus);
                text5.setBackgroundResource(R.drawable.search_bar5);
                text6.setBackgroundResource(R.drawable.search_bar6);
				if(isLoadDataOK)
				   {
				   Log.v("kwsearch","key words choose hot text4"); 
				   toSearchResultView(text4.getText().toString());
				   }
				
			}
		});
		
		text5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
                text1.setBackgroundResource(R.drawable.search_bar1);
                text2.setBackgroundResource(R.drawable.search_bar2);
                text3.setBackgroundResource(R.drawable.search_bar3);
                text4.setBackgroundResource(R.drawable.search_bar4);
                text5.setBackgroundResource(R.drawable.search_bar5_focus);
                text6.setBackgroundResource(R.drawable.search_bar6);	
				if(isLoadDataOK)
				   {
				   Log.v("kwsearch","key words choose hot text5"); 
				   toSearchResultView(text5.getText().toString());
				   }
				
			}
		});
		
		text6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                text1.setBackgroundResource(R.drawable.search_bar1);
                text2.setBackgroundResource(R.drawable.search_bar2);
                text3.setBackgroundResource(R.drawable.search_bar3);
                text4.setBackgroundResource(R.drawable.search_bar4);
                text5.setBackgroundResource(R.drawable.search_bar5);
                text6.setBackgroundResource(R.drawable.search_bar6_focus);
				if(isLoadDataOK)
				   {
				   Log.v("kwsearch","key words choose hot text6"); 
				   toSearchResultView(text6.getText().toString());
				   }
				
			}
		});
		editText=(EditText)findViewById(R.id.search_edittext_id);
		imgView=(ImageView)findViewById(R.id.search_imageview_id);
		imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                text1.setBackgroundResource(R.drawable.search_bar1);
                text2.setBackgroundResource(R.drawable.search_bar2);
                text3.setBackgroundResource(R.drawable.search_bar3);
                text4.setBackgroundResource(R.drawable.search_bar4);
                text5.setBackgroundResource(R.drawable.search_bar5);
                text6.setBackgroundResource(R.drawable.search_bar6);
				Log.v("kwsearch","key words choose user input"); 
				// Typed text is passed unchanged; an empty box leads to the toast in
				// toSearchResultView.
				toSearchResultView(editText.getText().toString());
				
			}
		});
    }
	/**
	 * Rejects null or empty keywords with a toast; otherwise hands the keyword to
	 * SearchResultsActivity and swaps that activity's view into MainActivity's shared body layout.
	 */
	void toSearchResultView(String msg)
	 {
		// after search,change to search result view
		Log.v("kwsearch","search keyword:"+msg); 
		if(msg==null||msg.equals(""))
		{
			Toast.makeText(getApplicationContext(), R.string.searchInput, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Clearing the box, dropping its focus and focusing focus_view leaves the text box
			// empty and unfocused after the switch.
			editText.setText(null);
			editText.clearFocus();
			focus_view.requestFocus();
			Intent search_result_intent = new Intent(SearchActivity.this, SearchResultsActivity.class);
			Bundle mBundle=new Bundle();
			mBundle.putString("searchKey",msg);
			search_result_intent.putExtras(mBundle);
			// The static searchKey is set before the title calls below, which read it.
			searchKey=msg;
			// Old body views are removed first so only the results view remains; the child
			// activity is started under the id searchResultList with FLAG_ACTIVITY_CLEAR_TOP, and
			// its window decor view is embedded directly.
			MainActivity.bodyLayout.removeAllViews();
			View search_res = MainActivity.group.getLocalActivityManager().startActivity("searchResultList", search_result_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			search_res.setTag("searchResultList");
			// 获取屏幕的大小信息
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The results view gets full width and the screen height minus 85 pixels; on an
			// 800-pixel-tall screen that is 715 pixels.
			int dmheight=dm.heightPixels;
			android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					dmheight-85);
			search_res.setLayoutParams(param);
			MainActivity.addlist(search_res);
			MainActivity.bodyLayout.addView(search_res);
			/* 设置搜索界面的标题 */
			
			
			MainActivity.cleanTitleList();
			MainActivity.isShowBack(true);
			MainActivity.isShowRightButton(false, true, false);			
			MainActivity.addTitleToList(searchKey);
			MainActivity.setTitle(searchKey);
			
		}
	 }
	
	/**
	 * Runs on the main thread: clears all six labels, then writes up to the first six names in
	 * order, so four names leave text5 and text6 empty and a seventh name is ignored.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
		    switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				Log.v("kwsearch","#Into handleMessage0");
				{
					text1.setText("");
					 text2.setText("");
					 text3.setText("");
					 text4.setText("");
					 text5.setText("");
					 text6.setText("");										 							
					
					for(int i=0; i<hotRecommendInfList.size(); i++){
						Log.v("kwsearch","HotRecod musicName:"+hotRecommendInfList.get(i).getMusicName());
					    if(i==0){
					    	text1.setText(hotRecommendInfList.get(i).getMusicName());
					    } else if(i==1){
					    	text2.setText(hotRecommendInfList.get(i).getMusicName());
					    }else if(i==2){
					    	text3.setText(hotRecommendInfList.get(i).getMusicName());
					    }
					    else if(i==3){
					    	text4.setText(hotRecommendInfList.get(i).getMusicName());
					    }
					    else if(i==4){
					    	text5.setText(hotRecommendInfList.get(i).getMusicName());
					    }
					    else if(i==5){
					    	text6.setText(hotRecommendInfList.get(i).getMusicName());
					    }
								   	
					    }
				    // Set even when the list is empty, so taps are accepted after any completed
				    // load.
				    isLoadDataOK=true;
				}
			break;		
	   }
		}
	
};

	/**
	 * Fetches on a new thread to keep the network call off the main thread. A fetch happens only
	 * when the list is empty or isNeedRefresh is true, but WHAT_DID_LOAD_DATA is posted either
	 * way, so the labels are redrawn from whatever list is current.
	 */
	private void loadData(final String URL) {
		Log.v("kwsearch","#Into loadData");
		final String url = URL;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				if (hotRecommendInfList.size() <= 0 || isNeedRefresh == true) {
					// The flag is cleared before the fetch, so a later call without a new request
					// reuses the list whenever it already has items.
					isNeedRefresh = false;
					String result = CreatUID.getMKVUrl(url,3);
					
					// The list reference is replaced, not appended to; a failed parse leaves an
					// empty or partial list.
					hotRecommendInfList = parseJsonMulti_Search(result);
					
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = null;
				msg.sendToTarget();
			}
		}).start();
		
	}
	/**
	 * Performs a blocking GET and returns the body only for status 200; any other status, or a
	 * protocol or I/O error, returns the empty string.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		Log.v("kwinput",  "URL=="+strUrl);
		String strResult="";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strResult;
	}
		
	/**
	 * Expects an object whose hklist array holds objects with a name field; for example
	 * {hklist:[{name:A},{name:B}]} gives two items, A then B. On a JSONException the items added
	 * before the failure are kept and returned, and text that fails to parse as an object, such as
	 * an empty string, returns an empty list.
	 */
	private List<HotRecdInfList> parseJsonMulti_Search(String strResult) {
		List<HotRecdInfList> list = new ArrayList<HotRecdInfList>();
		Log.v("kwsearch","hotRecodResult："+strResult);
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			JSONArray jsonObjs = jsonObj.getJSONArray("hklist");
			for (int i = 0; i < jsonObjs.length(); i++) {	
				// 把每首热门歌名赋给 bdl

				HotRecdInfList bdl = new HotRecdInfList();

				// opt(i) reads the element by index, and getString throws JSONException when name
				// is missing, which ends the loop early.
				bdl.setMusicName(((JSONObject) jsonObjs.opt(i)).getString(
						"name"));	
				list.add(bdl);
			}
		} catch (JSONException e) {
System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return list;
	}

}
