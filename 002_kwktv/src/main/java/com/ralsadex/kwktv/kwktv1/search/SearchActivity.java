/*
 * Search screen that fetches a list of hot song names on a background thread and shows up to six
 * of them as tappable keywords, beside a text box, a search image and a voice input button. The
 * loader thread replaces hotRecommendInfList and messages mUIHandler, which fills the six
 * TextViews on the UI thread and sets isLoadDataOK. A keyword tap, the search image or a voice
 * result that the user then searches all end in toSearchResultView. That method starts
 * SearchResultsActivity through MainActivity.group, swaps it into MainActivity's body layout and
 * updates MainActivity's title state. A resize listener on the root layout posts messages to
 * InputHandler, which records in the static isSoftKeyboardShown whether the keyboard opened or
 * closed.
 */
package com.ralsadex.kwktv.kwktv1.search;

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
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.search.ResizeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	/**
	 * Input method service, assigned in onCreate; static, so every instance shares one reference.
	 */
	public static InputMethodManager imm;
	/**
	 * Last keyword handed to the results screen; toSearchResultView sets it before using it as the
	 * title.
	 */
	public static String searchKey = null;
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static Activity searchContext = null;
	/**
	 * Written only by InputHandler: true after the root layout shrank, false after it grew or kept
	 * its height.
	 */
	public static boolean isSoftKeyboardShown = false;
	/**
	 * Message code mUIHandler handles once the loader thread has replaced the hot list.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;

	/**
	 * Message code sent by the resize listener to mHandler; arg1 carries BIGGER or SMALLER.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int HEIGHT_THREADHOLD = 30;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * When true, loadData's thread fetches even if the list already has entries; that thread
	 * resets it to false before fetching.
	 */
	private boolean isNeedRefresh = false;
	/**
	 * Keyword taps only start a search after mUIHandler has filled the TextViews and set this to
	 * true.
	 */
	private boolean isLoadDataOK = false;
	private TextView text1, text2, text3, text4, text5, text6;
	private EditText editText;
	private ImageView imgView;
	private View focus_view;
	String userID = null;
	/**
	 * Replaced wholesale by the loader thread and read by mUIHandler on the UI thread.
	 */
	private List<HotRecdInfList> hotRecommendInfList = new ArrayList<HotRecdInfList>();
	private InputHandler mHandler = new InputHandler();
	private ImageButton btn_VoiceRecog;
	private Dialog voiceRecogDlg;
	RecognizerDialog isrDialog;
	RecognizerDialogListener recoListener;

	/**
	 * Clears the text box, then shows the recognizer dialog; recoListener.onResults writes the
	 * recognized text back into the box.
	 */
	View.OnClickListener voiceRecogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			editText.setText(null);// 清空显示内容
			isrDialog.show();

		}

	};

	/**
	 * Created with no looper argument during construction, so it runs on the UI thread and may
	 * change views.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				Log.v("SearchHot", "#Into handleMessage" + msg.what);
				// All six slots are cleared first, so slots past the list size stay blank; a list
				// of 4 names fills text1 to text4 and leaves text5 and text6 empty.
				text1.setText("");
				text2.setText("");
				text3.setText("");
				text4.setText("");
				text5.setText("");
				text6.setText("");
				// Names from index 6 onward are logged but not shown.
				for (int i = 0; i < hotRecommendInfList.size(); i++) {
					Log.v("SearchHot",
							"HotRecod musicName:"
									+ hotRecommendInfList.get(i).getMusicName());
					if (i == 0) {
						text1.setText(hotRecommendInfList.get(i).getMusicName());
					} else if (i == 1) {
						text2.setText(hotRecommendInfList.get(i).getMusicName());
					} else if (i == 2) {
						text3.setText(hotRecommendInfList.get(i).getMusicName());
					} else if (i == 3) {
						text4.setText(hotRecommendInfList.get(i).getMusicName());
					} else if (i == 4) {
						text5.setText(hotRecommendInfList.get(i).getMusicName());
					} else if (i == 5) {
						text6.setText(hotRecommendInfList.get(i).getMusicName());
					}
				}
				// This is set even when the list is empty after a failed fetch or parse; a tap
				// then passes empty text, which toSearchResultView rejects with a toast.
				isLoadDataOK = true;
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("SearchHot", "#Into SearchActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_hot);
		focus_view = findViewById(R.id.focus_layout);
		btn_VoiceRecog = (ImageButton) findViewById(R.id.voicerecog);
		btn_VoiceRecog.setOnClickListener(voiceRecogClickListener);

		searchContext = SearchActivity.this;
		// Recognizer dialog with the app-id parameter string and the "vsearch" engine;
		// voiceRecogClickListener opens it.
		isrDialog = new RecognizerDialog(SearchActivity.this, "appid=YOUR_APP_ID", "sample");
		isrDialog.setEngine("vsearch", null, null);
		recoListener = new RecognizerDialogListener() {

			@Override
			public void onEnd(SpeechError arg0) {

			}

			@Override
			public void onResults(ArrayList<RecognizerResult> arg0,
					boolean arg1) {
				// Only the first result's text is used, and it replaces the box content; searching
				// still needs a tap on the search image.
				editText.setText(arg0.get(0).text);
			}

		};
		isrDialog.setListener(recoListener);
		// The TextViews are looked up here, before loadData starts the thread whose message makes
		// mUIHandler write to them.
		initHotView();
		CreatUID getuid = new CreatUID();
		// The user id becomes a query parameter of the hot-list request below.
		userID = getuid.CreatUserID(this);

		// Forces the loader thread to fetch instead of reusing the existing list.
		isNeedRefresh = true;
		loadData("http://mvservice.example/ksing.s?type=hk&user=" + userID);

		// 窗口大小监听
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.root);
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// An equal or taller height counts as BIGGER; for example, 800 to 480 px gives
				// SMALLER (keyboard opened), and 480 to 800 gives BIGGER.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				SearchActivity.this.mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Finds the six keyword views, the text box and the search image, and wires their click
	 * handlers.
	 */
	void initHotView() {
		Log.v("SearchHot", "#Into SearchActivity:initHotView");

		text1 = (TextView) findViewById(R.id.search_text1_id);
		text2 = (TextView) findViewById(R.id.search_text2_id);
		text3 = (TextView) findViewById(R.id.search_text3_id);
		text4 = (TextView) findViewById(R.id.search_text4_id);
		text5 = (TextView) findViewById(R.id.search_text5_id);
		text6 = (TextView) findViewById(R.id.search_text6_id);

		// Each keyword handler gives its own bar the focus drawable and resets the other five; it
		// searches only once isLoadDataOK is true.
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text1.setBackgroundResource(R.drawable.search_bar1_focus);
				text2.setBackgroundResource(R.drawable.search_bar2);
				text3.setBackgroundResource(R.drawable.search_bar3);
				text4.setBackgroundResource(R.drawable.search_bar4);
				text5.setBackgroundResource(R.drawable.search_bar5);
				text6.setBackgroundResource(R.drawable.search_bar6);
				if (isLoadDataOK) {
					Log.v("SearchHot", "key words choose hot text1");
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
				if (isLoadDataOK) {
					Log.v("SearchHot", "key words choose hot text2");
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
				if (isLoadDataOK) {
					Log.v("SearchHot", "key words choose hot text3");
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
				if (isLoadDataOK) {
					Log.v("SearchHot", "key words choose hot text4");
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
				if (isLoadDataOK) {
					Log.v("SearchHot", "key words choose hot text5");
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
				if (isLoadDataOK) {
					Log.v("SearchHot", "key words choose hot text6");
					toSearchResultView(text6.getText().toString());
				}
			}
		});

		editText = (EditText) findViewById(R.id.search_edittext_id);
		imgView = (ImageView) findViewById(R.id.search_imageview_id);
		// The search image resets all six bars and searches the typed text without checking
		// isLoadDataOK.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				text1.setBackgroundResource(R.drawable.search_bar1);
				text2.setBackgroundResource(R.drawable.search_bar2);
				text3.setBackgroundResource(R.drawable.search_bar3);
				text4.setBackgroundResource(R.drawable.search_bar4);
				text5.setBackgroundResource(R.drawable.search_bar5);
				text6.setBackgroundResource(R.drawable.search_bar6);

				Log.v("SearchHot", "key words choose user input");
				toSearchResultView(editText.getText().toString());

			}
		});

	}

	/**
	 * 模糊查询 跳转到预览界面
	 * 
	 * @param msg
	 */
	void toSearchResultView(String msg) {
		// Validates the keyword, then replaces MainActivity's body content with the results
		// activity's window and updates the shared title and button state.
		Log.v("SearchHot", "search keyword:" + msg);

		// Null or empty input only shows the prompt toast; no screen change happens.
		if ((msg == null) || (msg.equals(""))) {
			Toast.makeText(getApplicationContext(), R.string.searchInput, 0)
					.show();
		} else {
			// The box is cleared and focus moved to focus_view so the text box leaves focus before
			// the view swap.
			editText.setText(null);// 清空搜索框
			editText.clearFocus();
			focus_view.requestFocus();
			// The keyword travels both in the "searchKey" extra and in the static searchKey field.
			Intent intent = new Intent(this, SearchResultsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("searchKey", msg);
			intent.putExtras(bundle);
			searchKey = msg;
			// The body is emptied before the new view is added, so only the results window is
			// shown; with FLAG_ACTIVITY_CLEAR_TOP and the id "searchResultList", the group's
			// activity manager can return an existing instance with that id.
			MainActivity.bodyLayout.removeAllViews();
			View view = MainActivity.group.getLocalActivityManager()
					.startActivity("searchResultList",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			view.setTag("searchResultList");
			// The view height is the screen height minus 85 px; for example, a 1280 px screen
			// gives 1195.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int dmheight = dm.heightPixels;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
			view.setLayoutParams(param);
			MainActivity.addlist(view);
			MainActivity.bodyLayout.addView(view);
			// The title list is cleared before searchKey is added, so the new search starts a
			// fresh title history.
			MainActivity.cleanTitleList();
			MainActivity.isShowBack(true);
			MainActivity.isShowRightButton(false, true, false);
			MainActivity.addTitleToList(searchKey);
			MainActivity.setTitle(searchKey);
		}
	}

	/**
	 * 加载网络数据
	 */
	private void loadData(final String URL) {
		// Starts a thread that may fetch and parse the list, then always messages mUIHandler so
		// the views are repainted from whatever list is current.
		Log.v("SearchHot", "#Into loadData");
		final String url = URL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fetch is skipped only when the list already has entries and no refresh was
				// requested.
				if ((hotRecommendInfList.size() > 0) && (!isNeedRefresh)) {

				} else {
					isNeedRefresh = false;
					String result = CreatUID.getMKVUrl(url, 3);
					// The field gets a new list object instead of being changed in place; on a
					// parse failure it holds only the entries parsed before the error.
					hotRecommendInfList = parseJsonMulti_Search(result);
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = null;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Blocking HTTP GET that returns the response body on status 200 and an empty string for any
	 * other status or on a protocol or I/O exception.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl); // 创建httpRequest对象
		Log.v("SearchInput", "URL==" + strUrl);
		String strResult = "";
		try {
			// 创建请求对象
			HttpClient httpClient = new DefaultHttpClient();
			// 获取请求对象
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回的数据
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
	 * 解析来自服务器端的json串
	 */
	private List<HotRecdInfList> parseJsonMulti_Search(String strResult) {
		// Expects a JSON object whose "hklist" array holds objects with a "name" string; each
		// becomes one HotRecdInfList in array order.
		List<HotRecdInfList> list = new ArrayList<HotRecdInfList>();
		String hotRecodResult = strResult;
		Log.v("SearchHot", "hotRecodResult：" + hotRecodResult);
		try {
			JSONObject jsonObject = new JSONObject(hotRecodResult);
			JSONArray jsonObjs = jsonObject.getJSONArray("hklist");
			String mid;
			for (int i = 0; i < jsonObjs.length(); i++) {
				HotRecdInfList bdl = new HotRecdInfList();
				JSONObject jobj = (JSONObject) jsonObjs.opt(i);
				// A missing "name" throws JSONException, which stops the loop; for example, if the
				// third item lacks it, the returned list holds the first two.
				mid = jobj.getString("name");
				bdl.setMusicName(mid);
				list.add(bdl);
			}

		} catch (JSONException jsonException) {
			// Errors are only printed; the caller receives the partial or empty list.
			System.out.println("Jsons parse error !");
			jsonException.printStackTrace();
		}
		return list;
	}

	/**
	 * Bound to the UI thread because it is created during construction; it turns resize messages
	 * into the keyboard-shown flag.
	 */
	class InputHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_RESIZE: {

				// BIGGER means the keyboard closed; any other arg1 value is treated as the
				// keyboard opening.
				if (msg.arg1 == BIGGER) {
					isSoftKeyboardShown = false;
					Log.e("SearchInput", "关闭键盘");
				} else {
					isSoftKeyboardShown = true;
					Log.e("SearchInput", "打开键盘");
				}

				break;
			}
			}
			super.handleMessage(msg);
		}
	}

}
