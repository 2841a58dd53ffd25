/*
 * Shows a send-to-TV prompt from the onm_send_to_tv layout, with OK and Cancel buttons that each
 * dismiss it. CreateDialog stores the URL, device id and media type on a new instance.
 * PushMediaThread carries the same three values; when run, it logs the push and posts
 * MSG_PUSH_FINISH to the handler it was given. The dialog's own handler turns that message into an
 * onPushMedaiFinish call on mListener when a listener is set.
 */
package com.ralsadex.multiscreen.webvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralsadex.multiscreen.interactive.improve.R;

public class SendToTVDialog extends Dialog 
{                                                       
	private static String TAG = "SendToTVDialog";
	private static final int MSG_PUSH_FINISH = 1;
	
	private Context mContext = null;
	private LinearLayout layout = null;
	private Button mButtonOK = null;
	private Button mButtonCancel = null;
		
	private String mUrl = null;
	private String mDevId = null;
	private int mMediaType = 0;
	
	private onPushMediaFinishListener mListener = null;
	
	/**
	 * Built without a looper argument, so it binds to the looper of the thread that constructs the
	 * dialog; messages posted from a worker thread are handled back on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case MSG_PUSH_FINISH:
				{
					if (mListener != null)
					{
						mListener.onPushMedaiFinish();
					}
				}
				break;
				
				default :
					break;
			}
		}
	};
	
	/**
	 * Uses the one-argument constructor, the only one here that keeps the context, then fills the
	 * push fields directly; the dialog is not shown by this method.
	 */
	public static SendToTVDialog CreateDialog(Context context, String url, String devid, int mediatype)
	{
		SendToTVDialog dialog = new SendToTVDialog(context);
		dialog.mUrl = url;
		dialog.mDevId = devid;
		dialog.mMediaType = mediatype;
		
		return dialog;
	}
	
	private class PushMediaThread extends Thread
	{
		private Handler mHandler = null;
		private String mUrl = null;
		private String mDevId = null;
		private int mMediaType = 0;
		
		public PushMediaThread(Handler handler, String url, String devId, int mediaType)
		{
			mHandler = handler;
			mUrl = url;
			mDevId = devId;
			mMediaType = mediaType;
		}
		
		public void run()
		{
			// The push step is skipped when either the URL or the device id is null, yet the
			// finish message below is posted in both cases.
			if (mUrl != null && mDevId != null)
			{
				Log.i(TAG,"pushing "+mUrl+" to "+mDevId);
				switch (mMediaType)
				{
					default:
						break;
				}
			}
			// obtainMessage takes a message bound to this handler, so sendMessage delivers it to
			// handleMessage above.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_PUSH_FINISH;
			mHandler.sendMessage(msg);
		}
	}
	
	public interface onPushMediaFinishListener
	{
		public void onPushMedaiFinish();
	}
	
	/**
	 * The theme argument is not used; the MyProgressBar style is applied, and mContext stays null
	 * with this constructor and the next.
	 */
	public SendToTVDialog(Context context, int theme){
		super(context,  R.style.MyProgressBar);               
	}
	
	protected SendToTVDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
		super(context,  R.style.MyProgressBar);
	}

	public SendToTVDialog(Context context)
	{ 
		super(context,  R.style.MyProgressBar);
		mContext = context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{   
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);  
		
		// The two button ids must exist in onm_send_to_tv, because findViewById returns null
		// otherwise and setting their listeners would throw.
		setContentView(R.layout.onm_send_to_tv);
		mButtonOK = (Button) findViewById(R.id.dev_auth_button_ok);
		mButtonCancel = (Button) findViewById(R.id.dev_auth_button_cancel);
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "1111111111111");
				dismiss();						
			}
		});
		
		
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();		
			}
		});
		
	}
}
