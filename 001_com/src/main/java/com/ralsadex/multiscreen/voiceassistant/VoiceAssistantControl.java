/*
 * Turns the touch pad and buttons of a voice-assistant screen into TV remote key presses, reusing
 * the connection held by MainService instead of opening its own. onCreate reads the shared
 * controller and the device type, and each touch handler sends its key by one of two routes:
 * setKeyActionDown uses RemoteController key actions for DLNA devices, while
 * setKeyActionDown_Private writes a numeric command to MainService.socket. Before sending, both
 * routes check Wi-Fi and the device state, and they show an alert when either check fails. The
 * Handler hd answers those alerts by opening the connect screen or the system Wi-Fi settings.
 */
package com.ralsadex.multiscreen.voiceassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.alert;
import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.util.Constant.TRKEYCODE;

public class VoiceAssistantControl extends Activity {

	/**
	 * 语音助手遥控操作借用主界面连接
	 */
	
	private Vibrator vibrator;
	/**
	 * Set once in onCreate from the device type (1 gives true), then read by every touch handler
	 * to choose the DLNA path or the private socket path.
	 */
	private boolean isDlnaDevice = false;
	/**
	 * Shared instance taken from MainService.rmc, not created here, so its connection state
	 * belongs to MainService and may be null.
	 */
	private RemoteController RemoteContrl;
	ImageView help_view;
	
