/*
 * Keeps the song queue behind the IPlayLink Binder interface, with two cursors over one list:
 * this_num/this_musictv for the TV, whose song is always kept at index 0, and
 * this_phone/this_music for phone-side playback. The constructor loads the queued list "0" and the
 * played list "2" through MyListHelper. When the TV moves on or a song is pushed to the front, the
 * head row is deleted, re-created under list "2" and appended to haveplaylinks. neworderlist
 * renumbers order after every reorder. Device discovery fills the static RendererIp_list, so
 * getTVIpList depends on an earlier getTVList call.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.GetIpFromOtherApk;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.ipmsg.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayLink extends IPlayLink.Stub {
	/**
	 * Pending queue. Index 0 is the TV song, and addmuisctolist caps the list at 100 entries.
	 */
	private List<MusicList> links = new ArrayList<MusicList>();
	/**
	 * In-memory mirror of the played songs stored under list "2".
	 */
	private List<MusicList> haveplaylinks = new ArrayList<MusicList>();
	/**
	 * TV cursor. Every path that changes the TV song sets it back to 0.
	 */
	private int this_num = 0;
	/**
	 * Phone cursor into links, which gonext advances with wraparound.
	 */
	private int this_phone = 0;
	/**
	 * Static, so the most recently constructed instance decides the Context used for toasts and
	 * for reading settings.
	 */
	private static Context mContext;
	private static PlayLink instance = null;

	// 正在播放
	private MusicList this_music = new MusicList();
	private MusicList this_musictv = new MusicList();

	/**
	 * Filled by getTVList at the same indices as the names it returns.
	 */
	private static String RendererIp_list[];
	private MyListHelper mlh;

	/**
	 * Leaves mlh unset, so only methods that never touch the database can be used on an instance
	 * built this way.
	 */
	public PlayLink(ArrayList<MusicList> links, Context context) {
		mContext = context;
		this.links = links;
	}

	public PlayLink(Context context) {
		// The helper is keyed by MainActivity.group and is closed again before the constructor
		// returns.
		mlh = new MyListHelper(MainActivity.group);
		mlh.open();
		links = mlh.getMusicLists("0");
		haveplaylinks = mlh.getMusicLists("2");

		mContext = context;
		this_num = 0;
		if (links.size() > 0) {
			this_num = 0;
			this_music = links.get(this_num);
			this_musictv = links.get(this_num);
			neworderlist();
		}

		mlh.close();
		instance = this;
	}

	/**
	 * Sets order to position plus one, so three songs get 1, 2 and 3. It has to run after each
	 * insert, removal or swap so that order matches the list.
	 */
	public void neworderlist() {
		if (links.size() > 0) {
			for (int i = 0; i < links.size(); i++) {
				MusicList mlist = links.get(i);
				mlist.order = i + 1;

			}
		}

	}

	public static PlayLink getPlayingLinkInstance() {
		return MainActivity.pl;
	}

	// 查找播放列表是否存在一个歌曲
	public boolean checkmusic(String musicid) {
		// Linear scan that compares MUSICID with equals.
		for (int i = 0; i < links.size(); i++) {
			MusicList mMusic = links.get(i);
			if (mMusic.getMUSICID().equals(musicid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Points the TV at the head and renumbers, without removing anything.
	 */
	public boolean firsttotv() {
		neworderlist();
		if (links.size() > 0) {
			this_musictv = links.get(0);

			return true;
		}
		return false;
	}

	@Override
	public boolean gonext() {
		// Wraps to index 0 after the last song. An empty list returns false, because get(0) on
		// an empty list throws.
		if (links.size() == 0) {
			return false;
		}
		// With three songs, this_phone 2 wraps to 0, while this_phone 1 moves to 2.
		if (this_phone >= links.size() - 1) {
			this_phone = 0;
			this_music = links.get(this_phone);
		} else {
			this_phone++;
			this_music = links.get(this_phone);

		}
		return true;
	}

	
	/**
	 * Retires the head song to list "2", and the next song then moves to index 0. With a single
	 * song the queue ends empty and this_musictv is left unchanged.
	 */
	public boolean gonexttv() {
		this_num = 0;
		if (links.size() == 0) {
			return false;
		} else if (links.size() == 1) {
			mlh.open();
			// The delete has to come before setLISTID("2"), because it finds the row by the song's
			// old LISTID.
			mlh.deleteMusicListbylIDAndMusicID(
					links.get(this_num).getLISTID(),
					links.get(this_num).getMUSICID());

			MusicList mlist = links.get(this_num);
			links.remove(this_num);
			mlist.setLISTID("2");
			mlh.create_musiclist(mlist);
			haveplaylinks.add(mlist);

			mlh.close();

			links.clear();
		} else if (links.size() > 1) {
			mlh.open();
			mlh.deleteMusicListbylIDAndMusicID(
					links.get(this_num).getLISTID(),
					links.get(this_num).getMUSICID());
			
			MusicList mlist = links.get(this_num);
			links.remove(this_num);
			mlist.setLISTID("2");
			mlh.create_musiclist(mlist);
			haveplaylinks.add(mlist);

			mlh.close();
			// After the removal, the former index 1 is now index 0.
			this_musictv = links.get(this_num);
			
			neworderlist();

		}
		return true;
	}

	public MusicList getnextMusic() {
		// Gives null when nothing follows the TV cursor. For example, size 1 with this_num 0 gives
		// 0 >= 0, so the result is null.
		if (this_num >= links.size() - 1) {
			return null;
		}
		return links.get(this_num + 1);

	}

	public MusicList getMusic(int n) {
		if (links.size() <= n || n < 0) {
			return null;
		}

		return links.get(n);
	}

	@Override
	public int getListNum() {
		return links.size();
	}

	public boolean addmuisctolist(MusicList m) {
		// Only the in-memory list changes here, and no row is written.
		if (links.size() >= 100) {
			Toast.makeText(mContext, mContext.getString(R.string.payinglistfull), 2000).show();
			return false;
		} else {
			links.add(m);
			if (links.size() == 1) {
				this_num = 0;
				this_music = m;
			}
			return true;
		}

	}

	public boolean remove(MusicList m) {
		// Finds the entry with equals and deletes its row before dropping it from memory.
		int i = links.indexOf(m);
		if (i < 0) {
			return false;
		}
		mlh.open();
		mlh.deleteMusicListbylIDAndMusicID(m.getLISTID(), m.getMUSICID());
		mlh.close();

		return remove(i);
	}

	public boolean remove(int i) {
		// The song at this_num is dropped only when checkopenSocket is false. Songs after it are
		// always dropped, songs before it are kept, and any in-range index returns true.
		if (i < 0 || i >= links.size()) {
			return false;
		}
		if (i == this_num) {
			// 如果正在播放或者准备播放 这是不让删除的

			if(MainActivity.myService.checkopenSocket){
				//不让删除
			}else{
				links.remove(i);
			}
		} else if (i > this_num + 1) {
			links.remove(i);
		} else if (i == this_num + 1) {
			links.remove(i);
		}
		neworderlist();
		return true;
	}

	/**
	 * 
	 * @param m
	 * @return 1表示直接赋值到第二个 2 表示点击的就是当前的 3 表示点击的就是下一个
	 * 
	 */
	public int priority(MusicList m) {
		// m must be in links. It is moved to this_num + 1 and the songs in between shift back by
		// one. With [A,B,C,D] and m = D, the loop writes C into 3 and B into 2, then D goes into
		// 1, giving [A,D,B,C].
		int i = links.indexOf(m);
		int thisnum = this_num + 1;
		if (i == this_num) {
			return 2;
		}
		if (i == this_num + 1) {
			return 3;
		}
		MusicList ml = links.get(i);
		for (int index = i; index > thisnum; index--) {
			links.set(index, links.get(index - 1));

		}
		links.set(thisnum, ml);
		neworderlist();

		return 1;
	}

	@Override
	public boolean playingphonetv() {
		// Sends the phone-cursor song to the TV.
		return playingnowtv(this_phone);
	}

	/**
	 * Takes the song at ii out, retires the new head to list "2" and puts the taken song in its
	 * place. With [A,B,C] and ii = 2, C is removed giving [A,B], A is retired, and the result is
	 * [C,B].
	 */
	public boolean playingnowtv(int ii) {
		if (ii < 0 || ii >= links.size() || links.size() == 0) {
			return false;
		}
		if (this_num == ii) {
			// 当前等同
			return true;
		}// 当前替换
		MusicList temp = links.get(ii);

		links.remove(ii);
		this_num = 0;
		
		mlh.open();
		mlh.deleteMusicListbylIDAndMusicID(
				links.get(this_num).getLISTID(),
				links.get(this_num).getMUSICID());
		
		
		MusicList mlist = links.get(this_num);
		links.set(this_num, temp);

		mlist.setLISTID("2");
		mlh.create_musiclist(mlist);
		haveplaylinks.add(mlist);

		mlh.close();
		neworderlist();
		this_num = 0;
		this_musictv = links.get(this_num);
		
		return true;
	}

	public boolean playingnowphone() {
		// Resets only the phone cursor to the head and leaves the TV state alone.
		if (links.size() > 0) {
			this_phone = 0;
			this_music = links.get(0);
			return true;
		}
		return false;
	}

	public boolean playingnowphone(int ii) {
		if (ii < 0 || ii >= links.size() || links.size() == 0) {
			return false;
		}

		// Moves only the phone cursor, and the TV queue stays as it is.
		this_phone = ii;
		this_music = links.get(this_phone);
		Log.v("7", "this_phone=" + this_phone);
		Log.v("7", "this_num=" + this_num);

		return true;

	}

	// 直接播放：先保存该歌曲，再放入列表第1位播放
	public boolean playimmediatelytv(MusicList ms1) {

		// Builds a separate MusicList, so the queue entry is a different object from ms1, and
		// saves it under the LISTID copied from ms1.
		MusicList ms = new MusicList();

		ms.setALBUM(ms1.getALBUM());
		ms.setARTIST(ms1.getALBUM());
		ms.setDURATION(ms1.getDURATION());
		ms.setLISTID(ms1.getLISTID());
		ms.setMUSIC_NAME(ms1.getMUSIC_NAME());
		ms.setMUSICID(ms1.getMUSICID());
		ms.setPATH(ms1.getPATH());

		mlh.open();
		mlh.create_musiclist(ms);
		mlh.close();
		
		ms.order = 1;
		this_num = 0;
		// If the queue is not empty, the old head is retired to list "2" and replaced. An empty
		// queue simply gets the new song appended.
		if (links.size() > 0) {
			mlh.open();
			mlh.deleteMusicListbylIDAndMusicID(
					links.get(this_num).getLISTID(),
					links.get(this_num).getMUSICID());
			
			MusicList mlist = links.get(this_num);
			links.set(this_num, ms);
			mlist.setLISTID("2");
			mlh.create_musiclist(mlist);
			haveplaylinks.add(mlist);

			mlh.close();
		} else {

			links.add(ms);
		}
		neworderlist();
		// 当前替换
		this_musictv = ms;
		return true;
	}

	public boolean playimmediatelyphone(MusicList ms1) {

		MusicList ms = new MusicList();

		ms.setALBUM(ms1.getALBUM());
		ms.setARTIST(ms1.getALBUM());
		ms.setDURATION(ms1.getDURATION());
		ms.setLISTID(ms1.getLISTID());
		ms.setMUSIC_NAME(ms1.getMUSIC_NAME());
		ms.setMUSICID(ms1.getMUSICID());
		ms.setPATH(ms1.getPATH());

		// When the queue is full, the last slot is overwritten and nothing is saved. Otherwise the
		// song is appended and stored under list "0". Either way the TV head is left in place.
		if (links.size() >= 100) {
			this_music = ms;
			links.set(links.size() - 1, ms);
			this_phone = links.size() - 1;
		} else {
			links.add(ms);
			this_music = ms;
			this_phone = links.indexOf(ms);
			Log.v("7", this_music.getMUSIC_NAME() + "");
			Log.v("7", this_phone + "");
			Log.v("7", this_musictv.getMUSIC_NAME()+"===this.this_musictv.getMUSIC_NAME()");
			
			// 存在已点列表
			ms.setLISTID("0");
			mlh.open();
			mlh.create_musiclist(ms);
			mlh.close();
		}

		neworderlist();
		return true;
	}

	public MusicList getThis_music() {
		return this_music;
	}

	public void setThis_music(MusicList thisMusic) {
		this_music = thisMusic;
	}

	public int getThis_num() {
		return this_num;
	}

	public void setThis_num(int thisNum) {
		this_num = thisNum;
	}

	/**
	 * Returns the live list, so callers who change it alter the queue directly.
	 */
	public List<MusicList> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<MusicList> links) {
		this.links = links;
	}

	/**
	 * Clears memory only. Database rows, this_phone and this_musictv are left unchanged.
	 */
	public void clean() {
		links.clear();
		this_num = 0;
		this_music = new MusicList();

	}

	@Override
	public String getThis_musicID() throws RemoteException {
		return this_music.getMUSICID();
	}

	@Override
	public String getThis_musicName() throws RemoteException {
		Log.v("7", "sssssssssssssssssssssssss  "+this_music.getMUSIC_NAME());
		return this_music.getMUSIC_NAME();
	}

	@Override
	public String getMusicID(int n) throws RemoteException {
		if (links.size() <= n || n < 0) {
			return null;
		}
		return links.get(n).getMUSICID();
	}

	@Override
	public String getTvIp() {
		return MainActivity.myService.ip;
	}

	@Override
	public String[] getTVList() {
		// Asks for a refresh and waits 500 ms for replies. It then copies the user map, so changes
		// made to the map during the loop do not affect it.
		MainActivity.netThreadHelper.refreshUsers();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Map<String, Device> currentDevices = new HashMap<String, Device>();
		currentDevices.putAll(MainActivity.netThreadHelper.getUsers());
		final Iterator it = currentDevices.keySet().iterator();
		String Renderer_list[] = new String[currentDevices.size()];
		RendererIp_list = new String[currentDevices.size()];

		int length = currentDevices.size();
		Device device;
		for (int i = 0; i < length; i++) {
			if (it.hasNext()) {
				device = currentDevices.get(it.next());
				Renderer_list[i] = device.getUserName();
				RendererIp_list[i] = device.getIp();
			}
		}
		// Returns null instead of an empty array when no devices answered.
		if(   Renderer_list.length==0){
			Renderer_list=null;
		}
		return Renderer_list;
	}

	public List<MusicList> getHaveplaylinks() {
		return haveplaylinks;
	}

	public void setHaveplaylinks(ArrayList<MusicList> haveplaylinks) {
		this.haveplaylinks = haveplaylinks;
	}

	public int getThis_phone() {
		return this_phone;
	}

	public void setThis_phone(int thisPhone) {
		this_phone = thisPhone;
	}

	public MusicList getThis_musictv() {
		return this_musictv;
	}

	public void setThis_musictv(MusicList thisMusictv) {
		this_musictv = thisMusictv;
	}

	@Override
	public String[] getTVIpList() {
		// Holds the result of the last getTVList call, and is null before the first one.
		return RendererIp_list;
	}

	@Override
	public void setIP(String ip) {
		MainActivity.currentDeviceIP=ip;
	}

	@Override
	public String getIPFromOtherApk() {
		GetIpFromOtherApk getip = new GetIpFromOtherApk();
		String ip = getip.ReadSettings(mContext);
		return ip;
	}

	@Override
	public boolean IsCorrenctIP(String getip) {
		GetIpFromOtherApk getip1=new GetIpFromOtherApk();
		return getip1.IsCorrenctIP(getip);
	}

	@Override
	public boolean getTVStatus() {
		// Returns whatever openSocket(false) reports on the shared service.
		return MainActivity.myService.openSocket(false);
	}

}
