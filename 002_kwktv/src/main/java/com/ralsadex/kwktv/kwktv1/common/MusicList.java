/*
 * Plain holder for one playlist entry: song ID, name, artist, album, playlist ID, duration and
 * path, each held as a String. Every string starts empty rather than null, so getters give ""
 * until set, though setters store whatever they are given. The public order field defaults to 0
 * and has no accessors.
 */
package com.ralsadex.kwktv.kwktv1.common;

public class MusicList {

	private String MUSICID="";     
	private String MUSIC_NAME="";//歌名 
	private String ARTIST="";        //歌手   
	private String ALBUM="";       //专辑  
	private String LISTID="";       //播放列表ID 
	private String DURATION="";
	private String PATH="";

	public int order = 0;

	public String getDURATION() {
		return DURATION;
	}
	public void setDURATION(String dURATION) {
		DURATION = dURATION;
	}
	public String getPATH() {
		return PATH;
	}
	public void setPATH(String pATH) {
		PATH = pATH;
	}
	
	public String getMUSICID() {
		return MUSICID;
	}
	public void setMUSICID(String mUSICID) {
		MUSICID = mUSICID;
	}
	public String getMUSIC_NAME() {
		return MUSIC_NAME;
	}
	public void setMUSIC_NAME(String mUSICNAME) {
		MUSIC_NAME = mUSICNAME;
	}
	public String getARTIST() {
		return ARTIST;
	}
	public void setARTIST(String aRTIST) {
		ARTIST = aRTIST;
	}
	public String getALBUM() {
		return ALBUM;
	}
	public void setALBUM(String aLBUM) {
		ALBUM = aLBUM;
	}
	public String getLISTID() {
		return LISTID;
	}
	public void setLISTID(String lISTID) {
		LISTID = lISTID;
	}

}