	/**
	 * The what values 1 and 3 are the same numbers passed first to the alert dialogs in the two
	 * key methods; both cases finish this activity after starting the next screen.
	 */
	Handler hd = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:  //没有连上电视
				Intent intent = new Intent();
				intent.setClass(VoiceAssistantControl.this,ConnectActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));		
				finish();
				break;
			}
			// Runs for every message, including what values that neither case handles.
			super.handleMessage(msg);
		}
	};
	/**
	 * True while Wi-Fi is connected or still connecting, so a link that is coming up is not
	 * reported as missing.
	 */
	public boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network type 1 is ConnectivityManager.TYPE_WIFI; only the Wi-Fi link is checked, never
		// mobile data.
		State wifi = conMan.getNetworkInfo(1).getState(); // wifi
		return wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING;
	}
	
	/**
	 * Returns true only when the controller is already connected. If it is not, this starts a
	 * connection and returns false, so the first press opens the link and the key is sent on a
	 * later press.
	 */
	boolean connectToTv(String deviceRemoteID) {
		boolean result = false;
		if (RemoteContrl != null && deviceRemoteID != null) {
			if (!RemoteContrl.isDeviceConnected()) {
				RemoteContrl.enterRemoteServer(deviceRemoteID);
				Log.v("lyr", "RemoteContrl is disconnected");
			
			}
			else {
				Log.v("lyr", "RemoteContrl is connected");
				result = true;
			}
				}else
				{
					Log.v("lyr", "enterRemoteServer RemoteContrl is null pointer");
				}
		
		return  result;
	}
	
	/**
	 * Route for non-DLNA devices. The checks run in order (Wi-Fi, then device found, then device
	 * type 0), and the key is sent only when all three pass.
	 */
	private void setKeyActionDown_Private(int KeyCode) {
		vibrator.vibrate(30);
		if (!checkNetworkInfo()) {
			SearchDeviceService.InitDevice(VoiceAssistantControl.this);
			alert at = new alert(VoiceAssistantControl.this,hd,getString(R.string.warmTips),getString(R.string.No_WIFI),3,4);
			at.show();
		}
		else if (!SearchDeviceService.GetDeviceConnectState()) { // 没有找到唯一的电视
			SearchDeviceService.InitDevice(VoiceAssistantControl.this);
			alert at = new alert(VoiceAssistantControl.this,hd,getString(R.string.warmTips),getString(R.string.tips_DisConnectTV),1,2);
			at.show();
		}else
		if (SearchDeviceService.getDeviceType() == 0) {
			if (MainService.socket != null) {
				Log.v("lyr", "send key true");
			// The key code goes out as its decimal string under command 149, for example 15
			// becomes "15".
			MainService.socket.sendCommand(149, String.valueOf(KeyCode));
			}
		}else
		{
		 Log.v("lyr", "connect to tv error!");
		}
		
	}
	
	

	/**
	 * DLNA route. Unlike the private route, the alerts do not end the method, so connectToTv is
	 * still tried after a Wi-Fi or device warning.
	 */
	private void setKeyActionDown(TRKEYCODE KeyCode) {
		vibrator.vibrate(30);
		// A null ID means no single TV was resolved. The ID is read again for connectToTv below.
		String deviceRemoteID = SearchDeviceService.GetDeviceUuidID(); 
		if (!checkNetworkInfo()) {
			SearchDeviceService.InitDevice(VoiceAssistantControl.this);
			alert at = new alert(VoiceAssistantControl.this,hd,getString(R.string.warmTips),getString(R.string.No_WIFI),3,4);
			at.show();
		}else
			if (deviceRemoteID == null) { // 没有找到唯一的电视
				SearchDeviceService.InitDevice(VoiceAssistantControl.this);
				alert at = new alert(VoiceAssistantControl.this,hd,getString(R.string.warmTips),getString(R.string.tips_DisConnectTV),1,2);
				at.show();
		}
		// Only a TR_DOWN action is sent from here; the matching key-up is never sent by this
		// class.
		if (connectToTv(SearchDeviceService.GetDeviceUuidID())) {
			if (RemoteContrl != null) {
				Log.v("lyr", "send key true");
				RemoteContrl.sendKeyAction(TREVENTACTION.TR_DOWN, KeyCode);
			}
		}else
		{
		 Log.v("lyr", "connect to tv error!");
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_control_layout);
		// Read before any listener is set, so a null here leaves connectToTv logging and returning
		// false on every press.
		RemoteContrl = MainService.rmc;
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		final Button cancal_btn = (Button)findViewById(R.id.control_cancal);
		final Button help_btn = (Button)findViewById(R.id.control_help_btn);
		final Button menu_btn = (Button)findViewById(R.id.voice_menu_btn);
		final Button submenu_btn = (Button)findViewById(R.id.voice_submenu_btn);
		final Button back_btn = (Button)findViewById(R.id.voice_back_btn);
		help_view = (ImageView)findViewById(R.id.control_help_view);
		
		// finish() in the else branch does not leave onCreate, so all the listeners below are
		// still attached.
		if (SearchDeviceService.GetDeviceConnectState()) {
			if (SearchDeviceService.getDeviceType() == 1) {
				isDlnaDevice = true;
			}else
			{
				isDlnaDevice = false;
			}
		}else
		{
			Toast.makeText(VoiceAssistantControl.this, getString(R.string.disconnect_text), Toast.LENGTH_LONG).show();
			finish();
		}
		
		/**
		 * 方向键控制
		 */
        final ImageButton	directionImagebutton = (ImageButton)findViewById(R.id.voice_directionId);
        
        // Sorts each touch by its distance and angle from the pad's centre: within 70 pixels it
        // sends OK, and in the ring out to half the height it sends one of four arrows; ACTION_UP
        // restores the neutral image.
        directionImagebutton.setOnTouchListener(new Button.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
    

					int center_y = directionImagebutton.getHeight() / 2;
					int center_x = directionImagebutton.getWidth() / 2;
					
					 double screen_y = event.getY();  // 点击位置相对于控件的X和Y坐标
					 double screen_x = event.getX();	
					
					 double y = screen_y -  center_y;
					 double x = screen_x -  center_x;
					 
					 // The squared distance from the centre; r is its root.
					 double value = x * x + y * y;
					 
					 double r =	Math.sqrt(value) ;// 按钮到中心的半径
				 
					 // atan2(x, y) measures from the downward screen axis toward +x. A touch 100
					 // px straight below the centre gives x=0, y=100, so m=0 (down); straight
					 // right gives 90, straight up gives ±180, and straight left gives -90.
					 double m = (Math.atan2(x, y) / Math.PI) * 180;
					
                     if (r < 70) {  // OK 键区域
                    	directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                    	
                    	if (isDlnaDevice) {
                        	setKeyActionDown(TRKEYCODE.TR_KEY_OK);	
                		}else
                		{
                			setKeyActionDown_Private(15);
                		}
                	    
                	}
					else if (r > 70 && r < center_y) {  // 方向键区域

						// The four sectors use strict bounds, so a touch exactly on 45, 135, -45
						// or -135 degrees, or at r of exactly 70, matches no branch and reaches
						// return false.
						if ((m > -45 && m < 45)) {
							System.out.println("xx");
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.down));	
                       	
                            if (isDlnaDevice) {
                            	setKeyActionDown(TRKEYCODE.TR_KEY_DOWN);	
							}else
							{
								setKeyActionDown_Private(12);
							}
                            // Returning true consumes the event, so the view's own touch handling
                            // is skipped for arrow presses.
                            return true;
						}
						else if ((m > 45 && m < 135)) {		
							directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.right));	
						    if (isDlnaDevice) {
						    	setKeyActionDown(TRKEYCODE.TR_KEY_RIGHT);	
							}else
							{
								setKeyActionDown_Private(14);
							}
						    return true;
					 	}
					 	else if ((m > 135) || (m < -135)) {
					 		directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.up));	
							 if (isDlnaDevice) {
								setKeyActionDown(TRKEYCODE.TR_KEY_UP);	 
							}else
							{
								setKeyActionDown_Private(11);
							}
							 return true;
						}	
                    	else if (m > -135 && m < -45) {
                    
                    		directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.left));	
                    	if (isDlnaDevice) {
							setKeyActionDown(TRKEYCODE.TR_KEY_LEFT);
						}else 
						{
							setKeyActionDown_Private(13);
						}
                    	return true;
                    	} 
					}				 
				}else
				if(event.getAction() == MotionEvent.ACTION_UP){
					 // Resets the pad image after any press, including an OK press, which returned
					 // false on down.
					 directionImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.direction));	
				}
				Log.v("lyr", "ontouch" );
				// Also reached for OK presses and for touches outside the ring.
				return false;
			}
		});
        
        
      /**
       * 取消按钮事件
       */
		cancal_btn.setOnTouchListener(new Button.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cancal_btn.setBackgroundResource(R.drawable.voice_focus);
				}else
				if(event.getAction() == MotionEvent.ACTION_UP){
					// Navigation waits for the finger to lift, while the focus background is set
					// on press.
					cancal_btn.setBackgroundResource(R.drawable.voice_normal);
                    Intent it = new Intent();
                    it.setClass(VoiceAssistantControl.this, VoiceAssistantActivity.class);
                    startActivity(it);
					finish();
				}
				
				return false;
			}
		});
		
		
		/**
		 *  帮助按钮
		 */
		help_btn.setOnTouchListener(new Button.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					help_btn.setBackgroundResource(R.drawable.voice_control_focus);
				}else
				if(event.getAction() == MotionEvent.ACTION_UP){
					help_btn.setBackgroundResource(R.drawable.voice_control_normal);
				    // Toggles the help image on each release; onKeyDown also hides it on Back.
				    if (help_view.isShown()) {
				    	help_view.setVisibility(View.INVISIBLE);
					}else {
				help_view.setVisibility(View.VISIBLE);
					}				
				}
				
				return false;
			}
		});
		
		/**
		 *  Menu按钮
		 */
		menu_btn.setOnTouchListener(new Button.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// The key is sent on press, not release, matching the arrow pad.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					menu_btn.setBackgroundResource(R.drawable.voice_control_focus);
					if (isDlnaDevice) {
						setKeyActionDown(TRKEYCODE.TR_KEY_MAINMENU);
					}else
					{
						setKeyActionDown_Private(19);
					}
		          }else
				if(event.getAction() == MotionEvent.ACTION_UP){
					menu_btn.setBackgroundResource(R.drawable.voice_control_normal);
				}				
				return false;
			}
		});
		
		/**
		 *  Back按钮
		 */
		back_btn.setOnTouchListener(new Button.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					back_btn.setBackgroundResource(R.drawable.voice_control_focus);
					if (isDlnaDevice) {
					   setKeyActionDown(TRKEYCODE.TR_KEY_BACK);
					}else
					{
						setKeyActionDown_Private(16);	
					}
				}else
				if(event.getAction() == MotionEvent.ACTION_UP){
					back_btn.setBackgroundResource(R.drawable.voice_control_normal);
				}				
				return false;
			}
		});
		
		/**
		 *  subMenu按钮
		 */
		submenu_btn.setOnTouchListener(new Button.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					submenu_btn.setBackgroundResource(R.drawable.voice_control_focus);
					
					if (isDlnaDevice) {
						setKeyActionDown(TRKEYCODE.TR_KEY_SUBMENU);
					}else
					{
						setKeyActionDown_Private(18);
					}
				}else
				if(event.getAction() == MotionEvent.ACTION_UP){
					submenu_btn.setBackgroundResource(R.drawable.voice_control_normal);
				}
				
				return false;
			}
		});
		
	}
	 
	/**
	 * 按键监听  退回主菜单界面
	 */
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
	    // Starts true so a handled Back press is consumed and not passed to the default handling,
	    // which would close the activity.
	    boolean flag = true;
	    
	    // Only the first Back event counts; held-key repeats go to the superclass. A first press
	    // closes the help image if shown, and otherwise returns to VoiceAssistantActivity.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
	    {
	      if (help_view.isShown()) {
			help_view.setVisibility(View.INVISIBLE);
	      }else
	      {
	    	  Intent it = new Intent();
	          it.setClass(VoiceAssistantControl.this, VoiceAssistantActivity.class);
	          startActivity(it);
		      finish(); 
	      }
	    }else
	    {
	      // Every other key, and repeated Back events, keep the default Activity behaviour.
	      flag = super.onKeyDown(keyCode, event);	
	    }
	    
	    return  flag ;
	  }
 
	  
}
