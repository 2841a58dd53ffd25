/*
 * Push-to-talk voice capture that streams raw microphone PCM over a TCP socket to the connected
 * device and then moves on to VoiceAssistantControl. Pressing the start button picks a working
 * AudioRecord and builds a Saudioclient. Its constructor resolves the device IP and starts the
 * level poller, and its run() opens the socket and writes 640-byte reads until m_keep_running is
 * cleared. Releasing the button posts RECORD_END to recordHandler, which stops the client, opens
 * the next screen and finishes; isstartRec is the flag the worker threads poll. onResume and
 * onPause tell the device to start and stop record mode, and the back key is forwarded to the
 * device unless the help image is showing.
 */
package com.ralsadex.multiscreen.voiceassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class VoiceAssistantActivity extends Activity {
    
	/**
	 * Message codes for recordHandler and the alert dialogs; mainHandler reads the same numbers,
	 * where 1 opens ConnectActivity and 3 opens Wi-Fi settings.
	 */
	static final int RECORD_END = 1;
	static final int DB = 2;
	static final int IP_ERR = 3;
	static final int BTN_CANCAL = 4;
	static final int BTN_OK = 5;
	static final int BTN_CANCAL_IP_ERR = 6;
	static final int SOCKET_ERR = 7;
	/**
	 * Same level as the literal 1800 that checkDBThread compares its three-slot sum against.
	 */
	private static final int VOLUME_THRESHOLD = 1800;
	private RemoteController RemoteContrl = null;
	AudioRecord  audioRecord; 
	/**
	 * After the first read this points at the recording thread's own read buffer, so a reader sees
	 * whatever the current read has filled; lastReadLength holds that read's byte count.
	 */
	static byte[] BufferForUI = new byte[640];
	static int lastReadLength = 0;
	
	Button startBtn;
	ImageView soundView;
	ImageView  help;
	
	/**
	 * Handles the codes given to the alerts in setKeyActionDown and setKeyActionDown_Private: 1
	 * and 3 act here, while 2 and 4 fall to default and do nothing.
	 */
	Handler mainHandler = new Handler(){
		public void handleMessage(Message msg) {
		
			switch (msg.what){
			
			case RECORD_END:
				Intent intent = new Intent(); 
				intent.setClass(VoiceAssistantActivity.this,ConnectActivity.class); 
				VoiceAssistantActivity.this.startActivity(intent);
				finish();
				break;
			case IP_ERR:
				Intent intentReadQR_IP = new Intent(Settings.ACTION_WIFI_SETTINGS);
				VoiceAssistantActivity.this.startActivity(intentReadQR_IP);
				finish();
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}};
	/**
	 * Tried in this order, so 16 kHz is preferred and 8 kHz is the last resort.
	 */
	private static int[] mSampleRates = new int[] { 16000, 44100, 22050, 11025, 8000 };   
    
    /**
     * Walks rates, then 16-bit before 8-bit, then mono before stereo. It keeps the first
     * AudioRecord that reaches STATE_INITIALIZED in audioRecord, with its minimum buffer size in
     * bufferSizeInBytes. With 16 kHz 16-bit mono, each 640-byte read in run() is 320 samples, or
     * 20 ms. Returns false when no combination initializes.
     */
    public boolean findAudioRecord() { 
     for (int rate : mSampleRates) { 
      for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) { 
       for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) { 
        try { 
         Log.v("zxs", "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "  
           + channelConfig);
         bufferSizeInBytes = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat); 
         
         // A combination the hardware rejects is skipped without constructing a record.
         if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE) { 
          // check if we can instantiate and have a success 
        	 audioRecord = new AudioRecord(AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSizeInBytes); 
          
          if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) 
           return true; 
         } 
        } catch (Exception e) { 
         Log.e("zxs", rate + "Exception, keep trying.",e); 
        } 
       } 
      } 
     } 
     return false; 
    } 
    /**
     * Non-null from a successful press until a stop path frees it; RECORD_END does nothing while
     * it is null.
     */
    protected Saudioclient  m_recorder;   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_assistant_layout);
		
		// Copies the reference once; connectToTv and setKeyActionDown use this copy, while onPause
		// and onResume read MainService.rmc afresh.
		this.RemoteContrl = MainService.rmc;
		
		startBtn = (Button) findViewById(R.id.start_voice_btn);
		soundView = (ImageView) findViewById(R.id.sound_view);
		final Button help_btn=(Button)findViewById(R.id.help_btn);
		 help=(ImageView)findViewById(R.id.imageView2);
		// Toggles the help image on release only; returning false leaves the event to the button's
		// own handling.
		help_btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					help_btn.setBackgroundResource(R.drawable.voice_focus_small);
				else if(event.getAction() == MotionEvent.ACTION_UP){
				
				help_btn.setBackgroundResource(R.drawable.voice_normal_small);
				if(help.isShown())
					help.setVisibility(View.INVISIBLE);
				else
					help.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		startBtn.setOnTouchListener(new OnTouchListener() {
			Message m1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press while idle starts capture; a press while isstartRec is still set takes
				// the same stop path as RECORD_END, at once.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(help.isShown())
						help.setVisibility(View.INVISIBLE);
				if(!isstartRec){
					
					// m_recorder is only created when an AudioRecord initialized, so run() can use
					// audioRecord.
					if(findAudioRecord()){
					m_recorder = new Saudioclient();
					m_recorder.start();
					}else{
					 Toast.makeText(getApplicationContext(),getString(R.string.microphone_init_err),1).show();
					}
				}else{
					// Drops any pending RECORD_END so the stop and finish below run only once.
					recordHandler.removeMessages(RECORD_END);
					isstartRec = false;
					m_recorder.free();
					m_recorder = null;
					
					Intent it = new Intent();
					it.setClass(VoiceAssistantActivity.this, VoiceAssistantControl.class);
					VoiceAssistantActivity.this.startActivity(it);
					finish();
				
						
    		}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Removing first keeps at most one RECORD_END queued; the stop then runs from
					// the queue 10 ms later, outside this touch callback.
					recordHandler.removeMessages(RECORD_END);
					m1 = Message.obtain(recordHandler, RECORD_END);
					recordHandler.sendMessageDelayed(m1, 10);
				
				}
		         return false;
		}});
		// Built here on the UI thread, so every message below is handled there and may touch views
		// even when Saudioclient or the poller thread posts it.
		recordHandler = new Handler() {
			public void handleMessage(Message msg) {
			
				switch (msg.what) {
				case RECORD_END:
					// Does nothing when no recorder was started, such as after a microphone init
					// failure.
					if (m_recorder != null) {
						isstartRec = false;
						 // free() blocks this UI thread for one second before the next screen is
						 // opened.
						 m_recorder.free(); 	
						 m_recorder = null;
						 Intent it = new Intent();
						 it.setClass(VoiceAssistantActivity.this, VoiceAssistantControl.class);
						 VoiceAssistantActivity.this.startActivity(it);
						 finish();
					}
					break;
				case DB:
					// Maps the level to four images: below 1000, 1000 to 1500, 1500 to 2500, and
					// above 2500. Exactly 1000, 1500 or 2500 match no branch and keep the previous
					// image.
					if(dB<1000){
						soundView.setBackgroundResource(R.drawable.sound01);
					}
					if(dB>1000&&dB<1500){
						soundView.setBackgroundResource(R.drawable.sound02);
					}
					if(dB>1500&&dB<2500){
						soundView.setBackgroundResource(R.drawable.sound03);
					}
					if(dB>2500){
						soundView.setBackgroundResource(R.drawable.sound04);
					}
					break;
				case IP_ERR:
					// Code 6 (BTN_CANCAL_IP_ERR) has no case below, so this handler ignores it.
					alert at = new alert(VoiceAssistantActivity.this,recordHandler,getString(R.string.warmTips),getString(R.string.IP_err),BTN_OK,BTN_CANCAL_IP_ERR);
		            at.show();	 
					break;
				case BTN_OK:					//提示框,点击确定
					// Re-runs device init before sending the user to the connect screen.
					SearchDeviceService.InitDevice(VoiceAssistantActivity.this);
					Intent intent = new Intent(); 
					intent.setClass(VoiceAssistantActivity.this, ConnectActivity.class); 
					VoiceAssistantActivity.this.startActivity(intent);
					finish();
					break;
				case BTN_CANCAL:
					finish();
					break;
				// Sent from run() when the socket cannot be opened; it resets the button that the
				// constructor switched to the recording look.
				case SOCKET_ERR:
					startBtn.setBackgroundResource(R.drawable.voice_normal);
					startBtn.setText(R.string.click_and_speak);
					Toast.makeText(getApplicationContext(),getString(R.string.voice_connect_err),Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Set by findAudioRecord and used only to size the record.
	 */
	private int bufferSizeInBytes = 0;
	/**
	 * Index into checkDBThread's three-slot ring, taken modulo 3.
	 */
	int tempIndex = 0;
	/**
	 * Shared run flag: set by the Saudioclient constructor, and cleared on a stop, a null IP or a
	 * socket failure. changeDB and checkDBThread loop while it is true.
	 */
	boolean isstartRec = false;
	Handler recordHandler = null;
	/**
	 * One capture session: built on the UI thread, streamed from run() on its own thread, and
	 * ended by clearing m_keep_running.
	 */
	class Saudioclient extends Thread {

		boolean m_keep_running = true;
		OutputStream outputStream = null;
		Socket socket;
		String deviceIp;
		/**
		 * Runs on the calling (UI) thread, which is why the button views can be touched directly
		 * below. The socket connect happens in run(). On any failure m_keep_running is false, so
		 * run() exits at once.
		 */
		public Saudioclient() {
			isstartRec = true;
			
					// A null IP clears both flags and posts IP_ERR before the poller starts or the
					// button changes; the caller still assigns and starts this object.
					String Ip = SearchDeviceService.GetDeviceIP();
					Log.v("zxs", "IP===" + Ip);
					if (Ip == null) {
						m_keep_running = false;
						isstartRec = false;
						Message m1 = Message.obtain(recordHandler, IP_ERR);
						recordHandler.sendMessage(m1);
						return;
					}
					
					deviceIp = Ip;
			
			

			// The level poller runs while isstartRec is true. After a socket failure in run() it is
			// cleared, so the poller stops.
			new Thread(new changeDB()).start();
			startBtn.setBackgroundResource(R.drawable.voice_focus);
			startBtn.setText(R.string.recording);
			Log.v("zxs", "start Thread");
		}

		/**
		 * Clears the loop flag, then blocks the calling thread (the UI thread in both callers) for
		 * one second; it does not join the thread.
		 */
		public void free() {
			m_keep_running = false;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				Log.d("sleep exceptions...\n", "");
			}
		}

		public void run() {
			// When the constructor failed, no socket is attempted.
			if (m_keep_running) {
				try{
	                // Device type 1 uses port 4332, any other type 4333.
	                if(SearchDeviceService.getDeviceType() == 1)
	                {
						socket = new Socket(deviceIp,4332);

	                }else
	                {
						socket = new Socket(deviceIp,4333);
	                }

					socket.setSoTimeout(5000);
					outputStream = socket.getOutputStream();
				}  catch (UnknownHostException e) {
					// A failed connect clears both flags, so the loop below is skipped and the
					// changeDB poller stops; SOCKET_ERR resets the button.
					m_keep_running = false;
					isstartRec = false;
					e.printStackTrace();
					Message m1 = Message.obtain(recordHandler, SOCKET_ERR);
					recordHandler.sendMessage(m1);
				} catch (IOException e) {
					m_keep_running = false;
					isstartRec = false;
					Message m1 = Message.obtain(recordHandler, SOCKET_ERR);
					recordHandler.sendMessage(m1);
					e.printStackTrace();
				}
			}
			// Reached even after a failure: recording is started, the loop is skipped, and the
			// record is stopped and released. Any exception here is only printed.
			try {
				byte[] readBuffer = new byte[640];
				audioRecord.startRecording();
				while (m_keep_running) {
					// Blocks until up to 640 bytes arrive; a negative result is an error code and
					// is not sent.
					int length = audioRecord.read(readBuffer, 0, 640);				
					lastReadLength = length;
					BufferForUI = readBuffer;
					// Only non-empty, even-length reads are written, so the stream carries whole
					// 16-bit samples.
					if (length > 0 && (length%2 == 0)) {
						outputStream.write(readBuffer, 0, length);
					}
				}
				// Stop and release happen only after the flag drops, so clearing m_keep_running is
				// enough to end a session's record.
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;

				outputStream.close();
				socket.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	

	/**
	 * Posts DB to recordHandler every 100 ms while isstartRec holds, so the level image refreshes
	 * about ten times a second from whatever dB last held.
	 */
	class changeDB extends Thread {

		public void run() {
			Message m2;
			while (isstartRec) {
				
				try {
					m2 = Message
					.obtain(recordHandler, DB);
			recordHandler.sendMessage(m2);
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
	int dB = 0; 
	boolean exitflag = true;
    /**
     * Ends capture after a silence. It reads BufferForUI as little-endian 16-bit samples, averages
     * their magnitudes, and sums the last three averages into dB. For example, averages of 500,
     * 700 and 900 give 2100, which is above 1800, so speech is marked. Once the sum falls to 1800
     * or below, RECORD_END is queued for 1200 ms later, and a louder sum before then cancels it.
     */
    class checkDBThread implements Runnable
    {
    	/**
    	 * The last three per-buffer averages.
    	 */
    	float[] tempFloatBuffer = new float[3];
    	@Override
    	public void run() {
    		short temp;
    		float totalAbsValue = 0.0f;
    		boolean recording = false;

    		while(isstartRec)
    		{	
    			totalAbsValue = 0.0f;

    			// Each magnitude is divided by the sample count in integer math. For a 640-byte
    			// read the divisor is 320, so a sample of 1000 adds 3 and any sample below 320
    			// adds nothing.
    			for(int i=0; i<BufferForUI.length; i+=2)
    			{
    				temp = (short) ((BufferForUI[i] | BufferForUI[i + 1] << 8));
    				if(lastReadLength != 0) totalAbsValue += (Math.abs(temp)/(lastReadLength/2));
    			}
    		
    			tempFloatBuffer[tempIndex%3] = totalAbsValue;
    			float temp1 = 0.0f;
    			for (int i = 0; i<3; i++)
    			{
    				temp1 += tempFloatBuffer[i];
    			}
                dB = (int)temp1;
    			// still quiet and nothing heard yet: move to the next slot and keep sampling
    			if(temp1>=0&&temp1<=1800&&!recording)	
    			{
    				// tempIndex advances only in this branch, before speech; after speech starts,
    				// each pass rewrites the same slot.
    				tempIndex++;
    				continue;
    			}
    			
    			if(temp1>1800)
    			{
    				if(!recording)  recording = true;
    				// exitflag false means an end is pending; renewed loudness cancels it and
    				// rearms.
    				if(!exitflag)
    				{
    					recordHandler.removeMessages(RECORD_END);
        				exitflag = true;
    				}
    				
    			}
				// The first quiet sum after speech schedules one delayed end. exitflag stays false
				// until loudness returns, so later quiet passes don't push the end back.
				if(temp1>=0&&temp1<=1800&&recording&&exitflag)
				{			
                    exitflag = false;
					recordHandler.removeMessages(RECORD_END);					
					Message m1 = Message.obtain(recordHandler, RECORD_END);
					recordHandler.sendMessageDelayed(m1, 1200);				
				}
    		}
    	}		
    }


  //----------------------------KeyChange------------------------------------------------// 

	@Override public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean ret = true;
		// Back with no repeat: a visible help image is hidden and the key consumed. Otherwise the
		// key goes to the device and the default back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(help.isShown()) {
				help.setVisibility(View.INVISIBLE);
				return ret;
			}
			else{
		    // Type 1 devices get the remote-controller back key; others get key code 16 through
		    // setKeyActionDown_Private.
		    if(SearchDeviceService.getDeviceType() == 1){
		        setKeyActionDown(TRKEYCODE.TR_KEY_BACK);
		    }else {
		    	setKeyActionDown_Private(16);
		    }
			}
		}
		ret = super.onKeyDown( keyCode, event );
		return ret;
	}
	
	@Override
	protected void onPause()
	{
		// Runs on a worker thread so the network commands stay off the UI thread.
		Thread tp = new Thread(new Runnable () {			
			@Override
			public void run() {
				// Type 1 devices are told to stop recording and then disconnected; others receive
				// command 157 with stop.
				if(SearchDeviceService.GetDeviceConnectState())
				{
				
                      if(MainService.rmc != null && SearchDeviceService.getDeviceType() == 1)
                      { 
                    	
                          MainService.rmc.sendCommand("record", "stop", "");
                          MainService.rmc.disconnectRemoteServer();
                          
                      }else{
                      MainService.sendCommand(157, "stop");
 	           
                      }
				}
				
				// Read into a local because the UI thread may null m_recorder meanwhile.
				Saudioclient recorder = m_recorder;
				if (recorder != null) {
					// The recording thread stops and releases its own record when its loop ends.
					recorder.m_keep_running = false;
				} else if(audioRecord != null )
			    {

			    	// With no session object, only a record that is still recording is stopped and
			    	// released here.
			    	if (audioRecord.getRecordingState()==AudioRecord.RECORDSTATE_RECORDING )
					{
						try{
							
							audioRecord.stop();	
							audioRecord.release();
					        audioRecord = null;
					        Log.d("aaaaa", "OnPause==>RECORDSTATE_RECORDING");
					    }catch(IllegalStateException  e){
					    	Log.e("aaaaa",  "IllegalStateException-->"+e);
					    }				     
					}
			    	
			    }
				
			}
		});
		tp.start();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		Thread tp = new Thread(new Runnable () {
			
			@Override
			public void run() {
			boolean isconnect = SearchDeviceService.GetDeviceConnectState();
	    	if(!isconnect)
	    	{
	    		// Looper.prepare lets the alert be built on this worker thread; Looper.loop then
	    		// keeps the thread serving it and does not return.
	    		Looper.prepare();
	    		// BTN_OK reinitializes the device and opens ConnectActivity, while BTN_CANCAL
	    		// finishes; both are cases of recordHandler.
	    		alert at = new alert(VoiceAssistantActivity.this,recordHandler,getString(R.string.warmTips),getString(R.string.tips_DisConnectTV),BTN_OK,BTN_CANCAL);
	            at.show();	            
                Looper.loop();	           
			}else{
				// When connected, type 1 enters the remote server by UUID before sending record
				// start; others send command 157 with start.
				if(MainService.rmc != null && SearchDeviceService.getDeviceType() == 1)
				{
					MainService.rmc.enterRemoteServer(SearchDeviceService.GetDeviceUuidID());  			
					MainService.rmc.sendCommand("record", "start", "");
				}else{					
				MainService.sendCommand(157,"start");
	           }
		      }
			}
		});
	tp.start();
	super.onResume();
	}
	
	/**
	 * True only for a Wi-Fi network that is connected or still connecting; mobile data counts as
	 * no network.
	 */
	public boolean checkNetworkInfo() 
	{  
	    ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  

	    NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();    //获取网络的连接情况  

	    if (wifi == NetworkInfo.State.CONNECTED|| wifi == NetworkInfo.State.CONNECTING)   
	    {  
	        return true;  
	    }else   
	    {  
	        return false;  
	    }     
	}
	
    /**
     * Returns true only if the stored controller is already connected. Otherwise it starts a
     * connection and returns false, so the key that triggered it is not sent.
     */
    boolean connectToTv(String uuid)
    {
        boolean value;
        if( this.RemoteContrl != null && uuid != null )
        {       	
            if( this.RemoteContrl.isDeviceConnected() == false )
            {
                this.RemoteContrl.enterRemoteServer(uuid);
                Log.v("zwh", "RemoteContrl is disconnected");
                value = false;
            }
            else
            {
                Log.v("zwh", "RemoteContrl is connected");
                value = true;
            }
        }
        else
        {
            Log.v("zwh", "enterRemoteServer RemoteContrl is null pointer");
            value = false;
        }

        return value;
    }
  
    /**
     * The Wi-Fi and UUID checks only start device init and show an alert; they don't return, so
     * connectToTv is still tried. Of the alert codes, 3 opens Wi-Fi settings and 1 opens
     * ConnectActivity through mainHandler.
     */
    private void setKeyActionDown(TRKEYCODE keyCode)
    {
    	String uuid = SearchDeviceService.GetDeviceUuidID();
    	if(!checkNetworkInfo())
    	{
    		SearchDeviceService.InitDevice(VoiceAssistantActivity.this);
            alert at = new alert(VoiceAssistantActivity.this,mainHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),3,4);
            
            at.show();
    	}else if(uuid == null){
    		SearchDeviceService.InitDevice(VoiceAssistantActivity.this);
            alert at = new alert(VoiceAssistantActivity.this,mainHandler,getString(R.string.warmTips),getString(R.string.tips_DisConnectTV),1,2);
            
            at.show();
    	}
        if( connectToTv(SearchDeviceService.GetDeviceUuidID()) == true)
        {
            if( this.RemoteContrl != null )
            {
                Log.v("zwh", "send key true");
                RemoteContrl.sendKeyAction(TREVENTACTION.TR_DOWN, keyCode);
            }
        }
        else
        {
            Log.v("zwh", "connect to tv error!");
        }

    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Unlike setKeyActionDown, each failed check ends the attempt. The key code goes as a string
     * with command 149, only for device type 0 with MainService.socket set.
     */
    private void setKeyActionDown_Private(int keyCode)
    {
    	if(!checkNetworkInfo())
    	{
    		SearchDeviceService.InitDevice(VoiceAssistantActivity.this);
            alert at = new alert(VoiceAssistantActivity.this,mainHandler,getString(R.string.warmTips),getString(R.string.No_WIFI),3,4);
            
            at.show();
    	}else if(!SearchDeviceService.GetDeviceConnectState()){
    		SearchDeviceService.InitDevice(VoiceAssistantActivity.this);
            alert at = new alert(VoiceAssistantActivity.this,mainHandler,getString(R.string.warmTips),getString(R.string.tips_DisConnectTV),1,2);
            
            at.show();
    	}else if(SearchDeviceService.getDeviceType() == 0){
           if(MainService.socket != null){
        	   Log.v("zwh", "send key true");
        	   MainService.socket.sendCommand(149,String.valueOf(keyCode));
           }
    	}else
        {
            // Any device type other than 0 only logs.
            Log.v("zwh", "connect to tv error!");
        }
    }
    //----------------------------KeyChange end------------------------------------------------// 
}
