/*
 * Holds one track of a music list: its id, name, artist, album, owning list id, duration and file
 * path, each a String that starts empty and is read and written through getters and setters, plus
 * a public int order that starts at 0.
 */
package com.ralsadex.kwktv.common;

public class MusicList
{
	private String MUSICID="";
	private String MUSIC_NAME="";
	private String ARTIST="";
	private String ALBUM="";
	private String LISTID="";
	
	public String getDURATION() {
		return DURATION;
	}

	public void setDURATION(String dURATION) {
		DURATION = dURATION;
	}

	private String DURATION="";
	
	public String getPATH() {
		return PATH;
	}

	public void setPATH(String pATH) {
		PATH = pATH;
	}

	private String PATH="";
	/**
	 * Unlike the String fields this is public and has no accessors; callers read and set it
	 * directly.
	 */
	public int order = 0;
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
