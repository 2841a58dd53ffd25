/*
 * Bound service that keeps the phone's connection to a TV and relays TV events to UI handlers.
 * Callers bind, take the instance from MyBinder and call openSocket. On the first call it builds a
 * NetSocket from MainActivity.currentDeviceIP, asks for volumes, record status and list count, and
 * starts a checkonlive thread. That thread counts seconds in timenumber and drops the connection
 * once the count passes 10; in this class only SearchDevice resets the count. Most update methods
 * store a value in mcontrol or a field, then post a message code to handler, but only while
 * handler_alive is true.
 */
package com.ralsadex.kwktv.playing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.socket.Info;
import com.ralsadex.kwktv.socket.NetSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {

	/**
	 * Created by SearchDevice once a device IP is set, even when insocket fails. The volume
	 * setters and getlistNums use it directly, so they must only run after openSocket.
	 */
	public NetSocket mSocket = null;
	/**
	 * Latest volume and time values; all three volumes start at 30 until the update methods
	 * overwrite them.
	 */
	ControlClass mcontrol = new ControlClass();
	public Handler handler;
	/**
	 * Gates every post to handler, so a screen must assign handler before setting this true; while
	 * false, updates are stored but nobody is told.
	 */
	public boolean handler_alive = false;	

	public Handler Recordhandler;
	public boolean Recordhandler_alive = false;
	
	public List<MusicList> Recordlist = new ArrayList<MusicList>();
	public boolean isrecord = false;
	public Handler listmHandler;
	public String ip = null;
	/**
	 * True only between a successful insocket and a disconnect; while true, SearchDevice and
	 * openSocket skip reconnecting.
	 */
	public boolean checkopenSocket = false;
	
	/**
	 * This first instance is never started; SearchDevice replaces it on each successful connect,
	 * and onDestroy interrupts whichever one is current.
	 */
	private checkonlive chkl = new checkonlive();
	public class ControlClass {
		public int time_begin = 0;
		public int time_end = 0;
		public boolean playing = true;
		public int Volume_num = 30;
		public int Vaccom_num =30;
		public int Vmic_num = 30;
	}

	private final IBinder binder = new MyBinder();

	public MusicList addmusic = null;
	public MusicList playmusic = null;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyBinder extends Binder 
	{
		public MyService getService() {
			return MyService.this;
		}
	}

	public void excute() {
	}

	/**
	 * removeMessages before sendMessage keeps at most one pending 103, however often the volume
	 * changes.
	 */
	public void update_volume(int vol) {
		this.mcontrol.Volume_num = vol;
		if (handler_alive) {
			handler.removeMessages(103);
			Message msg = handler.obtainMessage();
			msg.what = 103;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts 108 to handler and 333 to listmHandler. The second needs only a non-null listmHandler,
	 * not handler_alive.
	 */
	public void next() {
		if (handler_alive) {
			handler.removeMessages(108);
			Message msg = handler.obtainMessage();
			msg.what = 108;
			handler.sendMessage(msg);
		}
		if (listmHandler != null) {
			listmHandler.removeMessages(333);
			Message msg = handler.obtainMessage();
			msg.what = 333;
			listmHandler.sendMessage(msg);
		}
	}

	/**
	 * Pushes the current playlist to the TV as an update before asking the list screen to refresh.
	 */
	public void reflashlistview() {
		sendlist_upate();
		if (listmHandler != null) {
			listmHandler.removeMessages(333);
			Message msg = handler.obtainMessage();
			msg.what = 333;
			listmHandler.sendMessage(msg);
		}
	}

	public void forward() {
		if (handler_alive) {
			handler.removeMessages(110);
			Message msg = handler.obtainMessage();
			msg.what = 110;
			handler.sendMessage(msg);
		}
		if (listmHandler != null) {
			listmHandler.removeMessages(333);
			Message msg = handler.obtainMessage();
			msg.what = 333;
			listmHandler.sendMessage(msg);
		}
	}

	/**
	 * A null or empty string counts as failure and posts 115. Otherwise Recordlist is replaced by
	 * the parsed result and 114 is posted, even if parsing stopped early.
	 */
	public void record_sucess(String list) {
		if (list == null || list.equals("")) {
			record_notsucess();
		} else {
			Recordlist = getRecordlist(list);
			if (Recordhandler_alive) {
				Recordhandler.removeMessages(114);
				Message msg = handler.obtainMessage();
				msg.what = 114;
				Recordhandler.sendMessage(msg);
			}
		}
	}

	public void record_notsucess() {
		if (Recordhandler_alive) {
			Recordhandler.removeMessages(115);
			Message msg = Recordhandler.obtainMessage();
			msg.what = 115;
			Recordhandler.sendMessage(msg);
		}
	}

	/**
	 * Each array element needs string keys name, url, album, artist, listid and path. The first
	 * missing key throws JSONException, which is caught, so the entries parsed so far are
	 * returned. For example, with three elements where the second lacks path, the result holds one
	 * entry.
	 */
	public List<MusicList> getRecordlist(String jsionlist) {
		Log.v("psm", jsionlist);
		List<MusicList> list = new ArrayList<MusicList>();
		try {
			JSONArray jsonObjs = new JSONArray(jsionlist);
			for (int i = 0; i < jsonObjs.length(); i++) {
				MusicList bdl = new MusicList();
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				bdl.setMUSIC_NAME(jsonObj.getString("name"));
				bdl.setMUSICID(jsonObj.getString("url"));
				bdl.setALBUM(jsonObj.getString("album"));
				bdl.setARTIST(jsonObj.getString("artist"));
				bdl.setLISTID(jsonObj.getString("listid"));
				bdl.setPATH(jsonObj.getString("path"));
				list.add(bdl);

			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void tv_pause() {
		if (handler_alive) {
			handler.removeMessages(106);
			Message msg = handler.obtainMessage();
			msg.what = 106;
			handler.sendMessage(msg);
		}
	}

	public void tv_resume() {
		if (handler_alive) {
			handler.removeMessages(107);
			Message msg = handler.obtainMessage();
			msg.what = 107;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Stores the end time and posts 100; gettime_end reads back the same mcontrol field.
	 */
	public void update_time_end(int time) {
		this.mcontrol.time_end = time;
		if (handler_alive) {
			handler.removeMessages(100);
			Message msg = handler.obtainMessage();
			msg.what = 100;
			handler.sendMessage(msg);
		}
	}

	public int gettime_end() {
		return this.mcontrol.time_end;
	}

	public void update_time_begin(int time) {
		this.mcontrol.time_begin = time;
		if (handler_alive) {
			handler.removeMessages(101);
			Message msg = handler.obtainMessage();
			msg.what = 101;
			handler.sendMessage(msg);
		}
	}

	public int gettime_begin() {
		return this.mcontrol.time_begin;
	}

	public boolean gonext = true;
	/**
	 * Does nothing while connected and just returns true. With no device IP it fails at once. On
	 * success it sets gonext true before starting the new watchdog, because the watchdog loop
	 * exits at once when gonext is false.
	 */
	private boolean SearchDevice() {
		if (!checkopenSocket) {
			if (MainActivity.currentDeviceIP == null) {
				checkopenSocket = false;
				gonext = false;
			} else {
				ArrayList<Info> resultIP = new ArrayList<Info>();
				mSocket = new NetSocket(MainActivity.currentDeviceIP,
						resultIP);
				if (mSocket.insocket()) {
					this.ip = mSocket.ip;
					checkopenSocket = true;
					gonext = true;
					timenumber = 0;
					//在子线程中定时向电视发送包，判断电视是否处于工作状态
					if(chkl.isAlive())
					chkl.interrupt();
					// A fresh thread is needed because a Thread object can be started only once.
					chkl = new checkonlive();
					chkl.start();
				} else {
					checkopenSocket = false;
					gonext = false;
					Log.v("7", "mSocket.insocket 不成功");
				}
			}
		}
		return checkopenSocket;
	}
	//连接电视需要的操作，比如：获取音量、歌单数量等
	public boolean openSocket(boolean b) {
		// A new connection queries volumes, record status and list count. When already connected,
		// b asks only for a fresh list count. It returns false only when SearchDevice fails.
		if (!checkopenSocket) {
			if (!SearchDevice()) {
				return false;
			} else {
				// 获取音量
				mSocket.Get_Volume();
				mSocket.Get_MicVolume();
				mSocket.Get_AccomVolume();
				mSocket.GET_TV_RECORD_STATUS();
				getlistNums();
			}
		} else if (b) {
			getlistNums();
		}
		return true;
	}

	/**
	 * Clearing gonext stops the watchdog at its next tick. Clearing MainActivity.currentDeviceIP
	 * makes a later SearchDevice fail until a device is chosen again.
	 */
	public void disconnettotv() {

		gonext = false;
		if (checkopenSocket) {
			mSocket.isContect = false;
		}
		checkopenSocket = false;
		ip = null;
		if (handler_alive) {
			handler.removeMessages(109);
			Message msg = handler.obtainMessage();
			msg.what = 109;
			handler.sendMessage(msg);
		}
		MainActivity.currentDeviceIP = null;
	}

	public void getlistNums() {
		mSocket.GetTVListNums();
	}

	/**
	 * While recording, this clears isrecord and stops the recording instead of sending the
	 * playlist. Otherwise it sends the whole list and clears playmusic.
	 */
	public void sendlist() {
		
		if (mSocket != null && mSocket.isContect) {
			if (!MainActivity.myService.isrecord) {
				mSocket.SendPlayList(changetoinfo(MainActivity.pl.getLinks()));
				playmusic = null;
			} else {
				MainActivity.myService.isrecord = false;
				mSocket.StopRecord();
			}
		}
	}

	/**
	 * A pending playmusic selects a full send; otherwise only an update is sent and addmusic is
	 * cleared.
	 */
	public void sendlist2() {
		
		if (playmusic != null) {
			sendlist();
			playmusic = null;
		} else {
			sendlist_upate();
			addmusic = null;
		}
	}

	public void sendlist_upate() {
		if (mSocket != null && mSocket.isContect) {
			mSocket.SendPlayList_update(changetoinfo(MainActivity.pl.getLinks()));
		}
	}

	/**
	 * Replaces the playing list from JSON, reapplies any pending playmusic or addmusic, then posts
	 * 9999.
	 */
	public void getlist(String jsionlist) {
		MainActivity.pl.setPlayingLink(jsionlist);
		if (playmusic != null) {
			MainActivity.pl.playimmediatelytv(playmusic);
		}
		if (addmusic != null) {
			MainActivity.pl.addmuisctolist2(addmusic);
		}
		if (handler_alive) {
			handler.removeMessages(9999);
			Message msg = handler.obtainMessage();
			msg.what = 9999;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Written by the watchdog thread each second and reset to 0 by SearchDevice on connect.
	 */
	public int timenumber = 0;

	@Override
	public void onDestroy() {
		chkl.interrupt();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	//判断电视是否处于工作状态
	public class checkonlive extends Thread {
		@Override
		public void run() {
			try {
				// With no reset elsewhere, a count starting at 0 reaches 11 after eleven
				// one-second sleeps. The disconnect branch then runs, and the loop ends after one
				// more pass.
				while (gonext) {
					//轮询时间长度累加计数
					if (timenumber == 0) {
						Log.v("6", "重新开始");
					} else {
						Log.v("6", timenumber + "");
					}
					//计数超过10就表示该ip的电视退出连接
					if (timenumber > 10) {
						// Tears down the same state as disconnettotv, from the watchdog thread.
						gonext = false;
						Log.v("6", "断开连接");
						checkopenSocket = false;
						mSocket.isContect = false;
						ip = null;
						if (handler_alive) {
							handler.removeMessages(109);
							Message msg = handler.obtainMessage();
							msg.what = 109;
							handler.sendMessage(msg);
						}
						MainActivity.currentDeviceIP = null;
					}
					// StopOnLive goes out twice per count, at 5 and 7, before the cutoff at 11.
					if (timenumber == 7 || timenumber == 5) {
						SimpleDateFormat dateformat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String dateText = dateformat.format(new Date());
						Log.v("6", "发送连接  date=" + dateText);
						mSocket.StopOnLive();
					}
					timenumber++;

					Thread.sleep(1000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies name and MUSICID, as url, into Info. Only the index equal to pl.getThis_num() is
	 * flagged as playing: a value of 2 marks the third entry, and an out-of-range value marks
	 * none.
	 */
	private List<Info> changetoinfo(List<MusicList> lis) {
		List<Info> returnlist = new ArrayList<Info>();
		for (int i = 0; i < lis.size(); i++) {
			MusicList ml = lis.get(i);
			Info info = new Info();
			info.setName(ml.getMUSIC_NAME());
			info.setUrl(ml.getMUSICID());
			if (i == MainActivity.pl.getThis_num())
				info.setPlaying(true);
			returnlist.add(info);
		}
		return returnlist;
	}

	public int getVolume_num() {
		return mcontrol.Volume_num;
	}

	public void tv_change_audiotrack() {
		if (handler_alive) {
			handler.removeMessages(104);
			Message msg = handler.obtainMessage();
			msg.what = 104;
			handler.sendMessage(msg);
		}
	}

	public void record_on() {
		if (handler_alive) {
			handler.removeMessages(116);
			Message msg = handler.obtainMessage();
			msg.what = 116;
			handler.sendMessage(msg);
		}
	}

	public void record_off() {
		if (handler_alive) {
			handler.removeMessages(117);
			Message msg = handler.obtainMessage();
			msg.what = 117;
			handler.sendMessage(msg);
		}
	}

	public int track = 0;

	/**
	 * Stores the track before posting 112.
	 */
	public void savetrack(int track) {
		this.track = track;
		if (handler_alive) {
			handler.removeMessages(112);
			Message msg = handler.obtainMessage();
			msg.what = 112;
			handler.sendMessage(msg);
		}
	}

	public int playingstatus = 0;

	/**
	 * Stores the status before posting 113.
	 */
	public void changeplayingstatus(int playingstatus) {
		this.playingstatus = playingstatus;
		if (handler_alive) {
			handler.removeMessages(113);
			Message msg = handler.obtainMessage();
			msg.what = 113;
			handler.sendMessage(msg);
		}
	}

	
	/////////改变电视音量
	public void setVolume(int progress) {
		// Unlike update_volume, this sends the value to the TV through mSocket and posts no
		// message.
		this.mcontrol.Volume_num = progress;
		mSocket.setVolume(progress);
	}

	/**
	 * Record only; neither this nor update_Accomvolume posts a message.
	 */
	public void update_Micvolume(int vol) {
		this.mcontrol.Vmic_num = vol;
	}
	public void update_Accomvolume(int vol) {
		this.mcontrol.Vaccom_num = vol;
	}
	public void setaccVolume(int progress) {
		this.mcontrol.Vaccom_num = progress;
		mSocket.setAccomVolume(progress);
		
	}
	public void setmicVolume(int progress) {
		this.mcontrol.Vmic_num = progress;
		mSocket.setMicVolume(progress);
	}
}
