/*
 * Keeps the now-playing queue for a phone-and-TV music player and serves it through the
 * IPlayingLink.Stub binder interface. The TV side treats the head of links as its current song:
 * advancing or jumping deletes that head from the database, stores it under list "3" as history
 * (mirrored in haveplaylinks) and points this_musictv at the new head. The phone side moves its
 * own cursor this_phone and keeps its current song as the single entry of links_phone, which the
 * remote getters read. Adding songs caps the queue at 100 and uses MainActivity.myService to bring
 * the TV up to date. Every database step brackets MyListHelper with open() and close().
 */
package com.ralsadex.kwktv.mylist;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.Device;
import com.ralsadex.kwktv.kwktv1.common.GetIpFromOtherApk;
import com.ralsadex.kwktv.playing.PrepareGotoTV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayingLink extends IPlayingLink.Stub {

	/**
	 * Static, so every instance shares the last context any constructor was given; toasts and the
	 * IP lookup use it.
	 */
	private static Context mContext;

	/**
	 * Static, filled by getTVList in the same order as the names it returns, so index i of both
	 * arrays describes one device; getTVIpList returns it.
	 */
	private static String[] RendererIp_list;

	private static PlayingLink instance = null;
	/**
	 * Holds the song the phone is playing at index 0; getThis_musicID and getThis_musicName read
	 * that entry.
	 */
	private List<MusicList> links_phone 	= new ArrayList<MusicList>();
	private List<MusicList> links 			= new ArrayList<MusicList>(); //正在播放列表
	/** 历史播放列表 */
	private List<MusicList> haveplaylinks 	= new ArrayList<MusicList>();
	/**
	 * A song whose MUSICID equals this text is never written to history when it leaves the head of
	 * the queue.
	 */
	private String record_flag 				= "recorded";//历史记录标志

	/**
	 * this_phone 手机播放歌曲游标
	 */
	private int this_phone 			= 0;
	/**
	 * this_music 手机播放歌曲
	 */
	private MusicList this_music	= new MusicList();
	/**
	 * this_num 电视播放歌曲游标
	 */
	private int this_num 			= 0; //正在播放的游标
	/**
	 * this_musictv 电视播放歌曲
	 */
	private MusicList this_musictv 	= new MusicList();;


	private MyListHelper mlh;

	/**
	 * Loads list "3" from the database as history and registers this object as the static
	 * instance.
	 */
	public PlayingLink(Context mContext) {
		mlh = new MyListHelper(MainActivity.group);
		mlh.open();
		haveplaylinks = mlh.getMusicLists("3");

		PlayingLink.mContext = mContext;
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
	 * Keeps the caller's list object itself and leaves mlh unset, so the methods that touch the
	 * database need the other constructor.
	 */
	public PlayingLink(ArrayList<MusicList> links, Context mContext) {
		PlayingLink.mContext = mContext;
		this.links = links;

	}
	
	
	/** 设置正在播放列表*/
	public void setPlayingLink(String jsionlist){
		// Each element needs the keys name, url (stored as MUSICID), album, artist, listid and
		// path; a missing key stops parsing and keeps only the songs read before it.
		List<MusicList> list = new ArrayList<MusicList>();
		
		try {
            JSONArray jsonObjs = new JSONArray(jsionlist);  
            
			for (int i = 0; i < jsonObjs.length(); i++) {   
			    MusicList bdl = new MusicList();
			    
			    //得到每个对象         
			    JSONObject jsonObj = (JSONObject) jsonObjs.opt(i); 
			    
			    //然后在根据键值对应的类型得到值
			    bdl.setMUSIC_NAME(jsonObj.getString("name"));
			    bdl.setMUSICID(jsonObj.getString("url"));
			    bdl.setALBUM(jsonObj.getString("album"));
			    bdl.setARTIST(jsonObj.getString("artist"));
			    bdl.setLISTID(jsonObj.getString("listid"));
			    bdl.setPATH(jsonObj.getString("path"));
		        
		        list.add(bdl);
		    }
		} catch (JSONException e) {
            e.printStackTrace();
       } 
		
		links = list;
		// For an empty result the queue is still replaced, but this_num and this_musictv keep
		// their old values.
		if (links.size() > 0) {
			neworderlist();
			this_num = 0;
			this_musictv = links.get(this_num);
		}
		
	}

	// 更新正在播放列表中歌曲的排序
	public void neworderlist() {

		// Orders are 1-based positions: a queue [A, B, C] gets orders 1, 2, 3.
		int i = 0;
		if (links.size() > 0) {
			for (MusicList mw : links) {
				mw.order = i + 1;
				i++;
			}
		}
	}

	public static PlayingLink getPlayingLinkInstance()
	{
		// Returns MainActivity.pl, not the instance field set by the constructor.
		return MainActivity.pl;
	}
	
	/** 判断是否存在歌曲 */
	public boolean checkmusic(String musicid) {
		MusicList mMusic = null;
		boolean suc = false;
		for (int i = 0; i < links.size(); i++) {
			mMusic = links.get(i);
			if (mMusic.getMUSICID().equals(musicid)) {
				suc = true;
				break;
			}
		}
		return suc;
	}

	/**
	 * Renumbers the queue and points the TV at its head; false means the queue is empty.
	 */
	public boolean firsttotv() {
		boolean suc = false;
		neworderlist();
		if (links.size() > 0) {
			this_musictv = links.get(0);
			suc = true;
		}
		return suc;
	}

	/** 下一首歌曲  this_phone++ */
	@Override
	public boolean gonext() {
		// Wraps to the first song after the last one. An empty list returns false, because
		// links.get(0) would throw.
		if (links.size() == 0) {
			return false;
		}
		// The >= test also resets a cursor left past the end after removals, not only one on the
		// last song.
		if (this_phone >= links.size() - 1) {
			this_phone = 0; //到末尾后回到第一首歌曲
			this_music = links.get(this_phone);
		} else {
			this_phone++;
			this_music = links.get(this_phone);
		}
		// the phone's list holds the song it plays, as playingnowphone(i) keeps it
		links_phone.clear();
		links_phone.add(this_music);
		return true;
	}

	/** 电视下一首歌曲：移除当前歌曲并存入历史记录 */
	public boolean gonexttv() {
		// Always works on the head: with one song the queue ends empty and this_musictv keeps the
		// old song; with more, the next song moves to index 0 and becomes the TV song.
		this_num = 0;
		boolean suc = false;
		if (links.size() == 1) {
			// 删除并保存历史纪录
			mlh.open();
			mlh.deleteMusicListbylIDAndMusicID(links.get(this_num).getLISTID(),
					links.get(this_num).getMUSICID());
			MusicList mlist = links.get(this_num);

			links.remove(this_num);
			//是不是已经添加到了历史记录中
			if(!record_flag.equals(mlist.getMUSICID())){
				mlist.setLISTID("3");// recorded;
				mlh.create_musiclist(mlist);
				haveplaylinks.add(mlist);
			}	

			mlh.close();
			links.clear();

			suc = true;
		} else if (links.size() > 1) {
			// 删除并保存历史纪录
			mlh.open();

			mlh.deleteMusicListbylIDAndMusicID(links.get(this_num).getLISTID(),
					links.get(this_num).getMUSICID());
			MusicList mlist = links.get(this_num);
			links.remove(this_num);
			//是不是已经添加到了历史记录中
			if(!record_flag.equals(mlist.getMUSICID())){
				mlist.setLISTID("3");// recorded;
				mlh.create_musiclist(mlist);
				haveplaylinks.add(mlist);
			}			
			mlh.close();
			this_musictv = links.get(this_num);
			
			neworderlist();

			suc = true;
		}

		return suc;
	}

	/** 获取下一首播放歌曲信息  */
	public MusicList getnextMusic() {

		// Null both when the current song is the last one and when the queue is empty (0 >= -1).
		if (this_num >= links.size() - 1) {
			return null;
		}

		return links.get(this_num + 1);

	}

	/** 获取脚标为curr的歌曲 */
	public MusicList getMusic(int curr)
	{
		MusicList ml = null; //默认null
		if(links.size() > curr && curr >= 0 )
		{
			ml = links.get(curr);
		}
		return ml;
	}
	/** 获取播放歌曲列表数量  */
	@Override
	public int getListNum() {
		return 1;
	}

	/** 添加歌曲，可直接播放  */
	public boolean addmuisctolist2(MusicList mlist) {
		boolean suc = false;

		if (links.size() >= 100) {
			// Over the cap nothing is added, the user sees a toast and false is returned.
			Toast.makeText(mContext, mContext.getString(R.string.payinglistfull),2000).show();
		}

		else {
			
			links.add(mlist);
			if (links.size() == 1) {
				this_num = 0;
				this_music = mlist;// 测试
			}

			suc = true;
		}
		return suc;
	}

	/** 添加歌曲，可直接播放  */
	public boolean addmuisctolist(MusicList mlist) {
		boolean suc = false;

		if (links.size() >= 100) {
			Toast.makeText(mContext, mContext.getString(R.string.payinglistfull),2000).show();
		}

		else {
			
			links.add(mlist);
			
			// When the TV socket is open the service asks for the TV list to update; otherwise
			// PrepareGotoTV sends to the TV.
			MainActivity.myService.addmusic = mlist;	
			if(MainActivity.myService.checkopenSocket){
				MainActivity.myService.mSocket.GetTVList_Forupdate();
			}else{
				PrepareGotoTV ptv =  new PrepareGotoTV(mContext);
				ptv.send();
			}
			
			if (links.size() == 1) {
				this_num = 0;
				this_music = mlist;// 测试
			}

			suc = true;
		}
		return suc;
	}

	/** 从正在播放列表中删除歌曲 */
	public boolean remove(MusicList mlist) {

		// The database row is deleted before the in-memory removal, using the song's own list id
		// and music id.
		int i = links.indexOf(mlist);
		if (i < 0) {
			return false;
		}

		// 从数据库删除
		
		mlh.open();
		mlh.deleteMusicListbylIDAndMusicID(mlist.getLISTID(),
				mlist.getMUSICID());

		mlh.close();

		return remove(i);
	}

	/** 删除脚标为i的歌曲  */
	public boolean remove(int i) {

		if (i < 0 || i >= links.size()) {
			return false;
		}
		
		// A song after the current one is removed; the current one is removed only while no TV
		// socket is open. True is returned once the index is in range.
		if (i == this_num) {
			// 连接电视时不删除当前歌曲
			if(!MainActivity.myService.checkopenSocket){
			links.remove(i);
			}
		} else {
			if (i > this_num + 1) {
				links.remove(i);
			} else if (i == this_num + 1) {
				links.remove(i);
			}
		}
		neworderlist();
		return true;
	}

	/** 移动歌曲到下一首的位置  */
	public int priority(MusicList mlist) {

		int i1 = 1;
		
		// mlist must be in links, because indexOf returns -1 for a missing song and links.get(-1)
		// would throw. Returns 2 for the current song, 3 for one already next, 1 after a move.
		int i = links.indexOf(mlist);
		int i2 = this_num + 1;

		if (i == this_num) {
			i1 = 2;
		} else if (i == this_num + 1) {
			i1 = 3;
		} else {
			MusicList mus1 = links.get(i);
		
			// Shifts songs down one slot to open this_num + 1: with [A, B, C, D], this_num 0 and D
			// at 3, the loop gives [A, B, B, C] and the set gives [A, D, B, C].
			while (i > i2) {
				links.set(i, links.get(i - 1));
				i--;
			}
			
			links.set(i2, mus1);
			neworderlist();

			i1 = 1;
		}

		return i1;
	}

	/** 电视播放手机当前歌曲  */
	@Override
	public boolean playingphonetv() {
		boolean suc = false;
		suc = playingnowtv(this_phone);
		return suc;
	}

	/** 播放脚标为i的歌曲  */
	public boolean playingnowtv(int i) {
		boolean suc = false;
		MusicList temp;
		if (i < 0 || i >= links.size() || links.size() == 0) {
		} else {
			if (this_num == i) {
				suc = true;
			} else {
				// Example with [A, B, C] and i = 2: C is taken out giving [A, B], head A is
				// deleted and saved to history, and C replaces it, giving [C, B].
				temp = links.get(i);
				links.remove(i);
								
				this_num = 0;
				// 删除并保存历史纪录
				mlh.open();
				mlh.deleteMusicListbylIDAndMusicID(links.get(this_num)
						.getLISTID(), links.get(this_num).getMUSICID());

				MusicList mlist = links.get(this_num);
				
				//替换
				links.set(this_num, temp);
				
				//是不是已经添加到了历史记录中
				if(!record_flag.equals(mlist.getMUSICID())){
					mlist.setLISTID("3");// recorded;
					mlh.create_musiclist(mlist);
					haveplaylinks.add(mlist);
				}		
						
				mlh.close();
				neworderlist();
				this_num = 0;
				this_musictv = links.get(0);

				suc = true;
			}

		}
		return suc;

	}
	
	/** 第一首歌开始播放 */
	public boolean playingnowphone() {
		boolean suc = false;
		if (links.size() > 0) {
			this_phone = 0;
			this_music = links.get(0);
			// the phone's list holds the song it plays, as playingnowphone(i) keeps it
			links_phone.clear();
			links_phone.add(this_music);
			suc = true;
		}
		return suc;
	}

	/** 手机播放脚标为i的歌曲  */
	public boolean playingnowphone(int i) {
		boolean suc = false;
		if (i < 0 || i >= links.size() || links.size() == 0) {
		} else {
			this_phone = i;
			links_phone.clear();
			this_music = links.get(this_phone);
			links_phone.add(this_music);

			Log.v("7", "this_phone=" + this_phone);
			Log.v("7", "this_num=" + this_num);

			suc = true;
		}
		return suc;
	}

	/** 电视播放歌曲移到列表第一首  */
	public boolean playimmediatelytv(MusicList ms1) {
		// Copies the fields into a new object, so the caller's MusicList is not put in the queue
		// and its order is untouched.
		MusicList ms = new MusicList();
		ms.setALBUM(ms1.getALBUM());
		ms.setARTIST(ms1.getARTIST());
		ms.setDURATION(ms1.getDURATION());
		ms.setLISTID(ms1.getLISTID());
		ms.setMUSIC_NAME(ms1.getMUSIC_NAME());
		ms.setMUSICID(ms1.getMUSICID());
		ms.setPATH(ms1.getPATH());
		
		MainActivity.myService.playmusic = ms;

		mlh.open();
		// The copy is written to the database under ms1's list id before it replaces the head.
		mlh.create_musiclist(ms);
		mlh.close();
		ms.order = 1;

		
		this_num = 0;
		if (links.size() > 0) {
			// 删除并保存历史纪录
			mlh.open();
			mlh.deleteMusicListbylIDAndMusicID(links.get(this_num)
					.getLISTID(), links.get(this_num).getMUSICID());
			MusicList mlist = links.get(this_num);
			
			links.set(this_num, ms);
			
			//是不是已经添加到了历史记录中
			if(!record_flag.equals(mlist.getMUSICID())){
				mlist.setLISTID("3");// recorded;
				mlh.create_musiclist(mlist);
				
				haveplaylinks.add(mlist);
			}		
			
			mlh.close();
		} else {
			// An empty queue just gets the copy appended, with no history entry.
			links.add(ms);
		}
		neworderlist();
		this_musictv = ms;

		return true;
	}

	/** 手机播放歌曲移到列表第一首 */
	public boolean playimmediatelyphone(MusicList ms1) {
		// Only the phone's mirror list changes; this_phone and this_music keep their values.
		links_phone.clear();
		MusicList ms = new MusicList();
		ms.setALBUM(ms1.getALBUM());
		ms.setARTIST(ms1.getARTIST());
		ms.setDURATION(ms1.getDURATION());
		ms.setLISTID(ms1.getLISTID());
		ms.setMUSIC_NAME(ms1.getMUSIC_NAME());
		ms.setMUSICID(ms1.getMUSICID());
		ms.setPATH(ms1.getPATH());

		links_phone.add(ms);

		return true;

	}
	/** 获取当前播放歌曲信息*/
	public MusicList getThis_music() {
		return this_music;
	}

	/** 设置当前播放歌曲信息 */
	public void setThis_music(MusicList thisMusic) {
		this_music = thisMusic;
	}

	public int getThis_num() {
		return this_num;
	}

	public void setThis_num(int thisNum) {
		this_num = thisNum;
	}

	/** 正在播放列表 */
	public List<MusicList> getLinks() {
		return links;
	}

	/** 设置正在播放列表 */
	public void setLinks(ArrayList<MusicList> links) {
		this.links = links;
	}
	
	/**
	 * Resets the queue and the TV cursor; this_phone and links_phone are left as they were.
	 */
	public void clean() {
		links.clear();
		this_num = 0;
		this_music = new MusicList();

	}

	@Override
	public String getThis_musicID() throws RemoteException {
		// Throws if links_phone is empty, so a phone play call such as playingnowphone must run
		// first.
		String thismusic = links_phone.get(0).getMUSICID();

		return thismusic;
	}

	@Override
	public String getThis_musicName() throws RemoteException {
		String thismusicname = links_phone.get(0).getMUSIC_NAME();

		return thismusicname;
	}

	@Override
	public String getMusicID(int curr) throws RemoteException {
		String str = null;
		
		// The bound is checked against links_phone, which the lookup reads.
		if(links_phone.size() > curr && curr >= 0 )
		{
			str = links_phone.get(curr).getMUSICID();
		}
		else
		{
			str = null;
		}

		return str;
	}

	/** 获取当前电视IP */
	@Override
	public String getTvIp() {
		return MainActivity.myService.ip;
	}
	/** 获取网络中的电视列表 */
	@Override
	public String[] getTVList() {
		
		MainActivity.netThreadHelper.refreshUsers();
		try {
			// Waits half a second after refreshUsers so devices can answer before the user map is
			// copied.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Map<String, Device> currentDevices = new HashMap<String, Device>();
		currentDevices.putAll(MainActivity.netThreadHelper.getUsers());

		Iterator<String> iterator = currentDevices.keySet().iterator();

		String[] Renderer_list = new String[currentDevices.size()];

		RendererIp_list = new String[currentDevices.size()];
		for (int i = 0; i < currentDevices.size(); i++) {
			if (iterator.hasNext()) {

				Device device = currentDevices.get(iterator.next());

				Renderer_list[i] = device.getUserName();

				RendererIp_list[i] = device.getIp();
			}

		}

		// No devices gives null, while RendererIp_list stays an empty array.
		if (Renderer_list.length == 0) {
			Renderer_list = null;
		}
		return Renderer_list;
	}

	/** 已播放列表 */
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

	/** 获取电视IP列表 */
	@Override
	public String[] getTVIpList() {
		return RendererIp_list;
	}

	@Override
	public void setIP(String ip) {
		MainActivity.currentDeviceIP = ip;

	}

	public List<MusicList> getLinks_phone() {
		return links_phone;
	}

	public void setLinks_phone(List<MusicList> linksPhone) {
		links_phone = linksPhone;
	}

	@Override
	public String getIPFromOtherApk() {
		GetIpFromOtherApk getip = new GetIpFromOtherApk();
		String ip = getip.ReadSettings(mContext);
		return ip;
	}

	/** 判断IP是否正确 */
	@Override
	public boolean IsCorrenctIP(String ip) {
		GetIpFromOtherApk getip = new GetIpFromOtherApk();

		return getip.IsCorrenctIP(ip);
	}

	@Override
	public boolean getTVStatus() {
		// Returns what the service's openSocket(false) reports as the TV connection state.
		return MainActivity.myService.openSocket(false);
	}


}
