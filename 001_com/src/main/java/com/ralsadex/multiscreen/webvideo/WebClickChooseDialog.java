/*
 * Shows a choice dialog from the onm_web_click_choose layout, whose open-link button reports
 * through OnButtonClickListener.onOpenClick. onCreate registers this dialog as the button's click
 * handler. onClick forwards the open-link id to the listener when one is set, then dismisses the
 * dialog.
 */
package com.ralsadex.multiscreen.webvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralsadex.multiscreen.interactive.improve.R;

public class WebClickChooseDialog extends Dialog implements View.OnClickListener{  
	                                                        

	/**
	 * Null until setOnButtonClickListener is called; until then a click only dismisses the dialog.
	 */
	private OnButtonClickListener mListener = null;
	private Button btnOpen;
	private Button btnPlay;
	private Button btnDownload;
	private Button btnPush;
		
	/**
	 * Ids other than onm_btn_open_link get no callback, but dismiss still runs for them.
	 */
	public void onClick(View v) {	        
		if (mListener != null)
		{
	        switch (v.getId()) {  
		        case R.id.onm_btn_open_link: 
		        	mListener.onOpenClick();
		        break;  
		     }
		}
		dismiss();
	 }
	
	/**
	 * This constructor and the next pass their arguments to Dialog unchanged, unlike the
	 * context-only one below, which fixes the MyProgressBar style.
	 */
	public WebClickChooseDialog(Context context, int theme){
		super(context, theme);               
	}
	
	protected WebClickChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
		super(context, cancelable, cancelListener);
	}

	public WebClickChooseDialog(Context context){ 
		super(context,  R.style.MyProgressBar);   
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		
		// btnOpen must be looked up after setContentView, because the button lives in this layout.
		setContentView(R.layout.onm_web_click_choose);
		btnOpen = (Button) findViewById(R.id.onm_btn_open_link);
        btnOpen.setOnClickListener(this);
	}
	
	
	public interface OnButtonClickListener
	{
		public void onOpenClick();
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener) 
	{
		mListener = listener;
	}	
}
