/*
 * Hosts a browser screen that loads the page named by the launching intent's "URL" extra, detects
 * playable video on it, and lets the user play that video on the phone or send it to a connected
 * TV. For ordinary pages, each finished load injects a script that polls the DOM every second and
 * calls back into InJavaScriptLocalObj.showSource, which records the video URL and title and
 * reveals the detected-video bar. For URLs containing "youtube", the bar is shown instead when
 * AppUtil.isVideoPage accepts the URL. Buttons, long presses and drag-to-push each start a
 * workingThread, whose action code selects the work: parsing, launching a player, fetching a drag
 * image, or handing a URL to SendFile2TV or SendFile2TV_DLNA according to
 * SearchDeviceService.getDeviceType(). Fields such as detectedVideoURL, isYoutube and url2play are
 * written from UI and script callbacks and read by worker threads without locking, while mHandler
 * brings results back to the UI thread.
 */
package com.ralsadex.multiscreen.webvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import tcl.smart.share.browse.SendFile2TV;
import tcl.smart.share.browse.SendFile2TV_DLNA;

public class WebViewActivity extends Activity {

	private final static String TAG = "WebViewActivity";
	/**
	 * Message code passed to requestFocusNodeHref; the reply arrives in mHandler with the link
	 * under the key "url".
	 */
	private final int FOCUS_NODE_HREF = 1;
	/**
	 * Action codes pick the branch in workingThread.run. ACTION_GETPIC is also sent to mHandler as
	 * a message code, so it must stay distinct from FOCUS_NODE_HREF, SHOW_PROGRESS and
	 * HIDE_PROGRESS, which share that switch.
	 */
	private static final int ACTION_PUSH = 2;
	private static final int ACTION_PLAY = 3;
	private static final int ACTION_DRAG = 4;
	private static final int ACTION_GETPIC = 5;
	private static final int ACTION_LOCAL_PLAY = 6;
	private static final int ACTION_DETECTED_PUSH = 7;
	private static final int ACTION_PUSH_YOUTUBE= 10;
	private static final int ACTION_PLAY_YOUTUBE= 11;
	private final int SHOW_PROGRESS = 8;
	private final int HIDE_PROGRESS = 9;
	
	/**
	 * Set to null in onDestroy, which is why mHandler and the GETPIC worker test it before use.
	 */
	private MyDragToPushWebView mWebView = null;
	/**
	 * Link remembered by a long press on a video page; mPushListener hands it to an ACTION_DRAG
	 * worker.
	 */
	private String mUrlToPush = null;
	private ImageView btnPrev;
	private ImageView btnNext;
	private ImageView btnHome;
	private ImageView btnRefresh;
	private ProgressBar mProgressBar;
	private Vibrator mVibrator;
	private ImageView mConnectionView;
	
	/**
	 * Holds the connection state from SearchDeviceService.GetDeviceConnectState(). It is refreshed
	 * in init_data, onResume and onActivityResult, and gates push from the button, the drag and
	 * the worker.
	 */
	private boolean mDeviceIdToPush = false;
	private String mClickedWebURL = null;
	private MyProgressBarDLable pdb;
	/**
	 * Handler given to the TV senders through setHdle before each push; it stays null unless
	 * setHdle is called.
	 */
	private Handler hdle;
	SendFile2TV sendStream;
	SendFile2TV_DLNA sendStream_dlna;
	/**
	 * Written only by the ACTION_PUSH/ACTION_DRAG branch; if no URL is found or the URL is
	 * malformed, it keeps whatever it held before.
	 */
	URL url2play = null;

	private LinearLayout ll_detected_bar = null;
	private Button btnLocalPlay = null;
	private Button btnPush = null;
	/**
	 * Both are filled by showSource and cleared in onPageStarted; local play and push require both
	 * to be non-null.
	 */
	private String detectedVideoURL = null;
	private String detectedVideoName = null;
	private boolean parseFinish = false;
	/**
	 * Last URL for which the detected bar was made visible; showSource compares each new detection
	 * with it.
	 */
	private String lastVideoURL = null;
	private boolean pageFinish = false;
	private boolean mStopFlag = false;
	
