/*
 * A bound service that keeps the playback control state and relays UI commands to other components
 * as numbered messages. Callers reach it through MyBinder.getService, then call update_*, next,
 * forward, tv_* and similar methods. Each of those stores its value in mcontrol, then posts a
 * message code to handler only while handler_alive is set, and sometimes a refresh code 333 to
 * listmHandler. The service also owns the socket link to the TV at MainActivity.currentDeviceIP.
 * openSocket connects through SearchDevice and starts a checkonlive heartbeat thread, which shares
 * timenumber, gonext, checkopenSocket and ip with the rest of the service.
 */
package com.ralsadex.kwktv.kwktv1.playing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.socket.Info;
import com.ralsadex.kwktv.kwktv1.socket.NetSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyService extends Service {
	ControlClass mcontrol = new ControlClass();
	/**
	 * Guards every post to handler; whoever sets it true must have assigned handler first.
	 */
	public boolean handler_alive = false;
	public Handler handler;
	public Handler listmHandler;
	public String ip = null;
	public boolean checkopenSocket = false;
	/**
	 * This first instance is never started; SearchDevice interrupts and replaces it with a fresh
	 * thread on each successful connection, because a Java Thread can only be started once.
	 */
	private checkonlive liveChecker = new checkonlive();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new MyBinder();

	public class MyBinder extends Binder {

		public MyService getService() {
			return MyService.this;
		}
	}

	/**
	 * Removing any queued 103 before posting keeps at most one pending volume update, and the
	 * handler reads the newest Volume_num from mcontrol.
	 */
	public void update_volume(int numvv) {
		mcontrol.Volume_num = numvv;
		if (handler_alive) {
			handler.removeMessages(103);
			Message msg = handler.obtainMessage();
			msg.what = 103;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts 108 to the player handler and 333 to the list handler, so the playlist view redraws
	 * after the track changes.
	 */
	public void next() {
		if (handler_alive) {
			handler.removeMessages(108);
			Message msg = handler.obtainMessage();
			msg.what = 108;
			handler.sendMessage(msg);
		}
		if (this.listmHandler != null) {
			listmHandler.removeMessages(333);
			Message msg = handler.obtainMessage();
			msg.what = 333;
			listmHandler.sendMessage(msg);
		}
	}

	public void reflashlistview() {
		if (this.listmHandler != null) {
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
		if (this.listmHandler != null) {
			listmHandler.removeMessages(333);
			Message msg = handler.obtainMessage();
			msg.what = 333;
			listmHandler.sendMessage(msg);
		}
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

	public void update_time_end(int timevv) {
		mcontrol.time_end = timevv;
		if (handler_alive) {
			handler.removeMessages(100);
			Message msg = handler.obtainMessage();
			msg.what = 100;
			handler.sendMessage(msg);
		}
	}

	public int gettime_end() {
		return mcontrol.time_end;
	}

	public void update_time_begin(int timevv) {
		mcontrol.time_begin = timevv;
		if (handler_alive) {
			handler.removeMessages(101);
			Message msg = handler.obtainMessage();
			msg.what = 101;
			handler.sendMessage(msg);
		}
	}

	public int gettime_begin() {
		return mcontrol.time_begin;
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

	/**
	 * Mutable state read through the getters and written by the update_* and set* methods; volumes
	 * start at 30 and times at 0.
	 */
	public class ControlClass {
		public int time_begin = 0;
		public int time_end = 0;
		public boolean playing = true;
		public int Volume_num = 30;
		public int Vaccom_num = 30;
		public int Vmic_num = 30;

	}

	public void excute() {

	}

	public NetSocket mSocket;

	@Override
	public void onDestroy() {
		// Clearing gonext makes the heartbeat loop stop at its next check, and interrupt wakes it
		// from its one-second sleep so it ends at once.
		gonext = false;
		liveChecker.interrupt();
		super.onDestroy();

	}

	// ============socket部分
	// 下面这个方法，专门用来连接电视--------------------------------------
	private boolean SearchDevice() {

		// An open link short-circuits here, so no second NetSocket is created while
		// checkopenSocket is true.
		if (checkopenSocket == true) {
			return true;
		}
		if (MainActivity.currentDeviceIP != null) {
			// Connection needs a non-null currentDeviceIP; insocket decides success, and on
			// success the heartbeat is restarted with timenumber reset to 0.
			mSocket = new NetSocket(MainActivity.currentDeviceIP, new ArrayList<Info>());
			if (mSocket.insocket()) {
				this.ip = mSocket.ip;
				checkopenSocket = true;
				if (this.liveChecker.isAlive()) {
					this.liveChecker.interrupt();
				}
				this.gonext = true;
				timenumber = 0;
				this.liveChecker = new checkonlive();
				this.liveChecker.start();

			} else {
				checkopenSocket = false;
				this.gonext = false;
				Log.v("7", "mSocket.insocket 不成功");
			}
		} else {
			checkopenSocket = false;
			this.gonext = false;
		}
		return checkopenSocket;
	}

	/**
	 * 这个函数的意思是：开启Socket服务器，自动发送播放列表 若成功了，就换回true ，使得页面变化 就是用来联机电视的
	 */
	public boolean openSocket(boolean sendlist) {
		// On the first connection the volumes are fetched and the list is sent whatever the
		// sendlist argument is; when already connected, the list is sent only if sendlist is true.
		// Returns false only when SearchDevice fails.
		if (checkopenSocket == false) {
			if (SearchDevice()) {
				mSocket.Get_Volume();
				mSocket.Get_MicVolume();
				mSocket.Get_AccomVolume();
				sendlist();
			} else {
				return false;
			}

		} else {
			if(sendlist){
				sendlist();
			}
			
		}
		return true;
	}

	public void disconnettotv() {
		gonext = false;
		// mSocket exists only after a successful SearchDevice, so it is touched only while
		// checkopenSocket is true.
		if (checkopenSocket == true){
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
		// Clearing currentDeviceIP makes later SearchDevice calls fail until another part of the
		// app sets a new address.
		MainActivity.currentDeviceIP = null;
	}

	// 发送列表
	public void sendlist() {
		// Sends nothing unless the socket exists and still reports a connection.
		if (mSocket != null) {
			if (mSocket.isContect == true)
				mSocket.SendPlayList(changetoinfo(MainActivity.pl.getLinks()));
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("调用者退出了");
		return super.onUnbind(intent);
	}

	// 心跳检测线程：计数超过10秒未重置则判定断开连接
	public class checkonlive extends Thread {

		@Override
		public void run() {
			// 判断的针对对象是连接
			try {
				// Each pass logs, checks and then increments timenumber before sleeping 1 s.
				// Starting from 0, keepalives go out at counts 5 and 7. If nothing resets the
				// public counter, the count reaches 11 about 11 seconds in and the link is
				// dropped.
				while (gonext) {
					if (timenumber == 0)
						Log.v("6", "重新开始");
					else
						Log.v("6", "" + timenumber);

					if (timenumber > 10) {
						// Clearing gonext ends the loop only after this pass finishes its
						// increment and sleep.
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

						Log.e("zxs", "@111111111111@@");
						MainActivity.currentDeviceIP = null;
					}
					if (timenumber == 7 || timenumber == 5) {
						SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String date = dateformat1.format(new Date());
						Log.v("6", "发送连接  date=" + date);
						mSocket.StopOnLive();// 发送连接
					}
					timenumber++;
					this.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public int timenumber = 0;
	public boolean gonext = true;

	// 把list<MusicList> 转化为 list<Info>
	private List<Info> changetoinfo(List<MusicList> lis) {
		List<Info> returnlist = new ArrayList<Info>();

		for (int i = 0; i < lis.size(); i++) {
			MusicList ml = lis.get(i);
			Info info = new Info();
			info.setName(ml.getMUSIC_NAME());
			info.setUrl(ml.getMUSICID());
			if (i == MainActivity.pl.getThis_num()) {
				info.setPlaying(true);
			}
			returnlist.add(info);

		}
		return returnlist;
	}

	// -----------------------------------

	public int track = 0;

	/**
	 * Stores the track choice and posts code 112 so the handler can read track.
	 */
	public void savetrack(int ac) {
		this.track = ac;
		if (handler_alive) {
			handler.removeMessages(112);
			Message msg = handler.obtainMessage();
			msg.what = 112;
			handler.sendMessage(msg);
		}
	}

	// 使用这个来控制动画播放和暂停
	public int playingstatus = 0;

	/**
	 * Only the animation state changes here; the handler reads playingstatus after code 113.
	 */
	public void changeplayingstatus(int ps0) {
		this.playingstatus = ps0;
		// 修改动画，并不修改service的模式
		if (handler_alive) {
			handler.removeMessages(113);
			Message msg = handler.obtainMessage();
			msg.what = 113;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Needs mSocket from a prior successful connection; the value is kept locally and pushed to
	 * the TV.
	 */
	public void setVolume(int num) {

		this.mcontrol.Volume_num = num;

		mSocket.setVolume(num);
	}

	// ---------
	public void update_Micvolume(int vvv) {
		// Stores the value only; unlike setmicVolume, nothing is sent to the TV and no message is
		// posted.
		mcontrol.Vmic_num = vvv;

	}

	public void update_Accomvolume(int vvv) {
		mcontrol.Vaccom_num = vvv;

	}

	public void setaccVolume(int num) {
		this.mcontrol.Vaccom_num = num;

		mSocket.setAccomVolume(num);

	}

	public void setmicVolume(int num) {
		this.mcontrol.Vmic_num = num;

		mSocket.setMicVolume(num);

	}

}