	/**
	 * Set to true when a loaded or started URL contains "youtube"; nothing in this class sets it
	 * back to false.
	 */
	private boolean isYoutube = false;
	
	/**
	 * Runs through loadUrl as a javascript: URL and starts a one-second interval. Each tick reads
	 * the first title text and the first video element. If that element has a src, it is reported
	 * and the timer stops. Otherwise every source child is reported in order, so with two sources
	 * showSource runs twice and the second URL is the one kept. Until a video appears, the
	 * interval keeps polling.
	 */
	private final static String VIDEOJSCRIPT =
		"javascript: var timerid = setInterval(\"__check_video()\", 1000);" +
		"function __check_video()" +
			"{" +
				"var titletext = ''; " +
				"var titletags = document.getElementsByTagName('title');" +
				"if (titletags != null && titletags.length >= 1) {" +
					"titletext = titletags[0].textContent;" +
				"}" +
				"var videotags = document.getElementsByTagName('video');" +
				"if (videotags!= null && videotags.length >= 1) {" +
					"var srcattr = videotags[0].getAttribute('src');" +
					"if (srcattr != null) {" +
					    "window.local_obj.showSource(srcattr, titletext);" + 
					    "window.clearInterval(timerid);" +
					"} else {" +
						"var childs = videotags[0].getElementsByTagName('source');" +
						"if (childs != null && childs.length >= 1) {" +
						    "for (var i=0; i<childs.length; i++) {" +
						        "window.local_obj.showSource(childs[i].getAttribute('src'), titletext);" + 
						        "window.clearInterval(timerid);" +
						    "}" +
						"}" +
					"}" +
				"}" +
			" };";
	
	/**
	 * Parses a page through the hidden view R.id.parse_webview; it is used by the non-youtube push
	 * path and by ACTION_PLAY.
	 */
	private Html5VideoParser parser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onm_webview);

		// init_view must run first, because init_data configures the views it binds.
		init_view();
		init_data();
		parser = new Html5VideoParser(this, R.id.parse_webview);
		parser.init();
	}

	/**
	 * Dismisses the progress dialog, stops the parser and clears mWebView before destroying it, so
	 * later handler messages and workers find null.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (pdb != null && pdb.isShowing()) {
			pdb.dismiss();
		}

		if (parser != null) {
			parser.setStopFlag();
			parser.destroy();
		}

		mStopFlag = true;
		WebView v = mWebView;
		mWebView = null;
		v.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back clears the WebView cache, including disk files, and closes the screen rather
			// than stepping back through the page history.
			mWebView.clearCache(true);
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void init_view() {
		mWebView = (MyDragToPushWebView) findViewById(R.id.openNetworkWebView);
		btnPrev = (ImageView) findViewById(R.id.btn_opennetwork_web_prev);
		btnNext = (ImageView) findViewById(R.id.btn_opennetwork_web_next);
		btnHome = (ImageView) findViewById(R.id.btn_opennetwork_web_home);
		btnRefresh = (ImageView) findViewById(R.id.btn_opennetwork_web_refresh);
		mProgressBar = (ProgressBar) findViewById(R.id.opennetwork_progressbar);
		mConnectionView = (ImageView) findViewById(R.id.connection_flag2);
		// Progress dialog that mHandler shows and hides for SHOW_PROGRESS and HIDE_PROGRESS.
		pdb = MyProgressBarDLable.makeTCLDLabel(this);
		
		ll_detected_bar = (LinearLayout) findViewById(R.id.onm_video_detected_bar);
		btnLocalPlay = (Button) findViewById(R.id.onm_btn_local_play);
		btnPush = (Button) findViewById(R.id.onm_btn_push_to_tv);
	}

	private void init_data() {

		// set the active network connection flag, is connect or not
		mDeviceIdToPush = SearchDeviceService.GetDeviceConnectState();
		// WebChromeClient reports progress from 0 to 100, so the bar's maximum matches.
		mProgressBar.setMax(100);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Release strings beginning with "3." or "4." turn built-in zoom off and all others turn
		// it on; for example "4.4.2" disables zoom, while "2.3.6" and "5.0" enable it.
		if (Build.VERSION.RELEASE.startsWith("3.") || Build.VERSION.RELEASE.startsWith("4.")) {
			// Disable WebView zoom capability
			mWebView.getSettings().setBuiltInZoomControls(false);
		} else {
			mWebView.getSettings().setBuiltInZoomControls(true);
		}
		// When the extra is absent, no page is loaded at the end of this method.
		String url = getIntent().getStringExtra("URL");
		// URLs containing "youtube" get the short agent "iPhone"; every other page gets the fixed
		// agent string that the push paths also append to the video URL.
		if (url != null && url.contains("youtube")) {
			mWebView.getSettings().setUserAgentString("iPhone");
		} else {
			mWebView.getSettings().setUserAgentString("Mozilla/5.0 AppleCoreMedia/1.0.0.9A334 (iPad; U; CPU OS 5_0 like Mac OS X; en_us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3");
		}
		// The name "local_obj" must match window.local_obj in VIDEOJSCRIPT, or detection never
		// reports back.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				if (url != null && url.contains("youtube")) {
					isYoutube = true;
					if (AppUtil.isVideoPage(url)) {
						ll_detected_bar.setVisibility(View.VISIBLE);
						Log.e(TAG, "set detected bar visible");
					}
				}				
				return true;
			}

			// Clears the previous page's detection so a stale URL cannot be played or pushed while
			// the new page loads.
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				detectedVideoURL = null;
				detectedVideoName = null;
				parseFinish = false;
				ll_detected_bar.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				if (url != null && url.contains("youtube")) {
					isYoutube = true;
				} else {
					ll_detected_bar.setVisibility(View.GONE);
				}
			}

			// Youtube pages decide visibility by URL alone; any other page gets the polling script
			// injected, which happens again on every finished load.
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				parseFinish = false;
				pageFinish = true;
				if (isYoutube) {
					if (AppUtil.isVideoPage(url)) {
						ll_detected_bar.setVisibility(View.VISIBLE);
					}
				} else {
					mWebView.loadUrl(VIDEOJSCRIPT);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
			}
		});
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// SRC_ANCHOR_TYPE gives the link URL in getExtra. SRC_IMAGE_ANCHOR_TYPE gives the
				// image URL there, so the link target is requested asynchronously through mHandler
				// while the image is downloaded as the drag picture.
				WebView.HitTestResult htResult = mWebView.getHitTestResult();
				// long click
				String url = htResult.getExtra();
				if (htResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

					// A video link starts a drag with a 200 ms vibration and is kept for push; any
					// other link opens a dialog offering to open it.
					if (AppUtil.isVideoPage(url)) {
						mWebView.startDrag();
						mWebView.invalidate();
						mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						mVibrator.vibrate(200);
						mUrlToPush = url;

					} else {
						mClickedWebURL = url;
						WebClickChooseDialog dialog = new WebClickChooseDialog(WebViewActivity.this);
						dialog.setOnButtonClickListener(mWebClickChooseListener);
						dialog.show();
					}
				} else if (htResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					Message msg = mHandler.obtainMessage();
					msg.what = FOCUS_NODE_HREF;
					mWebView.requestFocusNodeHref(msg);
					workingThread mWorker = new workingThread(ACTION_GETPIC, url);
					mWorker.start();
				}
				// Returning false leaves the long press unconsumed, so WebView's own handling
				// still runs.
				return false;
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mWebView.canGoBack())
					mWebView.goBack();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward())
					mWebView.goForward();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnLocalPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-youtube pages only start local play after showSource has set both the URL
				// and the name.
				if(isYoutube){
					workingThread mWorker11 = new workingThread(
							ACTION_PLAY_YOUTUBE, mWebView.getUrl());
					mWorker11.start();
				} else {
					if (detectedVideoName != null && detectedVideoURL != null) {
						workingThread mWorker = new workingThread(ACTION_LOCAL_PLAY, null);
						mWorker.start();
					}
				}
			}
		});
		
		btnPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("zxs","btnPush.setOnClickListener");
				// The youtube branch does not check mDeviceIdToPush here; its worker checks
				// GetDeviceConnectState before sending.
				if(isYoutube){
					workingThread mWorker11 = new workingThread(
							ACTION_PUSH_YOUTUBE, mWebView.getUrl());
					mWorker11.start();
				} else {
					if(mDeviceIdToPush == false){
						AppUtil.ShowSetConnectConfirmDialog(WebViewActivity.this);
						
						return;
					}
					// Shows a one-second "pushing" tip naming the connected device, then pushes
					// the detected URL on a worker thread.
					if (detectedVideoName != null && detectedVideoURL != null) {
						
						String pushingString = WebViewActivity.this.getResources().getString(
								R.string.text_pushing_to_tv);
						pushingString = String.format(pushingString, SearchDeviceService.GetDeviceName());
						MyTipDialog.CreateDialog(WebViewActivity.this, pushingString,
								1000).show();
						workingThread mWorker = new workingThread(ACTION_DETECTED_PUSH, null);
						mWorker.start();
					}
				}
			}
		});
		
		// The view calls onPush, and the listener then pushes mUrlToPush or asks the user to
		// connect.
		mWebView.setOnPushListener(mPushListener);

		mWebView.requestFocus();
		if (url != null)
			mWebView.loadUrl(url);
	}

	/**
	 * load webView hidden methods
	 */
	private void callHiddenWebViewMethod(String name) {
		if (mWebView != null) {
			try {
				// getMethod finds only public no-argument methods; a missing or failing method is
				// logged and ignored, so the lifecycle callbacks never throw from here.
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}

	protected void onPause() {
		super.onPause();
		callHiddenWebViewMethod("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		callHiddenWebViewMethod("onResume");
		// Senders are created only here and only while connected: device type 1 gets the DLNA
		// sender, any other type gets SendFile2TV. The push paths in workingThread depend on this
		// having run.
		mDeviceIdToPush = SearchDeviceService.GetDeviceConnectState();
		if(mDeviceIdToPush){
			mConnectionView.setImageResource(R.drawable.link_ok);	
			if(SearchDeviceService.getDeviceType() == 1){
				sendStream_dlna = new SendFile2TV_DLNA();
			}else{
				sendStream = new SendFile2TV();
			}
		}else{
			mConnectionView.setImageResource(R.drawable.unlink);	
		}			
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		 // Refreshes only the connection icon; unlike onResume, it creates no sender.
		 mDeviceIdToPush = SearchDeviceService.GetDeviceConnectState();
		 if(mDeviceIdToPush){
		 	mConnectionView.setImageResource(R.drawable.link_ok);	
		 }else{
		 	mConnectionView.setImageResource(R.drawable.unlink);	
		 }
	}
	

	/**
	 * One thread per user action; mAction selects the work and mPageUrl is the page or link to act
	 * on, and it may be null for the detected-video actions.
	 */
	public class workingThread extends Thread {
		int mAction;
		String mPageUrl;
		MyTipDialog tipDialog ;

		public workingThread(int action, String pageUrl) {
			this.mAction = action;
			mPageUrl = pageUrl;
		}

		@Override
		public void run() {
			String format = null;
			
			switch (mAction) {
			case ACTION_PUSH:
			case ACTION_DRAG:
				// Returns silently when not connected. The tip dialog has duration 0 and is
				// created on the UI thread, so tipDialog is assigned asynchronously.
				if(mDeviceIdToPush != true){
					return;
				}				
				format = getResources().getString(
						R.string.text_pushing_to_tv);
				final String pushingString = String.format(format, SearchDeviceService.GetDeviceName());
				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						tipDialog = MyTipDialog.CreateDialog(WebViewActivity.this, pushingString,
    								0);
    						tipDialog.show();
    					}
    				});

				Log.e(TAG, "To bo parse : " + mPageUrl);
				List<NetVideoInfo> videoList = null;
				String videoName = null;
				if(isYoutube){
                    String NtUrl = mPageUrl;
                    Pattern ptnYtb = Pattern.compile(".*v=(.*)");
                    Matcher mYtb = ptnYtb.matcher(mPageUrl);
                    if (mYtb.matches()) {
                        NtUrl = "http://www.youtube.com/watch?v=" + mYtb.group(1);
                    }
                    videoList = new YoutubeUrlParser().Parse(NtUrl);
				} else {
					videoList = parser.Parse(mPageUrl);
				}
                if(videoList != null && videoList.size() > 0){
                    NetVideoInfo info = videoList.get(0);
                    if(info.getUrlList() != null && info.getUrlList().size() > 0){
                        String pushUrl = info.getUrlList().get(0);
                        videoName = info.getVideoName();
                        
                        pushUrl = pushUrl + "?mtkUAString=";
                        String youtube_ua = "Mozilla/5.0 AppleCoreMedia/1.0.0.9A334 (iPad; U; CPU OS 5_0 like Mac OS X; en_us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
                        pushUrl = pushUrl + youtube_ua;
                        try {
                            url2play = new URL(pushUrl);
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        }
                        
                    } 
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tipDialog != null) {
                                tipDialog.dismiss();
                            }
                        }
                        
                    });
                    // Device type 1 sends through the DLNA sender with the device UUID; any other
                    // type uses SendFile2TV with no device id.
                    if(SearchDeviceService.GetDeviceConnectState()){
                        if(SearchDeviceService.getDeviceType() == 1){
                            sendStream_dlna.setHdle(hdle);
                            sendStream_dlna.PlayStreamOnTV(WebViewActivity.this, SearchDeviceService.GetDeviceUuidID(), url2play, videoName);
                        }else{
                            sendStream.setHdle(hdle);
                            sendStream.PlayStreamOnTV(WebViewActivity.this, null, url2play, videoName);
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WebViewActivity.this, getString(R.string.disconnect_text), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    
                }else{
                    // No video found: the pending tip is closed and a two-second timeout tip is
                    // shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipDialog.dismiss();
                        }
                    });
                    
					runOnUiThread(new Runnable() {
                    	@Override
                    	public void run() {
                    		MyTipDialog TipDialog = MyTipDialog.CreateDialog(WebViewActivity.this, getResources().getString(R.string.text_op_timeout),
        							2000);
	    					TipDialog.show();;
                    	}
                    });
                }
				
				break;
			case ACTION_PLAY:
				// The progress dialog is shown through mHandler because this runs off the UI
				// thread, and HIDE_PROGRESS follows whether or not a stream was found.
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				 Log.e(TAG, "To bo parse : " + mPageUrl);
				List<NetVideoInfo> streamList = parser.Parse(mPageUrl);
				if (streamList != null && streamList.size() > 0) {
					NetVideoInfo info = streamList.get(0);
					if (info.getUrlList() != null && info.getUrlList().size() > 0) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");    
						intent.setType("video/mp4");
						Uri uri = Uri.parse(info.getUrlList().get(0)); 
						intent.setData(uri);
						WebViewActivity.this.startActivity(intent);
					}
				}
				mHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;
			case ACTION_GETPIC:
				// The download runs on this worker thread; the redraw is posted through mHandler
				// because invalidate must run on the UI thread.
				Bitmap bitmap = getPictureByURL(mPageUrl);
				if (null != bitmap && mWebView != null) {
					mWebView.setDragImage(bitmap);
					mHandler.sendEmptyMessage(ACTION_GETPIC);
				}
				break;
			case ACTION_LOCAL_PLAY:
				Intent intent = new Intent();				
				// Builds the same marker-plus-agent URL as the push path and opens it with any app
				// that views "video/mp4".
				String pushUrl = detectedVideoURL;
				pushUrl = pushUrl + "?mtkUAString=";
				String youtube_ua = "Mozilla/5.0 AppleCoreMedia/1.0.0.9A334 (iPad; U; CPU OS 5_0 like Mac OS X; en_us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
				pushUrl = pushUrl + youtube_ua;
				Log.v("zxs", "URL++++===="+detectedVideoURL);
				Uri uri=Uri.parse(pushUrl);
				intent.setAction("android.intent.action.VIEW");    
				intent.setDataAndType(uri, "video/mp4");
			    WebViewActivity.this.startActivity(intent);
				break;
			case ACTION_DETECTED_PUSH:
			//push to tv
				String pushUrl2 = detectedVideoURL;
				pushUrl2 = pushUrl2 + "?mtkUAString=";
				String youtube_ua2 = "Mozilla/5.0 AppleCoreMedia/1.0.0.9A334 (iPad; U; CPU OS 5_0 like Mac OS X; en_us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
				pushUrl2 = pushUrl2 + youtube_ua2;
				URL url = null;
				try {
	                url = new URL(pushUrl2);
	            } catch (MalformedURLException e1) {
	                e1.printStackTrace();
	            }
				
				// When disconnected, a looper is prepared on this worker thread so that the Toast
				// can be created here.
				if (SearchDeviceService.GetDeviceConnectState()) {
					if(SearchDeviceService.getDeviceType() == 1){						
						sendStream_dlna.setHdle(hdle);
						sendStream_dlna.PlayStreamOnTV(WebViewActivity.this, SearchDeviceService.GetDeviceUuidID(), url, detectedVideoName);	
					}else{
						// The non-DLNA sender is used only if onResume created it.
						if(sendStream != null){	
							sendStream.setHdle(hdle);
							sendStream.PlayStreamOnTV(WebViewActivity.this, null, url, detectedVideoName);				
						}								
					}					
				} else {
					Looper.prepare();
					Toast.makeText(WebViewActivity.this, getString(R.string.disconnect_text), Toast.LENGTH_LONG).show();
					Looper.loop();
				}
				break;
			case ACTION_PUSH_YOUTUBE:
				List<NetVideoInfo> youtube = null;
				if(isYoutube){
					String NtUrl = mPageUrl;
		            Pattern ptnYtb = Pattern.compile(".*v=(.*)");
		            Matcher mYtb = ptnYtb.matcher(mPageUrl);
		            if (mYtb.matches()) {
		            	NtUrl = "http://www.youtube.com/watch?v=" + mYtb.group(1);
		            }
		            youtube = new YoutubeUrlParser().Parse(NtUrl);
					// Pushes the first URL of the first entry as returned by YoutubeUrlParser,
					// without the agent suffix used by the other paths.
					if(youtube != null && youtube.size() > 0){
						NetVideoInfo info = youtube.get(0);						
						if(SearchDeviceService.GetDeviceConnectState()){
							if(SearchDeviceService.getDeviceType() == 1){
								sendStream_dlna.setHdle(hdle);
								try {
									sendStream_dlna.PlayStreamOnTV(WebViewActivity.this, SearchDeviceService.GetDeviceUuidID(), new URL(info.getUrlList().get(0)), info.getVideoName());
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
							}else{
								sendStream.setHdle(hdle);
								try {
									sendStream.PlayStreamOnTV(WebViewActivity.this, null, new URL(info.getUrlList().get(0)), info.getVideoName());
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
							}
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WebViewActivity.this, getString(R.string.disconnect_text), Toast.LENGTH_LONG).show();
								}
							});
						}
						
					}
				}
				break;

			}
		}
	};

	/**
	 * Drag-to-push starts an ACTION_DRAG worker with the link stored by the last long press;
	 * without a connection it shows the connect prompt instead.
	 */
	private MyDragToPushWebView.OnPushListener mPushListener = new MyDragToPushWebView.OnPushListener() {

		@Override
		public void onPush() {
			if (mDeviceIdToPush) {
				workingThread mWorker = new workingThread(ACTION_DRAG, mUrlToPush);
				mWorker.start();
			} else {
				AppUtil.ShowSetConnectConfirmDialog(WebViewActivity.this);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ACTION_GETPIC:
				if (mWebView != null)
					mWebView.invalidate();
				break;
			// Reply to requestFocusNodeHref; the link is under "url" in the data bundle and is
			// handled the same way as the anchor case of the long click.
			case FOCUS_NODE_HREF:
				if (mWebView != null) {
					String url = msg.getData().getString("url");
					if (null != url) {
						if (AppUtil.isVideoPage(url)) {
							mWebView.startDrag();
							mWebView.invalidate();
							mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							mVibrator.vibrate(200);
							mUrlToPush = url;
							 Log.i(TAG, "URL to push = " + mUrlToPush);
						} else {
							mClickedWebURL = url;
							WebClickChooseDialog dialog = new WebClickChooseDialog(WebViewActivity.this);
							dialog.setOnButtonClickListener(mWebClickChooseListener);
							dialog.show();
						}

					}
				}
				break;
			case SHOW_PROGRESS:
				if (pdb != null && !pdb.isShowing()) {
					pdb.show();
				}
				break;
			case HIDE_PROGRESS:
				if (pdb != null && pdb.isShowing()) {
					pdb.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Performs a blocking HTTP GET and decodes the body only on status 200. Any exception is
	 * logged and null is returned, and a body that cannot be decoded also yields null.
	 */
	private Bitmap getPictureByURL(String url) {
		Bitmap bm = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpUriRequest request = new HttpGet(url);
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				final byte[] bt = getBytes(is);
				bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);

				if (bm == null) {
					 Log.e(TAG, "BitmapFactory.decodeStream return null");
				}
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}

	/**
	 * Reads 1024-byte chunks until read returns -1 and returns all bytes; the caller closes the
	 * stream.
	 */
	private byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = 0;
		while ((len = is.read(b, 0, 1024)) != -1) {
			baos.write(b, 0, len);
			baos.flush();
		}
		byte[] bytes = baos.toByteArray();
		return bytes;
	}
	
	public Handler getHdle() {		
		return hdle;
	}

	public void setHdle(Handler hdle) {	
		this.hdle = hdle;
	}

	/**
	 * Its methods are called from script, off the UI thread, which is why the view change goes
	 * through runOnUiThread.
	 */
	final class InJavaScriptLocalObj {
		public void showSource(String html, String title) {
			Log.e("URL", "showSource!!!!"+html);
            
            // One fixed value reported by the page is ignored.
            if(html != null && html.equals("\u7459\uff46\u703d\u6fb6\u8fab\u89e6")) return;
            
			if (html != null) {
				String videoURL = null;
				if (!html.matches("(?i)^https?://.*")) {
					// a relative url
					final String URL = mWebView.getUrl();
					final Pattern ptnDomain = Pattern.compile("(https?://[^/]+).*");
					final Matcher matcherDomain = ptnDomain.matcher(URL);
					if (matcherDomain.find()) {
						try {
							videoURL = new URL(new URL(URL), html).toString();
						} catch (MalformedURLException e) {
							videoURL = null;
						}
					}
				} else {
					videoURL = html;
				}
				Log.e("html5 video", "parse video url = "+videoURL);
				// Later reports overwrite earlier ones, so the last source reported wins.
				detectedVideoURL = videoURL;
				detectedVideoName = title;
				parseFinish = true;
				// The bar is shown once the page has finished, or before that when a non-null URL
				// differs from the last one shown.
				if (pageFinish || (detectedVideoURL != null && (lastVideoURL == null || !detectedVideoURL.equals(lastVideoURL)))) {
					runOnUiThread(new Runnable() {
		    			@Override
						public void run() {
							lastVideoURL = detectedVideoURL;
							ll_detected_bar.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Open clears the cache and loads the link saved by the last long press in this same view.
	 */
	private WebClickChooseDialog.OnButtonClickListener mWebClickChooseListener = new WebClickChooseDialog.OnButtonClickListener() {

		@Override
		public void onOpenClick() {
			if (mClickedWebURL != null) {
				mWebView.clearCache(true);
				mWebView.loadUrl(mClickedWebURL);
			}
		}
	};
}
